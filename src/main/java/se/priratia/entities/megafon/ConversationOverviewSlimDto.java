package se.priratia.entities.megafon;

/**
 * One conversation of the chat's conversation overview. Its fields come with the chat (megafon) issue; the network layer only parses it.
 */
public class ConversationOverviewSlimDto {
}
