/*
 * Filters phrase texts down to those that fit one subject of a note in a journal. buildPhraseTexts
 * copies the matches into fresh rows that start collapsed.
 */
package se.priratia.journal.utils;

import java.util.ArrayList;
import java.util.List;

import se.priratia.journal.helpers.LawHelper;
import se.priratia.journal.viewmodel.JournalSubject;
import se.priratia.journal.viewmodel.JournalType;
import se.priratia.journal.viewmodel.PhraseText;

/**
 * Picks the phrase texts that fit a subject of a note in a journal.
 */
public class PhraseTextUtil {

    private PhraseTextUtil() {
    }

    /**
     * The texts written for the subject, in the journal's type (or any type) and under its law
     * (or any law).
     */
    public static List<PhraseText> findMatches(List<PhraseText> phraseTexts, JournalSubject subject, JournalType journalType) {
        List<PhraseText> result = new ArrayList<>();
        // A null list or a null subject gives an empty list, never null.
        if (phraseTexts == null || subject == null)
            return result;
        for (PhraseText text : phraseTexts) {
            // The template subject id must match exactly.
            if (text.getTemplateSubjectId() != subject.getTemplateSubjectId())
                continue;
            // A journal type id of 0 on the text means any type. For example, a text with id 3
            // passes only journal type 3. A null journalType skips both this check and the law
            // check.
            if (journalType != null && text.getJournalTypeId() != 0 && text.getJournalTypeId() != journalType.getTypeId())
                continue;
            // A null law on the text means any law. Otherwise LawHelper maps it to a law type,
            // which must equal the journal's law.
            if (journalType != null && text.getLaw() != null && LawHelper.getLawType(text.getLaw()) != journalType.getLaw())
                continue;
            result.add(text);
        }
        return result;
    }

    /**
     * The matching texts as new rows, all collapsed.
     */
    public static List<PhraseText> buildPhraseTexts(List<PhraseText> phraseTexts, JournalSubject subject, JournalType journalType) {
        List<PhraseText> result = new ArrayList<>();
        for (PhraseText text : findMatches(phraseTexts, subject, journalType)) {
            // Only the title and text are copied, so setting expanded on the new row leaves the
            // source texts as they were.
            PhraseText row = new PhraseText(text.getTitle(), text.getText());
            row.setExpanded(false);
            result.add(row);
        }
        return result;
    }
}
