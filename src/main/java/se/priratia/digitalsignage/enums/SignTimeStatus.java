/*
 * Three states: before, inside, or after the window.
 */
package se.priratia.digitalsignage.enums;

/**
 * Where now lies against a signset's time window.
 */
public enum SignTimeStatus {
    FUTURE,
    ACTIVE,
    PASSED
}
