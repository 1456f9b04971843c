/*
 * Function that maps each MessageDto, with the UUID given at construction, through
 * MegafonRemoteDataSource.mapMessageDto and returns its result; other input throws
 * ClassCastException.
 */
package app.priletix;

import java.util.UUID;

import se.priratia.clean.remote.megafon.MegafonRemoteDataSource;
import se.priratia.entities.megafon.MessageDto;

public final class MessageDtoMapper implements java.util.function.Function {
    public final UUID uuid;

    public MessageDtoMapper(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public final Object apply(Object obj) {
        return MegafonRemoteDataSource.mapMessageDto(this.uuid, (MessageDto) obj);
    }
}
