/*
 * Sends both ids on every change, so a receiver can refilter from these alone.
 */
package se.priratia.listeners;

/**
 * The group/team filter changed. A groupId of -1 means all groups, a teamId of -1 the whole group.
 */
public interface OnGroupsAndTeamsFilterListener {
    void onFilterChanged(int groupId, int teamId);
}
