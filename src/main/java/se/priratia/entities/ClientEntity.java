/*
 * Models one client as Gson reads it from JSON: identity, names, tags, address, phones, care notes
 * and contact fields, plus lists of warnings, group affiliations and assistance utilization.
 * Clients sort by last name and then first name, case-insensitively and in reverse order. A
 * blank-name check guards use of a client, and assistance utilization is turned into one readable
 * line per non-zero entry. A missing ID reads as -1.
 */
package se.priratia.entities;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import se.priratia.interfaces.IEntity;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.FPUtils;
import se.priratia.utils.Utils;

public class ClientEntity extends BaseEntity<Integer> {
	private static final long serialVersionUID = 1L;

	@SerializedName("PersonID")
	private String personID;

	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	@SerializedName("BarcodeTag")
	private String barcodeTag;

	@SerializedName("RFIDTag")
	private String rfidTag;

	@SerializedName("nyckel")
	private boolean nyckel;

	@SerializedName("Keys")
	private String keys;

	@SerializedName("KeyCode")
	private String keyCode;

	@SerializedName("Number")
	private String number;

	@SerializedName("Area")
	private String area;

	@SerializedName("Color")
	private String color;

	@SerializedName("Street")
	private String street;

	@SerializedName("City")
	private String city;

	@SerializedName("Zip")
	private String zip;

	@SerializedName("CellPhone")
	private String cellPhone;

	@SerializedName("Phone")
	private String phone;

	/**
	 * Stored as a plain int: setNewNotes overwrites it, and the two increment methods each add
	 * one.
	 */
	@SerializedName("NewNotes")
	private int newNotes;

	@SerializedName("UnitID")
	private int unitID;

	@SerializedName("Diagnos")
	private String diagnos;

	@SerializedName("Groups")
	private String groups;

	@SerializedName("PlanHealth")
	private String planHealth;

	@SerializedName("PlanHealthMental")
	private String planHealthMental;

	@SerializedName("adlstatus")
	private String adlstatus;

	@SerializedName("GoodMan")
	private String goodMan;

	@SerializedName("omvmal")
	private String omvmal;

	@SerializedName("sprak")
	private String sprak;

	@SerializedName("allergi")
	private String allergi;

	@SerializedName("WayDescription")
	private String wayDescription;

	@SerializedName("Other")
	private String other;

	@SerializedName("Other2")
	private String other2;

	@SerializedName("Relatives")
	private String relatives;

	@SerializedName("OAS")
	private String OAS;

	@SerializedName("PAL")
	private String PAL;

	@SerializedName("Kontakt1ID")
	private int kontakt1ID;

	@SerializedName("Contact2ID")
	private int contact2ID;

	@SerializedName("Kontakt1namn")
	private String kontakt1namn;

	@SerializedName("Kontakt2namn")
	private String kontakt2namn;

	@SerializedName("Dentist")
	private String dentist;

	@SerializedName("Background")
	private String background;

	@SerializedName("SocialWorker")
	private String socialWorker;

	@SerializedName("CareUnit")
	private String careUnit;

	@SerializedName("ContactID")
	private int contactID;

	@SerializedName("Economy")
	private String economy;

	@SerializedName("EndDiagnosis")
	private String endDiagnosis;

	@SerializedName("anhemail")
	private String anhemail;

	@SerializedName("Kontakt1telefon")
	private String kontakt1telefon;

	@SerializedName("Kontakt2telefon")
	private String kontakt2telefon;

	@SerializedName("Kontakt1email")
	private String kontakt1email;

	@SerializedName("Kontakt2email")
	private String kontakt2email;

	@SerializedName("Physio")
	private String physio;

	@SerializedName("Nurse")
	private String nurse;

	@SerializedName("OccTherapist")
	private String occTherapist;

	@SerializedName("fardtjanst")
	private String fardtjanst;

	@SerializedName("Kontakt2ID")
	private int kontakt2ID;

	@SerializedName("PropIcons")
	private String propIcons;

	@SerializedName("CommonGroups")
	private String commonGroups;

	@SerializedName("Alarm")
	private String alarm;

	/**
	 * The list fields start empty because Gson runs the no-argument constructor; an explicit JSON
	 * null still replaces them with null.
	 */
	@SerializedName("WarningList")
	private List<WarningEntity> warningList = new ArrayList<>();

	@SerializedName("GroupAffiliations")
	private List<GroupDto> groupAffiliations = new ArrayList<>();

	/**
	 * Public and mutable; getAssistanceUtilizationFormatted reads this field directly.
	 */
	@SerializedName("AssistanceUtilization")
	public ArrayList<AssistanceUtilizationEntity> assistanceUtilization = new ArrayList<>();

	@SerializedName("TaskStepsCalendar")
	public ArrayList<IEntity> taskStepsCalendar = new ArrayList<>();

	/**
	 * Gson uses this constructor, which is what makes the list initializers above take effect.
	 */
	public ClientEntity() {
	}

	/**
	 * Builds a client without prop icons by delegating with propIcons set to null; all other
	 * fields keep their defaults.
	 */
	public ClientEntity(
		final int id,
		final String firstName,
		final String lastName,
		final String personID,
		final String commonGroups,
		final String barcodeTag,
		final String rfidTag,
		final int newNotes
	) {
		this(id, firstName, lastName, personID, commonGroups, barcodeTag, rfidTag, newNotes, null);
	}

	public ClientEntity(
		final int id,
		final String firstName,
		final String lastName,
		final String personID,
		final String commonGroups,
		final String barcodeTag,
		final String rfidTag,
		final int newNotes,
		final String propIcons
	) {
		// Sets the inherited ID, so getID returns this id rather than the -1 default.
		this.setID(id);
		this.firstName = firstName;
		this.lastName = lastName;
		this.personID = personID;
		this.commonGroups = commonGroups;
		this.newNotes = newNotes;
		this.barcodeTag = barcodeTag;
		this.rfidTag = rfidTag;
		this.propIcons = propIcons;
	}

	/**
	 * Returns false for a null client or when either name is blank by Utils.isBlank. No other
	 * field is checked.
	 */
	public static boolean isClientValid(final ClientEntity client) {
		if (client == null) return false;
		if (Utils.isBlank(client.getFirstName())) return false;
		if (Utils.isBlank(client.getLastName())) return false;

		return true;
	}

	@Override
	public int compareTo(@NonNull final Object client) {
		// Negates the case-insensitive comparison to give reverse alphabetical order. Comparing
		// Andersson against Berg gives a value below zero, so this returns 1 and Berg sorts first.
		// Neither name may be null.
		final int compareLastNames = this.lastName.compareToIgnoreCase(((ClientEntity)client).getLastName());
		if (compareLastNames < 0) return 1;
		if (compareLastNames > 0) return -1;

		// Reached only when the last names match ignoring case; the first names then break the tie
		// in the same reversed way.
		final int compareFirstNames = this.firstName.compareToIgnoreCase(((ClientEntity)client).getFirstName());
		if (compareFirstNames < 0) return 1;
		if (compareFirstNames > 0) return -1;

		return 0;
	}

	public String getArea() {
		return area;
	}

	public String getAssistanceUtilizationFormatted(@NonNull final Context context) {
		// A null or empty list yields null rather than an empty string.
		if (this.assistanceUtilization == null || this.assistanceUtilization.isEmpty()) return null;

		// Drops entries whose value parses to zero; an entry with a null or non-numeric value
		// throws here.
		final List<AssistanceUtilizationEntity> auList = FPUtils.filter(
			this.assistanceUtilization,
			new FPUtils.PredicateFunction<AssistanceUtilizationEntity>() {
				@Override
				public boolean test(final AssistanceUtilizationEntity assistanceUtilization) {
					// Uses exact inequality on the parsed double, so 0.0 is dropped while 0.4 is
					// kept and later shown as 0 minutes.
					return assistanceUtilization.getValueAsDouble() != 0;
				}
			}
		);

		final List<String> auListFiltered = FPUtils.map(auList,
			new FPUtils.MapFunction<AssistanceUtilizationEntity, String>() {
				@Override
				public String apply(final AssistanceUtilizationEntity assistanceUtilization) {
					// Each line is the key, a colon, and then the value truncated to whole minutes
					// and passed to CalendarUtil.formatMinutesAsHours; a value of 90.7 is passed
					// as 90.
					return Utils.concatToString(
						assistanceUtilization.getKey(),
						": ",
						CalendarUtil.formatMinutesAsHours(context, (int)Double.parseDouble(assistanceUtilization.getValue().toString()))
					);
				}
			}
		);

		// Entries keep their list order, one per line.
		return Utils.joinCollection("\n", auListFiltered);
	}

	public String getBarcodeTag() {
		return barcodeTag;
	}

	public String getCellPhone() { return cellPhone; }

	public String getCity() {
		return city;
	}

	public String getColor() {
		return color;
	}

	public String getCommonGroups() {
		return this.commonGroups;
	}

	public String getContact1() {
		return this.kontakt1namn;
	}

	public String getContact2() {
		return this.kontakt2namn;
	}

	public String getDiagnosis() {
		return diagnos;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getGoodMan() {
		return goodMan;
	}

	public List<GroupDto> getGroupAffiliations() {
		// A JSON null yields a fresh empty list that is not stored, so anything added to it is
		// lost. Otherwise the stored list itself is returned.
		return this.groupAffiliations == null ? new ArrayList<GroupDto>() : this.groupAffiliations;
	}

	public String getGroups() {
		return groups;
	}

	public String getInitials() {
		return Utils.initials(this.firstName, this.lastName);
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * getMentalHealth
	 *
	 * return @String client's mental health.
	 */
	public String getMentalHealth() { return planHealthMental; }

	public int getNewNotes() {
		return this.newNotes;
	}

	public String getNumber() {
		return this.number;
	}

	public String getOAS() {
		return this.OAS;
	}

	public String getPAL() {
		return this.PAL;
	}

	public String getPersonID() {
		return personID;
	}

	public String getPhone() { return phone; }

	/**
	 * getPhysicalHealth
	 *
	 * return @String client's physical health.
	 */
	public String getPhysicalHealth() {
		return planHealth;
	}

	public String getPropIcons() {
		return propIcons;
	}

	public String getRelatives() {
		return relatives;
	}

	public String getRfidTag() {
		return rfidTag;
	}

	public String getSocialWorker() {
		return this.socialWorker;
	}

	public String getStreet() {
		return street;
	}

	public String getTransportService() {
		return fardtjanst;
	}

	public String getUniqueKey() {
		// Prefixes the runtime class name, so a subclass gets its own prefix; a client with no ID
		// gives ClientEntity-1.
		String className = this.getClass().getSimpleName();
		return this.getUniqueKey(className);
	}

	public List<WarningEntity> getWarningList() {
		// Returns the stored list itself, which may be null after a JSON null.
		return warningList;
	}

	public String getZip() {
		return zip;
	}

	public void incrementNewNotes() {
		// Adds one with no upper bound; incrementNewNotesWithOne below does the same.
		this.newNotes += 1;
	}

	public void incrementNewNotesWithOne() {
		this.newNotes += 1;
	}

	public void setColor(String value) {
		this.color = value;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setNewNotes(int newNotes) {
		// No range check is made; negative values are stored as given.
		this.newNotes = newNotes;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPhone(final String phone) {
		this.phone = phone;
	}

	public void setPropIcons(String propIcons) {
		this.propIcons = propIcons;
	}

	public void setRfidTag(String rfidTag) {
		this.rfidTag = rfidTag;
	}

	public void setWarningList(List<WarningEntity> list) {
		// Stores the caller's list itself, without copying it.
		this.warningList = list;
	}

	public Integer getDefaultID() {
		// -1 replaces a missing ID, so getID and getUniqueKey never get null from an absent ID.
		return -1;
	}
}
