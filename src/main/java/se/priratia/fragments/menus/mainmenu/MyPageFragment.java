/*
 * Builds the "my page" screen: a month calendar with registered-time dots, the registered times,
 * unsigned journal notes, unsigned and signed delegation resolutions, and configured links.
 * onCreate creates the adapters and the activity-scoped delegation view model. onCreateView
 * inflates the layout, finds the cards and lists, and wires the calendar listeners. onViewCreated
 * computes the month span and builds requestListener and the toolbar actions, and onResume
 * attaches adapters and observers before calling requestData. Responses land in requestListener,
 * which renders either calendar mode or list mode and keeps the data in cacheableData;
 * onDateSelected filters that data for a tapped day.
 */
package se.priratia.fragments.menus.mainmenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import se.priratia.MainApp;
import se.priratia.adapters.LinksAdapder;
import se.priratia.adapters.RegisteredTimeAdapter;
import se.priratia.components.EntityCollection;
import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.decorators.EventDecorator;
import se.priratia.decorators.OneDayDecorator;
import se.priratia.decorators.TodayDecorator;
import se.priratia.delegation.adapters.DelegationResolutionAdapter;
import se.priratia.delegation.adapters.DelegationUnsignedNotesAdapter;
import se.priratia.delegation.adapters.SignedDelegationsAdapter;
import se.priratia.delegation.entities.DelegationResolution;
import se.priratia.delegation.entities.UnsignedJournalNote;
import se.priratia.delegation.listeners.OnSelectDelegationListener;
import se.priratia.delegation.viewmodel.DelegationViewModel;
import se.priratia.entities.ClientEntity;
import se.priratia.entities.DateSpanEntity;
import se.priratia.entities.RegisteredTimeEntity;
import se.priratia.entities.UserEntity;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.interfaces.IEntity;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.listeners.OnSimpleListener;
import se.priratia.listeners.OnStartClientActivityListener;
import se.priratia.logging.Analytics;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.FPUtils;
import se.priratia.utils.NavUtils;
import se.priratia.utils.Utils;
import se.priratia.viewmodels.JournalViewModel;

/**
 * The "my page" tab, which displays registered times, journal notes, delegations and links.
 */
public class MyPageFragment extends BaseFragment implements OnDateSelectedListener
{

    /**
     * Highlights the day picked in the calendar. onDateSelected moves its date, and
     * updateCalendarDecorators resets it to today and re-adds it with the other decorators.
     */
    private final OneDayDecorator oneDayDecorator = new OneDayDecorator();
    /**
     * Runs from the first to the last day of selectedDate's month. It is set only by
     * updateDateSpan and passed to every registered-time request, so it stays null if the very
     * first parse fails.
     */
    private DateSpanEntity dateSpan;

    private TextView emptyListText;
    private RecyclerView unsignedResolutionsView, signedResolutionsView, unsignedNotesView,
            registeredTimesView, linksView;
    private ScrollView calendarScrollView;
    private TextView noDataView;
    /**
     * scrollOnDateSelect is cleared while updateCalendarDecorators resets the selection, so only
     * real taps scroll the page. calendarMode picks which branch of requestListener renders the
     * times, and the toolbar shuffle action flips it.
     */
    private boolean scrollOnDateSelect, calendarMode;

    private DelegationResolutionAdapter resolutionAdapter;
    private SignedDelegationsAdapter signedDelegationsAdapter;
    private DelegationUnsignedNotesAdapter unsignedNotesAdapter;
    private LinksAdapder        linksAdapter;
    private MaterialCalendarView calendarView;

    /**
     * Days that get an event dot. EventDecorator is built with this same list, so the dots follow
     * whatever it holds when decorators are re-added. It is created anew in onCreateView.
     */
    private Collection<CalendarDay> calendarDays;
    private TodayDecorator       todayDecorator;
    private DelegationViewModel delegationViewModel;

    // possible card views
    private CardView journalNotesCard, calendarCard, delegationsCard, signedDelegationsCard, workListCard, linksCard;

    /**
     * selectedDate is in the CalendarUtil DATE format and stays null until updateDateSpan defaults
     * it to today. It also suffixes the "regtimelist" and "calendarDates" cache keys, so changing
     * its format changes which cache entries are found.
     */
    @Nullable
    private String selectedDate, todayDate;

    private RequestUtil requestUtil;
    private OnRequestListener requestListener;
    private List<UnsignedJournalNote> unsignedJournalNotes;
    private RegisteredTimeAdapter registeredTimeAdapter;

    /**
     * Taking the request singleton at construction keeps requestUtil usable in every lifecycle
     * callback.
     */
    public MyPageFragment()
    {
        requestUtil = RequestUtil.getInstance();
    }

    /**
     * Applies the link section.
     */
    private void applyPageLinks()
    {
        // Without a user there are no configs to read, and the links card keeps its layout
        // visibility.
        if (mainApp.getCurrentUser() == null)
            return;

        // The links come as one string separated by semicolons, so "a;b" becomes the two entries
        // "a" and "b" in the adapter.
        String pageLinks = mainApp.getCurrentUser().getConfigs().getPageLinks();
        if (pageLinks == null || pageLinks.equals(""))
        {
            // A null or empty setting hides the whole card rather than showing an empty list.
            linksCard.setVisibility(View.GONE);
        }
        else {
            linksCard.setVisibility(View.VISIBLE);
            linksAdapter.updateLinks(pageLinks.split(";"));
        }

    }
    /**
     * Clears the calendar dates, the event dots.
     */
    private void clearCalendarDays() {
        // This only empties the list. The dots are redrawn when updateCalendarDecorators removes
        // and re-adds the decorators.
        calendarDays.clear();
    }

    /**
     * Loads the delegation resolutions
     */
    private void loadDelegations()
    {
        // When the feature is off nothing is requested. Results arrive through the view model's
        // LiveData, which onResume observes.
        if (!DelegationViewModel.isDelegationEnabled())
            return;

        delegationViewModel.loadResolutions();
    }

    /**
     * Loads the journal notes
     */
    private void loadJournalNotes()
    {
        if (!JournalViewModel.isJournalEnabled())
            return;

        // Entries arrive asynchronously, so either callback can run after the fragment has lost
        // its view or context.
        JAsyncRequestUtil.getInstance().requestJournalEntries(true, new OnJournalEntriesCompleteListener() {
            @Override
            public void onFailure() {
                // A detached fragment has no context for the toast, so the failure is dropped
                // silently.
                if (MyPageFragment.this.getContext() == null)
                    return;

                Logger.logInfoWithTag("MyPageFragment", "fetching notes failed.");
                Toast.makeText(MyPageFragment.this.getContext(), "Fetching contentData failed", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete(List<JournalEntry> journalEntries) {
                // This is the same list instance the adapter received in onResume, so it is
                // cleared and refilled in place instead of replaced.
                unsignedJournalNotes.clear();

                // create unsigned notes from journal entry
                for (JournalEntry journalEntry : journalEntries)
                {
                    // Entries whose client id mainApp cannot resolve are skipped, so the list can
                    // be shorter than journalEntries.
                    ClientEntity clientEntity = mainApp.getClientById(journalEntry.getNoteView().getClientId());
                    if (clientEntity == null)
                        continue;

                    unsignedJournalNotes.add(new UnsignedJournalNote(journalEntry, clientEntity));
                }

                // add to adapter
                unsignedNotesAdapter.setNotes(unsignedJournalNotes);
                // set height
                if (unsignedJournalNotes.size() >= 3)
                    journalNotesCard.getLayoutParams().height = 860;

                // Three or more notes fix the card height at 860 pixels before this refresh; with
                // fewer, the layout height is left unchanged.
                unsignedNotesAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Checks if the integration type is for signit
     */
    private boolean isSignitIntegration()
    {
        UserEntity user = mainApp.getCurrentUser();
        // The comparison ignores case, so "SignIt" also counts. With no user the result is false,
        // which lets delegation loading go ahead in refreshData.
        return (user != null && user.getConfigs().integrationType.toLowerCase().equals("signit"));
    }

    /**
     * Binds the views and sets today's date.
     */
    private void bindViews()
    {
        // Registers the progress layout, bar, text and retry button with the base class;
        // tryAgainButton used in onViewCreated comes from here.
        findProgressViewsById(R.id.layoutProgress, R.id.progressBar, R.id.tvGettingData, R.id.btnTryAgain);

        emptyListText = rootView.findViewById(R.id.tvEmptyList);
        // todayDate is captured once, when the view is bound, with the DATE_TIME pattern.
        // filterForToday compares only its first ten characters.
        todayDate = CalendarUtil.format2(new Date(), CalendarUtil.DateFormat.DATE_TIME);
        registeredTimesView = rootView.findViewById(R.id.rvRegisteredTimes);
    }

    /**
     * Requests the registered times for the current date span.
     */
    private void requestData() {
        // The third argument is false here but true in refreshData. The result goes to
        // requestListener, which onViewCreated builds, so this must run after onViewCreated, as it
        // does from onResume.
        requestUtil.requestRegisteredTimes(dateSpan, selectedDate, false, requestListener);
    }

    /**
     * Navigates to the selected delegation.
     */
    private void navigateToDelegation(int i, boolean decision) {
        if (getActivity() == null)
            return;

        // The navigation happens only while navigationFragment is the current destination;
        // otherwise the tap is ignored. i is the delegation id from the adapter.
        NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
        if (NavUtils.isCurrentDestination(navController, R.id.navigationFragment))
            navController.navigate(NavigationFragmentDirections.toSignDelegationFragment(i, decision));

    }

    /**
     * Filter away breaktime, only wanted work entries.
     */
    private EntityCollection filterOutBreaktime(EntityCollection entities)
    {
        // Null input gives an empty collection, never null, so callers can iterate the result
        // directly.
        EntityCollection result = new EntityCollection();
        if (entities == null)
            return result;

        for (IEntity e : entities)
        {
            // Every entity is cast, so the collection must hold only RegisteredTimeEntity items.
            RegisteredTimeEntity reg = (RegisteredTimeEntity) e;

            if (reg.getRegType() == RegisteredTimeEntity.RegTimeType.BREAKTIME)
                continue;

            result.add(e);
        }

        return result;
    }

    /**
     * Reloads registered times, delegations and journal notes.
     */
    private void refreshData()
    {
        // Passes true where requestData passes false. This also reloads delegations, except for
        // the signit integration, and journal notes. The retry button, the toolbar refresh action
        // and month changes all use it.
        requestUtil.requestRegisteredTimes(dateSpan, selectedDate, true,
                requestListener);

        if (!isSignitIntegration())
            loadDelegations();

        loadJournalNotes();
    }

    /**
     * Scrolls to bottom of page.
     */
    private void scrollToBottom()
    {
        // Posting defers the scroll until after the pending layout, so fullScroll sees the new
        // content height.
        calendarScrollView.post(new Runnable() {
            @Override
            public void run()
            {
                calendarScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Collects the dates of the cached registered times and caches them as calendar dates.
     */
    private void cacheCalendarDates()
    {
        // Reads the registered-time list cached for selectedDate into the shared cacheableData
        // field. If nothing is cached it returns before clearing, so the previous dots stay.
        cacheableData = mainApp.getCacheData("regtimelist" + selectedDate);
        if (cacheableData == null)
            return;

        EntityCollection entities = (EntityCollection) cacheableData.getObject();

        // clean previous data
        clearCalendarDays();
        // add all entries to date list
        for (IEntity e : entities)
        {
            RegisteredTimeEntity reg = (RegisteredTimeEntity) e;

            // A missing start is replaced in the cached entity itself by the epoch Date(0), so
            // Calendar.setTime below always gets a date.
            if (reg.PlannedStart == null)
                reg.PlannedStart = new Date(0);

            Calendar cal = Calendar.getInstance();
            cal.setTime(reg.PlannedStart);

            // Calendar months start at 0 while these CalendarDay values start at 1, hence the +1;
            // a start in March gives MONTH 2, stored as month 3.
            calendarDays.add(CalendarDay.from(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH)));
        }

        // The calendarDays list itself is stored under "calendarDates" plus selectedDate, used
        // both as key and as the second argument; the 20 is passed through unchanged.
        CacheableData data = new CacheableData("calendarDates" + selectedDate,
                "calendarDates" + selectedDate,
                calendarDays,
                20);

        mainApp.storeCacheData(data);
    }

    /**
     * Keeps only today's entries, without breaktime.
     */
    private EntityCollection filterForToday(EntityCollection entities)
    {
        EntityCollection result = new EntityCollection();
        if (entities == null)
            return result;

        for (IEntity e : entities)
        {
            RegisteredTimeEntity reg = (RegisteredTimeEntity) e;

            // An entry counts only when its start, formatted as DATE, matches the date part of
            // todayDate. Entries from other days of the shown month are skipped.
            String s1 = CalendarUtil.format2(reg.PlannedStart, CalendarUtil.DateFormat.DATE);
            if (!s1.equals(todayDate.substring(0, 10)))
                continue;

            if (reg.getRegType() == RegisteredTimeEntity.RegTimeType.BREAKTIME)
                continue;

            result.add(e);
        }

        return result;
    }

    /**
     * Updates the date span based on the selected date.
     */
    private void updateDateSpan()
    {

        // default to today
        if (this.selectedDate == null)
        {
            // With no selection the page starts on the current day, formatted with the DATE
            // pattern.
            Date d = new Date();
            // The default locale applies here, so the string must stay parseable by
            // CalendarUtil.parseDate with the same DATE pattern below.
            this.selectedDate = new SimpleDateFormat(CalendarUtil.DateFormat.DATE.toString(), Locale.getDefault()).format(d);
        }

        try
        {
            // The span is built in a local variable and assigned only after both ends are
            // computed, so a ParseException leaves the previous dateSpan in place.
            DateSpanEntity dateSpan1 = new DateSpanEntity();
            Calendar streetcal = Calendar.getInstance();
            streetcal.setTime(CalendarUtil.parseDate(selectedDate, CalendarUtil.DateFormat.DATE));
            // The start is the 1st of the month. The end uses getActualMaximum, so a 30-day month
            // ends on the 30th and a leap-year February on the 29th.
            streetcal.set(Calendar.DAY_OF_MONTH, 1);
            dateSpan1.setStartDateString(CalendarUtil.format2(streetcal.getTime(), CalendarUtil.DateFormat.DATE));
            streetcal.set(streetcal.DAY_OF_MONTH,
                    streetcal.getActualMaximum(Calendar.DAY_OF_MONTH));
            // The end time is pushed to 23:59:59 of the last day before it is formatted.
            streetcal.set(streetcal.HOUR_OF_DAY, 23);
            streetcal.set(streetcal.MINUTE, 59);
            streetcal.set(streetcal.SECOND, 59);
            dateSpan1.setEndDateString(CalendarUtil.format2(streetcal.getTime(), CalendarUtil.DateFormat.DATE));
            // Drops the calendar adapter entry cached under a key built from selectedDate, so the
            // newly chosen month is not served from it.
            mainApp.removeFromCache(Utils.createKey("calendaradapter", selectedDate));
            dateSpan = dateSpan1;
        }
        catch (ParseException e)
        {
            // On a parse failure only a toast is shown, and dateSpan keeps its previous value.
            showToastWithDuration(getString(R.string.parse_date_error), R.drawable.icon_error);
        }
    }

    /**
     * Updates calendar decorators: event dots, the selected day and today.
     */
    private void updateCalendarDecorators()
    {
        // The flag is false only while the selection is reset to today and true again at the end,
        // so a selection in between does not scroll the page.
        scrollOnDateSelect = false;
        calendarView.removeDecorators();
        // Removing everything first keeps repeated responses from stacking decorators. The crimson
        // dots mark calendarDays.
        calendarView.addDecorators(new EventDecorator(getResources().getColor(R.color.red_crimson), calendarDays),
                oneDayDecorator, todayDecorator);
        // The selection and the highlight always return to today, whatever month selectedDate
        // points at.
        calendarView.setSelectedDate(CalendarDay.today());
        oneDayDecorator.setDate(CalendarDay.today().getDate());
        // Today is appended to the dot list as well, even if it is already there.
        calendarDays.add(calendarView.getSelectedDate());
        scrollOnDateSelect = true;
    }

    /**
     * Checks if the worktime tab is enabled in the user settings.
     */
    private boolean isWorktimeTabEnabled()
    {
        // Only the exact string "true" enables the tab; a missing key or any other value counts as
        // disabled.
        return (mainApp.getCurrentUser() != null
                && mainApp.getCurrentUser().getSettingsMap().get("worktimeTab") != null
                && mainApp.getCurrentUser().getSettingsMap().get("worktimeTab").equals("true"));
    }

    /**
     * Shows information dialog.
     */
    private void showDelegationInfoDialog() {
        // Uses the fragment's own view. The caller stores the selection in the activity-scoped
        // view model before navigating.
        NavController navController = Navigation.findNavController(this.getView());
        navController.navigate(R.id.delegationInformationDialog);
    }


    /*
     *
     * Overridden methods
     *
     */

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Each new view starts in calendar mode, whatever mode the previous view was in.
        calendarMode = true;

        // dateSpan must exist before any request, and requestData in onResume relies on it.
        updateDateSpan();

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        toolbarTop = rootView.findViewById(R.id.toolbarTop);
        fragmentInfo = getResources().getString(R.string.tab_my_page);

        // Toolbar partition 1 is shown and partition 0 hidden; the indices go straight to the
        // toolbar.
        toolbarTop.setUpToolbarPartitionVisibility(new ComponentSetup[] {
                new ComponentSetup(1, View.VISIBLE),
                new ComponentSetup(0, View.GONE),
        });
        toolbarTop.initComponents();
        toolbarTop.setOnChatClickedListener(() -> getMainActivity().openEndDrawer());

        // Handles registered-time responses. It ignores a response when the fragment is detached,
        // when errorCode is 2, or when there are no extras.
        requestListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int requestCode, int errorCode, Bundle extra) {
                if (getContext() == null)
                    return;

                if (errorCode != 2 && getActivity() != null
                        && extra != null)
                {
                    // The response data travels as a serializable CacheableData under
                    // "cached_data".
                    CacheableData data = (CacheableData) extra.getSerializable("cached_data");

                    if (calendarMode) {
                        calendarCard.setVisibility(View.VISIBLE);

                        if (data != null) {
                            // Dots come from the cache entry for selectedDate, not from data;
                            // cacheCalendarDates also reassigns cacheableData, which is
                            // overwritten again at the end of this branch.
                            cacheCalendarDates();
                            updateCalendarDecorators();
                            EntityCollection entities = (EntityCollection) data.getObject();

                            // only wanted entries for today
                            EntityCollection entitiesForToday = filterForToday(entities);

                            List<RegisteredTimeEntity> regTimes = FPUtils.map(entitiesForToday, new FPUtils.MapFunction<IEntity, RegisteredTimeEntity>() {
                                @Override
                                public RegisteredTimeEntity apply(IEntity item) {
                                    return (RegisteredTimeEntity) item;
                                }
                            });


                            // A new adapter is made for each response; the second argument is
                            // false in calendar mode and true in list mode.
                            registeredTimeAdapter = new RegisteredTimeAdapter(regTimes, false);
                            CacheableData daysData = mainApp.getCacheData("calendarDates" + selectedDate);

                            if (calendarDays != null && daysData != null) {
                                calendarDays.clear();
                                calendarDays.addAll((Collection<? extends CalendarDay>) daysData.getObject());
                            }

                            registeredTimesView.setAdapter(registeredTimeAdapter);
                            registeredTimesView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                            registeredTimeAdapter.notifyDataSetChanged();

                            // The empty text reflects only today's entries, even when other days
                            // of the month have dots.
                            emptyListText.setVisibility(regTimes.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        calendarCard.setVisibility(View.GONE);
                        if (data != null) {
                            // List mode also pushes the response timestamp to the toolbar's
                            // last-updated display.
                            toolbarInfoViewModel.setLastUpdated(data.getTimestamp());

                            EntityCollection entities = (EntityCollection) data.getObject();
                            // List mode shows every non-break entry in the span, not just today's.
                            entities = filterOutBreaktime(entities);

                            List<RegisteredTimeEntity> regTimes = FPUtils.map(entities, new FPUtils.MapFunction<IEntity, RegisteredTimeEntity>() {
                                @Override
                                public RegisteredTimeEntity apply(IEntity item) {
                                    return (RegisteredTimeEntity) item;
                                }
                            });

                            registeredTimeAdapter = new RegisteredTimeAdapter(regTimes, true);
                            registeredTimesView.setAdapter(registeredTimeAdapter);
                            registeredTimesView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                            registeredTimeAdapter.notifyDataSetChanged();

                            emptyListText.setVisibility(entities.isEmpty() ? View.VISIBLE : View.GONE);
                            scrollToBottom();
                        }
                    }
                    // Kept for onDateSelected, which filters these entities for the tapped day.
                    cacheableData = data;
                }
            }
        };

        // intercept resolution listeners
        resolutionAdapter.setOnSelectDelegationListener(new OnSelectDelegationListener() {
            @Override
            public void onSelectDelegation(int delegationId) {
                // Unsigned resolutions open the sign screen with decision set to false.
                navigateToDelegation(delegationId, false);
            }
        });

        signedDelegationsAdapter.setOnSelectDelegationListener(new OnSelectDelegationListener() {
            @Override
            public void onSelectDelegation(int delegationId) {
                // Signed resolutions are selected in the shared view model first, then the
                // information dialog opens.
                delegationViewModel.selectResolution(delegationId);
                showDelegationInfoDialog();
            }
        });



        // The worktime setting controls the calendar, the shuffle button, the mode-toggle listener
        // and the work list card together.
        if (isWorktimeTabEnabled())
        {
            calendarCard.setVisibility(View.VISIBLE);
            calendarView.setVisibility(View.VISIBLE);

            toolbarTop.setToolbarListeners(new OnSimpleListener() {
                @Override
                public void onAction() {
                    navigateBack();
                }
            }, new OnSimpleListener() {
                @Override
                public void onAction() {
                    // Flips the mode and re-requests without the force flag; requestListener then
                    // renders for the new mode.
                    calendarMode = !calendarMode;
                    requestData();
                }
            }, new OnSimpleListener() {
                @Override
                public void onAction() {
                    refreshData();
                }
            });
            toolbarTop.showComponent(ToolbarTop.ToolbarComponents.BUTTON_SHUFFLE);

            workListCard.setVisibility(View.VISIBLE);
        }
        else
        {
            calendarCard.setVisibility(View.GONE);
            calendarView.setVisibility(View.GONE);
            // Passing null as the second listener leaves no mode toggle when the worktime tab is
            // off.
            toolbarTop.setToolbarListeners(new OnSimpleListener() {
                @Override
                public void onAction() {
                    navigateBack();
                }
            }, null, new OnSimpleListener() {
                @Override
                public void onAction() {
                    refreshData();
                }
            });

            workListCard.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Whatever the request or result code, the shared client set before the client activity
        // started is cleared on return.
        MainApp.getInstance().getSharedData().setClient(null);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        if (getActivity() == null)
            return;

        // Moves the highlight to the tapped day and redraws the decorators so the change shows.
        oneDayDecorator.setDate(date.getDate());
        widget.invalidateDecorators();


        // parse cached calendar dates events
        EntityCollection entities;
        // Before any response there is nothing to filter, and the list shows as empty.
        if (cacheableData == null)
            entities = new EntityCollection();
        else
            entities = (EntityCollection) cacheableData.getObject();


        List<RegisteredTimeEntity> regTimes = new ArrayList<RegisteredTimeEntity>();
        // Goes through all entities of the last response. Tapping a day keeps the entries whose
        // PlannedStart has the same year, 1-based month and day.
        for (int i = 0; i <= entities.size() - 1; i++) {

            RegisteredTimeEntity registeredTime = (RegisteredTimeEntity) entities.get(i);
            Calendar cal = Calendar.getInstance();
            cal.setTime(registeredTime.PlannedStart);

            CalendarDay day = CalendarDay.from(cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DAY_OF_MONTH));
            if (day.equals(date)) {
                Logger.logInfoDefault("same date as event -> yes");
                regTimes.add(registeredTime);
            } else {
                Logger.logInfoDefault("same date as event -> no");
            }
        }

        // The existing adapter is reused with the new list; one is created with false only if no
        // response has arrived yet.
        if (registeredTimeAdapter == null)
            registeredTimeAdapter = new RegisteredTimeAdapter(regTimes, false);
        registeredTimeAdapter.setRegisteredTimes(regTimes);

        registeredTimesView.setAdapter(registeredTimeAdapter);
        registeredTimesView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

        registeredTimeAdapter.notifyDataSetChanged();
        emptyListText.setVisibility(regTimes.isEmpty() ? View.VISIBLE : View.GONE);
        // Programmatic selections skip the scroll. The flag is then set to true so later taps
        // scroll.
        if (scrollOnDateSelect)
            scrollToBottom();

        scrollOnDateSelect = true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so the same view model instance is shared with other users of
        // that activity and outlives this fragment's views.
        delegationViewModel = new ViewModelProvider(
                requireActivity()).get(DelegationViewModel.class);

        // Creating the adapters here lets them survive view recreation and be ready when
        // onViewCreated and onResume use them.
        resolutionAdapter = new DelegationResolutionAdapter();
        signedDelegationsAdapter = new SignedDelegationsAdapter();
        unsignedNotesAdapter = new DelegationUnsignedNotesAdapter();
        linksAdapter = new LinksAdapder();

        unsignedNotesAdapter.setOnStartClientActivityListener(new OnStartClientActivityListener() {
            @Override
            public void onStartClientActivity(Intent intent, int clientId) {
                // Stores the tapped client as the shared client, which onActivityResult clears;
                // request code 0 is used for all of them.
                MainApp.getInstance().getSharedData().setClient(MainApp.getInstance().getClientById(clientId));
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_base_calendar, container, false);

        calendarView = rootView.findViewById(R.id.material_calendar);
        // This fragment receives day taps through onDateSelected.
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // CalendarDay months start at 1 and GregorianCalendar months at 0, hence the -1,
                // so month 3 becomes 2, March. The new selectedDate then drives a new span and a
                // full reload.
                selectedDate = new SimpleDateFormat(CalendarUtil.DateFormat.DATE.toString(), Locale.getDefault()).format(
                        new GregorianCalendar(date.getYear(), date.getMonth() - 1, date.getDay()).getTime());
                updateDateSpan();
                refreshData();
            }
        });

        journalNotesCard = rootView.findViewById(R.id.cardUnsignedJournalNotes);
        delegationsCard = rootView.findViewById(R.id.cardDeligations);
        signedDelegationsCard = rootView.findViewById(R.id.cardSignedDeligations);
        calendarCard = rootView.findViewById(R.id.cardCalendar);
        workListCard = rootView.findViewById(R.id.cardWorkList);
        linksCard = rootView.findViewById(R.id.cardLinks);

        unsignedResolutionsView = rootView.findViewById(R.id.rvUnsignedDelegationResolutions);
        signedResolutionsView = rootView.findViewById(R.id.rvSignedDelegationResolutions);
        unsignedNotesView = rootView.findViewById(R.id.rvUnsignedJournalNotes);
        linksView = rootView.findViewById(R.id.rvLinks);

        linksView.setLayoutManager(new LinearLayoutManager(getContext()));
        linksView.setAdapter(linksAdapter);

        calendarScrollView = rootView.findViewById(R.id.tab_calendar_layout1);
        noDataView = rootView.findViewById(R.id.tvNoDataAvailable);

        // init objects
        unsignedJournalNotes = new ArrayList<UnsignedJournalNote>();
        // Both lists are recreated with the view. The journal list is filled in place later, and
        // the adapter keeps a reference to it from onResume.
        calendarDays = new ArrayList<CalendarDay>();
        todayDecorator = new TodayDecorator(getContext());

        findProgressViews();
        // bindViews sets todayDate and the registered-times list, which requestListener and
        // onDateSelected both use.
        bindViews();

        // Links are applied once per view creation from the current user's configs.
        applyPageLinks();

        return rootView;
    }

    @Override
    public void onInternetConnected() {
        // toolbarTop is assigned only in onViewCreated, so a connectivity change can arrive before
        // it exists.
        if (toolbarTop != null)
            toolbarTop.showOnline();
    }

    @Override
    public void onInternetDisconnected() {
        if (toolbarTop != null)
            toolbarTop.showOffline();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null)
            return;

        // A weak reference is passed so the analytics singleton does not keep the fragment alive.
        Analytics.getInstance().logCurrentScreen(new WeakReference<>(this));

        // load unsigned journal notes if enabled
        if (JournalViewModel.isJournalEnabled())
        {
            // The adapter gets the list instance that loadJournalNotes clears and refills.
            unsignedNotesAdapter.setNotes(unsignedJournalNotes);
            unsignedNotesView.setAdapter(unsignedNotesAdapter);
            unsignedNotesView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
            loadJournalNotes();
        }
        else
            journalNotesCard.setVisibility(View.GONE);

        // show delegation cards if delegations are enabled and the integration is not signit
        if (DelegationViewModel.isDelegationEnabled())
        {
            // For the signit integration both delegation cards stay hidden and no resolutions are
            // loaded.
            if (isSignitIntegration())
            {
                delegationsCard.setVisibility(View.GONE);
                signedDelegationsCard.setVisibility(View.GONE);
            }
            else
            {
                delegationsCard.setVisibility(View.VISIBLE);
                signedDelegationsCard.setVisibility(View.VISIBLE);

                //load unsigned
                unsignedResolutionsView.setAdapter(resolutionAdapter);
                unsignedResolutionsView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                // The fragment is the lifecycle owner, so updates stop once it is destroyed.
                delegationViewModel.getUnsignedResolutions().observe(this, new Observer<List<DelegationResolution>>() {
                    @Override
                    public void onChanged(List<DelegationResolution> d)
                    {
                        if (d == null)
                        {
                            Logger.logInfoWithTag("MyPageFragment", "onChanged() delegationResolutions null");
                            return;
                        }
                        // The size is logged; three or more entries then fix the list height at
                        // 860 pixels.
                        Logger.logInfoWithTag("MyPageFragment", "onChanged() delegationResolutions entries: " + d.size());
                        resolutionAdapter.setResolutions(d);

                        // fixed height for three or more entries
                        if (d.size() >= 3)
                            unsignedResolutionsView.getLayoutParams().height = 860;
                    }
                });

                // and signed
                signedResolutionsView.setAdapter(signedDelegationsAdapter);
                signedResolutionsView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));

                delegationViewModel.getSignedResolutions().observe(this, new Observer<List<DelegationResolution>>() {
                    @Override
                    public void onChanged(List<DelegationResolution> d)
                    {
                        if (d == null)
                            return;

                        signedDelegationsAdapter.setResolutions(d);

                        if (d.size() >= 3)
                            signedResolutionsView.getLayoutParams().height = 860;

                        // A layout pass is requested so the fixed height applies right away.
                        signedResolutionsView.requestLayout();
                    }
                });

                // Starts the load whose results reach the two observers registered above.
                loadDelegations();
            }
        }
        else
        {
            delegationsCard.setVisibility(View.GONE);
            signedDelegationsCard.setVisibility(View.GONE);
        }

        // Requests registered times last, without the force flag, after all cards are configured.
        requestData();
    }

}
