/*
 * Builds the single action from the template selection screen to the editable form, carrying
 * formId as an argument. The action holds the value in a map, turns it into a Bundle for the
 * navigation component, and bases equality, hash and text on formId and the action id.
 */
package se.priratia.fragments.forms;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import java.util.HashMap;

import se.priratia.mobilomsorg.R;

public class SelectFormFragmentDirections {
    private SelectFormFragmentDirections() {
    }

    @NonNull
    public static ActionSelectFromFragmentToEditableFormFragment actionToEditableForm(int formId) {
        return new ActionSelectFromFragmentToEditableFormFragment(formId);
    }

    public static class ActionSelectFromFragmentToEditableFormFragment implements NavDirections {
        /**
         * Raw map keyed by argument name. The private constructor always puts "formId", so the
         * later unboxing has a value.
         */
        private final HashMap arguments = new HashMap();

        private ActionSelectFromFragmentToEditableFormFragment(int formId) {
            this.arguments.put("formId", formId);
        }

        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            // Always true with this constructor, so the Bundle carries the negative id chosen on
            // the selection screen.
            if(arguments.containsKey("formId")) {
                int formId = (Integer) arguments.get("formId");
                __result.putInt("formId", formId);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            return R.id.action_selectFromFragment_to_editableFormFragment;
        }

        @Override
        public boolean equals(Object object) {
            if(this == object) {
                return true;
            }
            if(object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionSelectFromFragmentToEditableFormFragment that = (ActionSelectFromFragmentToEditableFormFragment) object;
            // Key presence is compared before the values; then formId and action id must both
            // match.
            if(arguments.containsKey("formId") != that.arguments.containsKey("formId")) {
                return false;
            }
            if(getFormId() != that.getFormId()) {
                return false;
            }
            if(getActionId() != that.getActionId()) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            // For example, formId -1 gives 31 * (31 * 1 - 1) + actionId, which is 930 + actionId.
            result = 31 * result + getFormId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            return "ActionSelectFromFragmentToEditableFormFragment(actionId=" + getActionId() + "){"
                    + "formId=" + getFormId()
                    + "}";
        }

        @SuppressWarnings("unchecked")
        public int getFormId() {
            // Unboxes the stored Integer; the cast warning is suppressed because the map is raw.
            return (Integer) arguments.get("formId");
        }
    }
}
