/*
 * Builds a ProtocolData from one stored row, turning the flat created and finalized columns into
 * FormStamp objects through the shared stamp helper.
 */
package se.priratia.clean.local.forms.mapper;

import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.presentation.forms.entity.FormStamp;
import se.priratia.clean.presentation.forms.entity.ProtocolData;

/**
 * Maps a form's stored answers to the app's protocol data; its uuid is the form's template.
 */
public class ProtocolDataMapper {
    public ProtocolData toEntity(LocalProtocolData local) {
        ProtocolData data = new ProtocolData();
        data.setProtocolId(local.getId());
        data.setUuid(local.getQuestionnaireId());
        data.setEntries(local.getData());
        data.setCreated(stamp(local.getCreatedId(), local.getCreatedFirstName(), local.getCreatedLastName(), local.getCreatedSignature(), local.getCreatedTimestamp()));
        // The finalized timestamp alone decides: when it is null no finalized stamp is set, even
        // if a finalized id or name is present.
        if (local.getFinalizedTimestamp() != null)
            data.setFinalized(stamp(local.getFinalizedId(), local.getFinalizedFirstName(), local.getFinalizedLastName(), local.getFinalizedSignature(), local.getFinalizedTimestamp()));
        return data;
    }

    /**
     * Puts one person's id, names, signature and time into a new FormStamp; the signature lands in
     * the note.
     */
    private static FormStamp stamp(int id, String firstName, String lastName, String signature, java.util.Date timestamp) {
        FormStamp stamp = new FormStamp();
        stamp.setId(id);
        stamp.setFirstName(firstName);
        stamp.setLastName(lastName);
        stamp.setNote(signature);
        stamp.setTimestamp(timestamp);
        return stamp;
    }
}
