/*
 * Builds the signing effort and packs it into the input of SignSignsetWorker. The three prepare
 * methods each make an effort through createEffort(), set its exception fields, and put it first
 * in the signset's efforts. They return the same signset object. createInputData() then serialises
 * an effort for the worker, writing -1 for a missing time, which the worker turns into a body
 * without Time.
 */
package se.priratia.digitalsignage.utils;

import androidx.work.Data;

import java.util.Date;

import se.priratia.MainApp;
import se.priratia.digitalsignage.connectivity.ConnectivityUtil;
import se.priratia.digitalsignage.entities.SignsetEffortEntity;
import se.priratia.digitalsignage.entities.SignsetEntity;
import se.priratia.digitalsignage.requests.workers.SignSignsetWorker;
import se.priratia.entities.KeywordEntity;
import se.priratia.entities.UserEntity;
import se.priratia.utils.JSONUtil;

/**
 * Builds the effort of a signing and the input of the SignSignsetWorker that sends it.
 */
public class WorkerUtil {

    private WorkerUtil() {
    }

    /**
     * The effort as JSON, the template, the time the signing counts for (-1 for none) and the
     * signset, with the session's tokens.
     */
    public static Data createInputData(SignsetEffortEntity effort, int templateId, Date time, int signsetId) {
        // The effort is serialised with the same Gson used elsewhere; the worker parses it back as
        // a JSON object.
        Data.Builder builder = new Data.Builder()
                .putString(SignSignsetWorker.INPUT_EFFORT, JSONUtil.getInstance().getGson().toJson(effort))
                .putInt(SignSignsetWorker.INPUT_TEMPLATE_ID, templateId)
                .putLong(SignSignsetWorker.INPUT_TIME, time == null ? -1 : time.getTime())
                .putInt(SignSignsetWorker.INPUT_SIGNSET_ID, signsetId);
        // Session tokens are taken when the input is built, not when the worker runs.
        return SignSignsetWorker.putSessionTokens(builder).build();
    }

    /**
     * Signed as performed: the new effort goes first.
     */
    public static SignsetEntity prepareSignset(SignsetEntity signset, Double value, Date time) {
        SignsetEffortEntity effort = createEffort(signset, value, time);
        // Exception type 0 marks a signing done as ordained.
        effort.setExceptionType(0);
        // The signset passed in is changed in place; the newest effort goes first.
        signset.addEffortToFirst(effort);
        return signset;
    }

    /**
     * Signed with an exception for the reason keyword.
     */
    public static SignsetEntity prepareSignsetWithKeyword(SignsetEntity signset, Double value, Date time, KeywordEntity keyword, String location) {
        SignsetEffortEntity effort = createEffort(signset, value, time);
        // The keyword's id becomes the exception type and its title the reason; the location is
        // kept as the note.
        effort.setExceptionType(keyword.getID());
        effort.setReason(keyword.getTitle());
        effort.setNote(location);
        signset.addEffortToFirst(effort);
        return signset;
    }

    /**
     * Signed with an exception: another value than the ordained one was given (other reason, -1).
     */
    public static SignsetEntity prepareSignsetWithValue(SignsetEntity signset, Double value, Date time, String location) {
        SignsetEffortEntity effort = createEffort(signset, value, time);
        // -1 marks another value than the ordained one, with no keyword.
        effort.setExceptionType(-1);
        effort.setNote(location);
        signset.addEffortToFirst(effort);
        return signset;
    }

    /**
     * Requires a logged-in user.
     */
    private static SignsetEffortEntity createEffort(SignsetEntity signset, Double value, Date time) {
        UserEntity user = MainApp.getInstance().getCurrentUser();
        Date now = new Date();
        SignsetEffortEntity effort = new SignsetEffortEntity();
        effort.setSignsetID(signset.getID());
        effort.setSignedByID(user.getID());
        effort.setSignedByName(user.getFirstName() + " " + user.getLastName());
        effort.setSignedValue(value);
        // The offline flag reflects connectivity at the moment the effort is created, not when it
        // is sent.
        effort.setSignedOffline(!ConnectivityUtil.getInstance().isConnected());
        effort.setTimeSigned(now);
        // Without a given time, the performed and signed times are the same instant.
        effort.setTimePerformed(time == null ? now : time);
        return effort;
    }
}
