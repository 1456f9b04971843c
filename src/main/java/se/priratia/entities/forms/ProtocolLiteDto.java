package se.priratia.entities.forms;

/**
 * A client's form as the forms request lists it (keyed by form id). Its fields come with the forms issue; the network layer only parses it.
 */
public class ProtocolLiteDto {
}
