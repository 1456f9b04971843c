/*
 * Three states: not signed, signed, or signed with an exception.
 */
package se.priratia.digitalsignage.enums;

/**
 * Signing state of a signset, from its efforts.
 */
public enum SignsetStatus {
    UNSIGNED,
    SIGNED,
    SIGNED_WITH_EXCEPTION
}
