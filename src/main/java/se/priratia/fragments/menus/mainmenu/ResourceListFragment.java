/*
 * Shows the user's colleagues from RequestUtil.getResources in a ListView with a text filter.
 * onResume asks without forcing (false), while the toolbar refresh and the try-again button force
 * it (true). All three share one request listener. The listener rebuilds the list from the cached
 * data in the result, records its timestamp in the toolbar info, and switches between the list and
 * the empty message. The adapter is created on the first result and kept, so a recreated view gets
 * it back at once.
 */
package se.priratia.fragments.menus.mainmenu;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import se.priratia.adapters.EntityAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.logging.Analytics;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;

/**
 * The staff tab: the user's colleagues, searchable by name.
 */
public class ResourceListFragment extends BaseFragment {

    /**
     * One shared instance, held for the fragment's whole life.
     */
    private final RequestUtil requestUtil = RequestUtil.getInstance();
    /**
     * Assigned at the end of onViewCreated. The refresh and try-again lambdas read this field only
     * when clicked, so they still get the listener even though they are set up before it exists.
     */
    private OnRequestListener requestListener;
    private EntityAdapter adapter;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_resource_list, container, false);
        findProgressViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getString(R.string.tab_resources);
        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup(0, View.VISIBLE));
        toolbarTop.setVisibleComponents(ToolbarTop.ToolbarComponents.BUTTON_REFRESH);
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());
        toolbarTop.setOnRefreshClickListener(() -> requestUtil.getResources(true, requestListener));

        listView = rootView.findViewById(R.id.list_generic_view);
        // When the view is recreated, the adapter from the earlier view is reattached here;
        // without this the new ListView would stay blank until the next result.
        if (adapter != null)
            listView.setAdapter(adapter);
        EditText inputSearch = rootView.findViewById(R.id.list_generic_input_search);
        inputSearch.setVisibility(View.VISIBLE);
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first result has no adapter to filter and is ignored.
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tryAgainButton.setOnClickListener(v -> requestUtil.getResources(true, requestListener));

        requestListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int responseCode, Bundle result) {
                // A result can arrive after the fragment is detached, when getString would throw,
                // so it is dropped.
                if (getContext() == null)
                    return;

                // A null result or a missing cached_data entry both give an empty list and leave
                // the last-updated time unchanged.
                cacheableData = result != null ? (CacheableData) result.getSerializable("cached_data") : null;
                EntityCollection resources = new EntityCollection();
                if (cacheableData != null) {
                    toolbarInfoViewModel.setLastUpdated(cacheableData.getTimestamp());
                    resources.addAll((EntityCollection) cacheableData.getObject());
                    resources.sortItems();
                }

                // The first result creates the adapter and attaches it; later results only replace
                // its items, keeping the same adapter on the ListView.
                if (adapter == null) {
                    adapter = new EntityAdapter(R.layout.list_generic_row3, resources, EntityAdapter.AdapterType.RESOURCE, "ResourceListFragment");
                    listView.setAdapter(adapter);
                } else {
                    adapter.setItems(resources);
                }

                // An empty list hides the list area and shows the empty text in rlTemplateBody; a
                // non-empty one hides that body again.
                if (resources.isEmpty()) {
                    rootView.findViewById(R.id.rlList).setVisibility(View.GONE);
                    rootView.findViewById(R.id.rlEmptyList).setVisibility(View.VISIBLE);
                    showEmptyMessage(getString(R.string.empty_resource_list), R.id.rlTemplateBody);
                } else {
                    rootView.findViewById(R.id.rlList).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.rlEmptyList).setVisibility(View.GONE);
                    hideViews(R.id.rlTemplateBody);
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));
        // Runs after onViewCreated, so requestListener is already set. false lets RequestUtil
        // answer without forcing a new fetch, unlike refresh and try-again.
        requestUtil.getResources(false, requestListener);
    }
}
