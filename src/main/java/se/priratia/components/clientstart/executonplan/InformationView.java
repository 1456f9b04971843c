/*
 * Shows four categories of journal information (economy, physical health, legal problems and
 * background), each in a container with a title, text and author popup. setData walks the notes
 * and fills the section matching each note's category, then hides every section whose title still
 * equals the uph_title string resource. The author click listener is kept in a field and handed to
 * a popup only while that popup's note is bound, so setOnAuthorClickListener must be called before
 * setData to take effect.
 */
package se.priratia.components.clientstart.executonplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import se.priratia.journal.implementationplan.BasicJournalNoteData;
import se.priratia.journal.listeners.OnAuthorClickListener;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.CalendarUtil;

/**
 * Information-vyn.
 */
public class InformationView extends LinearLayout {

    private TextView economyTitle;
    private TextView economyText;
    private TextView physicalHealthTitle;
    private TextView physicalHealthText;
    private TextView backgroundTitle;
    private TextView backgroundText;
    private TextView legalProblemsTitle;
    private TextView legalProblemsText;
    private PopupAuthor popupAuthorEconomy;
    private PopupAuthor popupAuthorPhysicalHealth;
    private PopupAuthor popupAuthorLegal;
    private PopupAuthor popupAuthorBackground;
    private LinearLayout economyContainer;
    private LinearLayout physicalHealthContainer;
    private LinearLayout legalProblemsContainer;
    private LinearLayout backgroundContainer;

    /**
     * Copied into each popup during setData; setting it afterwards does not reach popups already
     * bound.
     */
    private OnAuthorClickListener authorClickListener;

    /**
     * Konstruktorn.
     * @param context Context.
     */
    public InformationView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Startar vyn.
     * @param context Contexten.
     */
    private void initView(@NonNull Context context) {
        // Views are looked up once here, and setData writes to them directly on every call.
        LayoutInflater.from(context).inflate(R.layout.card_information, this, true);

        economyContainer = findViewById(R.id.llEconomyContainer);
        physicalHealthContainer = findViewById(R.id.llPhysicalHealthContainer);
        backgroundContainer = findViewById(R.id.llBackgroundContainer);
        legalProblemsContainer = findViewById(R.id.llLegalProblemsContainer);

        economyTitle = findViewById(R.id.tvEconomyTitle);
        economyText = findViewById(R.id.tvEconomyText);
        physicalHealthTitle = findViewById(R.id.tvPhysicalHealthTitle);
        physicalHealthText = findViewById(R.id.tvPhysicalHealthText);
        legalProblemsTitle = findViewById(R.id.tvLegalProblemsTitle);
        legalProblemsText = findViewById(R.id.tvLegalProblemsText);
        backgroundTitle = findViewById(R.id.tvBackgroundTitle);
        backgroundText = findViewById(R.id.tvBackgroundText);
        popupAuthorEconomy = findViewById(R.id.popupAuthorEconomy);
        popupAuthorPhysicalHealth = findViewById(R.id.popupAuthorPhysicalHealth);
        popupAuthorLegal = findViewById(R.id.popupAuthorLegalProblems);
        popupAuthorBackground = findViewById(R.id.popupAuthorBackground);
    }

    /**
     * Uppdaterar hur sektionerna visas.
     */
    private void updateSectionVisibility() {
        // A section is treated as empty while its title is the uph_title resource string; only the
        // title is checked, not the text. Example: if only ECONOMY and LEGAL notes arrive, the
        // physical health and background titles keep their earlier text and stay hidden while it
        // equals that string.
        boolean isDefaultTitle = economyTitle.getText().equals(getResources().getString(R.string.uph_title));
        economyContainer.setVisibility(isDefaultTitle ? GONE : VISIBLE);
        isDefaultTitle = physicalHealthTitle.getText().equals(getResources().getString(R.string.uph_title));
        physicalHealthContainer.setVisibility(isDefaultTitle ? GONE : VISIBLE);
        isDefaultTitle = legalProblemsTitle.getText().equals(getResources().getString(R.string.uph_title));
        legalProblemsContainer.setVisibility(isDefaultTitle ? GONE : VISIBLE);
        isDefaultTitle = backgroundTitle.getText().equals(getResources().getString(R.string.uph_title));
        backgroundContainer.setVisibility(isDefaultTitle ? GONE : VISIBLE);
    }

    /**
     * Sätter data till nodelistan.
     * @param notes Nodelistan.
     */
    public void setData(List<BasicJournalNoteData> notes) {
        // The list is iterated directly, so it must not be null; with two notes in one category,
        // the later one overwrites the earlier.
        for (BasicJournalNoteData data : notes) {
            // Category values other than these four cases match no branch and are ignored.
            switch (data.getCategory()) {
                case ECONOMY:
                    economyTitle.setText(data.getTitle());
                    economyText.setText(data.getData());
                    popupAuthorEconomy.setAuthor(data.getAuthor());
                    // Each section shows its own note's signed flag rather than a fixed value.
                    popupAuthorEconomy.setSigned(data.isSigned());
                    popupAuthorEconomy.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
                    popupAuthorEconomy.setOnAuthorClickListener(authorClickListener);
                    break;
                case PHYSICAL_HEALTH:
                    physicalHealthTitle.setText(data.getTitle());
                    physicalHealthText.setText(data.getData());
                    popupAuthorPhysicalHealth.setAuthor(data.getAuthor());
                    popupAuthorPhysicalHealth.setSigned(data.isSigned());
                    popupAuthorPhysicalHealth.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
                    popupAuthorPhysicalHealth.setOnAuthorClickListener(authorClickListener);
                    break;
                case LEGAL:
                    legalProblemsTitle.setText(data.getTitle());
                    legalProblemsText.setText(data.getData());
                    popupAuthorLegal.setAuthor(data.getAuthor());
                    popupAuthorLegal.setSigned(data.isSigned());
                    popupAuthorLegal.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
                    popupAuthorLegal.setOnAuthorClickListener(authorClickListener);
                    break;
                case BACKGROUND:
                    backgroundTitle.setText(data.getTitle());
                    backgroundText.setText(data.getData());
                    popupAuthorBackground.setAuthor(data.getAuthor());
                    popupAuthorBackground.setSigned(data.isSigned());
                    popupAuthorBackground.setDate(CalendarUtil.format2(data.getDate(), CalendarUtil.DateFormat.DATE_TIME));
                    popupAuthorBackground.setOnAuthorClickListener(authorClickListener);
                    break;
            }
        }
        // Runs once after all notes are written, so each section's visibility reflects its final
        // title.
        updateSectionVisibility();
    }

    /**
     * Sätter klicklyssnare.
     * @param authorClickListener Lyssnaren.
     */
    public void setOnAuthorClickListener(OnAuthorClickListener authorClickListener) {
        // Only stores the listener; it reaches the popups on the next setData call.
        this.authorClickListener = authorClickListener;
    }
}
