/*
 * Wraps a contact for display in lists: toString shows the contact's name, or a localized
 * no-existing-contact message when built without a contact.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ContactEntry;
import com.ixdaria.obc.ui.ObcUiResources;

public class ContactItem {
	
	ContactEntry contact = null;
	String displayName = "";
	
	public ContactItem() {
		super();
		displayName = ObcUiResources.resources.getMessage("NO_EXISTING_CONTACT");
	}
	
	public ContactItem(ContactEntry contact) {
		super();
		this.contact = contact;
	}
	
	public ContactEntry getContact(){
		return contact;
	}
	
	public String getDisplayName(){
		// A set contact always wins; passing null to the one-argument constructor leaves
		// displayName empty, so that item displays as an empty string.
		return (contact != null ? contact.getName() : displayName);
	}
	
	public String toString(){
		return getDisplayName();
	}

}
