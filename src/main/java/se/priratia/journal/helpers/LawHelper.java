package se.priratia.journal.helpers;

import se.priratia.journal.enums.LawType;

/**
 * Maps law names to laws.
 */
public class LawHelper {

    private LawHelper() {
    }

    /**
     * By the law's name as the server writes it ("SoL", "LSS", "HSL"), ignoring case; UNKNOWN for
     * any other name or none.
     */
    public static LawType getLawType(String lawName) {
        if (lawName == null)
            return LawType.UNKNOWN;
        for (LawType type : LawType.values()) {
            if (type != LawType.UNKNOWN && type.name().equalsIgnoreCase(lawName.trim()))
                return type;
        }
        return LawType.UNKNOWN;
    }
}
