/*
 * Shows a titled list of how-entries in an alert dialog with a single close button. newInstance
 * stores the title and the entity list in the fragment arguments, which Android keeps when the
 * fragment is recreated. onCreateDialog reads them back, turns each entity into one styled text
 * block and hands the blocks to the inner adapter of a vertical RecyclerView. A null list shows a
 * single italic placeholder instead, while an empty list shows no rows.
 */
package se.priratia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import se.priratia.entities.TheHowEntity;
import se.priratia.mobilomsorg.R;

public class TheHowDialog extends DialogFragment {

    /**
     * The keys "title" and "the_how" must match the ones onCreateDialog reads back.
     */
    public static TheHowDialog newInstance(String vaupleId, ArrayList<TheHowEntity> theHows) {
        TheHowDialog theHowDialog = new TheHowDialog();
        Bundle args = new Bundle();
        args.putString("title", vaupleId);
        args.putSerializable("the_how", theHows);
        theHowDialog.setArguments(args);
        return theHowDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String vaupleId = getArguments().getString("title");
        // Unchecked cast back to the list type stored by newInstance; it is null when no list was
        // stored.
        ArrayList<TheHowEntity> theHows = (ArrayList<TheHowEntity>) getArguments().getSerializable("the_how");
        ArrayList<SpannableStringBuilder> items = new ArrayList<>();
        if (theHows != null) {
            // The goal heading is built once, bold and at 80% text size, and appended to every
            // block that has a goal.
            SpannableString goal = new SpannableString(getString(R.string.the_how_goals));
            goal.setSpan(new StyleSpan(Typeface.BOLD), 0, goal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            goal.setSpan(new RelativeSizeSpan(0.8f), 0, goal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (TheHowEntity the_how : theHows) {
                // Each block has a bold title, a newline, the description and a blank line. When
                // the goal is non-empty, the heading, a newline and the goal text follow; a goal
                // of "" ends the block after the blank line.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString title = new SpannableString(the_how.getTitle());
                title.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(title);
                ssb.append("\n");
                ssb.append(the_how.getDescription());
                ssb.append("\n\n");
                if (!the_how.getGoal().isEmpty()) {
                    ssb.append(goal);
                    ssb.append("\n");
                    ssb.append(the_how.getGoal());
                }
                items.add(ssb);
            }
        } else {
            SpannableString isEmptyHint = new SpannableString(getString(R.string.the_how_is_empty_placeholder));
            isEmptyHint.setSpan(new StyleSpan(Typeface.ITALIC), 0, isEmptyHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder itemsItem = new SpannableStringBuilder();
            itemsItem.append(isEmptyHint);
            items.add(itemsItem);
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, because the dialog takes the view through setView.
        View rootView = inflater.inflate(R.layout.fragment_dialog_the_how, null);
        RecyclerView rvTheHows = rootView.findViewById(R.id.rvTheHows);
        // Declares that changes to the adapter's content do not alter the RecyclerView's own size,
        // so it can skip full relayouts.
        rvTheHows.setHasFixedSize(true);
        rvTheHows.setLayoutManager(new LinearLayoutManager(getContext()));
        TheHowsAdapter adapter = new TheHowsAdapter(items);
        rvTheHows.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(rootView)
                .setTitle(vaupleId)
                .setNegativeButton(R.string.close_upper, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The close button only dismisses; no result is passed back.
                        dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Shows each prebuilt styled block in its own row; it never changes the list it was given.
     */
    public class TheHowsAdapter extends RecyclerView.Adapter<TheHowsAdapter.TheHowViewHolder> {

        private ArrayList<SpannableStringBuilder> items;

        public TheHowsAdapter(ArrayList<SpannableStringBuilder> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public TheHowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TheHowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_the_hows_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TheHowViewHolder holder, int position) {
            holder.getTitleView().setText(items.get(position));
            // With three items, positions 0 and 1 make the separator visible, and position 2
            // leaves its visibility as it is.
            if (position < getItemCount() - 1) {
                // Show the separator on every item except the last
                holder.getSeparator().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Caches the text and separator views of each inflated row, so binding does not search the
         * view tree again.
         */
        public class TheHowViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private View separatorView;

            public TheHowViewHolder(@NonNull View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.tvValue);
                this.separatorView = itemView.findViewById(R.id.vSeparator);
            }

            public View getSeparator() {
                return separatorView;
            }

            public TextView getTitleView() {
                return titleView;
            }
        }
    }
}
