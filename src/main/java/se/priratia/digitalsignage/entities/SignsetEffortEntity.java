/*
 * Records one signing of a signset: who signed it, when, whether it was signed offline, the signed
 * value, a note, a reason and an exception type. The exception type drives the derived results. 0
 * maps to a plain signature and any other value maps to a signature with exception. -1 also
 * replaces the stored reason with a localized text. SignsetEntity keeps a list of these and
 * derives its own status from their exception types. New efforts are filled in through the
 * setters.
 */
package se.priratia.digitalsignage.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import se.priratia.MainApp;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.entities.BaseEntity;
import se.priratia.mobilomsorg.R;

public class SignsetEffortEntity extends BaseEntity<Integer> {
    /* ***** Constants ***** */
    private static final long serialVersionUID = 1L;
    /* ***** Private Instance Variables ***** */

    @SerializedName("ExceptionType")
    private int exceptionType;
    @SerializedName("Note")
    private String note;
    @SerializedName("Reason")
    private String reason;
    @SerializedName("SignedByID")
    private int signedByID;
    @SerializedName("SignedByName")
    private String signedByName;
    @SerializedName("SignedOffline")
    private boolean signedOffline;
    @SerializedName("SignedValue")
    private Double signedValue;
    @SerializedName("SignsetID")
    private int signsetID;
    @SerializedName("TimePerformed")
    private Date timePerformed;
    @SerializedName("TimeSigned")
    private Date timeSigned;

    /* ***** Access Methods ***** */
    public int getExceptionType() {
        return exceptionType;
    }

    public SignsetStatus getInsetStatus() {
        // Any non-zero value, including -1, gives SIGNED_WITH_EXCEPTION: for example 3 gives
        // SIGNED_WITH_EXCEPTION and 0 gives SIGNED.
        if (exceptionType == 0) {
            return SignsetStatus.SIGNED;
        } else {
            return SignsetStatus.SIGNED_WITH_EXCEPTION;
        }
    }

    public String getNote() {
        return note;
    }

    public String getReason() {
        // For -1 the stored reason is ignored and the text comes from the app's string resources
        // through the application context, so it follows the device language.
        if (exceptionType == -1)
            return MainApp.getInstance()
                          .getBaseContext()
                          .getString(R.string.sign_with_other_reason);
        else
            return reason;
    }

    public String getSignedByName() {
        return signedByName;
    }

    public Date getTimeSigned() {
        // Prefers the time performed and falls back to the time signed only when that is null, so
        // the result is null if both are null.
        return timePerformed == null ? timeSigned : timePerformed;
    }

    @Override
    public String getUniqueKey() {
        return getUniqueKey(SignsetEffortEntity.class.getSimpleName());
    }

    public boolean isSignedOffline() {
        return signedOffline;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSignedByID(int signedByID) {
        this.signedByID = signedByID;
    }

    public void setSignedByName(String signedByName) {
        this.signedByName = signedByName;
    }

    public void setSignedOffline(boolean signedOffline) {
        this.signedOffline = signedOffline;
    }

    public void setSignedValue(Double signedValue) {
        this.signedValue = signedValue;
    }

    public void setSignsetID(int signsetID) {
        this.signsetID = signsetID;
    }

    public void setTimePerformed(Date timePerformed) {
        this.timePerformed = timePerformed;
    }

    public void setTimeSigned(Date timeSigned) {
        this.timeSigned = timeSigned;
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }
}
