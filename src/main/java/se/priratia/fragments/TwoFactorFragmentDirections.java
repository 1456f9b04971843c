/*
 * Builds the navigation action from TwoFactorFragment to NumpadFragment and turns its values into
 * the Bundle that NumpadFragment.readArguments reads. Values sit in an untyped map keyed by the
 * argument names, and getArguments, equals, hashCode and toString all read them back from that
 * map.
 */
package se.priratia.fragments;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class TwoFactorFragmentDirections {
  /**
   * Private constructor, so actions are created only through the static factory.
   */
  private TwoFactorFragmentDirections() {
  }

  @NonNull
  public static ActionTwoFactorFragmentToNumpadFragment actionToNumpadFragment(
      @Nullable String pinScreenTag) {
    return new ActionTwoFactorFragmentToNumpadFragment(pinScreenTag);
  }

  public static class ActionTwoFactorFragmentToNumpadFragment implements NavDirections {
    /**
     * Only the constructor writes to this map, so it holds "pinScreenTag" and never
     * "pinScreenType".
     */
    private final HashMap arguments = new HashMap();

    private ActionTwoFactorFragmentToNumpadFragment(@Nullable String pinScreenTag) {
      this.arguments.put("pinScreenTag", pinScreenTag);
    }

    @Nullable
    public String getPinScreenTag() {
      return (String) arguments.get("pinScreenTag");
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Because the map never contains "pinScreenType", this branch is not taken and the else
      // branch below decides the type.
      if (arguments.containsKey("pinScreenType")) {
        NumpadFragment.OperationType pinScreenType = (NumpadFragment.OperationType) arguments.get("pinScreenType");
        // When present, the value would be stored as Parcelable if the enum type were Parcelable
        // or the value null; otherwise it is stored as Serializable, which every enum is.
        if (Parcelable.class.isAssignableFrom(NumpadFragment.OperationType.class) || pinScreenType == null) {
          __result.putParcelable("pinScreenType", Parcelable.class.cast(pinScreenType));
        } else if (Serializable.class.isAssignableFrom(NumpadFragment.OperationType.class)) {
          __result.putSerializable("pinScreenType", Serializable.class.cast(pinScreenType));
        } else {
          throw new UnsupportedOperationException(NumpadFragment.OperationType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      } else {
        // Default value, so every bundle built from this class sends NumpadFragment into REGISTER
        // mode.
        __result.putSerializable("pinScreenType", NumpadFragment.OperationType.REGISTER);
      }
      // The key is always present after construction, so the bundle carries the tag even when it
      // is null.
      if (arguments.containsKey("pinScreenTag")) {
        String pinScreenTag = (String) arguments.get("pinScreenTag");
        __result.putString("pinScreenTag", pinScreenTag);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_twoFactorFragment_to_numpadFragment;
    }

    @NonNull
    public NumpadFragment.OperationType getPinScreenType() {
      // Reads the map directly, so it returns null rather than the REGISTER default that
      // getArguments writes.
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
      ActionTwoFactorFragmentToNumpadFragment that = (ActionTwoFactorFragmentToNumpadFragment) object;
      // Two actions are equal only when the same keys are present with equal values and the same
      // action id.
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
      // Uses the same values as equals, so equal actions give equal hash codes.
      result = 31 * result + (getPinScreenType() != null ? getPinScreenType().hashCode() : 0);
      result = 31 * result + (getPinScreenTag() != null ? getPinScreenTag().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionTwoFactorFragmentToNumpadFragment(actionId=" + getActionId() + "){"
          + "pinScreenType=" + getPinScreenType()
          + ", pinScreenTag=" + getPinScreenTag()
          + "}";
    }
  }
}
