/*
 * Builds the one argument-free navigation action from the editable form back to the forms list;
 * the private constructor leaves only the static factory.
 */
package se.priratia.fragments.forms;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import se.priratia.mobilomsorg.R;

public class EditableFormFragmentDirections {
    private EditableFormFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionToForms() {
        return new ActionOnlyNavDirections(R.id.action_editableFormFragment_to_formsFragment);
    }
}
