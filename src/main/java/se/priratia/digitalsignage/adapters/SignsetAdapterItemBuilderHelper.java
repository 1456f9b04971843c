/*
 * Fills in and updates one row of a signset list in a RecyclerView. A new helper is built for each
 * bind from the holder, item, position and two listeners. The constructor works out once whether
 * the user has the delegation, whether a signing is queued, and the time status. The public bind
 * and update methods then write that state into the ViewHolderMain views. Expansion is read from
 * the visibility of expandedContent, so updateExpandedVisibility or a header click must set that
 * visibility before updateView runs. A header click toggles the visibility, reports it to
 * OnChangeExpandedStateListener and runs updateView again.
 */
package se.priratia.digitalsignage.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.priratia.MainApp;
import se.priratia.digitalsignage.components.ColorableDrawableImageView;
import se.priratia.digitalsignage.components.WhenNeededIconView;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.enums.SignProgressStatus;
import se.priratia.digitalsignage.enums.SignTimeStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.listeners.OnClickToSignSignsetListener;
import se.priratia.digitalsignage.utils.DSUtils;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

public class SignsetAdapterItemBuilderHelper {

    private SignsetItem item;
    private Context context;
    private OnClickToSignSignsetListener clickListener;
    /**
     * True when the item's delegation model matches the current user's delegation ids; it gates
     * expanding, the sign buttons, the real name and the subtitle.
     */
    private boolean hasDelegation;
    private SignsetAdapterItemBuilderHelper.ViewHolderMain holder;
    /**
     * Adapter position passed back to both listeners so the receiver knows which row acted.
     */
    private int position;
    private SignsetAdapterItemBuilderHelper.OnChangeExpandedStateListener expandedStateListener;
    /**
     * True only for the three ENQUEUED progress states; it makes the row's colour, icon and
     * subtitle ignore the stored signset status.
     */
    private boolean inProgress;
    /**
     * Stays null for when-needed items, so every switch on it is guarded by a null check.
     */
    private SignTimeStatus signTimeStatus;

    /**
     * All derived fields are computed once here and no setter changes them, so a row whose item
     * changes needs a new helper to show it.
     */
    public SignsetAdapterItemBuilderHelper(
            Context context,
            ViewHolderMain viewHolder,
            SignsetItem item,
            int position,
            OnClickToSignSignsetListener clickListener,
            OnChangeExpandedStateListener expandedStateListener
    ) {
        this.context = context;
        this.holder = viewHolder;
        this.item = item;
        this.position = position;
        // When-needed items have no time status computed, which leaves signTimeStatus null for all
        // later methods.
        if (!item.isWhenNeeded()) {
            this.signTimeStatus = item.calculateSignTimeStatus();
        }
        this.clickListener = clickListener;
        this.expandedStateListener = expandedStateListener;

        // Reads the current user from the MainApp singleton, so a user must be logged in before
        // any row is bound.
        this.hasDelegation = item.getDelegationModel().matches(MainApp.getInstance().getCurrentUser().getDelegationIds());

        this.inProgress =
                item.getSignProgressStatus() == SignProgressStatus.ENQUEUED ||
                item.getSignProgressStatus() == SignProgressStatus.ENQUEUED_SIGN_AS_PERFORMED ||
                item.getSignProgressStatus() == SignProgressStatus.ENQUEUED_SIGN_WITH_EXCEPTION;
    }

    /**
     * Expansion is taken from the view's visibility, not from item.isExpanded(), so callers must
     * sync the view first.
     */
    private boolean isContentVisible() {
        return this.holder.expandedContent.getVisibility() == View.VISIBLE;
    }

    /**
     * Colours are checked in priority order: queued signing, then SIGNED (green), then passed time
     * (red if unsigned, yellow if signed with exception), then future (blue). Anything else stays
     * transparent. For example, an unsigned item in its ACTIVE window, or any when-needed item
     * that is not signed, keeps a transparent background.
     */
    private void updateBackgroundColor() {

        int bgRes = android.R.color.transparent;

        if (this.inProgress) {
            switch (item.getSignProgressStatus()) {
                case ENQUEUED_SIGN_AS_PERFORMED:
                    bgRes = R.color.signset_background_signing_as_performed_in_progress;
                    break;
                case ENQUEUED_SIGN_WITH_EXCEPTION:
                    bgRes = R.color.signset_background_signing_with_exception_in_progress;
                    break;
                // A plain ENQUEUED status lands here: it is logged and the background stays
                // transparent.
                default:
                    Logger.logWithSource(
                            "SignsetAdapterIBH",
                            "setBackgroundColor",
                            item.getSignProgressStatus().toString(),
                            "signset.getSignProgressStatus() not handled.",
                            true
                    );
                    break;
            }
        } else if (item.getSignsetStatus() == SignsetStatus.SIGNED) {
            bgRes = R.color.signset_background_light_green;
        } else if (this.signTimeStatus == SignTimeStatus.PASSED) {
            if (item.getSignsetStatus() == SignsetStatus.UNSIGNED) {
                bgRes = R.color.signset_background_light_red;
            } else if (item.getSignsetStatus() == SignsetStatus.SIGNED_WITH_EXCEPTION) {
                bgRes = R.color.signset_background_light_yellow;
            }
        } else if (this.signTimeStatus == SignTimeStatus.FUTURE) {
            bgRes = R.color.signset_background_lighter_blue;
        }
        this.holder.root.setBackgroundColor(ContextCompat.getColor(this.context, bgRes));
    }

	/**
	 * Only the header state needs resetting here; hiding expandedContent already hides history,
	 * information and the delegation details.
	 */
	private void collapseItem() {
        updateTimeText();
        holder.expandCollapseButton.setImageResource(R.drawable.vec_arrow_down);
	}

    /**
     * Without the delegation, the requirement block is shown. When the row is expanded, the
     * details are shown and the missing-delegation icon is hidden. When collapsed, the details are
     * hidden and the icon is pushed to the end of its row.
     */
    private void updateDelegation() {
        if (this.hasDelegation) {
            this.holder.missingDelegationIcon.setVisibility(View.GONE);
            this.holder.delegationRequirement.setVisibility(View.GONE);
            setDetailsVisibility(false);
        } else {
            this.holder.delegationRequirement.setVisibility(View.VISIBLE);
            this.holder.delegationText.setText(item.getDelegationName());

            // Find linear layout params to set gravity
            ImageView imageViewL = holder.missingDelegationIcon;
            // The cast assumes the icon's parent is a LinearLayout; any other parent would throw
            // ClassCastException here.
            LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams)imageViewL.getLayoutParams();
            if (isContentVisible()) {
                setDetailsVisibility(true);
                paramsL.gravity = Gravity.CENTER_HORIZONTAL;
                imageViewL.setVisibility(View.GONE);
            } else {
                setDetailsVisibility(false);
                paramsL.gravity = Gravity.END;
                imageViewL.setVisibility(View.VISIBLE);
            }

            // set new linear layout params
            imageViewL.setLayoutParams(paramsL);
        }
    }

    /**
     * Refreshes the parts shown only when expanded: arrow up, time with its givenTime row, effort
     * history, description, and the contact-nurse note for when-needed items.
     */
    private void expandItem() {
        holder.expandCollapseButton.setImageResource(R.drawable.vec_arrow_up);

        updateTimeText();

        updateEffortHistory();

        String description = item.getDescription();
        // A null or empty description hides both the heading and the text, so no empty section is
        // left.
        if (description == null || description.isEmpty()) {
            holder.informationTitle.setVisibility(View.GONE);
            holder.information.setVisibility(View.GONE);
        } else {
            holder.informationTitle.setVisibility(View.VISIBLE);

            holder.information.setVisibility(View.VISIBLE);
            holder.information.setText(item.getDescription());
        }

        if (item.isWhenNeeded()) {
            holder.contactNurse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The delegation title, text and icon are always shown or hidden together.
     */
    private void setDetailsVisibility(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        holder.delegationTitle.setVisibility(v);
        holder.delegationText.setVisibility(v);
        holder.delegationIcon.setVisibility(v);
    }

    /**
     * When collapsed, the name is one line cut with an ellipsis at the end in the smaller size;
     * when expanded, it wraps fully in the larger size.
     */
    private void updateTitleStyle() {
        boolean expanded = isContentVisible();

        // Update name in header
        TextView tvName = this.holder.name;

        tvName.setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
        tvName.setSingleLine(!expanded);
        // getDimension already returns pixels, so the unit is PX to avoid scaling the value a
        // second time.
        tvName.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                expanded ?
                    context.getResources().getDimension(R.dimen.text_size_signset_title_expanded) :
                    context.getResources().getDimension(R.dimen.text_size_signset_title_collapsed)
        );
    }

    /**
     * A new layout manager and SignHistoryAdapter are attached on every expand, so the list always
     * reflects the item's current efforts. A null or empty list hides both the heading and the
     * list.
     */
    private void updateEffortHistory() {
        ArrayList<SignsetEffortEntity> efforts = item.getEfforts();
        if (efforts != null && !efforts.isEmpty()) {
            this.holder.signHistoryTitle.setVisibility(View.VISIBLE);
            this.holder.signHistory.setVisibility(View.VISIBLE);
            this.holder.signHistory.setHasFixedSize(true);
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(RecyclerView.VERTICAL);
            this.holder.signHistory.setLayoutManager(llm);
            SignHistoryAdapter signHistoryAdapter = new SignHistoryAdapter(
                    context, 
                    item
            );
            this.holder.signHistory.setAdapter(signHistoryAdapter);
        } else {
            this.holder.signHistoryTitle.setVisibility(View.GONE);
            this.holder.signHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon resource and an optional tint colour. Signed states use check or alert icons,
     * lighter while a signing is queued. Unsigned items use a red alert when passed, or a tinted
     * circle when active or future.
     */
    private void updateStatusIcon() {
        // Zero means no icon or no tint; Android never gives a real resource id the value zero.
        int iconRes = 0;
        int colorRes = 0;
        SignsetStatus status;

        this.holder.statusIcon.setVisibility(View.VISIBLE);

        if (inProgress) {
            // Requires at least one effort while in progress; the newest is at index 0.
            SignsetEffortEntity effort = item.getEfforts().get(0);
            // An exception type of 0 on the newest effort shows the queued signing as plain
            // SIGNED; any other value shows it as SIGNED_WITH_EXCEPTION.
            status = (effort.getExceptionType() == 0) ? SignsetStatus.SIGNED : SignsetStatus.SIGNED_WITH_EXCEPTION;
        } else {
            status = this.item.getSignsetStatus();
        }

        switch (status) {

            case SIGNED:
                iconRes = (inProgress) ? R.drawable.vec_signset_check_light_green :
                        R.drawable.vec_signset_check_green;
                break;

            case SIGNED_WITH_EXCEPTION:
                iconRes = (inProgress) ? R.drawable.vec_signset_alert_light_yellow :
                        R.drawable.vec_signset_alert_yellow;
                break;

            case UNSIGNED:
                // Switching on a null enum throws NullPointerException, so when-needed items skip
                // the inner switch and keep iconRes at 0.
                if (this.signTimeStatus != null) {
                    switch (this.signTimeStatus) {
                        case PASSED:
                            iconRes = R.drawable.vec_signset_alert_red;
                            break;

                        case ACTIVE:
                            iconRes = R.drawable.circle;
                            colorRes = R.color.signset_icon_active;
                            break;

                        case FUTURE:
                            iconRes = R.drawable.circle;
                            colorRes = R.color.signset_icon_future;
                            break;
                    }
                }
                break;
        }

        // An unsigned when-needed row has no icon: it stays hidden.
        if (iconRes == 0) {
            this.holder.statusIcon.setVisibility(View.INVISIBLE);
            return;
        }
        // colorRes is nonzero only for the two circle icons, which take their colour from the
        // tint.
        this.holder.statusIcon.setIconAndTint(iconRes, colorRes);
    }

    /**
     * Starts invisible, and each branch either shows text through setSubTitleText or leaves it
     * hidden. Expanded with delegation: the signset type in bold black. Collapsed while queued:
     * "not yet sent" in dark grey. Collapsed and settled: a signed message, or time plus reason,
     * in dark grey. Unsigned and passed: "not signed" in black.
     */
    private void updateSubTitle() {
        this.holder.subTitle.setVisibility(View.INVISIBLE);
        String str;

        if (isContentVisible()) {
            if (!this.hasDelegation) {
                this.holder.subTitle.setVisibility(View.INVISIBLE);
            } else {

                str = DSUtils.formatSignsetType(context, item.getISignsetType(), false);
                setSubTitleText(str, true, Color.BLACK);
            }
        } else if (inProgress) {
            switch (item.getSignProgressStatus()) {
                case ENQUEUED_SIGN_AS_PERFORMED:
                case ENQUEUED_SIGN_WITH_EXCEPTION:
                    str = context.getString(R.string.signset_not_yet_sent);
                    setSubTitleText(str, false, Color.DKGRAY);
                    break;

                default:
                    Logger.logWithSource(
                            "SignsetAdapterIBH",
                            "setSubTitle",
                            item.getSignProgressStatus().toString(),
                            "signset.getSignProgressStatus() not handled.",
                            true
                    );
                    break;
            }
        } else {
            switch (item.getSignsetStatus()) {
                case SIGNED:
                case SIGNED_WITH_EXCEPTION:
                    ArrayList<SignsetEffortEntity> efforts = item.getEfforts();

                    // When-needed items always count as within the interval. So only a scheduled
                    // item signed outside its window gets the signed-outside-interval text.
                    if (item.getSignsetStatus() == SignsetStatus.SIGNED) {
                        boolean isWithinInterval =
                                item.isWhenNeeded() ||
                                        item.isSignedWithinTimeInterval(efforts.get(0).getTimeSigned());
                        str = context.getString(isWithinInterval ? R.string.signset_signed : R.string.signset_signed_outside_interval);
                    } else {
                        SignsetEffortEntity se = efforts.get(0);
                        // Gives the newest effort's formatted time, a space, then its reason, e.g.
                        // the time followed by the reason text.
                        str = CalendarUtil.formatTime(se.getTimeSigned()) + " " + se.getReason();
                    }
                    setSubTitleText(str, false, Color.DKGRAY);
                    break;

                case UNSIGNED:
                    if (this.signTimeStatus != null) {
                        switch (this.signTimeStatus) {
                            case PASSED:
                                str = context.getString(R.string.signset_not_signed);
                                setSubTitleText(str, false, Color.BLACK);
                                break;

                            case ACTIVE:
                            case FUTURE:
                                this.holder.subTitle.setVisibility(View.INVISIBLE);
                                break;

                            default:
                                Logger.logWithSource(
                                        "SignsetAdapterIBH",
                                        "setSubTitle",
                                        this.signTimeStatus.toString(),
                                        "signTimeStatus not handled.",
                                        true
                                );
                                break;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void setSubTitleText(String text, boolean bold, int color) {
        this.holder.subTitle.setText(text);
        if (bold) {
            // Bold keeps the current typeface family and adds the bold style; non-bold resets to
            // DEFAULT, so bolding from a recycled row does not stay.
            this.holder.subTitle.setTypeface(this.holder.subTitle.getTypeface(), Typeface.BOLD);
        } else {
            this.holder.subTitle.setTypeface(Typeface.DEFAULT);
        }
        this.holder.subTitle.setTextColor(color);
        this.holder.subTitle.setVisibility(View.VISIBLE);
    }

    private void applyTextAppearance(TextView tv, int resId) {
        // Applies the style's text attributes, such as colour and size, in one call; later calls
        // in updateTimeText then override single attributes.
        tv.setTextAppearance(context, resId);
    }

    /**
     * When collapsed, writes to the header time view. When expanded, hides it, shows the givenTime
     * row and sends all writes to givenTimeContent instead.
     */
    private void updateTimeText() {
        // Update time in header and details if not signed
        StringBuilder sb = new StringBuilder();
        TextView tvTime = this.holder.time;
        LinearLayout llGivenTime = this.holder.givenTime;
        TextView tvGivenTimeContent = this.holder.givenTimeContent;

        // Show "givenTime" or not
        if (isContentVisible()) {
            tvTime.setVisibility(View.GONE);
            llGivenTime.setVisibility(View.VISIBLE);

            // From here on, tvTime points at the expanded time view, so the code below serves both
            // modes.
            tvTime = tvGivenTimeContent;
        } else {
            tvTime.setVisibility(View.VISIBLE);
        }

        // Clears the ACTIVE highlight background a recycled view may still carry before the status
        // decides again.
        tvTime.setBackgroundResource(0);

        switch (item.getSignsetStatus()) {

            case SIGNED:
                // Do not show "givenTime" when signed
                llGivenTime.setVisibility(View.GONE);

                // Signed rows show the newest effort's signing time instead of the interval, even
                // when expanded.
                applyTextAppearance(tvTime, R.style.SignsetTimeSigned);

                ArrayList<SignsetEffortEntity> efforts_e = item.getEfforts();
                String timeText = CalendarUtil.formatTime(
                        efforts_e.get(0).getTimeSigned()
                );
                tvTime.setText(timeText);
                break;

            case SIGNED_WITH_EXCEPTION:
            case UNSIGNED:
                if (isContentVisible()) {
                    // This local value shadows the field and is computed even for when-needed
                    // items, whose field value is null.
                    SignTimeStatus signTimeStatus = item.calculateSignTimeStatus();
                    switch (signTimeStatus) {
                        case PASSED:
                            // For example, a passed item shows the passed prefix followed by
                            // getTimeInterval(), in the passed style.
                            sb.append(context.getString(R.string.signset_passed_time_text));
                            applyTextAppearance(tvTime, R.style.SignsetTimePassed);
                            tvTime.setTypeface(Typeface.DEFAULT);
                            sb.append(item.getTimeInterval());
                            tvTime.setText(sb.toString());
                            break;

                        case ACTIVE:
                            sb.append(context.getString(R.string.signset_current_time_text));
                            tvTime.setTextColor(ContextCompat.getColor(context, R.color.signset_green));
                            tvTime.setBackgroundResource(R.drawable.signset_time_background);
                            tvTime.setTypeface(tvTime.getTypeface(), Typeface.BOLD);
                            sb.append(item.getTimeInterval());
                            tvTime.setText(sb.toString());
                            break;

                        case FUTURE:
                            sb.append(context.getString(R.string.signset_future_time_text));
                            applyTextAppearance(tvTime, R.style.SignsetTimeInactive);
                            tvTime.setTypeface(Typeface.DEFAULT);
                            sb.append(item.getTimeInterval());
                            tvTime.setText(sb.toString());
                            break;

                        default:
                            sb.append(item.getTimeInterval());
                            tvTime.setText(sb.toString());
                            break;
                    }
                } else {
                    // Only the ACTIVE window is highlighted in the collapsed header: green, bold,
                    // with a background. Every other status resets to plain black text.
                    if ((this.signTimeStatus != null) && (this.signTimeStatus == SignTimeStatus.ACTIVE)) {
                        tvTime.setTextColor(ContextCompat.getColor(context, R.color.signset_green));
                        tvTime.setBackgroundResource(R.drawable.signset_time_background);
                        tvTime.setTypeface(
                                tvTime.getTypeface(),
                                Typeface.BOLD
                        );
                    } else {
                        tvTime.setTypeface(Typeface.DEFAULT);
                        tvTime.setTextColor(Color.BLACK);
                        tvTime.setBackgroundResource(0);
                    }
                    sb.append(item.getTimeInterval());
                    tvTime.setText(sb.toString());
                }
                break;

            default:
                sb.append(item.getTimeInterval());
                tvTime.setText(sb.toString());
                break;
        }
    }

    /**
     * Without the delegation, the content is forced closed and the listener is not told. Otherwise
     * the visibility is flipped and the new state is reported with the position. This method does
     * not change the item.isExpanded() flag that updateExpandedVisibility reads.
     */
    private void toggleExpandedContent() {
        if (!this.hasDelegation) {
            this.holder.expandedContent.setVisibility(View.GONE);
            return;
        }
        boolean visible = !this.isContentVisible();
        this.holder.expandedContent.setVisibility(visible ? View.VISIBLE : View.GONE);
        expandedStateListener.onExpandedStateChanged(this.position, this.isContentVisible());
    }

    /**
     * One shared listener serves both buttons and tells them apart by view id; clicks do nothing
     * when clickListener is null.
     */
    public void bindButtons() {
        View.OnClickListener signListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    switch (view.getId()) {
                        case R.id.btnSignAsPerformed:
                            clickListener.onSignAsPerformed(item, position, clickListener);
                            break;
                        case R.id.btnSignWithException:
                            clickListener.onSignWithException(item, position);
                            break;
                        default:
                            Logger.logAtLine(
                                    "SignsetAdapterIBH",
                                    "setButtons(), clickListener, onClick",
                                    view.getId(),
                                    "view.getId() not handled.",
                                    true
                            );
                            break;
                    }
                }
            }
        };

        this.holder.signAsPerformedButton.setOnClickListener(signListener);
        this.holder.signWithExceptionButton.setOnClickListener(signListener);

        // Buttons show only for users with the delegation whose item is not fully SIGNED. So a
        // SIGNED_WITH_EXCEPTION or UNSIGNED item can still be signed.
        if (item.getSignsetStatus() != SignsetStatus.SIGNED && this.hasDelegation) {
            this.holder.signAsPerformedButton.setVisibility(View.VISIBLE);
            this.holder.signWithExceptionButton.setVisibility(View.VISIBLE);
        } else {
            this.holder.signAsPerformedButton.setVisibility(View.GONE);
            this.holder.signWithExceptionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads expansion once for the divider and the branch, while the other update methods read it
     * again themselves. The expand or collapse step runs last so its time text overrides nothing
     * set earlier.
     */
    public void updateView() {
        boolean expanded = isContentVisible();
        updateTitleStyle();
        updateSubTitle();
        updateDelegation();
        updateBackgroundColor();
        this.holder.dividerHeader.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (expanded) {
            expandItem();
        } else {
            collapseItem();
        }
    }

    public void bindHeader() {
        // Update name in header
        this.holder.name.setText(this.hasDelegation ? item.getName() :
                this.context.getString(item.getSignsetType().getStringResource()));

        // update status text/icon
        updateStatusIcon();

        this.holder.whenNeededIcon.setVisibility(item.isWhenNeeded() ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks up every child view once when the holder is created so binds do not search the view
     * tree again.
     */
    public static class ViewHolderMain extends RecyclerView.ViewHolder {

        private View root;
        private LinearLayout header;
        private TextView name;
        private TextView subTitle;
        private TextView time;
        private ColorableDrawableImageView statusIcon;
        private LinearLayout expandedContent;
        private TextView signWithExceptionButton;
        private TextView signAsPerformedButton;
        private ImageView expandCollapseButton;
        private LinearLayout delegationRequirement;
        private ImageView missingDelegationIcon;
        private View dividerHeader;
        private ImageView delegationIcon;
        private TextView delegationTitle;
        private TextView delegationText;
        private RecyclerView signHistory;
        private TextView signHistoryTitle;
        private TextView information;
        private TextView informationTitle;
        private TextView companyCodeTitle;
        private TextView companyCodeValue;
        private TextView contactNurse;
        private LinearLayout givenTime;
        private TextView givenTimeContent;
        private WhenNeededIconView whenNeededIcon;

        public ViewHolderMain(View v, boolean isCompanyCodeSpecificOrdinationVisible) {
            super(v);

            this.root = v;
            this.header = v.findViewById(R.id.llHeader);
            this.statusIcon = v.findViewById(R.id.cdivStatusIcon);
            this.name = v.findViewById(R.id.tvName);
            this.subTitle = v.findViewById(R.id.tvSubTitle);
            this.time = v.findViewById(R.id.tvTime);
            this.whenNeededIcon = v.findViewById(R.id.wnivWhenNeededIcon);
            this.delegationRequirement = v.findViewById(R.id.llDelegationRequirement);
            this.expandCollapseButton = v.findViewById(R.id.ivExpandCollapseButton);
            this.missingDelegationIcon = v.findViewById(R.id.ivMissingDelegation);
            this.delegationTitle = v.findViewById(R.id.tvTitleDelegationRequirements);
            this.delegationIcon = v.findViewById(R.id.ivDelegationRequirement);
            this.delegationText = v.findViewById(R.id.tvTextDelegationRequirements);
            this.expandedContent = v.findViewById(R.id.lExpandedContent);
            this.information = v.findViewById(R.id.tvInformation);
            this.givenTime = v.findViewById(R.id.llGivenTime);
            this.givenTimeContent = v.findViewById(R.id.tvGivingTimeContent);
            this.signWithExceptionButton = v.findViewById(R.id.btnSignWithException);
            this.signAsPerformedButton = v.findViewById(R.id.btnSignAsPerformed);
            this.dividerHeader = v.findViewById(R.id.vDividerHeader);
            this.signHistory = v.findViewById(R.id.rvSignHistory);
            this.signHistoryTitle = v.findViewById(R.id.tvTitleSignHistory);
            this.informationTitle = v.findViewById(R.id.tvTitleInformation);
            this.companyCodeTitle = v.findViewById(R.id.tvTitleCompanyCodeSpecificOrdination);
            this.companyCodeValue = v.findViewById(R.id.tvCompanyCodeSpecificOrdination);
            this.contactNurse = v.findViewById(R.id.tvContactNurse);

            // The company-code rows are only ever made visible here; otherwise they keep the
            // visibility set in the layout.
            if (isCompanyCodeSpecificOrdinationVisible) {
                this.companyCodeTitle.setVisibility(View.VISIBLE);
                this.companyCodeValue.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the row position and its expanded state after a header toggle.
     */
    public interface OnChangeExpandedStateListener {
        void onExpandedStateChanged(int position, boolean expanded);
    }

    /**
     * Without the delegation, both the content and the expand arrow are hidden. With it, the
     * content's visibility is restored from the item's stored expanded flag.
     */
    public void updateExpandedVisibility() {
        if (!this.hasDelegation) {
            this.holder.expandedContent.setVisibility(View.GONE);
            this.holder.expandCollapseButton.setVisibility(View.GONE);
            return;
        }
        // Set visibility based on item expanded state (holds expand state)
        this.holder.expandedContent.setVisibility(
                item.isExpanded() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Toggling must come before updateView, because updateView reads the new visibility to restyle
     * the row.
     */
    public void bindExpandClick() {

        // Add header listener to toggle on click/tap
        this.holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasDelegation) {
                    return;
                }
                toggleExpandedContent();
                updateView();
            }
        });
    }
}
