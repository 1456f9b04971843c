/*
 * Empty implementation of the factory's marker resolver interface, given to every registered
 * entry.
 */
package se.priratia.adapters.forms.viewholders;

public final class EmptyRawValueResolver implements SectionItemViewHolderFactory.ViewHolderEntry.ResolveRawValueFunction {}
