/*
 * Builds the request that tells the server a backup job has started. The request is keyed by the
 * backup set's id and sent to the servlet path for that set's server. Both constructors store the
 * backup set and then attach computer details as extra parameters, with each value encrypted.
 * CdpLogStartBackupRpc reuses all of this and changes only the servlet name.
 */
package com.ixdaria.obc.core.bset.rpc;

import com.ixdaria.afc.util.ComputerInfo;
import com.ixdaria.afc.util.StringEncryptor;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcConstants;

/**
 * This class is designed to handle the LogStartBackup parameter
 */
public class LogStartBackupRpc extends BackupBlock
{
	/**
	 * Kept after construction because getSubAdminHost reads its server id each time the URI is
	 * built.
	 */
	protected BackupSet backupSet;

	public LogStartBackupRpc(AppConfig obc, String protocol, String host, BackupSet backupSet, String lang, int passwdStatus)
	{
		// backupSet must not be null. Its id names the set of the job here, and its server id later
		// selects the servlet path.
		super(protocol, host, backupSet.getId(), lang, passwdStatus, obc);
		this.backupSet = backupSet;
		setComputerInfo();
	}

	public LogStartBackupRpc(AppConfig obc, String protocol, String host, BackupSet backupSet, String lang, BackupMode backupMode, int passwordStatus)
	{
		// Same as the other constructor, but also passes a BackupMode to the parent.
		super(protocol, host, backupSet.getId(), lang, backupMode, passwordStatus, obc);
		this.backupSet = backupSet;
		setComputerInfo();
	}

	private void setComputerInfoValue(String paramName, String value)
	{
		// A null or blank parameter name is skipped, so no empty key is ever set.
		if (paramName == null || "".equals(paramName.trim()))
			return;

		// Enable below to debug
		if (DEBUG)
			System.out.println(new StringBuffer().append("[BackupBlock][setComputerInfoValue] ").append(paramName).append(": '").append(value).append("'").toString());

		// Always encrypt the values
		String valueEncrypted = StringEncryptor.encrypt(value);

		// Enable below to debug
		if (DEBUG)
			System.out.println(new StringBuffer().append("[BackupBlock][setComputerInfoValue] ").append(paramName).append(" (Encrypted): '").append(valueEncrypted).append("'").toString());

		set(paramName, valueEncrypted);
	}

	/**
	 * Adds six parameters, CUID to CVENDOR, each encrypted through setComputerInfoValue.
	 */
	private void setComputerInfo()
	{
		ComputerInfo aInfo = ComputerInfo.getInstance();
		// With no ComputerInfo available, the request goes out without any computer parameters.
		if (aInfo == null)
		{
			return;

		}
		setComputerInfoValue("CUID", aInfo.getID());
		setComputerInfoValue("COS", aInfo.getOSNameWithArch());
		setComputerInfoValue("CCPU", aInfo.getCpuModel());
		// The long RAM size becomes its decimal text before it is encrypted. For example,
		// 8589934592 becomes "8589934592".
		setComputerInfoValue("CRAM_SIZE", Long.toString(aInfo.getRamSize()));
		setComputerInfoValue("CTIMEZONE", aInfo.getTimezone());
		setComputerInfoValue("CVENDOR", aInfo.getSystemModel());
	}

	public String getStubURI()
	{
		String suffix = new StringBuffer().append(getSubAdminHost()).append("LogStartBackup.").append(ObcConstants.servletExtension).toString();

		return new StringBuffer().append(suffix).append(getUriParams()).toString();
	}

	protected String getSubAdminHost()
	{
		// Both getStubURI methods, here and in CdpLogStartBackupRpc, use this prefix, so the
		// servlet path follows the backup set's own server.
		return AppConfig.getProduct().getServletPathFor(backupSet.getServerId());
	}
}
