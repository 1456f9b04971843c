/*
 * Declares an empty final class; it has no members and no logic.
 */
package se.priratia.dialogs;

public final class NoopDialogStub {}
