/*
 * Translates between the server's law names and the LawType enum, and from a LawType to its
 * display name, text colour, background colour and dialog theme resources. getLawType is the only
 * parser. Every other lookup switches on the enum and sends null or UNKNOWN to the same fallback
 * resource, so a law name that matches no law still gets the neutral text, colour and theme
 * instead of failing. getLawLabel and getLawColor chain the parse and the lookup in one call.
 */
package se.priratia.journal.helpers;

import androidx.annotation.ColorRes;
import androidx.annotation.StyleRes;

import se.priratia.MainApp;
import se.priratia.journal.enums.LawType;
import se.priratia.mobilomsorg.R;

/**
 * Maps law names to laws, and laws to their names, colours and dialog themes.
 */
public class LawHelper {

    /**
     * Private constructor: the class only has static lookups and is never instantiated.
     */
    private LawHelper() {
    }

    /**
     * By the law's name as the server writes it ("SoL", "LSS", "HSL"), ignoring case; UNKNOWN for
     * any other name or none.
     */
    public static LawType getLawType(String lawName) {
        if (lawName == null)
            return LawType.UNKNOWN;
        // Scans every constant, so a law added to LawType is recognised here without another
        // change, as long as its constant name matches the server's spelling ignoring case.
        for (LawType type : LawType.values()) {
            // UNKNOWN is skipped, so the loop only ever returns a real law. The input is trimmed,
            // so " lss " gives LSS, and "SoL" matches SOL through equalsIgnoreCase.
            if (type != LawType.UNKNOWN && type.name().equalsIgnoreCase(lawName.trim()))
                return type;
        }
        return LawType.UNKNOWN;
    }

    /**
     * The law's name as shown ("SoL"); "Övrigt" for none.
     */
    public static String getLawName(LawType lawType) {
        // The string is resolved through the application instance, so MainApp must already exist.
        // A null law reaches the fallback string through getLawNameRes.
        return MainApp.getInstance().getString(getLawNameRes(lawType));
    }

    private static int getLawNameRes(LawType lawType) {
        if (lawType == null)
            return R.string.law_unknown;
        switch (lawType) {
            case SOL:
                return R.string.law_sol;
            case LSS:
                return R.string.law_lss;
            case HSL:
                return R.string.law_hsl;
            default:
                return R.string.law_unknown;
        }
    }

    /**
     * The shown name of the law the server names.
     */
    public static String getLawLabel(String lawName) {
        return getLawName(getLawType(lawName));
    }

    /**
     * The colour of the law a name or label stands for.
     */
    @ColorRes
    public static int getLawColor(String lawLabel) {
        // The string is parsed with getLawType, so anything other than SoL, LSS or HSL (ignoring
        // case and surrounding spaces) gets the unknown colour.
        return getColorRes(getLawType(lawLabel));
    }

    /**
     * Null and UNKNOWN share law_unknown, so a caller never needs its own null check.
     */
    @ColorRes
    public static int getColorRes(LawType lawType) {
        if (lawType == null)
            return R.color.law_unknown;
        switch (lawType) {
            case SOL:
                return R.color.law_sol;
            case LSS:
                return R.color.law_lss;
            case HSL:
                return R.color.law_hsl;
            default:
                return R.color.law_unknown;
        }
    }

    /**
     * The background counterpart of getColorRes, with the same mapping and the same fallback for
     * null and UNKNOWN.
     */
    @ColorRes
    public static int getBackgroundColorRes(LawType lawType) {
        if (lawType == null)
            return R.color.law_unknown_background;
        switch (lawType) {
            case SOL:
                return R.color.law_sol_background;
            case LSS:
                return R.color.law_lss_background;
            case HSL:
                return R.color.law_hsl_background;
            default:
                return R.color.law_unknown_background;
        }
    }

    /**
     * The badge's text: the law's name.
     */
    public static String getBadgeText(LawType lawType) {
        return getLawName(lawType);
    }

    /**
     * Without a known law, the base JournalDialogTheme is used. Each known law has its own
     * sub-theme of it.
     */
    @StyleRes
    public static int getDialogTheme(LawType lawType) {
        if (lawType == null)
            return R.style.JournalDialogTheme;
        switch (lawType) {
            case SOL:
                return R.style.JournalDialogTheme_SoL;
            case LSS:
                return R.style.JournalDialogTheme_LSS;
            case HSL:
                return R.style.JournalDialogTheme_HSL;
            default:
                return R.style.JournalDialogTheme;
        }
    }
}
