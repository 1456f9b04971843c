/*
 * Asks the host to open the conversation with another user, identified by UUID.
 */
package se.priratia.listeners;

import java.util.UUID;

public interface NavigateToConversationListener {
    void navigateToConversation(UUID otherUserId);
}
