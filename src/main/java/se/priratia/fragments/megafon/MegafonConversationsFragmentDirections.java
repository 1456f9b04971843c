/*
 * Builds the navigation actions that leave the conversations screen: a chat action that carries
 * one ParcelUuid under "otherUserId", and an argument-free action to the contacts screen. The chat
 * action stores its argument in a private HashMap when it is built. getArguments then copies it
 * into the Bundle that the navigation controller passes to the chat destination.
 */
package se.priratia.fragments.megafon;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class MegafonConversationsFragmentDirections {
  /**
   * The private constructor means the class is used only through its static factory methods.
   */
  private MegafonConversationsFragmentDirections() {
  }

  /**
   * A null ID makes the action's constructor throw IllegalArgumentException before any navigation
   * happens.
   */
  @NonNull
  public static ActionMegafonConversationsFragmentToMegafonChatFragment toChatFragment(
      @NonNull ParcelUuid otherUserId) {
    return new ActionMegafonConversationsFragmentToMegafonChatFragment(otherUserId);
  }

  /**
   * The contacts screen takes no arguments, so the library's ActionOnlyNavDirections is enough: it
   * supplies the action ID and an empty Bundle.
   */
  @NonNull
  public static NavDirections toResourceFragment() {
    return new ActionOnlyNavDirections(R.id.action_megafonConversationsFragment_to_megafonResourceFragment);
  }

  public static class ActionMegafonConversationsFragmentToMegafonChatFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionMegafonConversationsFragmentToMegafonChatFragment(
        @NonNull ParcelUuid otherUserId) {
      // The check is explicit because @NonNull does not stop a null at runtime; after it,
      // getOtherUserId never returns null.
      if (otherUserId == null) {
        throw new IllegalArgumentException("Argument \"otherUserId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("otherUserId", otherUserId);
    }

    @NonNull
    public ParcelUuid getOtherUserId() {
      return (ParcelUuid) arguments.get("otherUserId");
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("otherUserId")) {
        ParcelUuid __value = (ParcelUuid) arguments.get("otherUserId");
        // ParcelUuid implements Parcelable, so the value is stored with putParcelable; the
        // Serializable and exception branches are not reached for this type.
        if (Parcelable.class.isAssignableFrom(ParcelUuid.class) || __value == null) {
          __result.putParcelable("otherUserId", (Parcelable) Parcelable.class.cast(__value));
        } else if (Serializable.class.isAssignableFrom(ParcelUuid.class)) {
          __result.putSerializable("otherUserId", (Serializable) Serializable.class.cast(__value));
        } else {
          throw new UnsupportedOperationException(ParcelUuid.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_megafonConversationsFragment_to_megafonChatFragment;
    }

    /**
     * Equal when both maps hold the key, the wrapped IDs match by ParcelUuid.equals, and the
     * action IDs match; any mismatch returns false.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionMegafonConversationsFragmentToMegafonChatFragment that = (ActionMegafonConversationsFragmentToMegafonChatFragment) object;
      if (arguments.containsKey("otherUserId") != that.arguments.containsKey("otherUserId")) {
        return false;
      }
      if (getOtherUserId() != null ? !getOtherUserId().equals(that.getOtherUserId()) : that.getOtherUserId() != null) {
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
      // For an ID hash h and action ID a, the result is 31*(31*1+h)+a = 961 + 31h + a, wrapping on
      // int overflow.
      result = 31 * result + (getOtherUserId() != null ? getOtherUserId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMegafonConversationsFragmentToMegafonChatFragment(actionId=" + getActionId() + "){"
          + "otherUserId=" + getOtherUserId()
          + "}";
    }
  }
}
