/*
 * Gson data holder for one conversation row, filled by reflection from the JSON keys named in the
 * SerializedName annotations. It has only getters, so its values come from deserialization alone.
 */
package se.priratia.entities.megafon;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

/**
 * One conversation of the chat's conversation overview: the other user, the last message's date,
 * the messages the caller has not read, and the overview id of its last change.
 */
public class ConversationOverviewSlimDto {
    @SerializedName("OtherUserId")
    private UUID otherUserId;

    @SerializedName("OtherUserName")
    private String otherUserName;

    @SerializedName("LastMessageDate")
    private Date lastMessageDate;

    /**
     * An int, so a missing UnreadCount key reads as 0, the same as nothing unread; a missing
     * OverviewId likewise reads as 0.
     */
    @SerializedName("UnreadCount")
    private int unreadCount;

    @SerializedName("OverviewId")
    private long overviewId;

    public UUID getOtherUserId() {
        return otherUserId;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public Date getLastMessageDate() {
        return lastMessageDate;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getOverviewId() {
        return overviewId;
    }
}
