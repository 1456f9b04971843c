/*
 * Covers two stages of a signing. It is called once the work is enqueued, with the row position
 * and efforts, and again with the finished work's outcome.
 */
package se.priratia.digitalsignage.listeners;

import androidx.work.Data;

import java.util.ArrayList;

import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;

public interface OnSignSignsetListener {
    void onSignEnqueued(int position, ArrayList<SignsetEffortEntity> efforts);

    void onSignResult(int responseCode, int exceptionFlag, SignsetEntity signset, Data outputData);
}
