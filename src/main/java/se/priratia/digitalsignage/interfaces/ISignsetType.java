/*
 * Exposes which SignsetType an object signs.
 */
package se.priratia.digitalsignage.interfaces;

import se.priratia.digitalsignage.enums.SignsetType;

public interface ISignsetType {
    SignsetType getSignsetType();
}
