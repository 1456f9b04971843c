package se.priratia.journal.components;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

/**
 * Expandable code row. Tapping the header toggles the code path; expansion is local view state and
 * is not reset by bind.
 */
public class JournalEntryCodeView extends LinearLayout {

    /* * *
     * PRIVATE MEMBERS
     * * */
    private LinearLayout header;
    private TextView codePathText;
    private ImageView expandIcon;
    private JournalEntryCode code;
    private TextView codeText;
    private TextView headingText;
    private boolean expanded;


    /**
     * Constructor used to by the adapter.
     *
     * @param context Reference to the context.
     */
    public JournalEntryCodeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Attach the click listener.
     */
    private void attachClickListener() {
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
    }

    private void init(Context context) {
        // Inflated with this view as root, so the layout's children are attached directly to this
        // LinearLayout.
        View view = View.inflate(context, R.layout.journal_entry_code_view, this);

        bindViews(view);
        attachClickListener();
        // Starts collapsed, with the path hidden and the down arrow shown.
        setExpanded(false);
    }

    private void bindViews(View view) {
        codePathText = view.findViewById(R.id.tvCodePath);
        expandIcon = view.findViewById(R.id.ivExpandCollapse);
        header = view.findViewById(R.id.llHeader);
        codeText = view.findViewById(R.id.tvCode);
        headingText = view.findViewById(R.id.tvHeading);
    }

    /**
     * Sets the expanded flag.
     * Hides or shows the code path depending on the flag.
     *
     * @param expanded set to true to expand otherwise false to collapse.
     */
    private void setExpanded(boolean expanded) {
        // The arrow icon and path visibility must change together with the flag, because the click
        // listener toggles from this flag.
        this.expanded = expanded;
        if (this.expanded) {
            expandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
            codePathText.setVisibility(View.VISIBLE);
        } else {
            expandIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
            codePathText.setVisibility(View.GONE);
        }
    }

    /**
     * Hide detailed information.
     */
    public void hideDetails() {
        // Only clears strike-through on the heading and code. Path visibility is controlled
        // separately by the expanded state.
        Utils.clearStrikeThrough(headingText);
        Utils.clearStrikeThrough(codeText);
    }

    /**
     * Show detailed information.
     */
    public void showDetails() {

        // Only applies strike-through to the heading and code texts.
        Utils.applyStrikeThrough(headingText);
        Utils.applyStrikeThrough(codeText);
    }

    /**
     * Bind data to the codes.
     *
     * @param data the code data to display.
     */
    public void bind(JournalEntryCode data) {
        this.code = data;
        this.codeText.setText(this.code.getCode());
        this.headingText.setText(this.code.getTitle());
        this.codePathText.setText(this.code.getPath());
    }
}
