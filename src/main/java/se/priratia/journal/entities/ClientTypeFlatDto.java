/*
 * Holds one client type as Gson reads it through the SerializedName keys: client, group, law and
 * type ids, opening and closing dates, a read-only flag and the attached orders. The fields are
 * plain values with no checks or derived values. getUniqueKey returns only the simple class name,
 * so every instance yields the same key.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class ClientTypeFlatDto extends BaseEntity<Integer>
{
    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so a missing key leaves 0 rather than null; the same goes for the other int
     * ids.
     */
    @SerializedName("ClientId")
    private int clientId;

    /**
     * Null when the JSON has no value for it, as Gson leaves absent object fields unset.
     */
    @SerializedName("Closed")
    private Date closed;

    @SerializedName("GroupId")
    private int groupId;

    @SerializedName("LawId")
    private int lawId;

    @SerializedName("LawName")
    private String lawName;

    @SerializedName("Opened")
    private Date opened;

    /**
     * The JSON key is "Orders" while the field is orderList; the getter and setter pass the list
     * reference through without copying it.
     */
    @SerializedName("Orders")
    private List<OrderFileDto> orderList;

    /**
     * A missing key reads as false. There is a getter but no setter, so only deserialization fills
     * it.
     */
    @SerializedName("ReadOnly")
    private boolean readOnly;

    @SerializedName("TypeDescription")
    private String typeDescription;

    @SerializedName("TypeId")
    private int typeId;

    @SerializedName("TypeName")
    private String typeName;

    public int getClientId() {
        return clientId;
    }

    public Date getClosed() {
        return closed;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getLawId() {
        return lawId;
    }

    public String getLawName() {
        return lawName;
    }

    public Date getOpened() {
        return opened;
    }

    public List<OrderFileDto> getOrderList() {
        return orderList;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String getUniqueKey() {
        return this.getClass().getSimpleName();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setClosed(Date closed) {
        this.closed = closed;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLawId(int lawId) {
        this.lawId = lawId;
    }

    public void setLawName(String lawName) {
        this.lawName = lawName;
    }

    public void setOpened(Date opened) {
        this.opened = opened;
    }

    public void setOrderList(List<OrderFileDto> orderList) {
        this.orderList = orderList;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
