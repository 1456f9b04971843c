/*
 * Reads the selected client from MainApp's shared data on every call and never caches it;
 * getSelectedEntity hands back the same object as getClientEntity, typed as its supertype
 * BaseEntity.
 */
package se.priratia.journal.utils;

import se.priratia.MainApp;
import se.priratia.entities.BaseEntity;
import se.priratia.entities.ClientEntity;

/**
 * Reads the app-wide selection kept in MainApp's shared data.
 */
public class SharedDataUtil {

    /**
     * The selected client, or null when none is selected.
     */
    public static BaseEntity getSelectedEntity() {
        return getClientEntity();
    }

    public static ClientEntity getClientEntity() {
        return MainApp.getInstance().getSharedData().getClient();
    }
}
