/*
 * Shows one life-area journal note in a RecyclerView, together with either a show-more link that
 * triggers navigation or a no-content text. setNote builds a fresh single-item adapter each time
 * and passes it the author click listener stored at that moment, so setOnAuthorClickListener must
 * come before setNote. The show-more click reads the navigation listener when the tap happens, so
 * that listener can be set any time before the user taps. showContent and showNoContent switch
 * between the link and the no-content text without changing the note list's own visibility.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.adapters.LifeAreaNoteAdapter;
import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.listeners.OnNavigationClickListener;
import se.priratia.mobilomsorg.R;

/**
 * Vyn för livsområde-kategorin.
 */
public class LifeAreaCategoryView extends LinearLayout {


    private RecyclerView notesList;
    private TextView showMoreText;
    private TextView noContentText;

    private LifeAreaNoteAdapter notesAdapter;
    private BasicJournalNoteData note;

    private OnAuthorClickListener authorClickListener;
    private OnNavigationClickListener navigationListener;

    /**
     * Konstruktorn.
     * @param context Context.
     */
    public LifeAreaCategoryView(Context context) {
        super(context);
        initView();
    }

    /**
     * Initierar och hämtar objekt på sidan. Sätter klicklyssnare.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.life_area_category_view, this, true);

        notesList = findViewById(R.id.rvLifeAreaNote);
        showMoreText = findViewById(R.id.tvShowMore);
        noContentText = findViewById(R.id.tvNoContent);

        // The check lets the view build when the layout lookup finds no show-more view; no click
        // handler is attached then.
        if (showMoreText != null) {
            showMoreText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation listener is read at click time, not when the handler is
                    // attached.
                    navigationListener.onNavigationClick();
                }
            });
        }
    }

    /**
     * Sätter upp adaptern.
     */
    private void bindAdapter() {
        // The single note is wrapped in a new list, so the adapter always gets a list of size one,
        // even for a null note.
        List<BasicJournalNoteData> notes = new ArrayList<>();
        notes.add(note);
        // A new adapter and layout manager replace the previous ones on every call, so nothing
        // from an earlier note carries over.
        notesAdapter = new LifeAreaNoteAdapter(notes, getContext());
        notesAdapter.setOnAuthorClickListener(authorClickListener);
        notesList.setLayoutManager(new LinearLayoutManager(getContext()));
        notesList.setAdapter(notesAdapter);
    }

    /**
     * Sätter den nya noten och uppdaterar vyn.
     * @param freshNote Den nya noten.
     */
    public void setNote(BasicJournalNoteData freshNote) {
        note = freshNote;
        bindAdapter();
    }

    /**
     * Visar texten för att innehåll saknas och döljer navigeringen.
     */
    public void showNoContent() {
        showMoreText.setVisibility(GONE);
        noContentText.setVisibility(VISIBLE);
    }

    /**
     * Visar möjligheten att navigera.
     */
    public void showContent() {
        showMoreText.setVisibility(VISIBLE);
        noContentText.setVisibility(GONE);
    }

    /**
     * Sätter klicklyssnaren till författartexten.
     * @param authorClickListener Lyssnaren.
     */
    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        // Only stored; it reaches the adapter on the next setNote call.
        this.authorClickListener = authorClickListener;
    }

    /**
     * Sätter lyssnaren för navigering.
     * @param navigationListener Lyssnaren.
     */
    public void setOnNavigationListener(OnNavigationClickListener navigationListener) {
        this.navigationListener = navigationListener;
    }
}
