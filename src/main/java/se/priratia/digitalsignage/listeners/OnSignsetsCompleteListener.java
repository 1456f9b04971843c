/*
 * Callback through which a read of a client's signsets hands back its list, together with the
 * start date asked for or, without one, the time the read was started.
 */
package se.priratia.digitalsignage.listeners;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.digitalsignage.entities.SignsetEntity;

/**
 * The signsets read for a client, or null when the read failed.
 */
public interface OnSignsetsCompleteListener {
    void onSignsetsComplete(ArrayList<SignsetEntity> signsets, Date date);
}
