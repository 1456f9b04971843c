/*
 * A caller implements one method for each subject data entity: dynamic search word, single
 * question, date, text and number. Code holding a subject's data then dispatches through this
 * interface without instanceof checks. A new data kind needs a new method here and in every
 * implementation.
 */
package se.priratia.journal.interfaces;

import se.priratia.journal.entities.JournalSubjectDataDate;
import se.priratia.journal.entities.JournalSubjectDataDynamicSearchWord;
import se.priratia.journal.entities.JournalSubjectDataNumber;
import se.priratia.journal.entities.JournalSubjectDataSingleQuestion;
import se.priratia.journal.entities.JournalSubjectDataText;

/**
 * One callback per subject type; the subject calls the one of its type with its data.
 */
public interface IJournalSubjectTypeWithDataHandler {
    void onDynamicSearchWord(JournalSubjectDataDynamicSearchWord data);

    void onSingleQuestion(JournalSubjectDataSingleQuestion data);

    void onDate(JournalSubjectDataDate data);

    void onText(JournalSubjectDataText data);

    void onNumber(JournalSubjectDataNumber data);
}
