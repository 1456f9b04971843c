package se.priratia.dialogs.base;

/**
 * A description dialog that asks the user to confirm an action.
 */
public abstract class DialogPrompt extends DialogDescription
{
}
