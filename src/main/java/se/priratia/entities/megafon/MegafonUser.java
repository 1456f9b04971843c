package se.priratia.entities.megafon;

/**
 * A chat user as the fill-users request answers it. Its fields come with the chat (megafon) issue; the network layer only parses it.
 */
public class MegafonUser {
}
