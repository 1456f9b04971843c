package se.priratia.entities.forms;

/**
 * The answers of one form. Its fields come with the forms issue; the network layer only parses it.
 */
public class ProtocolDataDto {
}
