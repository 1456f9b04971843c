/*
 * Builds a two-spinner filter of groups and teams from the cached client list and reports the
 * chosen pair to an OnGroupsAndTeamsFilterListener. refresh() fetches the clients, and
 * setClients() rebuilds the group list on the UI thread and selects a group again. The group
 * spinner's listener drives selectGroup(), which fills the team list and resets the team filter
 * when the group changes. The team spinner's listener updates only the team id. Both paths end in
 * notifyFilter(), which reads the shared filteredGroupId and filteredTeamId fields.
 */
package se.priratia.components.toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.priratia.adapters.GroupsAndTeamsAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.entities.SubgroupDto;
import se.priratia.interfaces.IEntity;
import se.priratia.listeners.OnGroupsAndTeamsFilterListener;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.storage.cache.CacheableData;

/**
 * A filter bar with a group spinner and a team spinner. The groups and their teams are those the
 * clients of the client list belong to. The first entry of each spinner (id -1) means no filter;
 * the team spinner shows only while a group with teams is chosen.
 */
public class GroupAndTeamsBar extends LinearLayout {

    /**
     * One spinner entry: a group or a team.
     */
    public static class GroupsAndTeamsItem {
        private final int id;
        private final String displayName;
        /**
         * For a group item, this list holds its teams in the order they were first met across
         * clients. A team item's own list always stays empty.
         */
        private final List<GroupsAndTeamsItem> teams = new ArrayList<>();

        public GroupsAndTeamsItem(int id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public int getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }
    }

    private final Spinner groupSpinner;
    private final Spinner teamSpinner;
    /**
     * Index 0 always holds the "all groups" entry with id -1. setClients() keeps that same object
     * when it rebuilds the list.
     */
    private final List<GroupsAndTeamsItem> groups = new ArrayList<>();
    /**
     * This list is empty when the chosen group has no teams. Otherwise the "all teams" entry with
     * id -1 comes first, followed by the group's teams.
     */
    private final List<GroupsAndTeamsItem> teams = new ArrayList<>();
    /**
     * The adapters are built on the groups and teams list objects themselves, so those lists are
     * changed in place and then notifyDataSetChanged is called.
     */
    private GroupsAndTeamsAdapter groupAdapter;
    private GroupsAndTeamsAdapter teamAdapter;
    private OnGroupsAndTeamsFilterListener filterListener;
    /**
     * Both filter ids are boxed so that null can mean that no group has been selected yet.
     * notifyFilter() relies on this.
     */
    private Integer filteredGroupId;
    private Integer filteredTeamId;

    public GroupAndTeamsBar(Context context) {
        this(context, null);
    }

    public GroupAndTeamsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        groupSpinner = new Spinner(context);
        teamSpinner = new Spinner(context);
        // With width 0 and weight 1, the two spinners split the row equally. Because the team
        // spinner starts GONE, the group spinner first takes the whole width.
        addView(groupSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(teamSpinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        groups.add(new GroupsAndTeamsItem(-1, context.getString(R.string.all_groups)));
        groupAdapter = new GroupsAndTeamsAdapter(context, android.R.layout.simple_spinner_item, groups);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        groupSpinner.setAdapter(groupAdapter);

        teamAdapter = new GroupsAndTeamsAdapter(context, android.R.layout.simple_spinner_item, teams);
        teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teamSpinner.setAdapter(teamAdapter);
        teamSpinner.setVisibility(View.GONE);

        groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner also reports its initial selection after layout. That call runs
                // selectGroup() with the "all groups" entry, and the listener then receives -1/-1.
                selectGroup(groups.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The Integer is unboxed and compared as an int. After a group change, for
                // example, filteredTeamId is -1 and the resulting selection of position 0 has id
                // -1, so nothing is reported twice. The null check comes first because unboxing
                // null would throw.
                int teamId = teams.get(position).getId();
                if (filteredTeamId == null || filteredTeamId != teamId) {
                    filteredTeamId = teamId;
                    notifyFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnFilterListener(OnGroupsAndTeamsFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Null until a group has been chosen (the first entry counts), then the group id or -1.
     */
    public Integer getFilteredGroupId() {
        return filteredGroupId;
    }

    /**
     * Null until a group has been chosen, then the team id or -1.
     */
    public Integer getFilteredTeamId() {
        return filteredTeamId;
    }

    /**
     * Reloads the groups and teams from the cached client list; the chosen group stays chosen
     * when it is still there.
     */
    public void refresh() {
        // The client list comes back in a Bundle under "cached_data". A null result, a missing
        // entry or a value that is not an EntityCollection is ignored, and the current lists stay
        // as they are.
        RequestUtil.getInstance().requestGroupClients(false, (requestCode, responseCode, result) -> {
            if (result == null)
                return;
            CacheableData data = (CacheableData) result.getSerializable("cached_data");
            if (data == null || !(data.getObject() instanceof EntityCollection))
                return;
            // post() queues setClients() on the view's message queue, so the spinners and the
            // lists backing the adapters change on the UI thread, even when the callback runs
            // elsewhere.
            post(() -> setClients((EntityCollection) data.getObject()));
        });
    }

    private void setClients(EntityCollection clients) {
        // Keying the map by group id merges a group that several clients share, and the first name
        // seen for it wins. The map keeps the insertion order until the sort below.
        Map<Integer, GroupsAndTeamsItem> found = new LinkedHashMap<>();
        for (IEntity entity : clients) {
            // Every entity is cast to ClientEntity. Any other entity type would throw
            // ClassCastException.
            for (GroupDto group : ((ClientEntity) entity).getGroupAffiliations()) {
                GroupsAndTeamsItem item = found.get(group.getID());
                if (item == null) {
                    item = new GroupsAndTeamsItem(group.getID(), group.getName());
                    found.put(group.getID(), item);
                }
                if (group.getSubgroups() == null)
                    continue;
                for (SubgroupDto team : group.getSubgroups()) {
                    boolean known = false;
                    // A team is added to its group only if no team with the same id is there yet.
                    // Teams keep the order in which they were first met and are not sorted.
                    for (GroupsAndTeamsItem t : item.teams)
                        known |= t.getId() == team.getID();
                    if (!known)
                        item.teams.add(new GroupsAndTeamsItem(team.getID(), team.getName()));
                }
            }
        }

        List<GroupsAndTeamsItem> sorted = new ArrayList<>(found.values());
        // Groups are sorted by name, ignoring case. String.valueOf turns a null name into "null",
        // so the names "b", "A" and null sort as "A", "b", "null".
        Collections.sort(sorted, (a, b) -> String.valueOf(a.getDisplayName()).compareToIgnoreCase(String.valueOf(b.getDisplayName())));

        GroupsAndTeamsItem all = groups.get(0);
        groups.clear();
        groups.add(all);
        groups.addAll(sorted);
        groupAdapter.notifyDataSetChanged();

        // The loop restores the previous group by id, and index 0 is the fallback. For example, if
        // group 7 was chosen and is still present it is selected again. If it is gone, "all
        // groups" is selected.
        int selected = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (filteredGroupId != null && groups.get(i).getId() == filteredGroupId)
                selected = i;
        }
        // If the group found is the same one as before, selectGroup() sees an unchanged id and
        // reports nothing, so the team filter is kept. Falling back to index 0 from another group
        // reports -1/-1.
        groupSpinner.setSelection(selected);
    }

    private void selectGroup(GroupsAndTeamsItem group) {
        // The change is worked out before the field is overwritten. The Integer is unboxed only
        // after the null check.
        boolean changed = filteredGroupId == null || filteredGroupId != group.getId();
        filteredGroupId = group.getId();

        teams.clear();
        // A group without teams gets no "all teams" entry, so the teams list stays empty and the
        // spinner is hidden.
        if (!group.teams.isEmpty()) {
            teams.add(new GroupsAndTeamsItem(-1, getContext().getString(R.string.all_teams)));
            teams.addAll(group.teams);
        }
        teamAdapter.notifyDataSetChanged();
        teamSpinner.setVisibility(teams.isEmpty() ? View.GONE : View.VISIBLE);

        if (changed) {
            // When the group changes, the team filter goes back to "all teams" (-1), and the team
            // spinner is moved back to that entry before the single report is sent.
            filteredTeamId = -1;
            if (!teams.isEmpty())
                teamSpinner.setSelection(0);
            notifyFilter();
        }
    }

    private void notifyFilter() {
        // Nothing is sent before a group has been selected or while no listener is set, and such a
        // change is not kept for later. A null team id is sent as -1.
        if (filterListener != null && filteredGroupId != null)
            filterListener.onFilterChanged(filteredGroupId, filteredTeamId == null ? -1 : filteredTeamId);
    }
}
