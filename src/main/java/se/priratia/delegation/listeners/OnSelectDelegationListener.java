/*
 * Callback that receives the id of a delegation resolution the user picked.
 */
package se.priratia.delegation.listeners;

public interface OnSelectDelegationListener {
    void onSelectDelegation(int delegationId);
}
