/*
 * Builds NavDirections for each navigation action that leaves NavigationFragment. Actions without
 * arguments return an ActionOnlyNavDirections. The other four return a nested class that keeps its
 * arguments in a raw HashMap keyed by argument name. Required arguments go through the factory and
 * the constructor; optional ones are added afterward with chained setters. getArguments turns the
 * map into the Bundle handed over with the action, and equals, hashCode and toString read the same
 * map.
 */
package se.priratia.fragments.menus.mainmenu;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import se.priratia.entities.ClientEntity;
import se.priratia.fragments.NumpadFragment;
import se.priratia.mobilomsorg.R;

public class NavigationFragmentDirections {
  /**
   * The private constructor leaves the static factories as the only entry points.
   */
  private NavigationFragmentDirections() {
  }

  @NonNull
  public static NavDirections toActivityFragment() {
    // ActionOnlyNavDirections carries just the action id, with an empty argument Bundle.
    return new ActionOnlyNavDirections(R.id.action_navigationFragment_to_activityFragment);
  }

  @NonNull
  public static ActionNavigationFragmentToClientNavigationFragment toClientNavigationFragment() {
    return new ActionNavigationFragmentToClientNavigationFragment();
  }

  @NonNull
  public static ActionNavigationFragmentToNumpadFragment toNumpadFragment(
      @Nullable String pinScreenTag) {
    return new ActionNavigationFragmentToNumpadFragment(pinScreenTag);
  }

  @NonNull
  public static NavDirections toResourceNavigationFragment() {
    // Like the activity action, this one carries no arguments.
    return new ActionOnlyNavDirections(R.id.action_navigationFragment_to_resourceNavigationFragment);
  }

  @NonNull
  public static ActionNavigationFragmentToSignDelegationFragment toSignDelegationFragment(
      int delegationId, boolean signedDelegation) {
    return new ActionNavigationFragmentToSignDelegationFragment(delegationId, signedDelegation);
  }

  @NonNull
  public static NavDirections toTodosContainerFragment() {
    return new ActionOnlyNavDirections(R.id.action_navigationFragment_to_todosContainerFragment);
  }

  @NonNull
  public static ActionNavigationFragmentToWarningDialog toWarningDialog(
      @NonNull ClientEntity client, int cancelStringResId, boolean enableNavigation) {
    return new ActionNavigationFragmentToWarningDialog(client, cancelStringResId, enableNavigation);
  }

  public static class ActionNavigationFragmentToClientNavigationFragment implements NavDirections {
    /**
     * The raw map holds boxed values under each argument name. Getters cast and unbox them, and
     * setters overwrite the key.
     */
    private final HashMap arguments = new HashMap();

    private ActionNavigationFragmentToClientNavigationFragment() {
    }

    public boolean isGroupActivity() {
      // Reads only what setGroupActivity stored; the default false exists only in the Bundle that
      // getArguments builds.
      return (boolean) arguments.get("group_activity");
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      // Every one of the five keys is written, so the receiving screen always finds all of them.
      // For example, setting only setTabIndex(2) gives tabindex=2, group_activity=false,
      // show_visit_tab=false, scanned_tag=null and navigation_source=null.
      Bundle __result = new Bundle();
      if (arguments.containsKey("tabindex")) {
        int tabindex = (int) arguments.get("tabindex");
        __result.putInt("tabindex", tabindex);
      } else {
        __result.putInt("tabindex", 0);
      }
      if (arguments.containsKey("group_activity")) {
        boolean groupActivity = (boolean) arguments.get("group_activity");
        __result.putBoolean("group_activity", groupActivity);
      } else {
        __result.putBoolean("group_activity", false);
      }
      if (arguments.containsKey("show_visit_tab")) {
        boolean showVisitTab = (boolean) arguments.get("show_visit_tab");
        __result.putBoolean("show_visit_tab", showVisitTab);
      } else {
        __result.putBoolean("show_visit_tab", false);
      }
      if (arguments.containsKey("scanned_tag")) {
        String scannedTag = (String) arguments.get("scanned_tag");
        __result.putString("scanned_tag", scannedTag);
      } else {
        __result.putString("scanned_tag", null);
      }
      if (arguments.containsKey("navigation_source")) {
        String navigationSource = (String) arguments.get("navigation_source");
        __result.putString("navigation_source", navigationSource);
      } else {
        __result.putString("navigation_source", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Identifies the navigation graph action; equals and hashCode compare it too.
      return R.id.action_navigationFragment_to_clientNavigationFragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getNavigationSource() {
      return (String) arguments.get("navigation_source");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getScannedTag() {
      return (String) arguments.get("scanned_tag");
    }

    @Override
    public boolean equals(Object object) {
      // For each argument, presence in the map is compared first, then the value, and finally the
      // action id.
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionNavigationFragmentToClientNavigationFragment that = (ActionNavigationFragmentToClientNavigationFragment) object;
      if (arguments.containsKey("tabindex") != that.arguments.containsKey("tabindex")) {
        return false;
      }
      if (getTabIndex() != that.getTabIndex()) {
        return false;
      }
      if (arguments.containsKey("group_activity") != that.arguments.containsKey("group_activity")) {
        return false;
      }
      if (isGroupActivity() != that.isGroupActivity()) {
        return false;
      }
      if (arguments.containsKey("show_visit_tab") != that.arguments.containsKey("show_visit_tab")) {
        return false;
      }
      if (isShowVisitTab() != that.isShowVisitTab()) {
        return false;
      }
      if (arguments.containsKey("scanned_tag") != that.arguments.containsKey("scanned_tag")) {
        return false;
      }
      // This comparison handles null on either side: two null tags match, and a null tag never
      // matches a non-null one.
      if (getScannedTag() != null ? !getScannedTag().equals(that.getScannedTag()) : that.getScannedTag() != null) {
        return false;
      }
      if (arguments.containsKey("navigation_source") != that.arguments.containsKey("navigation_source")) {
        return false;
      }
      if (getNavigationSource() != null ? !getNavigationSource().equals(that.getNavigationSource()) : that.getNavigationSource() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    public boolean isShowVisitTab() {
      return (boolean) arguments.get("show_visit_tab");
    }

    public int getTabIndex() {
      return (int) arguments.get("tabindex");
    }

    @NonNull
    public ActionNavigationFragmentToClientNavigationFragment setGroupActivity(boolean value) {
      this.arguments.put("group_activity", value);
      return this;
    }

    @Override
    public int hashCode() {
      // Combines the values with the usual multiply-by-31 scheme. Booleans count as 1 or 0 and
      // null strings as 0, which matches the fields that equals compares.
      int result = 1;
      result = 31 * result + getTabIndex();
      result = 31 * result + (isGroupActivity() ? 1 : 0);
      result = 31 * result + (isShowVisitTab() ? 1 : 0);
      result = 31 * result + (getScannedTag() != null ? getScannedTag().hashCode() : 0);
      result = 31 * result + (getNavigationSource() != null ? getNavigationSource().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @NonNull
    public ActionNavigationFragmentToClientNavigationFragment setNavigationSource(
        @Nullable String value) {
      // Storing null still creates the key, so containsKey is true and getArguments writes the
      // null explicitly instead of the default.
      this.arguments.put("navigation_source", value);
      return this;
    }

    @NonNull
    public ActionNavigationFragmentToClientNavigationFragment setScannedTag(@Nullable String value) {
      this.arguments.put("scanned_tag", value);
      return this;
    }

    @NonNull
    public ActionNavigationFragmentToClientNavigationFragment setShowVisitTab(
        boolean value) {
      this.arguments.put("show_visit_tab", value);
      return this;
    }

    @NonNull
    public ActionNavigationFragmentToClientNavigationFragment setTabIndex(int value) {
      this.arguments.put("tabindex", value);
      return this;
    }

    @Override
    public String toString() {
      // Builds readable text from the action id and each argument, read through the same getters.
      return "ActionNavigationFragmentToClientNavigationFragment(actionId=" + getActionId() + "){"
          + "tabindex=" + getTabIndex()
          + ", groupActivity=" + isGroupActivity()
          + ", showVisitTab=" + isShowVisitTab()
          + ", scannedTag=" + getScannedTag()
          + ", navigationSource=" + getNavigationSource()
          + "}";
    }
  }

  public static class ActionNavigationFragmentToSignDelegationFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionNavigationFragmentToSignDelegationFragment(int delegationId,
        boolean signedDelegation) {
      // Both keys are always put here, so getArguments always writes both.
      this.arguments.put("delegationId", delegationId);
      this.arguments.put("signedDelegation", signedDelegation);
    }

    public int getDelegationId() {
      return (int) arguments.get("delegationId");
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // These arguments have no defaults, so a missing key is simply left out of the Bundle. The
      // constructor makes sure neither is missing.
      if (arguments.containsKey("delegationId")) {
        int delegationId = (int) arguments.get("delegationId");
        __result.putInt("delegationId", delegationId);
      }
      if (arguments.containsKey("signedDelegation")) {
        boolean signedDelegation = (boolean) arguments.get("signedDelegation");
        __result.putBoolean("signedDelegation", signedDelegation);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigationFragment_to_signDelegationFragment;
    }

    @SuppressWarnings("unchecked")
    public boolean isSignedDelegation() {
      return (boolean) arguments.get("signedDelegation");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionNavigationFragmentToSignDelegationFragment that = (ActionNavigationFragmentToSignDelegationFragment) object;
      if (arguments.containsKey("delegationId") != that.arguments.containsKey("delegationId")) {
        return false;
      }
      if (getDelegationId() != that.getDelegationId()) {
        return false;
      }
      if (arguments.containsKey("signedDelegation") != that.arguments.containsKey("signedDelegation")) {
        return false;
      }
      if (isSignedDelegation() != that.isSignedDelegation()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Same multiply-by-31 scheme as above, over the id, the flag as 1 or 0, and the action id.
      result = 31 * result + getDelegationId();
      result = 31 * result + (isSignedDelegation() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Readable text of the action id and both arguments.
      return "ActionNavigationFragmentToSignDelegationFragment(actionId=" + getActionId() + "){"
          + "delegationId=" + getDelegationId()
          + ", signedDelegation=" + isSignedDelegation()
          + "}";
    }
  }

  public static class ActionNavigationFragmentToWarningDialog implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionNavigationFragmentToWarningDialog(@NonNull ClientEntity client,
        int cancelStringResId, boolean enableNavigation) {
      if (client == null) {
        // Throws at construction, so no action ever holds a null client.
        throw new IllegalArgumentException("Argument \"client\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("client", client);
      this.arguments.put("cancelStringResId", cancelStringResId);
      this.arguments.put("enableNavigation", enableNavigation);
    }

    @SuppressWarnings("unchecked")
    public int getCancelStringResId() {
      return (int) arguments.get("cancelStringResId");
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("client")) {
        ClientEntity client = (ClientEntity) arguments.get("client");
        // The choice depends on ClientEntity's declared type, not on the instance. If the class is
        // Parcelable, or the value is null, it goes in with putParcelable. Otherwise, if the class
        // is Serializable, it goes in with putSerializable. If it is neither, building the Bundle
        // throws UnsupportedOperationException.
        if (Parcelable.class.isAssignableFrom(ClientEntity.class) || client == null) {
          __result.putParcelable("client", (Parcelable) Parcelable.class.cast(client));
        } else if (Serializable.class.isAssignableFrom(ClientEntity.class)) {
          __result.putSerializable("client", (Serializable) Serializable.class.cast(client));
        } else {
          throw new UnsupportedOperationException(ClientEntity.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("cancelStringResId")) {
        int cancelStringResId = (int) arguments.get("cancelStringResId");
        // Like the client, these two keys are always present, because the constructor puts them.
        __result.putInt("cancelStringResId", cancelStringResId);
      }
      if (arguments.containsKey("enableNavigation")) {
        boolean enableNavigation = (boolean) arguments.get("enableNavigation");
        __result.putBoolean("enableNavigation", enableNavigation);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigationFragment_to_warningDialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ClientEntity getClient() {
      // The constructor's null check backs the non-null annotation on this getter.
      return (ClientEntity) arguments.get("client");
    }

    @SuppressWarnings("unchecked")
    public boolean getEnableNavigation() {
      return (boolean) arguments.get("enableNavigation");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionNavigationFragmentToWarningDialog that = (ActionNavigationFragmentToWarningDialog) object;
      if (arguments.containsKey("client") != that.arguments.containsKey("client")) {
        return false;
      }
      // Clients are compared with ClientEntity.equals, so equality depends on how that class
      // defines it.
      if (getClient() != null ? !getClient().equals(that.getClient()) : that.getClient() != null) {
        return false;
      }
      if (arguments.containsKey("cancelStringResId") != that.arguments.containsKey("cancelStringResId")) {
        return false;
      }
      if (getCancelStringResId() != that.getCancelStringResId()) {
        return false;
      }
      if (arguments.containsKey("enableNavigation") != that.arguments.containsKey("enableNavigation")) {
        return false;
      }
      if (getEnableNavigation() != that.getEnableNavigation()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Mixes in the client's own hashCode, consistent with the equals check above.
      result = 31 * result + (getClient() != null ? getClient().hashCode() : 0);
      result = 31 * result + getCancelStringResId();
      result = 31 * result + (getEnableNavigation() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Readable text that includes the client's own toString.
      return "ActionNavigationFragmentToWarningDialog(actionId=" + getActionId() + "){"
          + "client=" + getClient()
          + ", cancelStringResId=" + getCancelStringResId()
          + ", enableNavigation=" + getEnableNavigation()
          + "}";
    }
  }

  public static class ActionNavigationFragmentToNumpadFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionNavigationFragmentToNumpadFragment(@Nullable String pinScreenTag) {
      // Only pinScreenTag is stored, even when null, so getArguments always writes it.
      this.arguments.put("pinScreenTag", pinScreenTag);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getPinScreenTag() {
      return (String) arguments.get("pinScreenTag");
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // If no pin screen type was stored, OperationType.REGISTER is written with putSerializable.
      // A stored type goes through the same Parcelable, then Serializable, then throw checks used
      // for the client.
      if (arguments.containsKey("pinScreenType")) {
        NumpadFragment.OperationType pinScreenType = (NumpadFragment.OperationType) arguments.get("pinScreenType");
        if (Parcelable.class.isAssignableFrom(NumpadFragment.OperationType.class) || pinScreenType == null) {
          __result.putParcelable("pinScreenType", (Parcelable) Parcelable.class.cast(pinScreenType));
        } else if (Serializable.class.isAssignableFrom(NumpadFragment.OperationType.class)) {
          __result.putSerializable("pinScreenType", (Serializable) Serializable.class.cast(pinScreenType));
        } else {
          throw new UnsupportedOperationException(NumpadFragment.OperationType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        __result.putSerializable("pinScreenType", NumpadFragment.OperationType.REGISTER);
      }
      if (arguments.containsKey("pinScreenTag")) {
        String pinScreenTag = (String) arguments.get("pinScreenTag");
        // Null is written as it is, under the key, rather than being left out.
        __result.putString("pinScreenTag", pinScreenTag);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_navigationFragment_to_numpadFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public NumpadFragment.OperationType getPinScreenType() {
      return (NumpadFragment.OperationType) arguments.get("pinScreenType");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
        return true;
      }
      if (object == null || getClass() != object.getClass()) {
        return false;
      }
      ActionNavigationFragmentToNumpadFragment that = (ActionNavigationFragmentToNumpadFragment) object;
      // Compares pin screen type presence and value, then the tag, then the action id, with
      // null-safe comparisons for both objects.
      if (arguments.containsKey("pinScreenType") != that.arguments.containsKey("pinScreenType")) {
        return false;
      }
      if (getPinScreenType() != null ? !getPinScreenType().equals(that.getPinScreenType()) : that.getPinScreenType() != null) {
        return false;
      }
      if (arguments.containsKey("pinScreenTag") != that.arguments.containsKey("pinScreenTag")) {
        return false;
      }
      if (getPinScreenTag() != null ? !getPinScreenTag().equals(that.getPinScreenTag()) : that.getPinScreenTag() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Null type or tag counts as 0 when combined with the usual multiply-by-31 scheme.
      result = 31 * result + (getPinScreenType() != null ? getPinScreenType().hashCode() : 0);
      result = 31 * result + (getPinScreenTag() != null ? getPinScreenTag().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Readable text of the action id, pin screen type and tag.
      return "ActionNavigationFragmentToNumpadFragment(actionId=" + getActionId() + "){"
          + "pinScreenType=" + getPinScreenType()
          + ", pinScreenTag=" + getPinScreenTag()
          + "}";
    }
  }
}
