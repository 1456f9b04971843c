/*
 * Wraps either a category header or a journal entry as one row of a health-plan list; kind tells
 * which of the two is filled.
 */
package se.priratia.journal.viewmodel;

public class HealthPlanEntry {
    private HealthPlanCategoryEntry category;
    private JournalEntry journalEntry;
    private int kind;

    /**
     * No payload is set here, so both getters return null.
     */
    public HealthPlanEntry() {
        kind = 2; // 0 == category, 1 == subnode, 2 === none
    }

    public HealthPlanCategoryEntry getCategory() {
        return category;
    }

    public JournalEntry getJournalEntry() {
        return journalEntry;
    }

    public int getKind() {
        return kind;
    }

    public HealthPlanEntry (JournalEntry je)
    {
        journalEntry=je;
        kind = 1; // 0 == category, 1 == subnode
    }
    public HealthPlanEntry (HealthPlanCategoryEntry e) {
        category = e;
        kind = 0; // 0 == category, 1 == subnode
    }

}
