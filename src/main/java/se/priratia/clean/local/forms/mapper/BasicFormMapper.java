/*
 * Copies a form between the Room row LocalForm and the screen model BasicForm field by field, with
 * no shared state; the only choice made is whether the finalized stamp exists.
 */
package se.priratia.clean.local.forms.mapper;

import se.priratia.clean.local.forms.database.model.LocalForm;
import se.priratia.clean.presentation.forms.entity.BasicForm;

/**
 * Maps a client's form between the local store and the app. A form without a finalized date has
 * no finalized stamp.
 */
public class BasicFormMapper {
    public BasicForm toEntity(LocalForm local) {
        BasicForm form = new BasicForm();
        form.setFormId(local.getId());
        form.setName(local.getTitle());
        // The created stamp is always copied, even when its fields are 0 or null.
        form.setCreated(local.getCreatedResourceId(), local.getCreatedFirstName(), local.getCreatedLastName(), local.getCreatedDate());
        // Example: a row with finalizedDate null and finalizedResourceId 0 gives a form with no
        // finalized stamp rather than one by resource 0.
        if (local.getFinalizedDate() != null)
            form.setFinalized(local.getFinalizedResourceId(), local.getFinalizedFirstName(), local.getFinalizedLastName(), local.getFinalizedDate());
        return form;
    }

    /**
     * The client id is not part of BasicForm, so it stays 0.
     */
    public LocalForm toLocal(BasicForm form) {
        LocalForm local = new LocalForm();
        local.setId(form.getFormId());
        local.setTitle(form.getName());
        local.setCreatedResourceId(form.getCreatedId());
        local.setCreatedFirstName(form.getCreatedFirstName());
        local.setCreatedLastName(form.getCreatedLastName());
        local.setCreatedDate(form.getCreatedTimestamp());
        // A form without a finalized stamp leaves the finalized columns at 0 and null, which
        // toEntity reads back as not finalized.
        if (form.hasFinalized()) {
            local.setFinalizedResourceId(form.getFinalizedId());
            local.setFinalizedFirstName(form.getFinalizedFirstName());
            local.setFinalizedLastName(form.getFinalizedLastName());
            local.setFinalizedDate(form.getFinalizedTimestamp());
        }
        return local;
    }
}
