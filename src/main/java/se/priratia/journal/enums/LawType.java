/*
 * Maps the server's integer code for a law to a constant, and a constant back to its code.
 */
package se.priratia.journal.enums;

/**
 * The law a journal belongs to.
 */
public enum LawType {
    UNKNOWN(-1),
    SOL(1),
    LSS(2),
    HSL(3);

    private final int value;

    LawType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * UNKNOWN for a value of no law, -1 included.
     */
    public static LawType valueOf(int value) {
        // A linear search over the constants: valueOf(2) gives LSS and valueOf(7) gives UNKNOWN.
        // This overloads the generated valueOf(String).
        for (LawType type : values()) {
            if (type.value == value)
                return type;
        }
        return UNKNOWN;
    }
}
