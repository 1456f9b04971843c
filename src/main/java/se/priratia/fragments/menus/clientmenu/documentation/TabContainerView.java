/*
 * A horizontal LinearLayout that inflates its two tab labels into itself and forwards their clicks
 * to one listener. The selected look is only the selected state of the two TextViews. A click
 * changes nothing by itself, so callers must call showFirstTab or showSecondTab after handling it.
 */
package se.priratia.fragments.menus.clientmenu.documentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import se.priratia.mobilomsorg.R;

/**
 * The two tabs of the documentation page: work notes first, the journal second. The shown tab is
 * drawn selected; the notes tab is left out when work notes are off.
 */
public class TabContainerView extends LinearLayout {

    public interface OnTabClickListener {
        void onJournalTabClicked();

        void onNotesTabClicked();
    }

    private final TextView notesTab;
    private final TextView journalTab;
    /**
     * May be unset or null; clicks then do nothing.
     */
    private OnTabClickListener listener;

    public TabContainerView(Context context) {
        // Passes null attributes, for creation from code.
        this(context, null);
    }

    public TabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_tab_container, this, true);
        notesTab = findViewById(R.id.tvNotesTab);
        journalTab = findViewById(R.id.tvJournalTab);
        notesTab.setOnClickListener(v -> {
            if (listener != null)
                listener.onNotesTabClicked();
        });
        journalTab.setOnClickListener(v -> {
            if (listener != null)
                listener.onJournalTabClicked();
        });
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public void setNotesEnabled(boolean notesEnabled) {
        // GONE takes the notes tab out of the layout instead of leaving a blank gap. Its selected
        // state is left as it was.
        notesTab.setVisibility(notesEnabled ? View.VISIBLE : View.GONE);
    }

    public void showFirstTab() {
        notesTab.setSelected(true);
        journalTab.setSelected(false);
    }

    public void showSecondTab() {
        notesTab.setSelected(false);
        journalTab.setSelected(true);
    }
}
