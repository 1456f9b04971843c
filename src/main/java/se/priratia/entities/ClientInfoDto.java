/*
 * Holds one client's contact, address, access-key, health and care details as read from JSON whose
 * keys are named by the @SerializedName annotations. Gson writes the fields straight from those
 * keys by reflection, without calling the setters. The getters and setters are plain pass-throughs
 * that do no checks. The entity ID comes from BaseEntity<Integer>, and the unique key is built
 * from toString() rather than from the class name.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class ClientInfoDto extends BaseEntity<Integer> {

	@SerializedName("Alarm")
	private String alarm;
	@SerializedName("Area")
	private String area;
	@SerializedName("CareOf")
	private String careOf;
	@SerializedName("CellPhone")
	private String cellPhone;
	@SerializedName("City")
	private String city;
	@SerializedName("Diagnosis")
	private String diagnosis;
	@SerializedName("Email")
	private String email;
	@SerializedName("FirstName")
	private String firstName;
	@SerializedName("HeldAids")
	private String heldAids;
	@SerializedName("Key")
	private boolean key;
	@SerializedName("KeyCode")
	private String keyCode;
	@SerializedName("KeyNumber")
	private String keyNumber;
	@SerializedName("Language")
	private String language;
	@SerializedName("LastName")
	private String lastName;
	@SerializedName("MentalHealth")
	private String mentalHealth;
	@SerializedName("Misc")
	private String misc;
	@SerializedName("Number")
	private String number;
	@SerializedName("PersonId")
	private String personId;
	@SerializedName("Phone")
	private String phone;
	@SerializedName("PhysicalHealth")
	private String physicalHealth;
	@SerializedName("Street")
	private String street;
	@SerializedName("TransportService")
	private String transportService;
	@SerializedName("WayDescription")
	private String wayDescription;
	@SerializedName("Zipcode")
	private String zipcode;

	public String getAlarm() {
		return this.alarm;
	}

	public String getArea() {
		return this.area;
	}

	public String getCareOf() {
		return this.careOf;
	}

	public String getCellPhone() {
		return this.cellPhone;
	}

	public String getCity() {
		return this.city;
	}

	public String getDiagnosis() {
		return this.diagnosis;
	}

	public String getEmail() {
		return this.email;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getHeldAids() {
		return this.heldAids;
	}

	/**
	 * The getter is named getKey rather than isKey; any code that finds getters by name must use
	 * getKey.
	 */
	public boolean getKey() {
		return this.key;
	}

	public String getKeyCode() {
		return this.keyCode;
	}

	public String getKeyNumber() {
		return this.keyNumber;
	}

	public String getLanguage() {
		return this.language;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getMentalHealth() {
		return this.mentalHealth;
	}

	public String getMisc() {
		return this.misc;
	}

	public String getNumber() {
		return this.number;
	}

	public String getPersonId() {
		return this.personId;
	}

	public String getPhone() {
		return this.phone;
	}

	public String getPhysicalHealth() {
		return this.physicalHealth;
	}

	public String getStreet() {
		return this.street;
	}

	public String getTransportService() {
		return this.transportService;
	}

	@Override
	public String getUniqueKey() {
		return toString();
	}

	public String getWayDescription() {
		return this.wayDescription;
	}

	public String getZipcode() {
		return this.zipcode;
	}

	/**
	 * The setters from here on store their argument as given, including null or empty strings, and
	 * keep no other field in step.
	 */
	public void setAlarm(String alarm) {
		this.alarm = alarm;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCareOf(String careOf) {
		this.careOf = careOf;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHeldAids(String heldAids) {
		this.heldAids = heldAids;
	}

	public void setKey(boolean key) {
		this.key = key;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public void setKeyNumber(String keyNumber) {
		this.keyNumber = keyNumber;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setMentalHealth(String mentalHealth) {
		this.mentalHealth = mentalHealth;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhysicalHealth(String physicalHealth) {
		this.physicalHealth = physicalHealth;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTransportService(String transportService) {
		this.transportService = transportService;
	}

	public void setWayDescription(String wayDescription) {
		this.wayDescription = wayDescription;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
}
