/*
 * Builds a table of rows describing a task's insets and signsets from the data passed to setData,
 * which clears and rebuilds every row on each call. The insets string becomes a bullet list, and
 * signing task steps become previous-version rows with a status icon and a time window. When
 * requested, signset entities are ranked and rendered with time, status and delegation markers.
 * Clicks leave through two channels: the View.OnClickListener from setListeners for
 * previous-version icons, and the OnTitleLinkClickListener passed to setData for title, indicator
 * and link rows.
 */
package se.priratia.digitalsignage.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import se.priratia.MainApp;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.enums.SignStatus;
import se.priratia.digitalsignage.enums.SignTimeStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.enums.SignsetType;
import se.priratia.digitalsignage.models.SignsetModelPrevVersion;
import se.priratia.entities.TaskStepEntity;
import se.priratia.entities.UserEntity;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.Utils;

/**
 * Table rebuilt by setData. Rows in order: insets title, insets text, previous-version signing
 * steps, and optionally the when-needed title, indicator, sorted signsets and a link row.
 */
public class InsetSignsetTableView extends TableLayout {

    /**
     * Read once in init and never refreshed, so every delegation check uses the user who was
     * current at construction.
     */
    private UserEntity user;
    /**
     * Shared by all previous-version sign icons; each icon carries its TaskStepEntity in its tag
     * so the listener can tell them apart.
     */
    private View.OnClickListener listener;
    /**
     * onAddEffortClick fires from the insets title link, onWhenNeededClick from the when-needed
     * indicator, and onTitleClick from the bottom link row.
     */
    public interface OnTitleLinkClickListener {
        void onAddEffortClick();
        void onWhenNeededClick();
        void onTitleClick();
    }

    public InsetSignsetTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        user = MainApp.getInstance().getCurrentUser();
    }

    /**
     * An empty string returns null, which makes addInsetsSection show the placeholder. Parts
     * already containing the signed or unsigned label are skipped. Each remaining part is prefixed
     * with a newline and a bullet, then the first newline is removed, so "A, B" becomes "• A" and
     * "• B" on two lines. If every part is skipped, the result is an empty string, not null.
     */
    private String formatInsets(String insets) {
        if(insets.isEmpty())
            return null;
        String signed = getResources().getString(R.string.signed_upper);
        String unsigned = getResources().getString(R.string.unsigned_upper);
        StringBuilder ins = new StringBuilder();
        for(String insetStr : insets.split(", ")) {
            if(insetStr.contains(signed) || insetStr.contains(unsigned))
                continue;

            ins.append("\n").append('\u2022').append(" ").append(insetStr);
        }
        if(ins.length() > 0)
            ins.deleteCharAt(0);
        return ins.toString();
    }

    /**
     * Turns each signing step into a previous-version model in input order, leaving out steps that
     * do not sign. Signed status 1, 2 and 0 map to signed, signed with exception and unsigned,
     * each with its upper-case label.
     */
    private SignsetModelPrevVersion[] buildPrevVersions(List<TaskStepEntity> taskSteps, Date scheduledtime) {
        List<SignsetModelPrevVersion> signsets = new ArrayList<>();
        SignStatus status = null;
        String statText = null;
        for(int i = 0; i < taskSteps.size(); i++) {
            if (taskSteps.get(i).isSigning()) {
                String name;
                name =  taskSteps.get(i).getName();
                TaskStepEntity link = taskSteps.get(i);
                switch (taskSteps.get(i).getSignedStatus()) {
                    case 1:
                        status = SignStatus.SIGNED;
                        statText = getResources().getString(R.string.signed_upper);
                        break;
                    case 2:
                        status = SignStatus.SIGNED_WITH_EXCEPTION;
                        statText = getResources().getString(R.string.signed_with_exception_upper);
                        break;
                    case 0:
                        status = SignStatus.UNSIGNED_PREV_VERSION;
                        statText = getResources().getString(R.string.unsigned_upper);
                        break;
                    default:
                        Log.e("InsetTableView", "getSignsetModels(...), IsSigned value not catched: " + taskSteps.get(i).getSignedStatus());
                }
                String time = "";
                // A non-zero timespan gives a window centred on the scheduled time, half before
                // and half after. Integer division means a span of 45 gives 22 minutes on each
                // side. A zero span leaves the time text empty.
                if(taskSteps.get(i).getSigningTimespan() != 0) {
                    int timespan = taskSteps.get(i).getSigningTimespan();
                    time = CalendarUtil.formatTime(CalendarUtil.addMinutes(-timespan / 2, scheduledtime)) + " - "
                            + CalendarUtil.formatTime(CalendarUtil.addMinutes(timespan / 2, scheduledtime));
                }
                signsets.add(new SignsetModelPrevVersion(name, statText, status, time, 0, link));
            }
        }

        // Both branches of the ternary yield the list size; the list is then copied into the array
        // in order.
        SignsetModelPrevVersion[] out = new SignsetModelPrevVersion[signsets.isEmpty() ? 0 : signsets.size()];
        int j = 0;
        for(SignsetModelPrevVersion item: signsets)
            out[j++] = item;
        return out;
    }

    /**
     * An empty step list short-circuits to an empty array, so addInsetsSection adds no step rows.
     */
    private SignsetModelPrevVersion[] getPrevVersions(List<TaskStepEntity> taskSteps, Date scheduledtime) {
        if(taskSteps.isEmpty())
            return new SignsetModelPrevVersion[0];
        return buildPrevVersions(taskSteps, scheduledtime);
    }

    /**
     * One builder serves both title rows. The insets variant shows the insets title at 13sp with a
     * change link and a left line but no divider. The when-needed variant shows the signsets title
     * at 12sp with a divider and null link text.
     */
    private void addTitleRow(LayoutInflater inflater, final OnTitleLinkClickListener listener, final boolean whenNeeded) {
        String title = getResources().getString(R.string.signsets_upper);
        String link = null;
        int textSize = 12;
        boolean showLeftLine = false;
        boolean showDividerLine = true;

        if(!whenNeeded) {
            title = getResources().getString(R.string.insets_upper);
            link = getResources().getString(R.string.change_upper);
            textSize = 13;
            showLeftLine = true;
            showDividerLine = false;
        }

        LinearLayout titleRow = (LinearLayout)inflater.inflate(R.layout.view_insetsignset_item_title, null);
        ((TextView)titleRow.findViewById(R.id.tvTitle)).setText(title);
        ((TextView)titleRow.findViewById(R.id.tvTitle)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        TextView linkTV = titleRow.findViewById(R.id.tvLink);
        linkTV.setText(link);
        linkTV.setVisibility(View.VISIBLE);
        linkTV.setPaintFlags(linkTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        titleRow.findViewById(R.id.vLine).setVisibility(showLeftLine ? View.VISIBLE : View.GONE);
        titleRow.findViewById(R.id.vDividerLine).setVisibility(showDividerLine ? View.VISIBLE : View.GONE);

        // Only the insets title is given a listener; the when-needed title passes null, so its
        // link gets no click handler. On the insets row a tap calls onAddEffortClick and returns
        // before onTitleClick.
        if(listener != null) {
            linkTV.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!whenNeeded) {
                        listener.onAddEffortClick();
                        return;
                    }
                    listener.onTitleClick();
                }
            });
        }
        addView(titleRow);
    }

    private void addInsetsTitle(LayoutInflater inflater, OnTitleLinkClickListener listener){
        addTitleRow(inflater, listener, false);
    }

    private void addInsetsSection(LayoutInflater inflater, String formattedInsets, SignsetModelPrevVersion[] prevVersions, OnClickListener clickListener ) {
        // A null formattedInsets shows the no-planned-insets placeholder in place of the bullet
        // list.
        LinearLayout insetRow = (LinearLayout)inflater.inflate(R.layout.view_insetsignset_item_insets, null);

        ((TextView)insetRow.findViewById(R.id.tvInsets)).setText(formattedInsets != null ? formattedInsets: getResources().getString(R.string.placeholder_no_planned_insets));

        addView(insetRow);

        if(prevVersions != null) {
            for (SignsetModelPrevVersion insetSignset : prevVersions) {

                // Adds one row per previous version, where the status picks the text colour and
                // icon. Signed shows black text with a check, signed with exception shows black
                // text with a warning, and unsigned shows red bold text with a sign button. Any
                // other status is logged and the row keeps its layout defaults.
                RelativeLayout te = (RelativeLayout) inflater.inflate(R.layout.view_insetsignset_item_signsets_former_version, null);
                TextView statusTV = te.findViewById(R.id.tvSignedStatus);
                ImageView signIcon = te.findViewById(R.id.ivSignIcon);
                ((TextView) te.findViewById(R.id.tvSignset)).setText(insetSignset.getName());
                ((TextView) te.findViewById(R.id.tvTime)).setText(insetSignset.getTime());
                statusTV.setText(insetSignset.getStatusText());
                switch(insetSignset.getSignStatus()) {
                    case SIGNED:
                        statusTV.setTextColor(Color.BLACK);
                        signIcon.setImageResource(R.drawable.task_done_16);
                        break;
                    case SIGNED_WITH_EXCEPTION:
                        statusTV.setTextColor(Color.BLACK);
                        signIcon.setImageResource(R.drawable.icon_warning);
                        break;
                    case UNSIGNED_PREV_VERSION:
                        statusTV.setTextColor(Color.RED);
                        statusTV.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                        signIcon.setImageResource(R.drawable.icon_signbutton_blue);
                        break;
                    default:
                        Logger.logWithSource("InsetTableView", "addInsetsAndPrevVersionSignsets", insetSignset.getSignStatus().toString(), "Sign status not handled.", true);
                        break;
                }
                // The tag carries the TaskStepEntity so the shared listener can find which step
                // was tapped.
                signIcon.setTag(insetSignset.getLink());
                signIcon.setOnClickListener(clickListener);
                addView(te);
            }
        }
    }

    /**
     * Added hidden; setData then calls setWhenNeededSignsetsIndication, which changes the view it
     * finds under R.id.rlWhenNeededIndication. A tap calls onWhenNeededClick on the listener
     * passed in.
     */
    private void addWhenNeededIndicator(LayoutInflater inflater, final OnTitleLinkClickListener listener) {
        RelativeLayout whenNeededIndicator = (RelativeLayout)inflater.inflate(R.layout.view_insetsignset_item_signsets_when_needed_indicator, null);
        whenNeededIndicator.setVisibility(View.GONE);
        whenNeededIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onWhenNeededClick();
            }
        });
        addView(whenNeededIndicator);
    }

    private void addWhenNeededTitle(LayoutInflater inflater) {
        addTitleRow(inflater, null, true);
    }

    /**
     * Adds one row per effort, showing its signed time and reason, to the sign history container
     * of a signset row.
     */
    private void addSignHistory(LayoutInflater inflater, LinearLayout signHistoryLayout, ArrayList<SignsetEffortEntity> efforts) {
        for(SignsetEffortEntity effort: efforts) {
            LinearLayout item = (LinearLayout)inflater.inflate(R.layout.view_insetsignset_item_sign_history, null);
            ((TextView)item.findViewById(R.id.tvTime)).setText(CalendarUtil.formatTime(effort.getTimeSigned()));
            ((TextView)item.findViewById(R.id.tvReason)).setText(effort.getReason());
            signHistoryLayout.addView(item);
        }
    }

    /**
     * ACTIVE gives green text on a highlight background; every other status resets to black text
     * with no background, so each call sets both properties for reused styling.
     */
    private void applyTimeStatusStyle(TextView v, SignTimeStatus timeStatus) {
        switch(timeStatus) {
            case ACTIVE:
                v.setTextColor(ContextCompat.getColor(getContext(), R.color.signset_green));
                v.setBackgroundResource(R.drawable.signset_time_background);
                break;
            default:
                v.setTextColor(Color.BLACK);
                v.setBackgroundResource(0);
        }
    }

    /**
     * Signed shows a green check and tints the whole row green, while signed with exception shows
     * a yellow alert. Unsigned shows a red alert only once the time status is PASSED, and
     * otherwise hides the icon with INVISIBLE so the row keeps its layout. Other statuses leave
     * the icon as the caller set it.
     */
    private void applySignStatusIcon(LinearLayout signsetItem, ImageView signsetStatusIcon, SignTimeStatus signTimeStatus, SignsetEntity signsetEntity) {
        switch (signsetEntity.getSignsetStatus()) {
            case SIGNED:
                signsetStatusIcon.setImageResource(R.drawable.vec_signset_check_green);
                signsetItem.setBackgroundColor(getResources().getColor(R.color.green_grass_medium_light));
                break;
            case SIGNED_WITH_EXCEPTION:
                signsetStatusIcon.setImageResource(R.drawable.vec_signset_alert_yellow);
                break;
            case UNSIGNED:
                if(signTimeStatus == SignTimeStatus.PASSED) {
                    signsetStatusIcon.setImageResource(R.drawable.vec_signset_alert_red);
                } else {
                    signsetStatusIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Inflates one row per signset in list order and appends it to the table.
     */
    private void addSignsetItems(LayoutInflater inflater, List<SignsetEntity> signsetList) {
        for (SignsetEntity signset: signsetList) {
            SignTimeStatus signTimeStatus = signset.calculateSignTimeStatus();
            // Checked against the user captured in init.
            boolean signsetMissingDelegations = !signset.getDelegationModel().matches(user.getDelegationIds());
            LinearLayout signsetItem = (LinearLayout)inflater.inflate(R.layout.view_insetsignset_item_signset, null);
            TextView timeLabel = signsetItem.findViewById(R.id.tvTime);

            // Preparation signsets, and any signset without a name, show the general preparation
            // name.
            String name = signset.getSignsetType() == SignsetType.PREPARATION ?
                    getContext().getString(R.string.preparation_general_name) : signset.getName() != null ?
                    signset.getName() : getContext().getString(R.string.preparation_general_name);
            ((TextView)signsetItem.findViewById(R.id.tvSignset)).setText(name);

            StringBuilder sb = new StringBuilder();

            // When-needed and signed signsets show the time of their first effort, so they need at
            // least one effort; other signsets show their start-to-end window.
            if(signset.isWhenNeeded()) {
                signsetItem.findViewById(R.id.wnivWhenNeededIcon).setVisibility(View.VISIBLE);
                sb.append(CalendarUtil.formatTime(signset.getEfforts().get(0).getTimeSigned()));
            } else {
                if(signset.getSignsetStatus() == SignsetStatus.SIGNED)
                    sb.append(CalendarUtil.formatTime(signset.getEfforts().get(0).getTimeSigned()));
                else
                    sb.append(CalendarUtil.formatTime(signset.getStartTime())).append(" - ").append(CalendarUtil.formatTime(signset.getEndTime()));
            }

            timeLabel.setText(sb.toString());
            // With sign status hidden, only the plain time text is shown, with no status or
            // delegation icon, no time styling and no sign history.
            if(Utils.isSignStatusHidden()) {
                timeLabel.setTextColor(Color.BLACK);
                timeLabel.setBackgroundResource(0);
            } else {
                signsetItem.findViewById(R.id.ivMissingDelegationIcon).setVisibility(signsetMissingDelegations ? View.VISIBLE : View.GONE);

                ImageView signStatusIcon = signsetItem.findViewById(R.id.ivIcon);
                signStatusIcon.setVisibility(View.VISIBLE);

                applySignStatusIcon(signsetItem, signStatusIcon, signTimeStatus, signset);
                applyTimeStatusStyle(timeLabel, signTimeStatus);

                boolean signedWithException = signset.getSignsetStatus() == SignsetStatus.SIGNED_WITH_EXCEPTION;
                LinearLayout signHistoryLayout = signsetItem.findViewById(R.id.llSignHistory);
                // Sign history is shown only for signed with exception; INVISIBLE rather than GONE
                // keeps its space in other rows.
                signHistoryLayout.setVisibility(signedWithException ? View.VISIBLE : View.INVISIBLE);

                if(signedWithException) {
                    ArrayList<SignsetEffortEntity> efforts = signset.getEfforts();

                    if(efforts == null)
                        return;

                    addSignHistory(inflater, signHistoryLayout, efforts);
                }
            }
            addView(signsetItem);
        }
    }

    /**
     * Sorts the caller's list in place before rendering. Ranking uses the first effort's inset
     * status, not the signset's own status. Collections.sort is stable, so signsets of equal rank
     * keep their incoming order.
     */
    private void addSortedSignsets(LayoutInflater inflater, List<SignsetEntity> signsets) {
        Collections.sort(signsets, new Comparator<SignsetEntity>() {
            // Signed first, then those with other efforts, then those without efforts
            private int rank(SignsetEntity entity) {
                ArrayList<SignsetEffortEntity> efforts = entity.getEfforts();
                if(efforts == null || efforts.isEmpty()) {
                    return 1;
                } else {
                    if (efforts.get(0).getInsetStatus() == SignsetStatus.SIGNED) {
                        return -1;
                    }
                    return 0;
                }
            }
            @Override
            public int compare(SignsetEntity one, SignsetEntity two) {
                // For example, a signset whose first effort is signed ranks -1 and comes before
                // one with no efforts, which ranks 1.
                int oneRank = rank(one);
                int twoRank = rank(two);
                if(oneRank < twoRank) {
                    return -1;
                }
                if(oneRank > twoRank) {
                    return 1;
                }
                return 0;
            }
        });
        addSignsetItems(inflater, signsets);
    }

    /**
     * Bottom link row; a tap calls onTitleClick on the listener given to setData.
     */
    private void addLinkSection(LayoutInflater inflater, final OnTitleLinkClickListener listener) {
        RelativeLayout linkLayout = (RelativeLayout)inflater.inflate(R.layout.view_insetsignset_item_link_signsets, null);

        TextView linkTV = linkLayout.findViewById(R.id.tvLink);
        linkTV.setVisibility(View.VISIBLE);
        linkTV.setPaintFlags(linkTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTitleClick();
            }
        });
        addView(linkLayout);
    }

    /**
     * Removes all rows first, so each call fully replaces the table; insets and taskSteps are read
     * on every call. The when-needed section is built only when refreshWhenNeeded is true. Within
     * it, signsets only drives the indicator, while the rendered rows come from
     * signsetModelModels, and only when transferSignsetModelsToSignsets is true and that list is
     * non-null.
     */
    public void setData(List<SignsetEntity> signsetModelModels, List<SignsetEntity> signsets, List<TaskStepEntity> taskSteps, boolean transferSignsetModelsToSignsets, boolean refreshWhenNeeded, String insets, Date scheduledTime, OnTitleLinkClickListener listener){
        removeAllViews();
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String formattedInsets = formatInsets(insets);
        SignsetModelPrevVersion[] prevVersions = getPrevVersions(taskSteps, scheduledTime);

        addInsetsTitle(inflater, listener);
        // Uses the listener from setListeners. It is read here, so setListeners must be called
        // before setData.
        addInsetsSection(inflater, formattedInsets, prevVersions, this.listener);

        if(refreshWhenNeeded) {
            addWhenNeededTitle(inflater);
            addWhenNeededIndicator(inflater, listener);
            setWhenNeededSignsetsIndication(signsets);

            if(transferSignsetModelsToSignsets && signsetModelModels != null) {
                addSortedSignsets(inflater, signsetModelModels);
            }
            addLinkSection(inflater, listener);
        }
    }

    /**
     * invalidate redraws and requestLayout remeasures after a visibility change.
     */
    private void refresh() {
        this.invalidate();
        this.requestLayout();
    }

    /**
     * Only stored here; icons already built keep the listener they were given, so a change takes
     * effect on the next setData.
     */
    public void setListeners(OnClickListener lstnr) {
        listener = lstnr;
    }

    /**
     * Does nothing when no indicator exists, for example when the last setData ran with
     * refreshWhenNeeded false.
     */
    public void setWhenNeededSignsetsIndication(List<SignsetEntity> list) {
        // A null or empty list hides the indicator, any other list shows it, and the table is then
        // redrawn.
        RelativeLayout indic = findViewById(R.id.rlWhenNeededIndication);
        if(indic != null) {
            indic.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
            refresh();
        }
    }
}
