/*
 * Passes the scanned NFC tag's id as a String.
 */
package se.priratia.listeners;

public interface OnNFCScanListener {
    void onTagScanned(String tagId);
}
