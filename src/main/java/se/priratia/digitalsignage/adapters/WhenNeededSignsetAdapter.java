/*
 * Binds a list of signset items, whose element type is a subtype of SignsetEntity, into expandable
 * RecyclerView rows. onCreateViewHolder inflates a row and CustomViewHolder caches its views.
 * onBindViewHolder then wires the click listeners, restores the item's stored expanded flag
 * through expand or collapse, and fills the texts. It offers the sign button only when the current
 * user's delegation ids match the item's delegation model. The item list is shared with the caller
 * and carries each item's expanded state, which expand and collapse write back so that state
 * survives row reuse.
 */
package se.priratia.digitalsignage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import se.priratia.MainApp;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.listeners.OnClickSignWhenNeededSignsetListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class WhenNeededSignsetAdapter extends RecyclerView.Adapter<WhenNeededSignsetAdapter.CustomViewHolder> {

    /**
     * Kept by reference, not copied, so removeExpired edits the caller's list and each item's
     * expanded flag lives in these objects.
     */
    private ArrayList<SignsetItem> items;
    private OnClickSignWhenNeededSignsetListener listener;

    /**
     * Looks up every row view once per inflated row so binding never repeats findViewById.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout header;
        private TextView title;
        private TextView subtitle;
        private ImageView delegationRequirementIcon;
        private ImageView expandCollapseIcon;
        private LinearLayout expandedContent;
        private LinearLayout includeDelegationRequirement;
        private TextView missingDelegationName;
        private TextView purposeTitle;
        private TextView purposeContent;
        private TextView regNurseInfoTitle;
        private TextView regNurseInfoContent;
        private View dividerTop;
        private View dividerBottom;
        private ViewGroup.LayoutParams dividerLayoutParams;
        private TextView signAsPerformedButton;

        public CustomViewHolder(View view) {
            super(view);
            header = view.findViewById(R.id.llHeader);
            title = view.findViewById(R.id.tvTitle);
            subtitle = view.findViewById(R.id.tvSubtitle);
            delegationRequirementIcon = view.findViewById(R.id.ivDelegationRequirement);
            expandCollapseIcon = view.findViewById(R.id.ivExpandCollapseButton);
            expandedContent = view.findViewById(R.id.llExpandedContent);
            includeDelegationRequirement = view.findViewById(R.id.llIncludeDelegationRequirement);
            missingDelegationName = view.findViewById(R.id.tvMissingDelegationName);
            purposeTitle = view.findViewById(R.id.tvPurposeTitle);
            purposeContent = view.findViewById(R.id.tvPurposeContent);
            regNurseInfoTitle = view.findViewById(R.id.tvRegNurseInfoTitle);
            regNurseInfoContent = view.findViewById(R.id.tvRegNurseInfoContent);
            dividerTop = view.findViewById(R.id.vItemDividerTop);
            dividerBottom = view.findViewById(R.id.vItemDividerBottom);
            // Captures the bottom divider's params object once; expand and collapse change its
            // height and hand it back to apply the new size.
            dividerLayoutParams = dividerBottom.getLayoutParams();
            signAsPerformedButton = view.findViewById(R.id.tvBtnSignAsPerformed);
        }
    }

    public WhenNeededSignsetAdapter(ArrayList<SignsetItem> list, OnClickSignWhenNeededSignsetListener lstnr) {
        items = list;
        listener = lstnr;
    }

    /**
     * Listeners are replaced on every bind because holders are reused, and each captures the
     * position being bound so a tap acts on that item.
     */
    private void bindClickListeners(final CustomViewHolder holder, final int position) {
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LinearLayout content = holder.expandedContent;

                // The content's visibility is the toggle state: visible content collapses,
                // anything else expands.
                if(content.getVisibility() == View.VISIBLE) {
                    collapse(holder, content, position);
                } else{
                    expand(holder, content, position);
                }
            }
        });
        // Forwards the bound item and its position to the listener given to the constructor.
        holder.signAsPerformedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickSign(items.get(position), position);
            }
        });
    }

    /**
     * Hides the body, points the arrow down, hides the top divider and thins the bottom divider to
     * 1dp. It then records the collapsed state on the item so a later bind restores it.
     */
    private void collapse(final CustomViewHolder holder, LinearLayout content, int position) {
        content.setVisibility(View.GONE);
        holder.expandCollapseIcon.setImageResource(R.drawable.vec_arrow_down);
        holder.dividerTop.setVisibility(View.GONE);
        holder.dividerLayoutParams.height = Utils.dpToPx(MainApp.getInstance().getApplicationContext(), 1);
        // Reassigning the params after editing the height makes the view remeasure with the new
        // value.
        holder.dividerBottom.setLayoutParams(holder.dividerLayoutParams);
        items.get(position).setExpanded(false);
    }

    /**
     * Mirror of collapse: shows the body, points the arrow up, shows the top divider and sets a
     * 2dp bottom divider, then marks the item expanded.
     */
    private void expand(final CustomViewHolder holder, LinearLayout content, int position) {
        content.setVisibility(View.VISIBLE);
        holder.expandCollapseIcon.setImageResource(R.drawable.vec_arrow_up);
        holder.dividerTop.setVisibility(View.VISIBLE);
        holder.dividerLayoutParams.height = Utils.dpToPx(MainApp.getInstance().getApplicationContext(), 2);
        holder.dividerBottom.setLayoutParams(holder.dividerLayoutParams);
        items.get(position).setExpanded(true);
    }

    /**
     * Null text hides both the heading and the content view, while non-null text shows both and
     * fills the content. When a subtitle view is given, it gets the same text, or an empty string
     * for null, so a reused row never keeps an old subtitle.
     */
    private void setTextOrHide(String text, TextView tvTitle, TextView tvContent, TextView tvSubtitle) {
        if (text != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(text);
        } else {
            tvTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
        }
        if(tvSubtitle != null) {
            tvSubtitle.setText(text == null ? "" : text);
        }
    }

    /**
     * Drops items whose when-needed end time lies before the moment of the check; items with no
     * end time are kept. Iterator.remove allows removal during the walk without a
     * ConcurrentModificationException.
     */
    public void removeExpired() {
        Iterator<SignsetItem> iterator = items.iterator();
        while(iterator.hasNext()) {
            SignsetEntity item = iterator.next();
            if(item.getWhenNeededEndTime() != null && item.getWhenNeededEndTime().before(new Date()))
                iterator.remove();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder holder, int position) {
        SignsetEntity item = items.get(position);

        bindClickListeners(holder, position);

        // A reused row takes this item's expanded state, not the one it showed before.
        if (items.get(position).isExpanded())
            expand(holder, holder.expandedContent, position);
        else
            collapse(holder, holder.expandedContent, position);

        holder.title.setText(item.getName());

        // Only the purpose is mirrored into the collapsed-row subtitle; the description call
        // passes null so the subtitle is left alone.
        setTextOrHide(item.getPurpose(), holder.purposeTitle, holder.purposeContent, holder.subtitle);

        setTextOrHide(item.getDescription(), holder.regNurseInfoTitle, holder.regNurseInfoContent, null);

        // When the user's delegation ids do not match the item's delegation model, the row shows
        // the warning icon and the missing delegation name, and it hides the sign button. Both
        // branches set every affected view because a reused row may still carry the other state.
        if(!item.getDelegationModel().matches(MainApp.getInstance().getCurrentUser().getDelegationIds())) {
            holder.delegationRequirementIcon.setVisibility(View.VISIBLE);
            holder.includeDelegationRequirement.setVisibility(View.VISIBLE);
            holder.missingDelegationName.setText(item.getDelegationName());
            holder.signAsPerformedButton.setVisibility(View.GONE);
        } else {
            holder.delegationRequirementIcon.setVisibility(View.GONE);
            holder.includeDelegationRequirement.setVisibility(View.GONE);
            holder.signAsPerformedButton.setVisibility(View.VISIBLE);
        }
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies layout params.
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_when_needed_signset_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
