/*
 * Shows two pages, the signset list and the when-needed signsets, in a full-size vertical layout
 * with a ViewPager above a bottom toolbar. The constructor only creates the page fragments. setUp
 * must run before any other public method, because it builds the pager, the adapter and the
 * toolbar that those methods use. Toolbar clicks move the pager, and each page selection marks the
 * matching toolbar button and reports the position to the tab listener. This keeps pager position,
 * toolbar selection and listener in step. Data updates are forwarded only to the page that is
 * currently shown.
 */
package se.priratia.digitalsignage.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import se.priratia.components.toolbars.ButtonToolbarBottom;
import se.priratia.components.toolbars.ToolbarBottom;
import se.priratia.digitalsignage.adapters.ViewPagerAdapter;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.fragments.DSFragment;
import se.priratia.digitalsignage.fragments.DSFragmentOrganizer;
import se.priratia.digitalsignage.fragments.SignsetListFragment;
import se.priratia.digitalsignage.fragments.WhenNeededSignsetFragment;
import se.priratia.listeners.OnTabChangeListener;
import se.priratia.mobilomsorg.R;

public class SignsetTabView extends LinearLayout {

    //region Fields ---------------------------------------------------------------------------------
    //region Private fields -------------------------------------------------------------------------
    private Context context;

    /**
     * Created in setupToolbar, so it is null until setUp has run; page selection callbacks write
     * its selected position.
     */
    private ToolbarBottom toolbar;
    /**
     * Buttons indexed by pager position: 0 for the signset list, 1 for when-needed.
     */
    private LinkedList<ButtonToolbarBottom> toolbarButtons;

    private ViewPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    /**
     * Page order is fixed in setupFragments: index 0 is the list fragment, index 1 the when-needed
     * fragment; updateSignsets and setUpWhenNeededTemplates cast by these indices.
     */
    private ArrayList<DSFragment> fragments;

    /**
     * Parallel to fragments: fragmentIds[i] is the id of the page at pager position i, so both
     * must change together.
     */
    private int[] fragmentIds;

    /**
     * Assigned first in setUp, before the pager exists, because onPageSelected and setTab call it
     * without a null check.
     */
    private OnTabChangeListener tabListener;
    //endregion Private ----------------------------------------------------------------------------
    //endregion Fields ------------------------------------------------------------------------------

    //region Constructor ----------------------------------------------------------------------------
    public SignsetTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    //endregion Constructor -------------------------------------------------------------------------

    //region Init view ------------------------------------------------------------------------------
    private void initView() {
        context = getContext();
        setupLayout();
        // The fragments exist from construction on, but reach the pager only when setUp hands them
        // to the adapter.
        setupFragments();
    }

    private void setupLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setOrientation(LinearLayout.VERTICAL);
    }

    private void setupFragments() {
        fragments = new ArrayList<>();
        fragments.add(new SignsetListFragment());
        fragments.add(new WhenNeededSignsetFragment());
        fragmentIds = new int[] {1, 2};
    }

    private void setListTitle() {
        DSFragmentOrganizer.getInstance().setTitle(context.getString(R.string.signset_list_title));
    }

    private void setupToolbar() {
        toolbarButtons = new LinkedList<>();
        // LinkedList.add(index, element) needs an index no larger than the current size, so
        // buttons are added in ascending position order starting at 0.
        addToolbarButton(0, R.string.button_signsets, R.drawable.toolbar_bottom_button_signsets_image_selector);
        addToolbarButton(1, R.string.button_when_needed, R.drawable.toolbar_bottom_button_when_needed_image_selector);

        toolbar = new ToolbarBottom(context);
        toolbar.setButtons(toolbarButtons, true, R.dimen.size_text_very_small_11, R.dimen.icon_size_very_small_8, R.dimen.icon_size_very_small_8);
        toolbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toolbar.setOnToolbarBottomClickListener(new ToolbarBottom.OnToolbarBottomClickListener() {
            @Override
            public void onToolbarBottomClick(int position) {
                // The toolbar position is used directly as the pager page, which holds because
                // buttons and fragments share the same order.
                viewPager.setCurrentItem(position);
            }
        });
        addView(toolbar);
    }

    private void addToolbarButton(int pos, int buttonText, int buttonImage) {
        ButtonToolbarBottom button = new ButtonToolbarBottom(getContext(), true, pos, getContext().getString(buttonText), buttonImage);
        toolbarButtons.add(pos, button);
    }

    private void setUpViewPager(FragmentManager manager) {
        // Height 0 with weight 1 lets the pager take all the height the toolbar leaves free.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1f;

        pagerAdapter = new ViewPagerAdapter(manager, fragments);
        viewPager = new ViewPager(context);
        // The pager hosts fragments through the fragment manager, which addresses their container
        // by this view id.
        viewPager.setId(R.id.viewpager);
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and toolbar clicks alike; ViewPager calls it only when the page
                // actually changes.
                toolbar.setSelectedPosition(position);
                tabListener.onTabChanged(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Index 0 puts the pager above the toolbar, which setupToolbar adds afterwards at the end.
        addView(viewPager, 0);
    }
    //endregion Init --------------------------------------------------------------------------------

    //region Public methods -------------------------------------------------------------------------
    //region Getters --------------------------------------------------------------------------------
    public DSFragment getCurrentFragment() {
        // Reads the page the pager shows now and casts the adapter's item for that position to
        // DSFragment.
        return (DSFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
    }
    public int getCurrentFragmentId() {
        // Looks up the id of the shown page; with ids {1, 2}, page 1 gives 2.
        return fragmentIds[viewPager.getCurrentItem()];
    }
    public int getCurrentTab() {
        // Maps the shown page's id back to a tab index: id 1 gives tab 0 and id 2 gives tab 1. Any
        // other id throws, so a new page needs a case here.
        int fragmentId = fragmentIds[viewPager.getCurrentItem()];
        switch (fragmentId) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                throw new RuntimeException(context.getString(R.string.rte_tab_id_not_handled));
        }
    }
    //endregion Getters -----------------------------------------------------------------------------

    //region Update ---------------------------------------------------------------------------------
    public void setUp(FragmentManager fragmentManager, String screen, OnTabChangeListener listener) {
        tabListener = listener;
        // Order matters: the tab listener is set before anything can call it, and the toolbar must
        // exist before setTab and onPageSelected mark a selection.
        setUpViewPager(fragmentManager);
        setupToolbar();
        // Only the exact value "tab_when_needed" opens the when-needed page; null or any other
        // value opens the list.
        int tab = screen != null && screen.equals("tab_when_needed") ? 1 :0;
        setTab(tab);
        setListTitle();
    }

    public void updateSignsets(ArrayList<SignsetEntity> signsets, Date relationDay) {
        // Signsets are dropped while the list page is not shown.
        if (viewPager.getCurrentItem() == 0) {
            SignsetListFragment fragment = (SignsetListFragment) pagerAdapter.getItem(0);
            fragment.updateSignsets(signsets, relationDay);
        }
    }

    public void setTab(int tab) {
        // The listener is told before the pager moves, because setCurrentItem fires onPageSelected
        // only on a real page change; when the page does change, it is told again from there.
        tabListener.onTabChanged(tab);
        viewPager.setCurrentItem(tab);
        toolbar.setSelectedPosition(tab);
    }

    public void setUpWhenNeededTemplates(ArrayList<SignsetEntity> templates) {
        // Templates reach the when-needed fragment only while its page is shown.
        if (viewPager.getCurrentItem() == 1) {
            WhenNeededSignsetFragment fragment = (WhenNeededSignsetFragment) pagerAdapter.getItem(1);
            fragment.setTemplates(templates);
        }
    }

    //endregion Update ------------------------------------------------------------------------------
    //endregion Public methods ----------------------------------------------------------------------
}
