/*
 * Converts a data-layer contact into the domain entity, copying the id, name and work time in that
 * order.
 */
package se.priratia.clean.data.megafon.mapper;

import se.priratia.clean.data.megafon.entity.MegafonContactModel;
import se.priratia.clean.domain.megafon.entity.MegafonContactEntity;

public class MegafonContactModelMapper {

    public MegafonContactEntity map(MegafonContactModel model) {
        return new MegafonContactEntity(model.getId(), model.getName(), model.getWorkTime());
    }
}
