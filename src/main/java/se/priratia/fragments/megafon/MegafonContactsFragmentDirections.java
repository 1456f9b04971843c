/*
 * Builds the navigation actions that leave the contacts screen, each pairing a destination action
 * ID with its arguments. toChatFragment carries one ParcelUuid under "otherUserId", and
 * toGroupMessageFragment carries a ParcelUuid array under "otherUserIds". Each action keeps its
 * arguments in a private HashMap filled by its constructor. getArguments copies them into the
 * Bundle that the navigation controller passes to the destination. equals and hashCode both work
 * from the stored arguments and the action ID.
 */
package se.priratia.fragments.megafon;

import android.os.Bundle;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class MegafonContactsFragmentDirections {
  /**
   * The private constructor means the class is used only through its static factory methods.
   */
  private MegafonContactsFragmentDirections() {
  }

  /**
   * Wraps the ID for a one-to-one chat; a null ID makes the action's constructor throw
   * IllegalArgumentException.
   */
  @NonNull
  public static ActionMegafonResourceFragmentToMegafonChatFragment toChatFragment(
      @NonNull ParcelUuid otherUserId) {
    return new ActionMegafonResourceFragmentToMegafonChatFragment(otherUserId);
  }

  /**
   * Wraps the recipient IDs for a group message; the constructor stores the array reference
   * itself, so later writes to that array show up in the action.
   */
  @NonNull
  public static ActionMegafonResourceFragmentToMegafonGroupMessageFragment toGroupMessageFragment(
      @NonNull ParcelUuid[] otherUserIds) {
    return new ActionMegafonResourceFragmentToMegafonGroupMessageFragment(otherUserIds);
  }

  public static class ActionMegafonResourceFragmentToMegafonGroupMessageFragment implements NavDirections {
    /**
     * Raw map keyed by argument name; this class only ever puts "otherUserIds", so
     * "otherUserMegafonId" is absent unless something else adds it.
     */
    private final HashMap arguments = new HashMap();

    private ActionMegafonResourceFragmentToMegafonGroupMessageFragment(
        @NonNull ParcelUuid[] otherUserIds) {
      // The check is explicit because @NonNull is only an annotation and does not stop a null at
      // runtime.
      if (otherUserIds == null) {
        throw new IllegalArgumentException("Argument \"otherUserIds\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("otherUserIds", otherUserIds);
    }

    @NonNull
    public ParcelUuid[] getOtherUserIds() {
      return (ParcelUuid[]) arguments.get("otherUserIds");
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // ParcelUuid implements Parcelable, so the first branch always runs and the array goes in as
      // a Parcelable array; the Serializable and exception branches are not reached for this type.
      if (arguments.containsKey("otherUserIds")) {
        ParcelUuid[] __array = (ParcelUuid[]) arguments.get("otherUserIds");
        if (Parcelable.class.isAssignableFrom(ParcelUuid.class) || __array == null) {
          __result.putParcelableArray("otherUserIds", (Parcelable[]) __array);
        } else if (Serializable.class.isAssignableFrom(ParcelUuid.class)) {
          __result.putSerializable("otherUserIds", (Serializable) __array);
        } else {
          throw new UnsupportedOperationException(ParcelUuid.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // With no stored value for this key, the Bundle gets an empty string under
      // "otherUserMegafonId", so the key is always present in the result.
      if (arguments.containsKey("otherUserMegafonId")) {
        __result.putString("otherUserMegafonId", (String) arguments.get("otherUserMegafonId"));
      } else {
        __result.putString("otherUserMegafonId", "");
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_megafonResourceFragment_to_megafonGroupMessageFragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getOtherUserMegafonId() {
      return (String) arguments.get("otherUserMegafonId");
    }

    /**
     * Returns true at once for the same instance and false for another class. Otherwise it checks
     * key presence, then each value with null-aware equals, then the action ID, returning false at
     * the first mismatch.
     */
    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionMegafonResourceFragmentToMegafonGroupMessageFragment that = (ActionMegafonResourceFragmentToMegafonGroupMessageFragment) object;
      if (arguments.containsKey("otherUserIds") != that.arguments.containsKey("otherUserIds")) {
        return false;
      }
      if (getOtherUserIds() != null ? !getOtherUserIds().equals(that.getOtherUserIds()) : that.getOtherUserIds() != null) {
        return false;
      }
      if (arguments.containsKey("otherUserMegafonId") != that.arguments.containsKey("otherUserMegafonId")) {
        return false;
      }
      if (getOtherUserMegafonId() != null ? !getOtherUserMegafonId().equals(that.getOtherUserMegafonId()) : that.getOtherUserMegafonId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    /**
     * Folds the parts with the 31 multiplier starting from 1. For example, with no megafon ID and
     * an array hash of 0, the result is 31*(31*(31*1+0)+0)+actionId = 29791 + actionId.
     */
    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + Arrays.hashCode(getOtherUserIds());
      result = 31 * result + (getOtherUserMegafonId() != null ? getOtherUserMegafonId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // The array is concatenated with its default Object string, so the text shows its type and
      // identity hash, not the IDs.
      return "ActionMegafonResourceFragmentToMegafonGroupMessageFragment(actionId=" + getActionId() + "){"
          + "otherUserIds=" + getOtherUserIds()
          + ", otherUserMegafonId=" + getOtherUserMegafonId()
          + "}";
    }
  }

  /**
   * Action that opens a one-to-one chat from the contacts screen, carrying a single ParcelUuid.
   */
  public static class ActionMegafonResourceFragmentToMegafonChatFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionMegafonResourceFragmentToMegafonChatFragment(@NonNull ParcelUuid otherUserId) {
      // Rejects a null ID at runtime, so getOtherUserId never returns null for an action built
      // this way.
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
        // ParcelUuid is Parcelable, so the value is stored with putParcelable; the Serializable
        // and exception branches are not reached for this type.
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
      return R.id.action_megafonResourceFragment_to_megafonChatFragment;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionMegafonResourceFragmentToMegafonChatFragment that = (ActionMegafonResourceFragmentToMegafonChatFragment) object;
      if (arguments.containsKey("otherUserId") != that.arguments.containsKey("otherUserId")) {
        return false;
      }
      // Compares the wrapped IDs with ParcelUuid.equals after checking that both maps hold the
      // key, then compares the action IDs.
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
      return "ActionMegafonResourceFragmentToMegafonChatFragment(actionId=" + getActionId() + "){"
          + "otherUserId=" + getOtherUserId()
          + "}";
    }
  }
}
