/*
 * Policy fills its id, name and option fields from the key's string values once the key has been
 * read. Subclasses such as DefaultBackupSetPolicy call super.postRead first, so getID is already
 * set when they use it.
 */
package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.SettingException;
import com.ixdaria.afc.cxp.StringValue;
import com.ixdaria.afc.cxp.Value;

/**
 * A policy of the server's profile: a setting key with an id, a name and an option
 * (rsv-id, rsv-name, rsv-option when present).
 */
public abstract class Policy extends Key
{
	private String id;
	private String policyName;
	private String policyOption;

	protected Policy(String name)
	{
		super(name);
	}

	@Override
	protected void postRead() throws SettingException.InvalidValueTypeExpt
	{
		id = string("rsv-id", id);
		policyName = string("rsv-name", policyName);
		policyOption = string("rsv-option", policyOption);
	}

	/**
	 * Only a StringValue replaces the field. A missing entry, or one of another value type,
	 * returns current, so a value set earlier through a setter survives a read without that entry.
	 */
	private String string(String name, String current)
	{
		Value v = getValue(name);
		return v instanceof StringValue ? ((StringValue) v).getString() : current;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getPolicyName()
	{
		return policyName;
	}

	public void setPolicyName(String policyName)
	{
		this.policyName = policyName;
	}

	public String getPolicyOption()
	{
		return policyOption;
	}

	public void setPolicyOption(String policyOption)
	{
		this.policyOption = policyOption;
	}
}
