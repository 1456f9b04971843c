/*
 * Gson-mapped life area holding the plan id, an optional order data node id and the search word.
 * Its unique key is built from the class's simple name.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

/**
 * A life area of an order or a health plan: either a search word of the plan or a node of the
 * order's data tree.
 */
public class LifeAreaDto extends BaseEntity<Integer>
{
	@SerializedName("PlanId")
	private int planId;

	/**
	 * Boxed, so a missing or null OrderDataNodeId stays null, while a missing planId becomes 0.
	 */
	@SerializedName("OrderDataNodeId")
	private Integer orderDataNodeId;

	@SerializedName("Searchword")
	private SearchWordDto searchword;

	public int getPlanId()
	{
		return planId;
	}

	public Integer getOrderDataNodeId()
	{
		return orderDataNodeId;
	}

	public SearchWordDto getSearchword()
	{
		return searchword;
	}

	@Override
	public String getUniqueKey()
	{
		return getUniqueKey(getClass().getSimpleName());
	}
}
