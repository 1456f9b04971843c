/*
 * Holds a client's contact details as Gson reads them from JSON: named roles as plain strings,
 * plus three lists of people. The people share one base type with names, phones and two nullable
 * flags, and next of kin and other contacts add a relation. The person types are inner classes, so
 * each instance belongs to an outer ClientContactsDto.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ClientContactsDto extends BaseEntity<Integer> {

	@SerializedName("Contactee1")
	private String contactee1;

	@SerializedName("Contactee2")
	private String contactee2;

	@SerializedName("DSK")
	private String dsk;

	@SerializedName("CareUnit")
	private String careUnit;

	@SerializedName("Nurse")
	private String nurse;

	@SerializedName("OccTherapist")
	private String occTherapist;

	@SerializedName("Physio")
	private String physio;

	@SerializedName("PAL")
	private String pal;

	@SerializedName("PALPhone")
	private String palPhone;

	@SerializedName("SocialWorker")
	private String socialWorker;

	@SerializedName("SocialWorkerPhone")
	private String socialWorkerPhone;

	/**
	 * Starts as an empty list, so getNextOfKins still returns a list when the JSON omits the key.
	 * An explicit JSON null still leaves the field null.
	 */
	@SerializedName("NextOfKins")
	private List<NextOfKin> nextOfKins = new ArrayList<>();

	@SerializedName("GoodMen")
	private List<GoodMan> goodMen = new ArrayList<>();

	/**
	 * Has the same empty default as the other lists; getOtherContacts returns this field.
	 */
	@SerializedName("OtherContacts")
	private List<OtherContact> ohterContacts = new ArrayList<>();

	/**
	 * Gson calls this no-argument constructor, so the list defaults above are in place before the
	 * JSON values are applied.
	 */
	public ClientContactsDto() {

	}

	public String getCareUnit() {
		return this.careUnit;
	}

	public String getContactee1() {
		return this.contactee1;
	}

	public String getContactee2() {
		return this.contactee2;
	}

	public String getDsk() {
		return this.dsk;
	}

	/**
	 * Returns the stored list itself, so a caller's changes alter this object.
	 */
	public List<GoodMan> getGoodMen() {
		return this.goodMen;
	}

	public List<NextOfKin> getNextOfKins() {
		return this.nextOfKins;
	}

	public String getNurse() {
		return this.nurse;
	}

	public String getOccTherapist() {
		return this.occTherapist;
	}

	public List<OtherContact> getOtherContacts() {
		return this.ohterContacts;
	}

	public String getPal() {
		return this.pal;
	}

	public String getPalPhone() {
		return this.palPhone;
	}

	public String getPhysio() {
		return this.physio;
	}

	public String getSocialWorker() {
		return this.socialWorker;
	}

	public String getSocialWorkerPhone() {
		return this.socialWorkerPhone;
	}

	public String getUniqueKey() {
		// Uses Object.toString, which is the class name plus an identity hash, so the key differs
		// for every instance even when two instances have equal contents.
		return this.toString();
	}

	public void setCareUnit(String careUnit) {
		this.careUnit = careUnit;
	}

	public void setContactee1(String contactee1) {
		this.contactee1 = contactee1;
	}

	public void setContactee2(String contactee2) {
		this.contactee2 = contactee2;
	}

	public void setDsk(String dsk) {
		this.dsk = dsk;
	}

	public void setNurse(String nurse) {
		this.nurse = nurse;
	}

	public void setOccTherapist(String occTherapist) {
		this.occTherapist = occTherapist;
	}

	public void setPal(String pal) {
		this.pal = pal;
	}

	public void setPalPhone(String palPhone) {
		this.palPhone = palPhone;
	}

	public void setPhysio(String physio) {
		this.physio = physio;
	}

	public void setSocialWorker(String socialWorker) {
		this.socialWorker = socialWorker;
	}

	public void setSocialWorkerPhone(String socialWorkerPhone) {
		this.socialWorkerPhone = socialWorkerPhone;
	}

	/**
	 * Non-static inner class: creating one outside ClientContactsDto needs an outer instance, as
	 * in dto.new NextOfKin().
	 */
	public class ClientContactBase {
		@SerializedName("FirstName")
		private String firstName;

		@SerializedName("LastName")
		private String lastName;

		@SerializedName("Phone")
		private String phone;

		@SerializedName("Cellphone")
		private String cellphone;

		/**
		 * Boxed Boolean that is null when the JSON omits it, so callers must check for null before
		 * unboxing; the same holds for isNightContact.
		 */
		@SerializedName("IsContactable")
		private Boolean isContactable;

		@SerializedName("IsNightContact")
		private Boolean isNightContact;

		public String getCellphone() {
			return this.cellphone;
		}

		public Boolean getContactable() {
			return this.isContactable;
		}

		public String getFirstName() {
			return this.firstName;
		}

		public String getLastName() {
			return this.lastName;
		}

		public Boolean getNightContact() {
			return this.isNightContact;
		}

		public String getPhone() {
			return this.phone;
		}

		public void setCellphone(String cellphone) {
			this.cellphone = cellphone;
		}

		public void setContactable(Boolean contactable) {
			this.isContactable = contactable;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public void setLastName(String lastName) {
			this.lastName = lastName;
		}

		public void setNightContact(Boolean nightContact) {
			this.isNightContact = nightContact;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}
	}

	/**
	 * Adds the Relation field. OtherContact below has the same shape but is a separate type.
	 */
	public class NextOfKin extends ClientContactBase {

		@SerializedName("Relation")
		private String relation;

		public NextOfKin() {
			super();
		}

		public String getRelation() {
			return this.relation;
		}

		public void setRelation(String relation) {
			this.relation = relation;
		}
	}

	/**
	 * Adds no fields of its own; it only gives the GoodMen list its element type.
	 */
	public class GoodMan extends ClientContactBase {
		public GoodMan() {
			super();
		}
	}

	public class OtherContact extends ClientContactBase {
		@SerializedName("Relation")
		private String relation;

		public OtherContact() {
			super();
		}

		public String getRelation() {
			return this.relation;
		}

		public void setRelation(String relation) {
			this.relation = relation;
		}
	}
}
