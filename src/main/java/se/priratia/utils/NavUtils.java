/*
 * Tells whether a NavController currently sits at a given destination id; when there is no current
 * destination yet, it answers false instead of failing.
 */
package se.priratia.utils;

import androidx.annotation.IdRes;
import androidx.navigation.NavController;

public class NavUtils {

    private NavUtils() {}

    public static boolean isCurrentDestination(final NavController controller, final @IdRes int destinationId) {
        //noinspection ConstantConditions
        return controller.getCurrentDestination() != null &&
                controller.getCurrentDestination().getId() == destinationId;
    }
}
