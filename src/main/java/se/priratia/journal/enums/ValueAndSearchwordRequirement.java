/*
 * The declaration order is the code: RequireValueAlways is 0, up to RequireEither at 3. Moving a
 * constant therefore changes what a stored code means.
 */
package se.priratia.journal.enums;

/**
 * How a subject's value and its search words depend on each other (the template subject's
 * ValueAndSearchwordRequired code, 0 to 3).
 */
public enum ValueAndSearchwordRequirement {
    RequireValueAlways,
    RequireSearchwordIfValue,
    RequireValueIfSearchword,
    RequireEither;

    /**
     * An unknown code is treated as 0, a value always required.
     */
    public static ValueAndSearchwordRequirement fromInt(int value) {
        if (value < 0 || value >= values().length)
            return RequireValueAlways;
        // For example, a code of 2 gives RequireValueIfSearchword.
        return values()[value];
    }
}
