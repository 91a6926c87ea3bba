package com.ixdaria.afc.bfs;

/**
 * A file to restore, as the cloud restore layer sees it: the client's restore file record, with
 * the mail fields that Exchange items also carry (copy recipients, item class).
 */
public class RestoreFile extends com.ixdaria.obc.RestoreFile
{
	private String exMailCCs = "";

	private String exMailClass = "";

	public RestoreFile()
	{
		super();
	}

	public RestoreFile(com.ixdaria.obc.BackupFile file)
	{
		super(file);
		if (file instanceof BackupFile)
		{
			exMailCCs = ((BackupFile) file).getExMailCCs();
			exMailClass = ((BackupFile) file).getExMailClass();
		}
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
