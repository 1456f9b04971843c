/*
 * Both start answers pass back the dialog's object; cancel passes nothing.
 */
package se.priratia.listeners;

/**
 * The three answers of a dialog with a start, a start-unplanned and a cancel button.
 */
public interface OnTernaryDialogDismissListener {
    void onStartUnplanned(Object object);

    void onStart(Object object);

    void cancel();
}
