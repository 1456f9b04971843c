/*
 * Callback through which a read of a client's when-needed templates hands back its list, together
 * with the date the same request call passed to the signsets callback.
 */
package se.priratia.digitalsignage.listeners;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.digitalsignage.entities.SignsetEntity;

/**
 * The when-needed templates read for a client, or null when the read failed.
 */
public interface OnWhenNeededSignsetsCompleteListener {
    void onWhenNeededSignsetsComplete(ArrayList<SignsetEntity> whenNeededSignsets, Date date);
}
