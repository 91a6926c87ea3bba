package com.ixdaria.obc;

/**
 * A key with a text: a language code with its name, a backup set id with the name of its latest
 * log, a message key with its default text. The text is what a list shows.
 */
public class BackupSkipResult
{
	protected String key;
	protected String value;

	public BackupSkipResult()
	{
		this("", "");
	}

	public BackupSkipResult(String key)
	{
		this(key, "");
	}

	public BackupSkipResult(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	/** The name, for a mailbox entry. */
	public String getName()
	{
		return key;
	}

	/** The running status, for the result of a running-backup check. */
	public String getStatus()
	{
		return key;
	}

	/** The backup set named in a running status. */
	public String getBackupSetName()
	{
		return value;
	}

	/** The message key, for a message entry. */
	public String getCode()
	{
		return key;
	}

	/** The default text, for a message entry. */
	public String getMessage()
	{
		return value;
	}

	/** The longest selected path found so far, for a path match. */
	public String getPath()
	{
		return key;
	}

	public void setPath(String path)
	{
		this.key = path;
	}

	/** The language code, for a language entry. */
	public String getLanguage()
	{
		return key;
	}

	public String getLanguageCode()
	{
		return key;
	}

	/** The backup set id, for a latest-backup entry. */
	public String getSetId()
	{
		return key;
	}

	/** The log name, for a latest-backup entry. */
	public String getLogName()
	{
		return value;
	}

	public String toString()
	{
		return value;
	}

	/**
	 * Index of the entry with the given key, or -1.
	 */
	public static int indexOf(BackupSkipResult[] entries, String key)
	{
		if (entries == null || key == null)
			return -1;
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i] != null && key.equals(entries[i].key))
				return i;
		}
		return -1;
	}

	/** The version, for a supported-version entry (its key). */
	public String getVersion()
	{
		return key;
	}

	/** The display name, for a supported-version entry (its text). */
	public String getDisplayName()
	{
		return value;
	}

	/**
	 * Index of the entry with the given version (key), or -1.
	 */
	public static int indexOfVersion(BackupSkipResult[] entries, String version)
	{
		return indexOf(entries, version);
	}

	/**
	 * Index of the entry with the given display name (text), or -1.
	 */
	public static int indexOfDisplayName(BackupSkipResult[] entries, String name)
	{
		if (entries == null || name == null)
			return -1;
		for (int i = 0; i < entries.length; i++)
		{
			if (entries[i] != null && name.equals(entries[i].value))
				return i;
		}
		return -1;
	}

	/** The status of a run that made a job skip (its key). */
	public String getType()
	{
		return key;
	}

	public void setType(String type)
	{
		this.key = type == null ? "" : type;
	}
}
