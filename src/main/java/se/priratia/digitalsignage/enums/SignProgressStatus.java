/*
 * Stages a row's pending signing passes through, ending at DONE.
 */
package se.priratia.digitalsignage.enums;

/**
 * Where a signing sent through WorkManager stands; null or DONE when nothing is under way.
 */
public enum SignProgressStatus {
    ENQUEUED,
    ENQUEUED_SIGN_AS_PERFORMED,
    ENQUEUED_SIGN_WITH_EXCEPTION,
    DONE
}
