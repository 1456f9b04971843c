/*
 * Converts a data-layer chat message into the domain entity. It copies the id, text, date and the
 * own and read flags; the contact id is not carried over.
 */
package se.priratia.clean.data.megafon.mapper;

import se.priratia.clean.data.megafon.entity.MegafonChatModel;
import se.priratia.clean.domain.megafon.entity.MegafonChatEntity;

public class MegafonChatModelMapper {

    public MegafonChatEntity map(MegafonChatModel model) {
        return new MegafonChatEntity(model.getId(), model.getText(), model.getDate(), model.isOwn(), model.isRead());
    }
}
