/*
 * Records an effort for one employee ID as a start and a length. Both are kept as the strings
 * given, with no parsing. It extends the raw BaseEntity type, so its ID type is not fixed here.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class EffortEntity extends BaseEntity {

	@SerializedName("EmpId")
	private int empId;

	@SerializedName("Start")
	private String start;

	@SerializedName("Length")
	private String length;

	/**
	 * The three values are stored without checks; null start or length strings are accepted.
	 */
	public EffortEntity(int empId, String start, String length) {
		this.empId = empId;
		this.start = start;
		this.length = length;
	}

	public int getEmpId() {
		return this.empId;
	}

	public String getLength() {
		return this.length;
	}

	public String getStart() {
		return this.start;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public void setEmpId(int empId) {
		this.empId = empId;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setStart(String start) {
		this.start = start;
	}

}
