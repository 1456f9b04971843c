/*
 * Shows the clients of the user's groups in a searchable list that can be narrowed by a
 * group-and-team bar. Tapping a client stores it in shared data and opens client navigation on tab
 * 2. Client data arrives through requestListener, which onViewCreated creates. onResume requests
 * it with false, and refresh or try-again requests it with true. The listener takes the cached
 * collection from the result bundle, sorts it, keeps it in the clients field and gives the adapter
 * either all of it or a filtered copy. A toolbar button can fetch a SAML ticket and launch an
 * external activity with it.
 */
package se.priratia.fragments.menus.mainmenu;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import java.lang.ref.WeakReference;

import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.GroupAndTeamsBar;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.GroupDto;
import se.priratia.entities.SAMLticketDto;
import se.priratia.entities.SubgroupDto;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.interfaces.IEntity;
import se.priratia.listeners.OnGroupsAndTeamsFilterListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.FPUtils;
import se.priratia.utils.NavUtils;

public class ClientListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Shared RequestUtil instance used for every client request from this screen.
     */
    private RequestUtil requestUtil = RequestUtil.getInstance();
    private OnRequestListener requestListener;
    private EntityAdapter adapter;
    /**
     * Full sorted client list from the latest result, always kept unfiltered. Group and team
     * filtering starts from it each time.
     */
    private EntityCollection clients;
    private ListView listView;
    private GroupAndTeamsBar groupsAndTeamsBar;


    /**
     * A groupId of -1 returns the same collection unchanged. A negative teamId accepts any team of
     * the group, while a teamId of 0 or more also needs that subgroup inside the matching group.
     * For example, group 4 with team -1 keeps every client in group 4, and team 7 keeps only those
     * whose group 4 lists subgroup 7. The original order is kept.
     */
    private EntityCollection filterByGroupAndTeam(EntityCollection clients, int groupId, int teamId){
        if(groupId == -1) return clients;

        EntityCollection filteredClients = new EntityCollection();

        for (IEntity c: clients) {
            if (FPUtils.anyMatch(((ClientEntity) c).getGroupAffiliations(), new FPUtils.PredicateFunction<GroupDto>() {
                @Override
                public boolean test(GroupDto group) {
                    if(group.getID() == groupId){
                        if(teamId >= 0){
                            return FPUtils.anyMatch(group.getSubgroups(), new FPUtils.PredicateFunction<SubgroupDto>() {
                                @Override
                                public boolean test(SubgroupDto team) {
                                    return team.getID() == teamId;
                                }
                            });
                        }else{
                            return true;
                        }
                    }
                    return false;
                }
            })){
                filteredClients.add(c);

            }
        }
        return filteredClients;
    }

    private void setupSearch(){
        listView = rootView.findViewById(R.id.list_generic_view);
        listView.setOnItemClickListener(this);

        EditText inputSearch = rootView.findViewById(R.id.list_generic_input_search);
        inputSearch.setVisibility(View.VISIBLE);

        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The adapter is created only when the first data arrives, so typing before that
                // does nothing.
                if(adapter != null)
                    adapter.getFilter().filter(cs);
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
    }

    private void openClientNavigation(int startPage) {
        if(getActivity() != null){
            NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
            NavigationFragmentDirections.ActionNavigationFragmentToClientNavigationFragment action = NavigationFragmentDirections.toClientNavigationFragment();
            action.setTabIndex(startPage);

            // An action can only be taken from the destination it belongs to, so navigation
            // happens only while this screen's navigation host still shows navigationFragment.
            // Otherwise, for example after a second quick tap, the tap is ignored.
            if (NavUtils.isCurrentDestination(navController, R.id.navigationFragment)) {
                navController.navigate(action);
            }
        }
    }

    private void signIt(){
        getMainActivity().fetchSamlTicket(false, true, (pojoData, epsilonPackageName) -> {
            // Launches with the group currently chosen in the filter bar, or -1 when none is chosen.
            Integer groupId = groupsAndTeamsBar.getFilteredGroupId();
            launchEpsilon(pojoData, epsilonPackageName, groupId != null ? groupId : -1);
        });
    }

    private void refreshClients(){
        // Passes true, while onResume requests the same data with false.
        requestUtil.requestGroupClients(true, requestListener);
    }

    private void setupToolbar(){
        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getResources().getString(R.string.tab_clients);
        toolbarTop.setUpToolbarPartitionVisibility(
                new ComponentSetup[]{new ComponentSetup(0, 0)}
        );

        // An integration type of "epsilon", in any letter case, shows only the refresh button.
        // Otherwise, including when no user is set, the SignIt button is shown as well.
        if (mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().integrationType.equalsIgnoreCase("epsilon")) {
            toolbarTop.setVisibleComponents(ToolbarTop.ToolbarComponents.BUTTON_REFRESH);
        } else {
            toolbarTop.setVisibleComponents(ToolbarTop.ToolbarComponents.BUTTON_REFRESH, ToolbarTop.ToolbarComponents.BUTTON_SIGNIT);
        }
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());

        toolbarTop.setOnSignItClickListener(() -> signIt());

        toolbarTop.setOnRefreshClickListener(() -> refreshClients());
    }

    /**
     * Sends the group id, the SAML ticket and its expiry in milliseconds as extras to an explicit
     * activity in the given package. If no such app is installed, the error is logged and a toast
     * is shown instead of a crash.
     */
    private void launchEpsilon(SAMLticketDto tokenData, String epsilonPackageName, int groupId) {
        Intent intent = new Intent("Epsilon");
        intent.putExtra("epsilonGroupId", groupId);
        intent.putExtra("SAML-Ticket", tokenData.getSamlTicket());
        intent.putExtra("SAML-expirationDate", tokenData.getExperationTime().getTime());
        intent.putExtra("Epsilon-package-name", "com.example.careapp");
        intent.addFlags(335544352);
        intent.setComponent(new ComponentName(epsilonPackageName, "com.eris.pepsi.EpsilonActivity"));
        try {
            startActivity(intent);
        } catch(ActivityNotFoundException anfe) {
            Logger.logErrorMessage("SignIt not found: " + anfe.getMessage(), false);
            showToast("App was not found.");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupsAndTeamsBar = rootView.findViewById(R.id.groupsAndTeamsBar);
        // Each filter change re-filters from the full clients list, so earlier filters never
        // stack. Before any data has arrived, the change is ignored.
        groupsAndTeamsBar.setOnFilterListener(new OnGroupsAndTeamsFilterListener() {
            @Override
            public void onFilterChanged(int groupId, int teamId) {
                if(adapter != null){
                    adapter.setItems(filterByGroupAndTeam(clients, groupId, teamId));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        setupSearch();

        setupToolbar();

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshClients();
            }
        });
        // Handles both cached and refreshed results. A null bundle leaves cacheableData null and
        // is shown as an empty list.
        requestListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int resultCode, Bundle dataBundle) {
                if (dataBundle != null) {
                    cacheableData = (CacheableData) dataBundle.getSerializable("cached_data");
                } else {
                    cacheableData = null;
                }
                // This local list shadows the clients field until it is stored in that field
                // below.
                EntityCollection clients = new EntityCollection();
                if (cacheableData != null) {
                    toolbarInfoViewModel.setLastUpdated(cacheableData.getTimestamp());
                    clients = (EntityCollection) cacheableData.getObject();
                    // The adapter is built once and reused. Later results reach it only through
                    // setItems.
                    if(adapter == null) {
                        adapter = new EntityAdapter(R.layout.list_generic_row2, clients, EntityAdapter.AdapterType.CLIENT, "ClientListFragment",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each row's phone and SMS icons carry the number as their
                                        // view tag, which becomes the tel: or sms: URI.
                                        switch (v.getId()) {
                                            case R.id.ivPhone:
                                                try {
                                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                                    callIntent.setData(Uri.parse("tel:" + v.getTag()));
                                                    startActivity(callIntent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    showToastWithDuration(getString(R.string.call_dialog_error), R.drawable.icon_error);
                                                }
                                                break;
                                            case R.id.ivSMS:
                                                try {
                                                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);

                                                    smsIntent.setType("vnd.android-dir/mms-sms");
                                                    smsIntent.setData(Uri.parse("sms:" + v.getTag()));
                                                    startActivity(smsIntent);
                                                } catch (ActivityNotFoundException anfe) {
                                                    showToastWithDuration(getString(R.string.message_dialog_error), R.drawable.icon_error);
                                                }
                                                break;
                                            default:
                                                Logger.logNotImplemented("ClientListFragment", "onClick", "v.getId()", v.getId(), true);
                                                break;
                                        }
                                    }
                                });
                    }

                    clients.sortItems();

                    ClientListFragment.this.clients = clients;

                    // The current filter is applied only when the bar reports both a group id and
                    // a team id. Otherwise the adapter gets the whole list.
                    if(groupsAndTeamsBar != null && groupsAndTeamsBar.getFilteredGroupId() != null && groupsAndTeamsBar.getFilteredTeamId() != null)
                        adapter.setItems(filterByGroupAndTeam(ClientListFragment.this.clients, groupsAndTeamsBar.getFilteredGroupId(), groupsAndTeamsBar.getFilteredTeamId()));
                    else
                        adapter.setItems(clients);

                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

                // Emptiness is judged on the unfiltered list, so a filter that matches nothing
                // still shows the list view.
                if (clients.isEmpty()) {
                    rootView.findViewById(R.id.rlList).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rlEmptyList).setVisibility(View.VISIBLE);
                    // The list is already hidden at this point, and without a context only the
                    // localized empty message is skipped.
                    if (getContext() == null) {
                        Logger.logInfoWithTag("ClientListFragment", ": onRequestResult() - Missing context");
                        return;
                    }
                    showEmptyMessage(mainApp.getLocalizedString("no_clients_found", getContext()), R.id.rlTemplateBody);
                } else {
                    rootView.findViewById(R.id.rlList).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.rlEmptyList).setVisibility(View.GONE);
                    hideViews(R.id.rlTemplateBody);
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_client_list, container, false);

        startQuickTaskOnSelection();

        findProgressViews();

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long viewId) {
        // Reads the item from the adapter view, so the position matches the filtered or searched
        // rows on screen.
        ClientEntity clientDto = (ClientEntity) parent.getItemAtPosition(position);

        mainApp.getSharedData().setClient(clientDto);

        openClientNavigation(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
        showFragmentInfo(getClass().getSimpleName());

        handlePendingTag();
        // Requests on every resume, so returning to the screen reloads the list through
        // requestListener.
        requestUtil.requestGroupClients(false, requestListener);

        groupsAndTeamsBar.refresh();
    }
}
