/*
 * The user's statistics for one day, read from JSON. The three times are whole minutes, and
 * missing keys give 0.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * The user's time statistics for a day, in minutes: scheduled, planned with visits, visited.
 */
public class UserStatsEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Parsed with whatever date format the Gson reading it is set up with.
	 */
	@SerializedName("Date")
	private Date date;

	@SerializedName("ScheduledTime")
	private int scheduledTime;

	@SerializedName("PlannedTime")
	private int plannedTime;

	@SerializedName("VisitedTime")
	private int visitedTime;

	public Date getDate() {
		return date;
	}

	public int getScheduledTime() {
		return scheduledTime;
	}

	public int getPlannedTime() {
		return plannedTime;
	}

	public int getVisitedTime() {
		return visitedTime;
	}
}
