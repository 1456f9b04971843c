/*
 * Classifies MIME type strings with whole-string regex or exact matches, and maps a type to a file
 * extension through the platform MimeTypeMap. Each check calls a method on its argument, so null
 * throws NullPointerException.
 */
package se.priratia.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
    public static String getExtension(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    public static boolean isBmp(String mimeType) {
        return mimeType.matches("^image/bmp$");
    }

    public static boolean isImage(String mimeType) {
        // Any subtype counts, e.g. "image/png" and "image/bmp" both match.
        return mimeType.matches("^image/.*$");
    }

    public static boolean isPdf(String mimeType) {
        return mimeType.equals("application/pdf");
    }

    /**
     * Any application or text type (pdf, office files, plain text) counts as a document.
     */
    public static boolean isDocument(String mimeType) {
        return mimeType.matches("^(application|text)/.*$");
    }
}
