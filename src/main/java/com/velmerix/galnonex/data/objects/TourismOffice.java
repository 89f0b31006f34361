/*
 * A Serializable holder for the tourism office's details, filled through setters, so it can be
 * written to a file and passed as an intent extra; TourismOfficeMapActivity receives it that way.
 */
package com.velmerix.galnonex.data.objects;

import java.io.Serializable;

/**
 * The city's tourism office, read from the office XML or from the "tourisme" entry of the
 * database JSON, and saved as a file between runs.
 */
public class TourismOffice implements Serializable {

	/**
	 * A fixed version id: when fields change but this id does not, a file written by an older
	 * build may fail to read or load with default values in the changed fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String officeName;
	private String officeLogo;
	/**
	 * The map screen geocodes this free text; an address the geocoder cannot match leaves the map
	 * without a pin.
	 */
	private String officeAddress;
	private String contactName;
	private String contactFirstname;
	private String contactPhone;
	private String contactMail;
	private String description;

	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setOfficeName(String officeName) { this.officeName = officeName; }
	public String getOfficeLogo() { return officeLogo; }
	public void setOfficeLogo(String officeLogo) { this.officeLogo = officeLogo; }
	public String getOfficeAddress() { return officeAddress; }
	public void setOfficeAddress(String officeAddress) { this.officeAddress = officeAddress; }
	public void setContactName(String contactName) { this.contactName = contactName; }
	public void setContactFirstname(String contactFirstname) { this.contactFirstname = contactFirstname; }
	public String getContactPhone() { return contactPhone; }
	public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }
	public String getContactMail() { return contactMail; }
	public void setContactMail(String contactMail) { this.contactMail = contactMail; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
