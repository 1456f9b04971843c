/*
 * Holds three fixed journal category names as final instance fields assigned in the constructor,
 * so reading them needs an instance.
 */
package se.priratia.entities.forms.data;

public class FormCategory {

    public final String hslJournal;
    public final String lssJournal;
    public final String solJournal;

    public FormCategory() {
        hslJournal = "JournalHSL";
        solJournal = "JournalSoL";
        lssJournal = "JournalLSS";
    }
}
