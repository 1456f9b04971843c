/*
 * Copies a server answer record field by field into a new LocalProtocolData. Its two optional
 * stamps, created and finalized, are flattened into four separate columns each: id, first name,
 * last name and timestamp.
 */
package se.priratia.clean.remote.forms;

import se.priratia.clean.local.forms.database.model.LocalProtocolData;
import se.priratia.clean.presentation.forms.entity.FormStamp;
import se.priratia.entities.forms.ProtocolDataDto;

/**
 * Maps a form's answers as the server serves them to the local store.
 */
public class ProtocolDataMapper {
    public LocalProtocolData map(ProtocolDataDto dto) {
        LocalProtocolData data = new LocalProtocolData();
        data.setId(dto.getId());
        data.setQuestionnaireId(dto.getQuestionnaireId());
        data.setClientId(dto.getClientId());
        // The answer payload is copied unchanged; nothing is parsed here.
        data.setData(dto.getData());
        FormStamp created = dto.getCreated();
        // A null stamp is skipped, so a record that was never finalized keeps its finalized
        // columns at the local model's defaults.
        if (created != null) {
            data.setCreatedId(created.getId());
            data.setCreatedFirstName(created.getFirstName());
            data.setCreatedLastName(created.getLastName());
            data.setCreatedTimestamp(created.getTimestamp());
        }
        FormStamp finalized = dto.getFinalized();
        if (finalized != null) {
            data.setFinalizedId(finalized.getId());
            data.setFinalizedFirstName(finalized.getFirstName());
            data.setFinalizedLastName(finalized.getLastName());
            data.setFinalizedTimestamp(finalized.getTimestamp());
        }
        return data;
    }
}
