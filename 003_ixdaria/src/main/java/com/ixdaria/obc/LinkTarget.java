package com.ixdaria.obc;

/**
 * A reference from a link backup file to the backup file it stands for (or, in a reverse link
 * list, from a backup file to a link): the job the file is in, the job it was backed up by, its
 * type and full path. The text form is the four fields separated by SEPARATOR, the path last.
 */
public class LinkTarget
{
	public static final char SEPARATOR = '|';

	public String inBackupJob;
	public String backupJob;
	public String fullPath;
	public String type;
	public boolean deleted;

	public LinkTarget(String inBackupJob, String backupJob, String fullPath, String type, boolean deleted)
	{
		this.inBackupJob = inBackupJob;
		this.backupJob = backupJob;
		this.fullPath = fullPath;
		this.type = type;
		this.deleted = deleted;
	}

	/**
	 * Parses the text form.
	 * @throws IllegalArgumentException when the text has fewer than four fields
	 */
	public static LinkTarget parse(String reference)
	{
		if(reference == null) throw new IllegalArgumentException("[LinkTarget.parse] Null link reference");
		String[] parts = new String[3];
		int from = 0;
		for(int i = 0; i < 3; i++)
		{
			int idx = reference.indexOf(SEPARATOR, from);
			if(idx < 0) throw new IllegalArgumentException("[LinkTarget.parse] Invalid link reference '" + reference + "'");
			parts[i] = reference.substring(from, idx);
			from = idx + 1;
		}
		return new LinkTarget(parts[0], parts[1], reference.substring(from), parts[2], false);
	}

	/** Fails with IllegalArgumentException when the text is not a link reference. */
	public static void validate(String reference)
	{
		parse(reference);
	}

	/** The stored form of a link target (validated and rebuilt from its fields). */
	public static String encode(String reference) throws BfsPathException
	{
		if(reference == null || "".equals(reference)) return reference;
		try
		{
			return parse(reference).toReference();
		}
		catch(IllegalArgumentException e)
		{
			throw new BfsPathException(e.getMessage(), e);
		}
	}

	public String toReference()
	{
		return inBackupJob + SEPARATOR + backupJob + SEPARATOR + type + SEPARATOR + fullPath;
	}

	public String toLinkString()
	{
		return toReference();
	}

	public String getInBackupJob()
	{
		return inBackupJob;
	}

	public String getBackupJob()
	{
		return backupJob;
	}

	public String getFullPath()
	{
		return fullPath;
	}

	public String getPath()
	{
		return fullPath;
	}

	public String getType()
	{
		return type;
	}

	public String toString()
	{
		return toReference();
	}
}
