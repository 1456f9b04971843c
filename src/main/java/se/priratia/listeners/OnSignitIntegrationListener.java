/*
 * Receives a SAMLticketDto together with the name of the app package it is for.
 */
package se.priratia.listeners;

import se.priratia.entities.SAMLticketDto;

public interface OnSignitIntegrationListener {
    void onTicketReceived(SAMLticketDto samlTicket, String packageName);
}
