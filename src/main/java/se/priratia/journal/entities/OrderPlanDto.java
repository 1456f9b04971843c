/*
 * Names one plan of an order and is the element type of OrderDto's plans list, which Gson fills
 * from "Name" and "OrderId"; getUniqueKey passes "OrderPlanDto" to the inherited overload.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class OrderPlanDto extends BaseEntity<Integer>
{
	@SerializedName("Name")
	private String name;
	
	@SerializedName("OrderId")
	private int orderId;

	public String getName()
	{
		return name;
	}
	
	public int getOrderId()
	{
		return orderId;
	}
	
	@Override
	public String getUniqueKey()
	{
		return getUniqueKey(getClass().getSimpleName());
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}
}
