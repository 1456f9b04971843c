package se.priratia.entities.megafon;

/**
 * A chat message as the messages request answers it. Its fields come with the chat (megafon) issue; the network layer only parses it.
 */
public class MessageDto {
}
