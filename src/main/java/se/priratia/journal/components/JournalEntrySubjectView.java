/*
 * Builds the view for one journal subject. The constructor inflates the layout, writes the title,
 * formats the subject's data into the content line through a callback for each data kind, and adds
 * one code row per code. The detailed flag is fixed at construction and decides whether the
 * heading, the content line and every code row are struck through. A second constructor builds a
 * placeholder with missing-title and missing-note texts and binds no subject. The caller shows or
 * hides the divider after construction.
 */
package se.priratia.journal.components;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.priratia.journal.entities.JournalSubjectDataDate;
import se.priratia.journal.entities.JournalSubjectDataDynamicSearchWord;
import se.priratia.journal.entities.JournalSubjectDataNumber;
import se.priratia.journal.entities.JournalSubjectDataSingleQuestion;
import se.priratia.journal.entities.JournalSubjectDataText;
import se.priratia.journal.interfaces.IJournalSubjectTypeWithDataHandler;
import se.priratia.journal.viewmodel.JournalEntryCode;
import se.priratia.journal.viewmodel.JournalEntrySubject;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.utils.Utils;

public class JournalEntrySubjectView extends LinearLayout {

    /**
     * When true, the heading, content text and every code row are drawn struck through; it cannot
     * change after construction.
     */
    private boolean detailed;
    /* * *
     * PRIVATE MEMBERS
     * * */
    private View divider;
    private LinearLayout codesContainer;
    private TextView descriptionHeading;
    private TextView contentText;
    /**
     * Stays null in a placeholder view, because that constructor never assigns it.
     */
    private JournalEntrySubject subject;

    /**
     * Constructor
     *
     * @param context Reference to the context.
     * @param subject The data to display
     * @param detailed true to show the texts struck through, otherwise false.
     */
    public JournalEntrySubjectView(Context context, JournalEntrySubject subject, boolean detailed) {
        super(context);
        this.subject = subject;
        this.detailed = detailed;

        // Must run before bindSubject, which writes to the child views that bindViews looks up in
        // the inflated layout.
        inflateLayout(context);
        bindSubject(context);
    }

    /**
     * Adds the codes inside code container.
     *
     * @param context Reference to the context, used to add child elements.
     */
    private void populateCodes(Context context) {
        // Removes earlier code rows first, so calling this again does not add duplicates.
        codesContainer.removeAllViews();
        // A null code list leaves the container empty.
        if (subject.getCodes() == null) {
            return;
        }
        for (JournalEntryCode code : subject.getCodes()) {
            JournalEntryCodeView codeView = new JournalEntryCodeView(context);

            // showDetails strikes through the code's heading and code text, and hideDetails clears
            // that, so each code row follows the detailed flag.
            if (detailed) {
                codeView.showDetails();
            } else {
                codeView.hideDetails();
            }

            codeView.bind(code);
            codesContainer.addView(codeView);
        }
    }

    /**
     * Creates and binds the subject data to the view.
     *
     * @param context Reference to the context, used to create new views.
     */
    private void bindSubject(Context context) {

        // A null title leaves the heading text as it was.
        if (this.subject.getTitle() != null) {
            this.descriptionHeading.setText(this.subject.getTitle());
        }

        // handleData passes the subject's data to these callbacks. A callback that returns early
        // leaves contentText's text and strike state untouched.
        this.subject.handleData(new IJournalSubjectTypeWithDataHandler() {
            @Override
            public void onDynamicSearchWord(JournalSubjectDataDynamicSearchWord data) {
                if (data == null) {
                    return;
                }

                if (data.isEmpty()) {
                    return;
                }

                // Only the first code's type and unit are used. For example, type "number" with
                // value "5" and unit "kg" gives "5 kg", and "numberfractional" with numerator 1
                // and denominator 4 gives "1 / 4 kg". With no codes, the text is not set, but the
                // strike state below is still applied.
                if (subject.getCodes() != null && subject.getCodes().size() > 0) {
                    switch (subject.getCodes().get(0).getType()) {
                        case "number" -> {
                            contentText.setText(data.getValue()
                                .concat(" ")
                                .concat(subject.getCodes().get(0).getUnit()));
                        }
                        case "numberfractional" -> {
                            contentText.setText(data.getNumerator()
                                .concat(" / ")
                                .concat(data.getDenominator())
                                .concat(" ")
                                .concat(subject.getCodes().get(0).getUnit()));
                        }
                        // Any other code type returns here, before the strike state is set, so the
                        // content line keeps its earlier text and style.
                        default -> {
                            return;
                        }
                    }
                }

                if (detailed) {
                    Utils.applyStrikeThrough(contentText);
                } else {
                    Utils.clearStrikeThrough(contentText);
                }
            }

            @Override
            public void onSingleQuestion(JournalSubjectDataSingleQuestion data) {
                // Stays null, which shows as an empty line, unless a valid index selects an answer
                // that has text.
                String answerOutput = null;

                if (data != null) {
                    int selectedIndex = data.getSelectedIndex();
                    List<JournalSubjectDataSingleQuestion.Answer> answers = data.getAnswers();

                    // The bounds check rejects any index outside the list before get is called,
                    // for example 3 when there are three answers; such a case is logged instead.
                    if (answers != null && selectedIndex >= 0 && selectedIndex < answers.size()) {
                        JournalSubjectDataSingleQuestion.Answer selectedAnswer = answers.get(selectedIndex);

                        if (selectedAnswer != null && selectedAnswer.getText() != null) {
                            answerOutput = selectedAnswer.getText();
                        } else {
                            Logger.logInfoDefault("handleSingleQuestion: Selected answer or text is null.");
                        }
                    } else {
                        Logger.logInfoDefault("handleSingleQuestion: Invalid answer index: " + selectedIndex);
                    }
                } else {
                    Logger.logInfoDefault("handleSingleQuestion: Data is null.");
                }
                // Every path reaches this line, so an invalid answer shows an empty content line
                // instead of keeping earlier text.
                contentText.setText(answerOutput == null ? "" : answerOutput);

                if (detailed) {
                    Utils.applyStrikeThrough(contentText);
                } else {
                    Utils.clearStrikeThrough(contentText);
                }
            }

            @Override
            public void onDate(JournalSubjectDataDate data) {
                // Null data returns before the text or the strike state is touched.
                if (data == null) {
                    return;
                }

                contentText.setText(data.getDate());
                if (detailed) {
                    Utils.applyStrikeThrough(contentText);
                } else {
                    Utils.clearStrikeThrough(contentText);
                }
            }

            @Override
            public void onText(JournalSubjectDataText data) {
                if (data == null) {
                    return;
                }

                contentText.setText(data.getText());
                if (detailed) {
                    Utils.applyStrikeThrough(contentText);
                } else {
                    Utils.clearStrikeThrough(contentText);
                }
            }

            @Override
            public void onNumber(JournalSubjectDataNumber data) {
                if (data == null) {
                    return;
                }

                contentText.setText(data.getValue());

                if (detailed) {
                    Utils.applyStrikeThrough(contentText);
                } else {
                    Utils.clearStrikeThrough(contentText);
                }
            }

        });

        // Codes are added in both branches, because populateCodes reads detailed itself; only the
        // heading's strike state differs here.
        if (detailed) {
            Utils.applyStrikeThrough(this.descriptionHeading);
            populateCodes(context);
        } else {
            Utils.clearStrikeThrough(this.descriptionHeading);
            populateCodes(context);
        }

    }

    /**
     * Hide the divider.
     */
    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    /**
     * Passing this as the root attaches the layout's children directly to this view.
     */
    public void inflateLayout(Context context) {
        View view = View.inflate(context, R.layout.journal_entry_subject, this);
        bindViews(view);
    }

    /**
     * Only works after inflation, since the IDs are looked up in the inflated tree.
     */
    public void bindViews(View view) {
        codesContainer = view.findViewById(R.id.llCodes);
        descriptionHeading = view.findViewById(R.id.tvDescriptionHeading);
        contentText = view.findViewById(R.id.tvContent);
        divider = view.findViewById(R.id.vDivider);
    }


    /**
     * Show the divider.
     */
    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Placeholder view shown when the title and note are missing.
     *
     * @param context Reference to the context.
     */
    public JournalEntrySubjectView(Context context) {
        // This placeholder skips bindSubject, so subject stays null, detailed stays false, and no
        // codes or strike-through are added.
        super(context);

        inflateLayout(context);

        this.descriptionHeading.setText(R.string.title_missing);
        this.contentText.setText(R.string.note_missing);

    }


}
