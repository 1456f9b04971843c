/*
 * Feeds a mixed list of ISignsetListItem rows to a RecyclerView, using each item's listItemType as
 * the view type. Signset rows get an inflated layout, and a new SignsetAdapterItemBuilderHelper
 * binds them on every bind. Every other type gets a bare FrameLayout, and the item, which is
 * itself a View, is moved into it. Expanded state is written back into the SignsetItem, so a
 * recycled holder rebinds the row as it was left.
 */
package se.priratia.digitalsignage.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.digitalsignage.listeners.OnClickToSignSignsetListener;
import se.priratia.mobilomsorg.R;

/**
 * The signset list: day dividers (type 0) and empty-day indicators (type 2) are views of their
 * own and are shown as they are; signset rows (type 1) are bound by SignsetAdapterItemBuilderHelper.
 */
public class SignsetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference; whoever changes this list must notify the adapter.
     */
    private final ArrayList<ISignsetListItem> items;
    private final OnClickToSignSignsetListener listener;

    public SignsetAdapter(Context context, ArrayList<ISignsetListItem> items, OnClickToSignSignsetListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).listItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 0 and 2, and any other type that is not 1, share one generic container holder.
        if (viewType == 1) {
            View row = LayoutInflater.from(context).inflate(R.layout.list_signset_item, parent, false);
            return new SignsetAdapterItemBuilderHelper.ViewHolderMain(row, false);
        }
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ISignsetListItem item = items.get(position);
        if (item.listItemType() == 1) {
            // A fresh helper per bind ties this holder to the current item and position. Its
            // callback stores expansion on the item at the position the helper reports, so the
            // state lives in the data, not in the holder.
            SignsetAdapterItemBuilderHelper helper = new SignsetAdapterItemBuilderHelper(context,
                    (SignsetAdapterItemBuilderHelper.ViewHolderMain) holder, (SignsetItem) item, position, listener,
                    new SignsetAdapterItemBuilderHelper.OnChangeExpandedStateListener() {
                        @Override
                        public void onExpandedStateChanged(int pos, boolean expanded) {
                            ((SignsetItem) items.get(pos)).setExpanded(expanded);
                        }
                    });
            helper.updateExpandedVisibility();
            helper.bindHeader();
            helper.bindButtons();
            helper.bindExpandClick();
            helper.updateView();
        } else {
            View view = (View) item;
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A View can have only one parent; if this row view still sits in another recycled
            // frame it is detached first, otherwise addView would throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // Clears whatever view this recycled frame showed before.
            frame.removeAllViews();
            frame.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
