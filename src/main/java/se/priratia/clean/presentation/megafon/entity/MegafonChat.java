/*
 * Exposes a MegafonChatEntity to the chat screen by forwarding each getter to the wrapped entity,
 * so values are read from it at call time rather than copied.
 */
package se.priratia.clean.presentation.megafon.entity;

import java.util.Date;
import java.util.UUID;

import se.priratia.clean.domain.megafon.entity.MegafonChatEntity;

/**
 * A chat message on the chat screen.
 */
public class MegafonChat {
    private final MegafonChatEntity entity;

    public MegafonChat(MegafonChatEntity entity) {
        this.entity = entity;
    }

    public UUID getId() {
        return entity.getId();
    }

    public Date getDate() {
        return entity.getDate();
    }

    public String getText() {
        return entity.getText();
    }

    public boolean isOwn() {
        return entity.isOwn();
    }

    public boolean isRead() {
        return entity.isRead();
    }
}
