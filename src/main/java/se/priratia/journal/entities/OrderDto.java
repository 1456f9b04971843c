/*
 * Holds an order for a client as Gson reads it, joining scalar details such as the law, the client
 * type and the validity dates with two nested lists: LifeAreaDto under "LifeAreas" and
 * OrderPlanDto under "Plans". Each accessor reads or writes one field without checks or copies, so
 * lists passed in or handed out are shared with the caller. getUniqueKey hands the simple class
 * name to the overload inherited from BaseEntity.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import se.priratia.entities.BaseEntity;

public class OrderDto extends BaseEntity<Integer>
{
	/**
	 * A double, so a fractional average such as 12.5 minutes keeps its fraction; it reads as 0.0
	 * when the key is absent.
	 */
	@SerializedName("AvgMinsPerMonth")
	private double avgMinsPerMonth;
	
	@SerializedName("Background")
	private String background;
	
	@SerializedName("ClientId")
	private int clientId;
	
	/**
	 * Boxed, so a missing client type stays null, unlike clientId and lawId, which are primitive
	 * and read as 0 when absent.
	 */
	@SerializedName("ClientTypeId")
	private Integer clientTypeId;

	@SerializedName("ClientTypeName")
	private String clientTypeName;

	@SerializedName("EnvironmentalFactors")
	private String environmentalFactors;

	@SerializedName("GeneralTarget")
	private String generalTarget;

	@SerializedName("LawId")
	private int lawId;
	
	@SerializedName("LawName")
	private String lawName;

	/**
	 * Null when the key is absent and an empty list when the JSON array is empty, so callers must
	 * handle both cases.
	 */
	@SerializedName("LifeAreas")
	private List<LifeAreaDto> lifeAreas;
	
	@SerializedName("MentalHealth")
	private String mentalHealth;

	@SerializedName("OrderDecision")
	private String orderDecision;

	@SerializedName("Orderer")
	private String orderer;
	
	@SerializedName("PhysicalHealth")
	private String physicalHealth;

	/**
	 * Each OrderPlanDto carries its own orderId; nothing here checks that it equals the id of the
	 * order holding it.
	 */
	@SerializedName("Plans")
	private List<OrderPlanDto> plans;

	/**
	 * The validity bounds are stored as given: no check keeps validFrom before validTo, and either
	 * may be null.
	 */
	@SerializedName("ValidFrom")
	private Date validFrom;

	@SerializedName("ValidTo")
	private Date validTo;

	public double getAvgMinsPerMonth()
	{
		return avgMinsPerMonth;
	}

	public String getBackground()
	{
		return background;
	}

	public int getClientId()
	{
		return clientId;
	}

	public Integer getClientTypeId()
	{
		return clientTypeId;
	}

	public String getClientTypeName()
	{
		return clientTypeName;
	}

	public String getEnvironmentalFactors()
	{
		return environmentalFactors;
	}

	public String getGeneralTarget()
	{
		return generalTarget;
	}

	public int getLawId()
	{
		return lawId;
	}

	public String getLawName()
	{
		return lawName;
	}

	public List<LifeAreaDto> getLifeAreas()
	{
		return lifeAreas;
	}

	public String getMentalHealth()
	{
		return mentalHealth;
	}

	public String getOrderDecision()
	{
		return orderDecision;
	}

	public String getOrderer()
	{
		return orderer;
	}

	public String getPhysicalHealth()
	{
		return physicalHealth;
	}

	public List<OrderPlanDto> getPlans()
	{
		return plans;
	}

	@Override
	public String getUniqueKey()
	{
		// Returns whatever the inherited getUniqueKey(String) builds from "OrderDto", unlike
		// NoteViewDto, which returns the bare simple name.
		return getUniqueKey(getClass().getSimpleName());
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public Date getValidTo()
	{
		return validTo;
	}

	public void setAvgMinsPerMonth(double avgMinsPerMonth)
	{
		this.avgMinsPerMonth = avgMinsPerMonth;
	}

	public void setBackground(String background)
	{
		this.background = background;
	}

	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public void setClientTypeId(Integer clientTypeId)
	{
		this.clientTypeId = clientTypeId;
	}

	public void setClientTypeName(String clientTypeName)
	{
		this.clientTypeName = clientTypeName;
	}

	public void setEnvironmentalFactors(String environmentalFactors)
	{
		this.environmentalFactors = environmentalFactors;
	}

	public void setGeneralTarget(String generalTarget)
	{
		this.generalTarget = generalTarget;
	}

	public void setLawId(int lawId)
	{
		this.lawId = lawId;
	}
	
	public void setLawName(String lawName)
	{
		this.lawName = lawName;
	}
	
	public void setLifeAreas(List<LifeAreaDto> lifeAreas)
	{
		this.lifeAreas = lifeAreas;
	}

	public void setMentalHealth(String mentalHealth)
	{
		this.mentalHealth = mentalHealth;
	}
	
	public void setOrderDecision(String orderDecision)
	{
		this.orderDecision = orderDecision;
	}

	public void setOrderer(String orderer)
	{
		this.orderer = orderer;
	}

	public void setPhysicalHealth(String physicalHealth)
	{
		this.physicalHealth = physicalHealth;
	}

	public void setPlans(List<OrderPlanDto> plans)
	{
		this.plans = plans;
	}
	
	public void setValidFrom(Date validFrom)
	{
		this.validFrom = validFrom;
	}
	
	public void setValidTo(Date validTo)
	{
		this.validTo = validTo;
	}
}
