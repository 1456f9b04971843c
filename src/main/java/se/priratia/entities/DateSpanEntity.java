/*
 * Holds a date range with both Date values and their text forms, read from JSON. Instances order
 * themselves by start date only, so sorting a list puts the earliest start first. The end date
 * plays no part in that order.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DateSpanEntity extends BaseEntity<Integer> {

	private final static long serialVersionUID = 1L;

	@SerializedName("EndDate")
	private Date endDate;
	@SerializedName("EndDateString")
	private String endDateString;
	@SerializedName("StartDate")
	private Date startDate;
	@SerializedName("StartDateString")
	private String startDateString;

	/**
	 * another must be a DateSpanEntity or the cast throws, and both start dates must be non-null.
	 * Two spans with the same start compare as 0 even when their ends differ.
	 */
	@Override
	public int compareTo(Object another) {
		final DateSpanEntity e = (DateSpanEntity) another;
		if (startDate.after(e.getStartDate()))
			return 1;
		if (startDate.before(e.getStartDate()))
			return -1;
		return 0;
	}

	public Date getStartDate() {
		return this.startDate;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public void setEndDateString(String endDateString) {
		this.endDateString = endDateString;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}
}
