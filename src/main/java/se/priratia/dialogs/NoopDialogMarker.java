/*
 * Declares an empty final class that holds no state and does nothing.
 */
package se.priratia.dialogs;

public final class NoopDialogMarker {}
