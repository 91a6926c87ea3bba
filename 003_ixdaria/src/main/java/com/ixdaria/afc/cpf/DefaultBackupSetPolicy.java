package com.ixdaria.afc.cpf;

import com.ixdaria.afc.cxp.BooleanValue;
import com.ixdaria.afc.cxp.SettingException;
import com.ixdaria.afc.cxp.Value;

import java.util.HashSet;
import java.util.Set;

/**
 * A backup set that the server's policy sets up for the user; with "rsv-enforce" set the user
 * cannot change or remove it. The enforced set ids of the profile read last are kept for
 * isEnforcement.
 */
public class DefaultBackupSetPolicy extends Policy
{
	private static final Set<String> enforced = new HashSet<>();

	public DefaultBackupSetPolicy()
	{
		super("com.ixdaria.afc.cpf.DefaultBackupSetPolicy");
	}

	@Override
	protected void postRead() throws SettingException.InvalidValueTypeExpt
	{
		super.postRead();
		Value v = getValue("rsv-enforce");
		setEnforcement(getID(), v instanceof BooleanValue && ((BooleanValue) v).getBoolean());
	}

	public static synchronized boolean isEnforcement(String backupSetId)
	{
		return backupSetId != null && enforced.contains(backupSetId);
	}

	public static synchronized void setEnforcement(String backupSetId, boolean enforce)
	{
		if (backupSetId == null)
			return;
		if (enforce)
			enforced.add(backupSetId);
		else
			enforced.remove(backupSetId);
	}
}
