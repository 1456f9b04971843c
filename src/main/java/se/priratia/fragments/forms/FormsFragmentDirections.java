/*
 * Builds the two navigation actions that leave the forms list. One goes to the editable form and
 * carries a formId argument; the other goes to the selection screen and carries none. The
 * argument-carrying action keeps its value in a map and copies it into a Bundle for the navigation
 * component. It also bases equality, hash and its text form on formId and the action id.
 */
package se.priratia.fragments.forms;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class FormsFragmentDirections {
    private FormsFragmentDirections() {
    }

    @NonNull
    public static ActionFormsFragmentToEditableFormFragment actionToEditableForm(int formId) {
        return new ActionFormsFragmentToEditableFormFragment(formId);
    }

    @NonNull
    public static NavDirections actionToSelectFrom() {
        return new ActionOnlyNavDirections(R.id.action_formsFragment_to_selectFromFragment);
    }

    public static class ActionFormsFragmentToEditableFormFragment implements NavDirections {
        /**
         * Raw map keyed by argument name. The only constructor puts "formId", so getFormId's
         * unboxing finds a value.
         */
        private final HashMap arguments = new HashMap();

        private ActionFormsFragmentToEditableFormFragment(int formId) {
            this.arguments.put("formId", formId);
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // With the only constructor the key is always present, so the Bundle always carries
            // formId as an int.
            if (arguments.containsKey("formId")) {
                int formId = (Integer) arguments.get("formId");
                __result.putInt("formId", formId);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_formsFragment_to_editableFormFragment;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionFormsFragmentToEditableFormFragment that = (ActionFormsFragmentToEditableFormFragment) object;
            // Compares key presence first, then formId, then the action id; any difference makes
            // the actions unequal.
            if (arguments.containsKey("formId") != that.arguments.containsKey("formId")) {
                return false;
            }
            if (getFormId() != that.getFormId()) {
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
            // Combines formId and action id. For example, formId 5 gives 31 * (31 * 1 + 5) +
            // actionId, which is 1116 + actionId.
            result = 31 * result + getFormId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionFormsFragmentToEditableFormFragment(actionId=" + getActionId() + "){"
                    + "formId=" + getFormId()
                    + "}";
        }

        @SuppressWarnings("unchecked")
        public int getFormId() {
            // Unboxes the stored Integer; the unchecked cast is suppressed because the map is raw.
            return (Integer) arguments.get("formId");
        }
    }
}
