/*
 * Posts the note as JSON to the notes path of the note's own client, with default auth tokens.
 */
package se.priratia.requests.workerrequests;

import se.priratia.entities.ClientNoteEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.requests.RequestUtil;

/**
 * Saves a new journal note of a client.
 */
public class WorkerRequestAddNote extends WorkerRequest {
    private final ClientNoteEntity note;

    public WorkerRequestAddNote(ClientNoteEntity note) {
        super(RequestUtil.getInstance().createDefaultAuthTokens());
        this.note = note;
    }

    @Override
    protected IEntity getEntity() {
        return note;
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }

    @Override
    protected String getPath() {
        // The client id comes from the note itself, so clientID 12 gives "client/12/notes". The
        // note must be non-null because both path and body read it.
        return "client/%d/notes".replace("%d", String.valueOf(note.getClientID()));
    }
}
