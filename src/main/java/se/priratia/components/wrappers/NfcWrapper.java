/*
 * Lets callers test for NFC by catching the exception. NfcAdapter.getDefaultAdapter returns an
 * adapter even when NFC is switched off, so only a missing reader throws.
 */
package se.priratia.components.wrappers;

import android.nfc.NfcAdapter;

import se.priratia.MainApp;

/**
 * Checks the device's NFC reader.
 */
public class NfcWrapper {

    /**
     * Throws when the device has no NFC reader.
     */
    public static void checkAvailability() throws Exception {
        if (NfcAdapter.getDefaultAdapter(MainApp.getInstance()) == null)
            throw new Exception("NFC is not available on this device");
    }
}
