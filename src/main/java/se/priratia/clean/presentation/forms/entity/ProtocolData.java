/*
 * Carries a protocol's two stamps, its id, version, UUID and a map of JSON entries keyed by UUID.
 * Only version, entries and uuid have getters; the stamps and protocolId are write-only in this
 * class.
 */
package se.priratia.clean.presentation.forms.entity;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

public class ProtocolData {
    private FormStamp created;
    private FormStamp finalized;
    private Map<UUID, JsonObject> entries;
    private int protocolId;
    private int version;
    private UUID uuid;

    public int getVersion() {
        return version;
    }

    /**
     * Returns the map reference that setEntries stored, so changes a caller makes to it are
     * visible through this object.
     */
    public Map<UUID, JsonObject> getEntries() {
        return entries;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCreated(FormStamp created) {
        this.created = created;
    }

    public void setEntries(Map<UUID, JsonObject> entries) {
        this.entries = entries;
    }

    public void setFinalized(FormStamp finalized) {
        this.finalized = finalized;
    }

    public void setProtocolId(int protocolId) {
        this.protocolId = protocolId;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
}
