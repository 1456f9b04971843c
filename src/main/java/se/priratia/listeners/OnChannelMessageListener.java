/*
 * Gets each channel message as an untyped Object, so receivers must check or cast it.
 */
package se.priratia.listeners;

/**
 * Receives what FragmentMessagingBridge sends on a channel (may be null).
 */
public interface OnChannelMessageListener {
    void onMessage(Object state);
}
