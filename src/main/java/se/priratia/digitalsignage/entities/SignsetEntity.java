/*
 * Models one scheduled or when-needed signing occasion for a client, built either through the full
 * constructor or by unparcelling. The constructor derives the signset type, display name,
 * delegation model and initial status from the nested preparation or nursing item and from the
 * list of efforts. Preparation takes precedence over nursing. Timing is a mid time plus minutes
 * before and after. getStartTime and getEndTime turn these into the window that the status,
 * interval and time-difference methods use. writeToParcel and the Parcel constructor must keep
 * matching order, and the cached status is recomputed only when it is null.
 */
package se.priratia.digitalsignage.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import se.priratia.digitalsignage.enums.SignProgressStatus;
import se.priratia.digitalsignage.enums.SignTimeStatus;
import se.priratia.digitalsignage.enums.SignsetStatus;
import se.priratia.digitalsignage.enums.SignsetType;
import se.priratia.digitalsignage.interfaces.ISignset;
import se.priratia.digitalsignage.interfaces.ISignsetListItem;
import se.priratia.digitalsignage.interfaces.ISignsetType;
import se.priratia.digitalsignage.models.DelegationModel;
import se.priratia.entities.BaseEntity;
import se.priratia.utils.CalendarUtil;

public class SignsetEntity extends BaseEntity<Integer> implements ISignset,
        Parcelable,
        ISignsetListItem {
    /* ***** Constants ***** */
    private static final long serialVersionUID = 1L;
    /* ***** Private Instance Variables ***** */
    @SerializedName("ClientID")
    private int clientID;
    @SerializedName("SignsetTemplateID")
    private int signsetTemplateID;
    @SerializedName("NursingID")
    private int nursingID;
    @SerializedName("PreparationID")
    private int preparationID;
    /**
     * timeBefore and timeAfter are minute offsets around timeMid. With timeMid 08:00, timeBefore
     * 30 and timeAfter 60, the window runs from 07:30 to 09:00.
     */
    @SerializedName("TimeBefore")
    private int timeBefore;
    @SerializedName("TimeMid")
    private Date timeMid;
    @SerializedName("TimeAfter")
    private int timeAfter;
    @SerializedName("Description")
    private String description;
    @SerializedName("Deleted")
    private boolean deleted;
    @SerializedName("SignsetOccasionID")
    private int signsetOccasionID;
    @SerializedName("OriginalTime")
    private Date originalTime;
    @SerializedName("Purpose")
    private String purpose;
    @SerializedName("IsWhenNeeded")
    private boolean isWhenNeeded;
    @SerializedName("Preparation")
    private PreparationEntity preparation;
    @SerializedName("Nursing")
    private NursingEntity nursing;
    /**
     * May be null when passed in. addEffortToFirst creates the list on demand, and the status
     * calculation treats null like an empty list.
     */
    @SerializedName("Efforts")
    private ArrayList<SignsetEffortEntity> efforts;
    @SerializedName("WhenNeededStartTime")
    private Date whenNeededStartTime;
    @SerializedName("WhenNeededEndTime")
    private Date whenNeededEndTime;

    /**
     * The constructor does not take these five fields. It derives type, status, name and
     * delegation model, and signProgressStatus stays null until setSignProgressStatus is called.
     */
    private SignsetType signsetType;
    private SignsetStatus signsetStatus;
    private SignProgressStatus signProgressStatus;
    private String name;
    private DelegationModel delegationModel;

    /* ***** Constructor ***** */
    public SignsetEntity(int id, int clientID, int signsetTemplateID, int nursingID, int preparationID, int timeBefore, Date timeMid, int timeAfter, String description, boolean deleted, int signsetOccasionID, Date originalTime, String purpose, boolean isWhenNeeded, PreparationEntity preparation, NursingEntity nursing, ArrayList<SignsetEffortEntity> efforts, Date whenNeededStartTime, Date whenNeededEndTime) {
        super.setID(id);
        this.clientID = clientID;
        this.signsetTemplateID = signsetTemplateID;
        this.nursingID = nursingID;
        this.preparationID = preparationID;
        this.timeBefore = timeBefore;
        this.timeMid = timeMid;
        this.timeAfter = timeAfter;
        this.description = description;
        this.deleted = deleted;
        this.signsetOccasionID = signsetOccasionID;
        this.originalTime = originalTime;
        this.purpose = purpose;
        this.isWhenNeeded = isWhenNeeded;
        this.preparation = preparation;
        this.nursing = nursing;
        this.efforts = efforts;
        this.whenNeededStartTime = whenNeededStartTime;
        this.whenNeededEndTime = whenNeededEndTime;

        // set preparation or nursingID and signsetType
        this.preparationID = preparation == null ? 0 : preparation.getID();
        // Like preparationID just above, nursingID is overwritten with the nested entity's id, or
        // 0 when that entity is null, so the id arguments passed in do not survive construction.
        this.nursingID = nursing != null ? nursing.getID() : 0;
        // When both nested items are present, preparation wins; when neither is, signsetType, name
        // and delegationModel stay null.
        if (preparation != null) {
            signsetType = SignsetType.PREPARATION;
        } else if (nursing != null) {
            signsetType = SignsetType.NURSING;
        }

        // set status
        signsetStatus = calculatedSignsetStatus();

        // set name
        if (this.preparation != null) {
            name = this.preparation.getName();
        } else if (this.nursing != null) {
            name = this.nursing.getName();
        }

        // set delegationModel
        if (this.preparation != null) {
            // If neither nested item exists, delegationModel stays null here and
            // getDelegationModel later substitutes an empty one.
            delegationModel = new DelegationModel(this.preparation.getDelegationID(),
                                                  this.preparation.getConflictType(),
                                                  this.preparation.getConflictID());
        } else if (this.nursing != null) {
            delegationModel = new DelegationModel(this.nursing.getDelegationID(),
                                                  this.nursing.getConflictType(),
                                                  this.nursing.getConflictID());
        }
    }

    /* ***** Static Methods ***** */

    /**
     * Checks if targetTime is between startTime and endTime.
     */
    public static boolean withinTimeInterval(Date startTime, Date endTime, Date targetTime) {
        // All three dates must be non-null because getTime is called on each. Both bounds are
        // inclusive, so a target equal to startTime or endTime counts as within.
        long startTimeMsecs = startTime.getTime();
        long endTimeMsecs = endTime.getTime();
        long scheduledSignedTimeMsecs = targetTime.getTime();

        return scheduledSignedTimeMsecs >= startTimeMsecs && scheduledSignedTimeMsecs <= endTimeMsecs;
    }

    /**
     * Lazily creating the list covers signsets built with null efforts. The new effort goes to
     * index 0 so it comes first. The cached signsetStatus is not recomputed here.
     */
    public void addEffortToFirst(SignsetEffortEntity effort) {
        if (efforts == null) {
            efforts = new ArrayList<>();
        }
        efforts.add(0, effort);
    }

    /**
     * Only a time strictly before the window start gives FUTURE and only one strictly after the
     * end gives PASSED, so both edges count as ACTIVE.
     */
    public SignTimeStatus calculateSignTimeStatus() {
        Date currentTime = new Date();

        if (currentTime.getTime() < getStartTime().getTime()) {
            return SignTimeStatus.FUTURE;
        } else if (currentTime.getTime() > getEndTime().getTime()) {
            return SignTimeStatus.PASSED;
        } else {
            return SignTimeStatus.ACTIVE;
        }
    }

    /**
     * Creates a copy of signset through the main constructor, so that the derived
     * fields (type, status, name and delegation model) are set.
     *
     * @param signset original signset to copy
     * @return a copy of signset
     */
    public SignsetEntity convertToProperSignsetUsingConstructor(SignsetEntity signset) {
        // Because the copy goes through the constructor, the nursingID and preparationID copied
        // here are replaced by the nested entities' ids. The status is also recomputed from the
        // efforts rather than copied.
        return new SignsetEntity(signset.getID(),
                                 signset.clientID,
                                 signset.signsetTemplateID,
                                 signset.nursingID,
                                 signset.preparationID,
                                 signset.timeBefore,
                                 signset.timeMid,
                                 signset.timeAfter,
                                 signset.description,
                                 signset.deleted,
                                 signset.signsetOccasionID,
                                 signset.originalTime,
                                 signset.purpose,
                                 signset.isWhenNeeded,
                                 signset.preparation,
                                 signset.nursing,
                                 signset.efforts,
                                 signset.whenNeededStartTime,
                                 signset.whenNeededEndTime);
    }

    /* ***** Public Methods ***** */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getClientID() {
        return clientID;
    }

    /**
     * Never returns null: when neither nested item supplied a model, an empty DelegationModel is
     * created and cached.
     */
    public DelegationModel getDelegationModel() {
        if (delegationModel == null) {
            delegationModel = new DelegationModel();
        }
        return delegationModel;
    }

    public String getDelegationName() {
        // Same precedence as the constructor: preparation before nursing, and null when neither is
        // set.
        if (preparation != null) {
            return preparation.getDelegationName();
        } else if (nursing != null) {
            return nursing.getDelegationName();
        } else {
            return null;
        }
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<SignsetEffortEntity> getEfforts() {
        return efforts;
    }

    public Date getEndTime() {
        return CalendarUtil.addMinutes(timeAfter, timeMid);
    }

    public ISignsetType getISignsetType() {
        // Picks the nested item by the type derived in the constructor rather than by checking
        // which nested item is non-null.
        switch (signsetType) {
            case PREPARATION:
                return preparation;
            case NURSING:
                return nursing;
            default:
                return null;
        }
    }

    public String getName() {
        return name;
    }

    public NursingEntity getNursing() {
        return nursing;
    }

    public int getNursingID() {
        return nursingID;
    }

    public Date getOriginalTime() {
        return originalTime;
    }

    public PreparationEntity getPreparation() {
        return preparation;
    }

    public int getPreparationID() {
        return preparationID;
    }

    public String getPurpose() {
        return purpose;
    }

    public SignProgressStatus getSignProgressStatus() {
        return signProgressStatus;
    }

    /**
     * When-needed signsets and times inside the window give 0. Otherwise the result is negative
     * for early signings and positive for late ones.
     */
    public int getSignedTimeDiffInMinutes(Date signedTime) {
        if (isWhenNeeded || isSignedWithinTimeInterval(signedTime)) {
            return 0;
        }

        long startTimeMsecs = getStartTime().getTime();
        long endTimeMsecs = getEndTime().getTime();
        long scheduledSignedTimeMsecs = signedTime.getTime();
        // Early signings are measured from the window start and late ones from the window end.
        // With a 07:30 to 09:00 window, 06:45 gives -45 and 09:20 gives 20.
        long diffMsce = scheduledSignedTimeMsecs < startTimeMsecs ?
                scheduledSignedTimeMsecs - startTimeMsecs :
                scheduledSignedTimeMsecs - endTimeMsecs;
        // Integer division truncates toward zero. So 07:29:30, 30 seconds early, gives 0, and
        // 06:44:30 gives -45 rather than -46.
        return Long.valueOf(diffMsce / (1000 * 60)).intValue();
    }

    public int getSignsetOccasionID() {
        return signsetOccasionID;
    }

    public SignsetStatus getSignsetStatus() {
        // A null status, as after setSignsetStatus(null) or after unparcelling a -1, is recomputed
        // from the current efforts and cached. Otherwise the stored value is returned even if the
        // efforts changed since.
        if (signsetStatus == null) {
            signsetStatus = calculatedSignsetStatus();
        }
        return signsetStatus;
    }

    public int getSignsetTemplateID() {
        return signsetTemplateID;
    }

    public SignsetType getSignsetType() {
        return signsetType;
    }

    public Date getStartTime() {
        return CalendarUtil.addMinutes(-timeBefore, timeMid);
    }

    public int getTimeAfter() {
        return timeAfter;
    }

    public int getTimeBefore() {
        return timeBefore;
    }

    public String getTimeInterval() {
        StringBuilder str = new StringBuilder();

        // Builds the same window as getStartTime and getEndTime and joins the two formatted times
        // with a spaced dash.
        String startTime = CalendarUtil.formatTime(CalendarUtil.addMinutes(-timeBefore, timeMid));
        String endTime = CalendarUtil.formatTime(CalendarUtil.addMinutes(timeAfter, timeMid));

        str.append(startTime).append(" - ").append(endTime);

        return str.toString();
    }

    public Date getTimeMid() {
        return timeMid;
    }

    @Override
    public String getUniqueKey() {
        // All when-needed signsets of one client share one key. Scheduled ones are keyed by
        // client, template and timeMid, so timeMid must be non-null on that path. For client 12
        // and template 5 the key is SignsetEntity12tId5 followed by timeMid's text, which
        // Date.toString renders in the default time zone.
        if (isWhenNeeded) {
            return SignsetEntity.class.getSimpleName() + clientID + "_isWhenNeeded";
        } else {
            return SignsetEntity.class.getSimpleName() + clientID + "tId" + signsetTemplateID + timeMid.toString();
        }
    }

    public Date getWhenNeededEndTime() {
        return whenNeededEndTime;
    }

    public Date getWhenNeededStartTime() {
        return whenNeededStartTime;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * For when-needed signsets signedTime is never read and may be null. Otherwise both bounds are
     * inclusive, as in withinTimeInterval.
     */
    public boolean isSignedWithinTimeInterval(Date signedTime) {
        boolean validTime = false;
        if (isWhenNeeded) {
            // no need to validate, it is always valid
            validTime = true;
        } else {
            long startTimeMsecs = getStartTime().getTime();
            long endTimeMsecs = getEndTime().getTime();
            long scheduledSignedTimeMsecs = signedTime.getTime();

            validTime = scheduledSignedTimeMsecs >= startTimeMsecs && scheduledSignedTimeMsecs <= endTimeMsecs;
        }

        return validTime;
    }

    public boolean isWhenNeeded() {
        return isWhenNeeded;
    }

    @Override
    public int listItemType() {
        return 1;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEfforts(ArrayList<SignsetEffortEntity> efforts) {
        this.efforts = efforts;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only replaces the nested item. signsetType, name, delegationModel and nursingID keep the
     * values the constructor derived.
     */
    public void setNursing(NursingEntity nursing) {
        this.nursing = nursing;
    }

    /**
     * As with setNursing, the derived type, name, delegation model and preparationID are not
     * updated.
     */
    public void setPreparation(PreparationEntity preparation) {
        this.preparation = preparation;
    }

    public void setSignProgressStatus(SignProgressStatus signProgressStatus) {
        this.signProgressStatus = signProgressStatus;
    }

    public void setSignsetStatus(SignsetStatus signsetStatus) {
        this.signsetStatus = signsetStatus;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in SignsetEntity(Parcel) field for field.
        // signProgressStatus is not parcelled, so it comes back null.
        dest.writeInt(super.getID());
        dest.writeInt(clientID);
        dest.writeInt(signsetTemplateID);
        dest.writeInt(nursingID);
        dest.writeInt(preparationID);
        dest.writeInt(timeBefore);
        // Null dates are written as -1 and read back as null by the Parcel constructor.
        dest.writeLong(timeMid != null ? timeMid.getTime() : -1);
        dest.writeInt(timeAfter);
        dest.writeLong(originalTime != null ? originalTime.getTime() : -1);
        dest.writeInt(signsetOccasionID);
        dest.writeString(description);
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        // The nested entities and the delegation model go through Java serialization, not through
        // Parcelable.
        dest.writeSerializable(preparation);
        dest.writeSerializable(nursing);
        dest.writeList(efforts);
        // Enums are stored by ordinal with -1 for null, so reordering the constants of
        // SignsetStatus or SignsetType changes what earlier parcels decode to.
        dest.writeInt(signsetStatus == null ? -1 : signsetStatus.ordinal());
        dest.writeInt(signsetType != null ? signsetType.ordinal() : -1);
        dest.writeString(purpose);
        dest.writeByte(isWhenNeeded ? (byte) 1 : (byte) 0);
        dest.writeLong(whenNeededStartTime != null ? whenNeededStartTime.getTime() : -1);
        dest.writeLong(whenNeededEndTime != null ? whenNeededEndTime.getTime() : -1);
        dest.writeString(name);
        dest.writeSerializable(delegationModel);
    }

    @Override
    public Integer getDefaultID() {
        return -1;
    }

    /**
     * Android rebuilds instances from a Parcel through this creator, which delegates to the
     * protected constructor below.
     */
    public static final Parcelable.Creator<SignsetEntity> CREATOR = new Parcelable.Creator<SignsetEntity>() {
        public SignsetEntity createFromParcel(Parcel source) {
            return new SignsetEntity(source);
        }

        public SignsetEntity[] newArray(int size) {
            return new SignsetEntity[size];
        }
    };

    protected SignsetEntity(Parcel in) {
        // Reads in the order writeToParcel writes. Name, type, status and delegation model are
        // restored from the parcel rather than derived, so they match the sender even after
        // setters changed them.
        super.setID(in.readInt());
        this.clientID = in.readInt();
        this.signsetTemplateID = in.readInt();
        this.nursingID = in.readInt();
        this.preparationID = in.readInt();
        this.timeBefore = in.readInt();
        long tmpTimeMid = in.readLong();
        this.timeMid = tmpTimeMid == -1 ? null : new Date(tmpTimeMid);
        this.timeAfter = in.readInt();
        long tmpOriginalTime = in.readLong();
        this.originalTime = tmpOriginalTime == -1 ? null : new Date(tmpOriginalTime);
        this.signsetOccasionID = in.readInt();
        this.description = in.readString();
        this.deleted = in.readByte() != 0;
        this.preparation = (PreparationEntity) in.readSerializable();
        this.nursing = (NursingEntity) in.readSerializable();
        // After unparcelling, efforts is always a list and never null. It is filled using
        // SignsetEffortEntity's class loader.
        this.efforts = new ArrayList<>();
        in.readList(this.efforts, SignsetEffortEntity.class.getClassLoader());
        int tmpSignsetStatus = in.readInt();
        this.signsetStatus = tmpSignsetStatus == -1 ? null : SignsetStatus.values()[tmpSignsetStatus];
        int tmpSignsetType = in.readInt();
        this.signsetType = tmpSignsetType == -1 ? null : SignsetType.values()[tmpSignsetType];
        this.purpose = in.readString();
        this.isWhenNeeded = in.readByte() != 0;
        long tmpWhenNeededStartTime = in.readLong();
        this.whenNeededStartTime = tmpWhenNeededStartTime == -1 ? null : new Date(tmpWhenNeededStartTime);
        long tmpWhenNeededEndTime = in.readLong();
        this.whenNeededEndTime = tmpWhenNeededEndTime == -1 ? null : new Date(tmpWhenNeededEndTime);
        this.name = in.readString();
        this.delegationModel = (DelegationModel) in.readSerializable();
    }

    // calculates SignsetStatus
    private SignsetStatus calculatedSignsetStatus() {

        if (efforts == null || efforts.isEmpty()) {
            return SignsetStatus.UNSIGNED;
        }

        // One effort with exception type 0 is enough for SIGNED. Exception types [2, 0] give
        // SIGNED, while [2, -1] give SIGNED_WITH_EXCEPTION.
        for (SignsetEffortEntity effort : efforts) {
            if (effort.getExceptionType() == 0) {
                return SignsetStatus.SIGNED;
            }
        }

        return SignsetStatus.SIGNED_WITH_EXCEPTION;
    }
}
