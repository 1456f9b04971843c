/*
 * Builds the NavDirections for the client menu's navigation actions. Actions without arguments use
 * ActionOnlyNavDirections. The others subclass ArgumentsDirections: each constructor puts its
 * arguments in a map under the keys the destination reads, and getArguments turns that map into a
 * Bundle by each value's runtime type. Each subclass's getActionId names its graph action, and
 * callers pass the object to a NavController.
 */
package se.priratia.fragments.menus.clientmenu;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.io.Serializable;
import java.util.HashMap;

import se.priratia.entities.ClientEntity;
import se.priratia.entities.TaskEntity;
import se.priratia.mobilomsorg.R;

/**
 * One static factory per navigation action out of ClientNavigationFragment and its pages.
 */
public class ClientNavigationFragmentDirections {
  /**
   * Private constructor: the class only holds static factories.
   */
  private ClientNavigationFragmentDirections() {
  }

  @NonNull
  public static ActionToErrorDialog actionToErrorDialog(@Nullable String message) {
    return new ActionToErrorDialog(message);
  }

  @NonNull
  public static NavDirections actionToImplementationPlanMenuFragment() {
    return new ActionOnlyNavDirections(R.id.actionToImplementationPlanMenuFragment);
  }

  /**
   * Reuses ClientStartFragmentDirections' class, so the action id and argument keys come from
   * there.
   */
  @NonNull
  public static ClientStartFragmentDirections.ActionClientStartFragmentToFileAttachmentFragment actionToFileAttachmentFragment(
      int attachmentID, @NonNull String contentType, @NonNull String fileName) {
    return new ClientStartFragmentDirections.ActionClientStartFragmentToFileAttachmentFragment(attachmentID, contentType, fileName);
  }

  @NonNull
  public static ActionToHealthplanFragment actionToHealthplanFragment(int healthPlanID) {
    return new ActionToHealthplanFragment(healthPlanID);
  }

  @NonNull
  public static NavDirections actionToFormsFragment() {
    return new ActionOnlyNavDirections(R.id.actionToFormsFragment);
  }

  @NonNull
  public static ActionToAddNoteFragment actionToAddNoteFragment(@Nullable String commonGroups,
      @Nullable String previousTitle, int requestCode, @Nullable Integer taskID, @Nullable String taskUUID) {
    return new ActionToAddNoteFragment(commonGroups, previousTitle, requestCode, taskID, taskUUID);
  }

  /**
   * A second name for actionToAddNoteFragment that builds the same action.
   */
  @NonNull
  public static ActionToAddNoteFragment actionToAddNote(@Nullable String commonGroups,
      @Nullable String previousTitle, int requestCode, @Nullable Integer taskID, @Nullable String taskUUID) {
    return actionToAddNoteFragment(commonGroups, previousTitle, requestCode, taskID, taskUUID);
  }

  @NonNull
  public static ActionToEditTask actionToEditTask(@Nullable TaskEntity task) {
    return new ActionToEditTask(task);
  }

  /**
   * Opens the manual start/stop of the visit (ManualStartFragment).
   */
  @NonNull
  public static BackToClientNavigation backToClientNavigation(@Nullable String previousTitle, int requestCode) {
    return new BackToClientNavigation(previousTitle, requestCode);
  }

  @NonNull
  public static ActionToClientWarnings actionToClientWarnings(@NonNull ClientEntity client,
      int cancelStringResId, boolean enableNavigation) {
    return new ActionToClientWarnings(client, cancelStringResId, enableNavigation);
  }

  /**
   * The arguments are kept in a raw map and copied into the bundle under the same keys.
   */
  private abstract static class ArgumentsDirections implements NavDirections {
    /**
     * Keys are the destination's argument names. Values may be null or boxed primitives.
     */
    protected final HashMap<String, Object> arguments = new HashMap<>();

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The order of the map does not matter, because the destination looks each value up by key.
      for (String key : arguments.keySet()) {
        Object value = arguments.get(key);
        // An Integer goes in with putInt, so the destination reads it with getInt. A null value
        // fails every instanceof test and reaches putSerializable, which keeps the key with a null
        // value.
        if (value instanceof Integer) {
          __outBundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
          __outBundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof String) {
          __outBundle.putString(key, (String) value);
        } else {
          // Any other non-null value must be Serializable, or the cast throws ClassCastException
          // when the bundle is built.
          __outBundle.putSerializable(key, (Serializable) value);
        }
      }
      return __outBundle;
    }
  }

  public static class ActionToErrorDialog extends ArgumentsDirections {
    private ActionToErrorDialog(String message) {
      // A null message passes through the putSerializable branch and arrives as a null value under
      // "message".
      this.arguments.put("message", message);
    }

    @Override
    public int getActionId() {
      return R.id.actionToErrorDialog;
    }
  }

  public static class ActionToHealthplanFragment extends ArgumentsDirections {
    private ActionToHealthplanFragment(int healthPlanID) {
      this.arguments.put("healthPlanID", healthPlanID);
    }

    @Override
    public int getActionId() {
      return R.id.actionToHealthplanFragment;
    }
  }

  public static class ActionToAddNoteFragment extends ArgumentsDirections {
    private ActionToAddNoteFragment(String commonGroups, String previousTitle, int requestCode, Integer taskID, String taskUUID) {
      // Keys must match the destination's argument names exactly, including case, as in
      // "CommonGroups".
      this.arguments.put("CommonGroups", commonGroups);
      this.arguments.put("previousTitle", previousTitle);
      // The int is boxed to an Integer in the map and goes into the bundle with putInt.
      this.arguments.put("requestCode", requestCode);
      // task_ID is read back with getSerializable, so a missing task stays null rather than 0.
      this.arguments.put("task_ID", taskID);
      this.arguments.put("task_UUID", taskUUID);
    }

    @Override
    public int getActionId() {
      return R.id.actionToAddNoteFragment;
    }
  }

  public static class ActionToEditTask extends ArgumentsDirections {
    private ActionToEditTask(TaskEntity task) {
      // The task goes in with putSerializable, and a null task keeps the key with a null value.
      this.arguments.put("task", task);
    }

    @Override
    public int getActionId() {
      return R.id.actionToEditTask;
    }
  }

  public static class BackToClientNavigation extends ArgumentsDirections {
    private BackToClientNavigation(String previousTitle, int requestCode) {
      this.arguments.put("previousTitle", previousTitle);
      this.arguments.put("requestCode", requestCode);
    }

    @Override
    public int getActionId() {
      return R.id.backToClientNavigation;
    }
  }

  public static class ActionToClientWarnings extends ArgumentsDirections {
    private ActionToClientWarnings(ClientEntity client, int cancelStringResId, boolean enableNavigation) {
      // client goes through putSerializable, cancelStringResId through putInt and enableNavigation
      // through putBoolean.
      this.arguments.put("client", client);
      this.arguments.put("cancelStringResId", cancelStringResId);
      this.arguments.put("enableNavigation", enableNavigation);
    }

    @Override
    public int getActionId() {
      return R.id.actionToClientWarnings;
    }
  }
}
