/*
 * Stores the title and description of a license as plain values. It has no JSON annotations and no
 * base entity.
 */
package se.priratia.entities;

public class LicenseEntity {
	private String licenseDescription;
	private String licenseTitle;

	public String getLicenseDescription() {
		return this.licenseDescription;
	}

	public String getLicenseTitle() {
		return this.licenseTitle;
	}

	public void setLicenseDescription(String licenseDescription) {
		this.licenseDescription = licenseDescription;
	}

	public void setLicenseTitle(String licenseTitle) {
		this.licenseTitle = licenseTitle;
	}
}
