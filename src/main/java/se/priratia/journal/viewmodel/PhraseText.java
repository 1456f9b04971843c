package se.priratia.journal.viewmodel;

import java.io.Serializable;

/**
 * A ready phrase that can be put into a note's text; shown collapsed to its title.
 */
public class PhraseText implements Serializable
{
    private final String title;
    private final String text;
    private boolean expanded;

    public PhraseText(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
