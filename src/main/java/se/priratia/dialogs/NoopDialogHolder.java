/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package se.priratia.dialogs;

public final class NoopDialogHolder {}
