/*
 * Holds two settings read from JSON through Gson, a client id and a URL, each filled from the JSON
 * key named in its field's annotation and read or replaced through plain accessors.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class MagnetoSettingsEntity extends BaseEntity<Integer> {
	private static final long serialVersionUID = 1L;
	@SerializedName("AlfaIdentityClientId")
	private String alfaIdentityClientId;
	/**
	 * The JSON key differs from the field name: this field is filled from "AlfaIdentityBankIdUrl".
	 */
	@SerializedName("AlfaIdentityBankIdUrl")
	private String alfaIdentityUrl;


	public MagnetoSettingsEntity() {
	}

	public String getAlfaIdentityClientId() {
		return alfaIdentityClientId;
	}

	public String getAlfaIdentityUrl() {
		return alfaIdentityUrl;
	}

	@Override
	public String getUniqueKey() {
		return getUniqueKey(getClass().getSimpleName());
	}

	public void setAlfaIdentityClientId(String alfaIdentityClientId) {
		this.alfaIdentityClientId = alfaIdentityClientId;
	}

	public void setAlfaIdentityUrl(String alfaIdentityUrl) {
		this.alfaIdentityUrl = alfaIdentityUrl;
	}
}
