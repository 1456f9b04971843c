/*
 * Supplies the navigation action from the implementation plan menu to the life area notes screen,
 * as a directions object with no arguments.
 */
package se.priratia.journal.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import se.priratia.mobilomsorg.R;

public class ImplementationPlanMenuFragmentDirections {
    private ImplementationPlanMenuFragmentDirections() {
    }

    @NonNull
    public static NavDirections toLifeAreaNotesFragment() {
        return new ActionOnlyNavDirections(R.id.action_implementationPlanMenuFragment_to_implementationPlanLifeAreaNotesFragment);
    }
}
