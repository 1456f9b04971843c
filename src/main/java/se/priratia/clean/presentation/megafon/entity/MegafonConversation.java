/*
 * Wraps a MegafonConversationEntity for the conversations list, with a null-safe name and initials
 * built from its first and last word. Ordering uses the last message time in epoch milliseconds,
 * treating a missing date as 0.
 */
package se.priratia.clean.presentation.megafon.entity;

import androidx.annotation.NonNull;

import java.util.Date;
import java.util.UUID;

import se.priratia.clean.domain.megafon.entity.MegafonConversationEntity;
import se.priratia.utils.Utils;

/**
 * A row of the conversations screen, ordered by the date of its last message (none first).
 */
public class MegafonConversation implements Comparable<MegafonConversation> {
    private final MegafonConversationEntity entity;

    public MegafonConversation(MegafonConversationEntity entity) {
        this.entity = entity;
    }

    public UUID getId() {
        return entity.getId();
    }

    public String getName() {
        return entity.getName() == null ? "" : entity.getName();
    }

    public String getOtherUserName() {
        return getName();
    }

    public String getInitials() {
        return initialsOf(getName());
    }

    public Date getLastMessageDate() {
        return entity.getLastMessageDate();
    }

    public int getNewMessageCount() {
        return entity.getNewMessageCount();
    }

    @Override
    public int compareTo(@NonNull MegafonConversation conversation) {
        // Ascending by time: a conversation without a date counts as 0 and so sorts before one
        // with a date, for example null before 1000.
        long date = getLastMessageDate() == null ? 0 : getLastMessageDate().getTime();
        long other = conversation.getLastMessageDate() == null ? 0 : conversation.getLastMessageDate().getTime();
        return Long.compare(date, other);
    }

    /**
     * Utils.initials of the first and the last word, e.g. "AA" for "Anna Andersson".
     */
    static String initialsOf(String name) {
        // Trimming first keeps leading spaces from producing an empty first word. A one-word name
        // passes null as the last part, and an empty name passes "" as the first.
        String[] words = name.trim().split("\\s+");
        return Utils.initials(words[0], words.length > 1 ? words[words.length - 1] : null);
    }
}
