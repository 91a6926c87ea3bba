package com.ixdaria.obc;

/**
 * The VMware connection a decrypted set's info.xml names (host, port, SSH port, login), as the
 * extra details of its restore entry. The SSH port is not used by the restore and is not kept.
 */
public class VMwareInfo extends BackupSetExtra
{
	public VMwareInfo(String host, String port, String sshPort, String username, String password)
	{
		super(host, username, password, port, null);
	}
}
