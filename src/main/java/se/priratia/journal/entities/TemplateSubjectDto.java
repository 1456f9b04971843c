/*
 * Carries one subject of a note template as Gson reads it, with its id inherited from
 * BaseEntity<Integer>. The fields are set only by deserialization and are read through getters.
 */
package se.priratia.journal.entities;

import com.google.gson.annotations.SerializedName;

import se.priratia.entities.BaseEntity;

/**
 * A subject of a note template: the subject itself, its order, whether it is required and the
 * limits on its search words.
 */
public class TemplateSubjectDto extends BaseEntity<Integer>
{
	@SerializedName("SubjectId")
	private int subjectId;

	@SerializedName("Subject")
	private SubjectDto subject;

	@SerializedName("Order")
	private int order;

	@SerializedName("Required")
	private boolean required;

	/**
	 * The smallest number of search words to choose. Because it is an int, a key missing from the
	 * JSON leaves it at 0.
	 */
	@SerializedName("MinSW")
	private int minSW;

	/**
	 * Null means no upper limit.
	 */
	@SerializedName("MaxSW")
	private Integer maxSW;

	/**
	 * The raw code. ValueAndSearchwordRequirement.fromInt turns it into a rule, and any code
	 * outside 0 to 3 becomes RequireValueAlways.
	 */
	@SerializedName("ValueAndSearchwordRequired")
	private int valueAndSearchwordRequired;

	public int getSubjectId()
	{
		return this.subjectId;
	}

	public SubjectDto getSubject()
	{
		return this.subject;
	}

	public int getOrder()
	{
		return this.order;
	}

	public boolean isRequired()
	{
		return this.required;
	}

	public int getMinSW()
	{
		return this.minSW;
	}

	public Integer getMaxSW()
	{
		return this.maxSW;
	}

	public int getValueAndSearchwordRequired()
	{
		return this.valueAndSearchwordRequired;
	}

	@Override
	public String getUniqueKey()
	{
		return super.getUniqueKey(this.getClass().getSimpleName());
	}
}
