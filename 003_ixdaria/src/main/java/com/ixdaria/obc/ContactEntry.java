package com.ixdaria.obc;

/** A contact of the account: a name and an e-mail address. */
public class ContactEntry
{
	private final String contactName;
	private final String contactEmail;

	public ContactEntry(String contactName, String contactEmail)
	{
		this.contactName = contactName;
		this.contactEmail = contactEmail;
	}

	public String getContactName() { return contactName; }
	public String getContactEmail() { return contactEmail; }

	/** The contact's ID in the profile (a CONTACT child of USER). */
	private String id = "";

	public ContactEntry(String id, String contactName, String contactEmail)
	{
		this(contactName, contactEmail);
		this.id = (id == null ? "" : id);
	}

	public String getId() { return id; }
	public String getName() { return contactName; }
	public String getEmail() { return contactEmail; }
}
