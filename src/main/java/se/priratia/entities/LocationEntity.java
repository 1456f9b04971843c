package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a location's name, address parts and deleted flag as read from JSON. It exposes no
 * setters, so Gson writes these fields by reflection. It extends the raw BaseEntity.
 */
public class LocationEntity extends BaseEntity {

	@SerializedName("City")
	private String city;

	@SerializedName("Country")
	private String country;

	/**
	 * A primitive boolean, so it is false when "Deleted" is absent.
	 */
	@SerializedName("Deleted")
	private boolean deleted;

	@SerializedName("Name")
	private String name;

	@SerializedName("Street")
	private String street;

	@SerializedName("Zip")
	private String zip;

	public String getCity() {
		return this.city;
	}

	public String getCountry() {
		return this.country;
	}

	public String getName() {
		return this.name;
	}

	public String getStreet() {
		return this.street;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public String getZip() {
		return this.zip;
	}

	public boolean isDeleted() {
		return this.deleted;
	}
}
