/*
 * Holds one node of order data, which Gson maps from keys such as "OrderId" and "ValueType", with
 * plain getters and setters over the fields. Value, valueType and parentId are boxed, so an absent
 * JSON value stays null, while the int and boolean fields fall back to 0 and false.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class OrderDataNodeDto extends BaseEntity<Integer>
{
	@SerializedName("Deleted")
	private boolean deleted;
	
	@SerializedName("ExternalId")
	private int externalId;
	
	@SerializedName("OrderId")
	private int orderId;
	
	@SerializedName("ParentId")
	private Integer parentId;
	
	@SerializedName("Title")
	private String title;
	
	@SerializedName("Value")
	private Integer value;
	
	@SerializedName("ValueType")
	private Integer valueType;
	
	public int getExternalId()
	{
		return externalId;
	}
	
	public int getOrderId()
	{
		return orderId;
	}
	
	public Integer getParentId()
	{
		return parentId;
	}
	
	public String getTitle()
	{
		return title;
	}

	@Override
	public String getUniqueKey()
	{
		// Passes the simple class name, "OrderDataNodeDto", to the getUniqueKey(String) overload
		// inherited from BaseEntity and returns its result unchanged.
		return getUniqueKey(getClass().getSimpleName());
	}

	public Integer getValue()
	{
		return value;
	}
	
	public Integer getValueType()
	{
		return valueType;
	}

	public boolean isDeleted()
	{
		return deleted;
	}
	
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}
	
	public void setExternalId(int externalId)
	{
		this.externalId = externalId;
	}

	public void setOrderId(int id)
	{
		this.orderId = id;
	}
	
	public void setParentId(Integer parentId)
	{
		this.parentId = parentId;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setValue(Integer value)
	{
		this.value = value;
	}
	
	public void setValueType(Integer valueType)
	{
		this.valueType = valueType;
	}
}
