/*
 * Converts a data-layer conversation into the domain entity, copying the id, name, last message
 * date and new message count unchanged.
 */
package se.priratia.clean.data.megafon.mapper;

import se.priratia.clean.data.megafon.entity.MegafonConversationModel;
import se.priratia.clean.domain.megafon.entity.MegafonConversationEntity;

public class MegafonConversationModelMapper {

    public MegafonConversationEntity map(MegafonConversationModel model) {
        return new MegafonConversationEntity(model.getId(), model.getName(), model.getLastMessageDate(), model.getNewMessageCount());
    }
}
