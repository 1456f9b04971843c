/*
 * The outcomes a marked signing step can have.
 */
package se.priratia.digitalsignage.enums;

/**
 * Status of a signing step of the previous version (task steps marked for signing).
 */
public enum SignStatus {
    SIGNED,
    SIGNED_WITH_EXCEPTION,
    UNSIGNED_PREV_VERSION
}
