/*
 * Shows one health plan as a single scrolling list of nine titled sections, built from journal
 * entries fetched by plan id. onCreateView binds the list and toolbar, and onViewStateRestored
 * reads the plan id from the arguments. Each onResume shows a loading overlay and requests the
 * plan's entries. The request callback sorts the entries into the nine section lists by template
 * type, then calls populateEntries and hides the overlay. populateEntries turns those lists into
 * header rows, entry rows (newest first) and placeholder rows, and hands them to the adapter. On
 * failure every section is left empty, so the list shows nine headers, each with a placeholder
 * row.
 */
package se.priratia.journal.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.priratia.components.toolbars.toptoolbar.ComponentSetup;
import se.priratia.components.toolbars.toptoolbar.ToolbarTop;
import se.priratia.fragments.management.BaseFragment;
import se.priratia.journal.adapters.HealthPlanEntryAdapter;
import se.priratia.journal.listeners.OnJournalEntriesCompleteListener;
import se.priratia.journal.requests.JAsyncRequestUtil;
import se.priratia.journal.viewmodel.HealthPlanCategoryEntry;
import se.priratia.journal.viewmodel.HealthPlanEntry;
import se.priratia.journal.viewmodel.JournalEntry;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.FPUtils;

/**
 * Uses toolbarTop, fragmentInfo and getMainActivity() inherited from BaseFragment; only the list,
 * adapter, section lists and plan id are declared here.
 */
public class HealthplanFragment extends BaseFragment
{
    /**
     * Assigned by bindRecyclerView from the inflated layout; setUpRecyclerView needs it to be set
     * first.
     */
    private RecyclerView recyclerView;

    /**
     * Created once per view with an empty list in setUpRecyclerView; populateEntries later
     * replaces its whole content rather than creating a new adapter.
     */
    private HealthPlanEntryAdapter adapter;
    /**
     * These lists stay null until one of the onResume request callbacks assigns them. populateEntries
     * must only run after that.
     */
    private List<JournalEntry> healthConditionEntries;
    private List<JournalEntry> investigationEntries;
    private List<JournalEntry> otherNotesEntries;
    private List<JournalEntry> goalEntries;
    private List<JournalEntry> goalFollowUpEntries;
    private List<JournalEntry> resultEntries;
    private List<JournalEntry> assessedNeedEntries;
    private List<JournalEntry> currentArrangementEntries;
    private List<JournalEntry> previousArrangementEntries;

    /**
     * The plan's id from the navigation arguments ("healthPlanID"); onResume requests that plan.
     */
    private int healthPlanId;

    /**
     * Configures the inherited top toolbar with the screen title, client info and a back button
     * that hands back presses to the hosting activity.
     */
    private void setUpToolbar(View view)
    {
        // toolbarTop is an inherited field, so this assignment replaces whatever toolbar reference
        // the base class held with the one in this layout.
        this.toolbarTop = view.findViewById(R.id.toolbarTop);

        // fragmentInfo is also inherited; it is set to the health plan title string here and is
        // not read in this class.
        fragmentInfo = getString(R.string.health_plan);
        toolbarTop.setUpToolbarPartitionVisibility(
                new ComponentSetup[]{new ComponentSetup(0, 0)});

        // Both flags are set before the listener, so the toolbar shows client info and a back
        // button on this screen.
        toolbarTop.setShowClientInfo(true);
        toolbarTop.setShowBackButton(true);
        toolbarTop.setOnBackPressedListener(new ToolbarTop.OnBackPressedListener()
        {
            @Override
            public void onBackPressed()
            {
                // The back button does nothing while getActivity() returns null.
                if (getActivity() == null)
                {
                    return;
                }
                // Delegates to the activity's own back handling instead of popping anything
                // itself, so the effect is the same as the system back button.
                getActivity().onBackPressed();
            }
        });
    }

    private void bindRecyclerView(View view)
    {
        // Only looks the view up; the adapter and layout manager are attached later in
        // setUpRecyclerView.
        recyclerView = view.findViewById(R.id.rvRecycler);
    }

    /**
     * Requires bindRecyclerView to have run first, since it uses recyclerView. If getActivity() returns
     * null, no adapter is created here.
     */
    private void setUpRecyclerView()
    {
        if (getActivity() == null)
        {
            return;
        }

        // Starts with no rows, so the list stays blank until a request callback runs
        // populateEntries.
        adapter = new HealthPlanEntryAdapter(new ArrayList<HealthPlanEntry>());
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that adapter content changes do not alter the list's own size, which
        // lets it skip some layout work when rows change.
        recyclerView.setHasFixedSize(true);
        // Uses the application context for the layout manager rather than the activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()
                                                                      .getApplicationContext()));
        // Lets the list take part in nested scrolling with any scrolling parent in the layout.
        recyclerView.setNestedScrollingEnabled(true);
    }

    /**
     * Rebuilds the full row list from the nine section lists and gives it to the adapter. Sections
     * come in a fixed order: three green ones (health condition, investigation, other notes),
     * three yellow ones (goal, follow-up of goals, result), then three blue ones (assessed needs,
     * current and previous arrangements). For example, two goal entries and nothing else give 9
     * headers + 2 entries + 8 placeholders = 19 rows. Every section list must be non-null, because
     * addSection calls isEmpty on it, and adapter must already exist.
     */
    private void populateEntries()
    {
        // A new list is built on every call, so repeated onResume callbacks replace the rows
        // instead of appending to them.
        final List<HealthPlanEntry> entries = new ArrayList<>();

        addSection(entries,
                   R.string.health_condition,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_GREEN,
                   healthConditionEntries);
        addSection(entries,
                   R.string.investigation,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_GREEN,
                   investigationEntries);
        addSection(entries,
                   R.string.other_notes,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_GREEN,
                   otherNotesEntries);

        addSection(entries,
                   R.string.goal,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_YELLOW,
                   goalEntries);
        addSection(entries,
                   R.string.follow_up_of_goals,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_YELLOW,
                   goalFollowUpEntries);
        addSection(entries,
                   R.string.result,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_YELLOW,
                   resultEntries);

        addSection(entries,
                   R.string.assessed_needs,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_BLUE,
                   assessedNeedEntries);
        addSection(entries,
                   R.string.current_arrangements,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_BLUE,
                   currentArrangementEntries);
        addSection(entries,
                   R.string.previous_arrangements,
                   HealthPlanCategoryEntry.BackgroundColor.BANNER_BLUE,
                   previousArrangementEntries);

        // Swaps in the complete row list at once; notifyDataSetChanged then redraws every row,
        // because no finer change events are sent.
        adapter.setEntries(entries);
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends one section to entries: a header row with the given title and colour, then the
     * section's entries newest first, then a placeholder row only when list is empty. A section
     * therefore adds either 1 + n rows (n > 0) or exactly 2 rows.
     */
    private void addSection(List<HealthPlanEntry> entries,
            @StringRes int textResId,
            HealthPlanCategoryEntry.BackgroundColor backgroundColor,
            List<JournalEntry> list)
    {
        // The header is added before the items, so it always sits directly above its section's
        // rows.
        entries.add(createHeaderEntry(textResId,
                                      backgroundColor));
        // The rows are sorted copies wrapped in HealthPlanEntry, so the order of the field list
        // itself is left as it is.
        entries.addAll(toSortedEntries(list));

        // An empty section still shows a placeholder row under its header
        if (list.isEmpty())
        {
            entries.add(createEmptyEntry());
        }
    }

    /**
     * Wraps each JournalEntry in a HealthPlanEntry and sorts the result in descending order of
     * getOccurred().
     */
    private List<HealthPlanEntry> toSortedEntries(List<JournalEntry> list)
    {
        // Collections.sort below sorts whatever list map returns in place, so that list must be
        // modifiable.
        List<HealthPlanEntry> guts = FPUtils.map(list, new FPUtils.MapFunction<JournalEntry, HealthPlanEntry>()
        {
            @Override
            public HealthPlanEntry apply(JournalEntry input)
            {
                return new HealthPlanEntry(input);
            }
        });

        // Newest first
        Collections.sort(guts,
                         new Comparator<HealthPlanEntry>()
                         {
                             @Override
                             public int compare(HealthPlanEntry o1, HealthPlanEntry o2)
                             {
                                 // Comparing o2 to o1 reverses the natural order: with entries
                                 // occurring at times A < B < C, the result is C, B, A. Entries
                                 // with equal occurred values keep their relative order, because
                                 // Collections.sort is stable.
                                 return o2.getJournalEntry().getOccurred().compareTo(o1.getJournalEntry().getOccurred());
                             }
                         }
        );

        return guts;
    }

    /**
     * Builds a header row from a string resource, resolved to text now through getResources(), so
     * the fragment must be attached when this runs.
     */
    private HealthPlanEntry createHeaderEntry(@StringRes int stringId,
            HealthPlanCategoryEntry.BackgroundColor backgroundColor)
    {
        // The category object holds the resolved text and the banner colour; the adapter receives
        // only this wrapped header row.
        return new HealthPlanEntry(new HealthPlanCategoryEntry(getResources().getString(stringId),
                                                               backgroundColor));
    }

    /**
     * The no-argument HealthPlanEntry is the placeholder row that addSection adds under an empty
     * section.
     */
    private HealthPlanEntry createEmptyEntry()
    {
        return new HealthPlanEntry();
    }

    /**
     * Inflates the layout, then wires the list and toolbar. bindRecyclerView must come before
     * setUpRecyclerView, because the latter uses recyclerView. No data is loaded here; that
     * happens in onResume.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false, so the inflated layout root is returned and the fragment
        // framework adds it to the container itself.
        final View root = inflater.inflate(R.layout.fragment_health_plan,
                                           container,
                                           Boolean.FALSE);

        bindRecyclerView(root);
        setUpToolbar(root);
        setUpRecyclerView();

        return root;
    }

    /**
     * Reads the plan id from the arguments. In the fragment lifecycle this runs after onCreateView
     * and before onStart and onResume, so the id is in place when onResume sends its request.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);

        // Without arguments, healthPlanId keeps its current value. getInt returns 0 when the key
        // is absent.
        if (getArguments() != null)
        {
            healthPlanId = getArguments().getInt("healthPlanID");
        }
    }

    /**
     * Every time the fragment resumes, it re-requests the plan's entries and rebuilds all nine
     * section lists, so returning to the screen shows fresh data. The loading overlay shown here
     * is hidden only inside the two callbacks, once populateEntries has run.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The overlay covers the screen until one of the callbacks below hides it.
        getMainActivity().showLoadingOverlay();

        // Asks for the entries of healthPlanId; the listener below receives either the full entry
        // list or a failure.
        JAsyncRequestUtil.getInstance().getHealthPlanEntries(healthPlanId,
                                             Boolean.FALSE,
                                             new OnJournalEntriesCompleteListener()
                                             {
                                                 // On failure, all nine lists are set to new empty
                                                 // lists, so populateEntries can run without null
                                                 // lists and shows every section with its
                                                 // placeholder.
                                                 @Override
                                                 public void onFailure()
                                                 {
                                                     healthConditionEntries = new ArrayList<>();
                                                     investigationEntries = new ArrayList<>();
                                                     otherNotesEntries = new ArrayList<>();

                                                     goalEntries = new ArrayList<>();
                                                     goalFollowUpEntries = new ArrayList<>();
                                                     resultEntries = new ArrayList<>();

                                                     assessedNeedEntries = new ArrayList<>();
                                                     currentArrangementEntries = new ArrayList<>();
                                                     previousArrangementEntries = new ArrayList<>();

                                                     // Rows are rebuilt before the overlay is hidden, so
                                                     // the user never sees the previous rows without the
                                                     // overlay.
                                                     populateEntries();
                                                     getMainActivity().hideLoadingOverlay();
                                                 }

                                                 // Splits the returned list into the nine section
                                                 // lists. Each filter scans the whole list and keeps
                                                 // entries whose template type equals one code.
                                                 // Because the six single-code filters use distinct
                                                 // codes, an entry lands in at most one of them.
                                                 // Arrangements are then split by their status
                                                 // subject, and other notes take every entry whose
                                                 // code is not in s.
                                                 @Override
                                                 public void onComplete(List<JournalEntry> list)
                                                 {
                                                     // Codes handled by a section of their own; everything else goes to other notes
                                                     final Set<String> s = new HashSet<>();
                                                     // s is only read by the other-notes filter at the
                                                     // end, so each code just has to be added before that
                                                     // filter runs, not before its own filter.
                                                     s.add("assessment-2");
                                                     // Entries with a null template type are rejected
                                                     // here and in each filter that follows, before
                                                     // equals is called on the type.
                                                     healthConditionEntries = FPUtils.filter(list,
                                                                                                         new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                         {
                                                                                                             @Override
                                                                                                             public boolean test(JournalEntry input)
                                                                                                             {
                                                                                                                 if (input.getTemplateType() == null)
                                                                                                                 {
                                                                                                                     return Boolean.FALSE;
                                                                                                                 }

                                                                                                                 return input.getTemplateType()
                                                                                                                             .equals("assessment-2");
                                                                                                             }
                                                                                                         }
                                                    );

                                                     s.add("assessment");
                                                     // Matches only the exact code, so an entry coded
                                                     // "assessment-2" goes to health conditions and not
                                                     // here.
                                                     investigationEntries = FPUtils.filter(list,
                                                                                                       new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                       {
                                                                                                           @Override
                                                                                                           public boolean test(JournalEntry input)
                                                                                                           {
                                                                                                               if (input.getTemplateType() == null)
                                                                                                               {
                                                                                                                   return Boolean.FALSE;
                                                                                                               }

                                                                                                               return input.getTemplateType()
                                                                                                                           .equals("assessment");
                                                                                                           }
                                                                                                       }
                                                    );

                                                     s.add("intended-health-condition");
                                                     goalEntries = FPUtils.filter(list,
                                                                                             new FPUtils.PredicateFunction<JournalEntry>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public boolean test(JournalEntry input)
                                                                                                 {
                                                                                                     if (input.getTemplateType() == null)
                                                                                                     {
                                                                                                         return Boolean.FALSE;
                                                                                                     }

                                                                                                     return input.getTemplateType()
                                                                                                                 .equals("intended-health-condition");
                                                                                                 }
                                                                                             }
                                                   );

                                                     s.add("intended-health-condition-followup");
                                                     // The follow-up code is a separate exact match, so
                                                     // follow-ups never also appear under goals even
                                                     // though the goal code is a prefix of it.
                                                     goalFollowUpEntries = FPUtils.filter(list,
                                                                                                      new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                      {
                                                                                                          @Override
                                                                                                          public boolean test(JournalEntry input)
                                                                                                          {
                                                                                                              if (input.getTemplateType() == null)
                                                                                                              {
                                                                                                                  return Boolean.FALSE;
                                                                                                              }

                                                                                                              return input.getTemplateType()
                                                                                                                          .equals("intended-health-condition-followup");
                                                                                                          }
                                                                                                      }
                                                   );

                                                     s.add("healthplan-result");
                                                     resultEntries = FPUtils.filter(list,
                                                                                               new FPUtils.PredicateFunction<JournalEntry>()
                                                                                               {
                                                                                                   @Override
                                                                                                   public boolean test(JournalEntry input)
                                                                                                   {
                                                                                                       if (input.getTemplateType() == null)
                                                                                                       {
                                                                                                           return Boolean.FALSE;
                                                                                                       }

                                                                                                       return input.getTemplateType()
                                                                                                                   .equals("healthplan-result");
                                                                                                   }
                                                                                               }
                                                  );

                                                     s.add("estimated-need");
                                                     // This code fills the assessed needs section, the
                                                     // first of the three blue sections.
                                                     assessedNeedEntries = FPUtils.filter(list,
                                                                                                     new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                     {
                                                                                                         @Override
                                                                                                         public boolean test(JournalEntry input)
                                                                                                         {
                                                                                                             if (input.getTemplateType() == null)
                                                                                                             {
                                                                                                                 return Boolean.FALSE;
                                                                                                             }

                                                                                                             return input.getTemplateType()
                                                                                                                         .equals("estimated-need");
                                                                                                         }
                                                                                                     }
                                                 );

                                                     // Arrangements are split by their status subject: not yet completed ones are current
                                                     s.add("healthplan-arrangement");
                                                     // An arrangement is current when at least one
                                                     // subject has title "status" and a value other than
                                                     // the literal checked below. For example, an
                                                     // arrangement with a single status subject holding
                                                     // any other value is current. Because
                                                     // "healthplan-arrangement" is in s, an arrangement
                                                     // with no status subject matches neither this filter
                                                     // nor the next one, and it is kept out of other
                                                     // notes as well.
                                                     currentArrangementEntries = FPUtils.filter(list,
                                                                                                           new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                           {
                                                                                                               @Override
                                                                                                               public boolean test(JournalEntry input)
                                                                                                               {
                                                                                                                   if (input.getTemplateType() == null)
                                                                                                                   {
                                                                                                                       return Boolean.FALSE;
                                                                                                                   }

                                                                                                                   return input.getTemplateType()
                                                                                                                               .equals("healthplan-arrangement") &&
                                                                                                                           FPUtils.anyMatch(input.getSubjects(),
                                                                                                                                                                  new FPUtils.PredicateFunction<JournalEntrySubject>()
                                                                                                                                                                  {
                                                                                                                                                                      @Override
                                                                                                                                                                      public boolean test(JournalEntrySubject subject)
                                                                                                                                                                      {
                                                                                                                                                                          // title is compared first, so the value is only
                                                                                                                                                                          // checked on subjects whose title is "status".
                                                                                                                                                                          return subject.getTitle()
                                                                                                                                                                                  .equals("status") &&
                                                                                                                                                                                  !subject.getValue().equals("Genomf\u00f6rd");
                                                                                                                                                                      }
                                                                                                                                                                  }

                                                              );
                                                                           }
                                                 }
                                                 );

                                                     // An arrangement is previous when a status subject
                                                     // equals the literal exactly. An arrangement with
                                                     // two status subjects, one equal to the literal and
                                                     // one not, matches both filters and appears in both
                                                     // arrangement sections.
                                                     previousArrangementEntries = FPUtils.filter(list,
                                                                                                            new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                            {
                                                                                                                @Override
                                                                                                                public boolean test(JournalEntry input)
                                                                                                                {
                                                                                                                    if (input.getTemplateType() == null)
                                                                                                                    {
                                                                                                                        return Boolean.FALSE;
                                                                                                                    }

                                                                                                                    return input.getTemplateType()
                                                                                                                                .equals("healthplan-arrangement") &&
                                                                                                                            FPUtils.anyMatch(input.getSubjects(),
                                                                                                                                                                   new FPUtils.PredicateFunction<JournalEntrySubject>()
                                                                                                                                                                   {
                                                                                                                                                                       @Override
                                                                                                                                                                       public boolean test(JournalEntrySubject subject)
                                                                                                                                                                       {
                                                                                                                                                                           return subject.getTitle()
                                                                                                                                                                                   .equals("status") &&
                                                                                                                                                                                   subject.getValue().equals("Genomf\u00f6rd");
                                                                                                                                                                       }
                                                                                                                                                                   }

                                                               );
                                                                            }
                                                }
                                                    );

                                                    // Other notes collect every entry whose template
                                                    // type is not one of the seven codes in s. An entry
                                                    // with a null template type lands here, because
                                                    // HashSet.contains(null) returns false when no null
                                                    // was added.
                                                    otherNotesEntries = FPUtils.filter(list,
                                                                                                  new FPUtils.PredicateFunction<JournalEntry>()
                                                                                                  {
                                                                                                      @Override
                                                                                                      public boolean test(JournalEntry input)
                                                                                                      {
                                                                                                          return !s.contains(input.getTemplateType());
                                                                                                      }
                                                                                                  }
                                                  );

                                                    // Runs only after all nine lists have been
                                                    // reassigned from this response, so every section in
                                                    // the rebuilt rows reflects the same fetch.
                                                    populateEntries();
                                                    getMainActivity().hideLoadingOverlay();
                                                }
                                            }
        );
    }
}
