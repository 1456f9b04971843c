/*
 * Renders journal search words as flat RecyclerView rows. Non-root words get an indent, words with
 * children get an expand arrow, and enabled words get a checkbox or radio button. Two options
 * chosen at construction change the look: single selection shows radio buttons instead of
 * checkboxes, and the simple view drops arrows and selection controls and indents every row. Each
 * row has three tap areas whose clicks go to an optional listener as select, toggle and info
 * events. The listener decides what changes and may replace the list through setSearchWords.
 */
package se.priratia.journal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.EnumSet;
import java.util.List;

import se.priratia.journal.listeners.OnJournalSearchWordSelectedListener;
import se.priratia.journal.viewmodel.JournalSearchWord;
import se.priratia.mobilomsorg.R;

public class JournalSearchWordAdapter extends RecyclerView.Adapter<JournalSearchWordAdapter.JournalSearchWordViewHolder> {

    public class JournalSearchWordViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private View indentView;

        private ImageView arrowExpanded;
        private ImageView arrowCollapsed;

        private TextView codeView;
        private TextView titleView;

        private AppCompatCheckBox checkBox;
        private AppCompatRadioButton radioButton;

        private View leftTouchArea;
        private View middleTouchArea;
        private View rightTouchArea;

        private JournalSearchWord searchWord;

        private Context context;

        /**
         * The context is kept for resolving the highlight colour in bind.
         */
        public JournalSearchWordViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            bindViews(itemView);
            setupClickListeners();
        }

        /**
         * Each handler checks for a listener at click time, so taps before one is set, or after it
         * is set to null, do nothing. They pass the searchWord field, which bind updates, so each
         * event names the word the row currently shows.
         */
        private void setupClickListeners() {
            leftTouchArea.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSearchWordSelected(searchWord);
                    }
                }
            });
            middleTouchArea.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSearchWordToggled(searchWord);
                    }
                }
            });
            rightTouchArea.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSearchWordInfo(searchWord);
                    }
                }
            });
        }

        private void bindViews(View view) {
            rootLayout = view.findViewById(R.id.llRoot);
            indentView = view.findViewById(R.id.vIndentLevel);

            arrowExpanded = view.findViewById(R.id.ivArrowExpanded);
            arrowCollapsed = view.findViewById(R.id.ivArrowCollapsed);

            codeView = view.findViewById(R.id.tvCode);
            titleView = view.findViewById(R.id.tvTitle);

            checkBox = view.findViewById(R.id.cbSelected);
            radioButton = view.findViewById(R.id.rbSelected);

            leftTouchArea = view.findViewById(R.id.vTouchAreaLeft);
            middleTouchArea = view.findViewById(R.id.vTouchAreaMiddle);
            rightTouchArea = view.findViewById(R.id.vTouchAreaRight);
        }

        /**
         * Every visual property is reset first because holders are reused; without this a row
         * could keep a highlight or control from the word it showed before.
         */
        public void bind(JournalSearchWord searchWord) {
            this.searchWord = searchWord;

            arrowExpanded.setVisibility(View.GONE);
            arrowCollapsed.setVisibility(View.GONE);

            rootLayout.setBackgroundColor(Color.WHITE);

            // Example: outside simple view, a selected word with children shows the expanded arrow
            // on a primary_50 background, while an unselected one shows the collapsed arrow on
            // white.
            if(!simpleView && this.searchWord.hasChildren()) {

                if(this.searchWord.isSelected()) {
                    arrowExpanded.setVisibility(View.VISIBLE);
                    rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_50));
                }
                else {
                    arrowCollapsed.setVisibility(View.VISIBLE);
                }
            }
            else {
                // INVISIBLE rather than GONE keeps the arrow's space, so titles of leaf words and
                // simple-view rows line up with rows that have arrows.
                arrowExpanded.setVisibility(View.INVISIBLE);
            }

            // Only roots outside simple view lose the indent; in simple view every row is indented
            // the same way.
            if(!simpleView && this.searchWord.isRoot()) {
                indentView.setVisibility(View.GONE);
            }
            else {
                indentView.setVisibility(View.VISIBLE);
            }

            radioButton.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            // The control's checked state comes from isExpanded, while the arrow and highlight
            // above come from isSelected; disabled words and the simple view get no control at
            // all.
            if(!simpleView && this.searchWord.isEnabled()) {
                if(singleSelect) {
                    radioButton.setChecked(this.searchWord.isExpanded());
                    radioButton.setVisibility(View.VISIBLE);
                }
                else {
                    checkBox.setChecked(this.searchWord.isExpanded());
                    checkBox.setVisibility(View.VISIBLE);
                }
            }
            codeView.setText(this.searchWord.getCode());
            titleView.setText(this.searchWord.getName());
        }
    }

    /**
     * Passed as an EnumSet to the second constructor; the plain constructor means neither option.
     */
    public enum Options {SINGLE_SELECT, SIMPLE_VIEW};

    private List<JournalSearchWord> searchWords;

    private OnJournalSearchWordSelectedListener selectionListener;

    private boolean singleSelect;
    private boolean simpleView;

    public JournalSearchWordAdapter(List<JournalSearchWord> searchWords) {
        this.searchWords = searchWords;
        this.singleSelect = false;
        this.simpleView = false;
    }

    public List<JournalSearchWord> getSearchWords() {
        return searchWords;
    }

    /**
     * Options are read once here, so changing them later means building a new adapter.
     */
    public JournalSearchWordAdapter(List<JournalSearchWord> searchWords, EnumSet<Options> options) {
        this.searchWords = searchWords;
        this.singleSelect = options.contains(Options.SINGLE_SELECT);
        this.simpleView = options.contains(Options.SIMPLE_VIEW);
    }

    @Override
    public void onBindViewHolder(@NonNull JournalSearchWordViewHolder holder, int position) {
        JournalSearchWord searchWord = searchWords.get(position);
        holder.bind(searchWord);
    }

    @Override
    @NonNull
    public JournalSearchWordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.journal_search_word_view, parent, false);
        return new JournalSearchWordViewHolder(parent.getContext(), view);
    }

    /**
     * With update true every row rebinds; pass false when the caller signals a more specific
     * change itself or sets the list before the adapter is attached.
     */
    public void setSearchWords(List<JournalSearchWord> searchWords, boolean update) {
        this.searchWords = searchWords;
        if(update) {
            this.notifyDataSetChanged();
        }
    }

    public void setOnSearchWordSelectedListener(OnJournalSearchWordSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return searchWords.size();
    }
}
