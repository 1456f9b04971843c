/*
 * Wraps a MegafonContactEntity for the screens and adds the draft and loading flag, both fixed at
 * construction, plus a mutable selection that starts false. Names are null-safe. Initials reuse
 * MegafonConversation.initialsOf, so contacts and conversations derive them the same way.
 */
package se.priratia.clean.presentation.megafon.entity;

import androidx.annotation.NonNull;

import java.util.UUID;

import se.priratia.clean.domain.megafon.entity.MegafonContactEntity;

/**
 * A contact on the contacts and chat screens, ordered by name. It carries the user's draft to the
 * contact, whether older messages can be loaded (isLoading) and the selection on the contacts
 * screen.
 */
public class MegafonContact implements Comparable<MegafonContact> {
    private final MegafonContactEntity entity;
    private final String draftMessage;
    private final boolean loading;
    private boolean selected;

    public MegafonContact(MegafonContactEntity entity, String draftMessage, boolean loading) {
        this.entity = entity;
        this.draftMessage = draftMessage;
        this.loading = loading;
    }

    public UUID getId() {
        return entity.getId();
    }

    public String getName() {
        // A null name becomes "", so sorting and initials never see null.
        return entity.getName() == null ? "" : entity.getName();
    }

    public String getInitials() {
        return MegafonConversation.initialsOf(getName());
    }

    public String getWorkTime() {
        return entity.getWorkTime();
    }

    public String getDraftMessage() {
        return draftMessage;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull MegafonContact contact) {
        // Case is ignored, so "anna" and "Anna" compare as 0.
        return getName().compareToIgnoreCase(contact.getName());
    }
}
