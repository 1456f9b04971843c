/*
 * Describes one stored file, read from JSON through the Gson annotations and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must list the
 * fields in the same order, because a parcel carries no field names. Twelve of the fifteen fields
 * travel through the parcel: modified, created and connectedNotes are not written and come back
 * null. Nothing from the base class is written. deepCopy builds a new instance through the
 * all-argument constructor.
 */
package se.priratia.journal.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class FileInfoDto extends BaseEntity<Integer> implements Parcelable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("ClientID")
    private int clientID;

    @SerializedName("ConnectedNotes")
    private List<NoteFileConnectionDto> connectedNotes;

    /**
     * Nullable Integers like this one are parcelled behind a presence byte, so null survives the
     * round trip.
     */
    @SerializedName("ContentLength")
    private Integer contentLength;

    @SerializedName("ContentLengthString")
    private String contentLengthString;

    @SerializedName("ContentType")
    private String contentType;

    @SerializedName("Created")
    private Date created;

    @SerializedName("CreatedByName")
    private String createdByName;

    /**
     * Three states (null, true, false), which the parcel encodes in a single byte.
     */
    @SerializedName("IsCreatedWithNote")
    private Boolean isCreatedWithNote;

    @SerializedName("FileID")
    private Integer fileId;

    @SerializedName("FileSize")
    private Integer fileSize;

    @SerializedName("Modified")
    private Date modified;

    @SerializedName("Name")
    private String name;

    @SerializedName("OrderId")
    private Integer orderId;

    @SerializedName("OrderName")
    private String orderName;

    @SerializedName("Status")
    private Integer status;

    /**
     * Assigns each argument as given, keeping the same Date and list references.
     */
    public FileInfoDto(Integer fileId, String name, Date modified, String contentType, int clientID, Integer orderId, Boolean isCreatedWithNote, Integer status, Integer fileSize, Integer contentLength, String contentLengthString, String orderName, Date created, String createdByName, List<NoteFileConnectionDto> connectedNotes )
    {
        this.fileId = fileId;
        this.name = name;
        this.modified = modified;
        this.contentType = contentType;
        this.clientID = clientID;
        this.orderId = orderId;
        this.isCreatedWithNote = isCreatedWithNote;
        this.status = status;
        this.fileSize = fileSize;
        this.contentLength = contentLength;
        this.contentLengthString = contentLengthString;
        this.orderName = orderName;
        this.created = created;
        this.createdByName = createdByName;
        this.connectedNotes = connectedNotes;

    }

    /**
     * Returns a new object holding the same references as this one, so its Dates and
     * connectedNotes list are shared with this object. The inherited entity id is not passed to
     * the constructor.
     */
    public FileInfoDto deepCopy()
    {
        return new FileInfoDto(this.getFileId(),this.getName(),this.getModified(),this.getContentType(),this.getClientID(),this.getOrderId(),this.getCreatedWithNote(),this.getStatus(),this.getFileSize(),this.getContentLength(), this.getContentLengthString(), this.getOrderName(), this.getCreated(), this.getCreatedByName() , this.getConnectedNotes());
    }

    public FileInfoDto()
    {
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public int getClientID() {
        return clientID;
    }

    public List<NoteFileConnectionDto> getConnectedNotes() {
        return connectedNotes;
    }

    public Integer getContentLength() {
        return contentLength;
    }

    public String getContentLengthString() {
        return contentLengthString;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getCreated() {
        return created;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public Boolean getCreatedWithNote() {
        return isCreatedWithNote;
    }

    public Integer getFileId() {
        return fileId;
    }

    public Integer getFileSize() {
        return fileSize;
    }

    public Date getModified() {
        return modified;
    }

    public String getName() {
        return name;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public String getOrderName()
    {
        return this.orderName;
    }

    public Integer getStatus() {
        return status;
    }

    @Override
    public String getUniqueKey()
    {
        return super.getUniqueKey(getClass().getSimpleName());
    }

    public void setClientID(int clientID) {
        this.clientID = clientID;
    }

    public void setConnectedNotes(List<NoteFileConnectionDto> connectedNotes) {
        this.connectedNotes = connectedNotes;
    }

    public void setContentLength(Integer contentLength) {
        this.contentLength = contentLength;
    }

    public void setContentLengthString(String contentLengthString) {
        this.contentLengthString = contentLengthString;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public void setCreatedWithNote(Boolean createdWithNote) {
        isCreatedWithNote = createdWithNote;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public void setFileSize(Integer fileSize) {
        this.fileSize = fileSize;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Writes the fields in the order that FileInfoDto(Parcel) reads them.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Each nullable Integer goes through writeInteger, while Strings use writeString, which
        // accepts null.
        writeInteger(dest, fileId);
        dest.writeString(name);
        dest.writeString(contentType);
        // A primitive, written with no presence byte; the reader takes it with a bare readInt.
        dest.writeInt(clientID);
        writeInteger(dest, orderId);
        // Encodes null as 0, true as 1 and false as 2. The reader maps 0 to null, 1 to true and
        // any other byte to false.
        dest.writeByte((byte) (isCreatedWithNote == null ? 0 : isCreatedWithNote ? 1 : 2));
        writeInteger(dest, status);
        writeInteger(dest, fileSize);
        writeInteger(dest, contentLength);
        dest.writeString(contentLengthString);
        dest.writeString(orderName);
        dest.writeString(createdByName);
    }

    /**
     * Writes a presence byte, then the value only when there is one. Example: null writes the
     * single byte 0; 42 writes byte 1 followed by int 42.
     */
    private static void writeInteger(Parcel dest, Integer value) {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null)
            dest.writeInt(value);
    }

    /**
     * Required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<FileInfoDto> CREATOR = new Creator<FileInfoDto>() {
        @Override
        public FileInfoDto createFromParcel(Parcel in) {
            return new FileInfoDto(in);
        }

        @Override
        public FileInfoDto[] newArray(int size) {
            return new FileInfoDto[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a presence byte of 0 means null and no int
     * follows. Changing either side alone shifts every later field.
     */
    protected FileInfoDto(Parcel in) {
        if (in.readByte() == 0) {
            fileId = null;
        } else {
            fileId = in.readInt();
        }
        name = in.readString();
        contentType = in.readString();
        clientID = in.readInt();
        if (in.readByte() == 0) {
            orderId = null;
        } else {
            orderId = in.readInt();
        }
        byte tmpIsCreatedWithNote = in.readByte();
        isCreatedWithNote = tmpIsCreatedWithNote == 0 ? null : Boolean.valueOf(tmpIsCreatedWithNote == 1);
        if (in.readByte() == 0) {
            status = null;
        } else {
            status = in.readInt();
        }
        if (in.readByte() == 0) {
            fileSize = null;
        } else {
            fileSize = in.readInt();
        }
        if (in.readByte() == 0) {
            contentLength = null;
        } else {
            contentLength = in.readInt();
        }
        contentLengthString = in.readString();
        orderName = in.readString();
        createdByName = in.readString();
    }
}
