/*
 * Copies a ProtocolLiteDto into a new LocalForm: the id, the name as title, and the created and
 * finalized stamps flattened into separate resource id, first name, last name and date fields.
 */
package se.priratia.clean.remote.forms;

import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.presentation.forms.entity.FormStamp;
import se.priratia.entities.forms.ProtocolLiteDto;

/**
 * Maps a client's form as the server lists it to the local store. The client id is set by the
 * caller.
 */
public class FormMapper {
    public LocalForm map(ProtocolLiteDto dto) {
        LocalForm form = new LocalForm();
        form.setId(dto.getId());
        form.setTitle(dto.getName());
        FormStamp created = dto.getCreated();
        // A missing stamp leaves all four of its fields at their defaults; for example, a form not
        // yet finalized has no finalized fields set.
        if (created != null) {
            form.setCreatedResourceId(created.getId());
            form.setCreatedFirstName(created.getFirstName());
            form.setCreatedLastName(created.getLastName());
            form.setCreatedDate(created.getTimestamp());
        }
        FormStamp finalized = dto.getFinalized();
        if (finalized != null) {
            form.setFinalizedResourceId(finalized.getId());
            form.setFinalizedFirstName(finalized.getFirstName());
            form.setFinalizedLastName(finalized.getLastName());
            form.setFinalizedDate(finalized.getTimestamp());
        }
        return form;
    }
}
