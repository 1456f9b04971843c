/*
 * Links a file to an order by orderId and orderName, which Gson fills from "OrderId" and
 * "OrderName"; getUniqueKey returns the bare class name "OrderFileDto", the same for every
 * instance.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

public class OrderFileDto extends BaseEntity<Integer>
{
	private static final long serialVersionUID = 1L;
	
	@SerializedName("OrderId")
	private int orderId;
	
	@SerializedName("OrderName")
	private String orderName;
	
	public int getOrderId()
	{
		return orderId;
	}
	
	public String getOrderName()
	{
		return orderName;
	}

	@Override
	public String getUniqueKey()
	{
		return getClass().getSimpleName();
	}

	public void setOrderId(int orderId)
	{
		this.orderId = orderId;
	}
	
	public void setOrderName(String orderName)
	{
		this.orderName = orderName;
	}
}
