/*
 * Text subject: getText and getValue both return the owner's data, and setText writes it back
 * unchanged.
 */
package se.priratia.journal.entities;

import se.priratia.journal.viewmodel.JournalSubjectTypeWithDataOwner;

/**
 * A text subject's data: the text itself.
 */
public class JournalSubjectDataText {
    private final JournalSubjectTypeWithDataOwner owner;

    public JournalSubjectDataText(JournalSubjectTypeWithDataOwner owner) {
        this.owner = owner;
    }

    public String getText() {
        return owner.getData();
    }

    public void setText(String text) {
        owner.setData(text);
    }

    public String getValue() {
        return getText();
    }
}
