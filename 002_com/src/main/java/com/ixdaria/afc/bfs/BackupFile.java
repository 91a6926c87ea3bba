package com.ixdaria.afc.bfs;

/**
 * A file in a backup, as the cloud restore layer sees it: the client's backup file record, with
 * the mail fields that Exchange items also carry (copy recipients, item class).
 */
public class BackupFile extends com.ixdaria.obc.BackupFile
{
	private String exMailCCs = "";

	private String exMailClass = "";

	public BackupFile()
	{
		super();
	}

	public BackupFile(com.ixdaria.obc.BackupFile f)
	{
		super(f);
	}

	public String getExMailCCs()
	{
		return exMailCCs;
	}

	public void setExMailCCs(String ccs)
	{
		this.exMailCCs = ccs == null ? "" : ccs;
	}

	public String getExMailClass()
	{
		return exMailClass;
	}

	public void setExMailClass(String cls)
	{
		this.exMailClass = cls == null ? "" : cls;
	}

	public String getExMailReceivedDate()
	{
		return getExMailRecievedDate();
	}
}
