package se.priratia.digitalsignage.interfaces;

/**
 * Marks a signing list.
 */
public interface ISignset {
}
