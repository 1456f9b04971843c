/*
 * RequestUtil holds one such listener, set through setListener.
 */
package se.priratia.listeners;

/**
 * Receives the number of unread chat messages shown on the toolbar badge.
 */
public interface OnUpdateNewMessageBadgeListener {
    void setUnreadCount(int unreadCount);
}
