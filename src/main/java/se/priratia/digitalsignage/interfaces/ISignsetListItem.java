/*
 * A single method gives the row's type number to the adapter.
 */
package se.priratia.digitalsignage.interfaces;

/**
 * A row of the signset list: 0 day divider, 1 signset, 2 empty day indicator.
 */
public interface ISignsetListItem {
    int listItemType();
}
