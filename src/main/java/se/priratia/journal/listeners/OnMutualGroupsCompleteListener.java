/*
 * Receives the mutual groups mapped from GroupDto, or onFailure, on the main thread.
 */
package se.priratia.journal.listeners;

import java.util.List;

import se.priratia.journal.viewmodel.MutualGroup;

public interface OnMutualGroupsCompleteListener {
    void onFailure();

    void onComplete(List<MutualGroup> list);
}
