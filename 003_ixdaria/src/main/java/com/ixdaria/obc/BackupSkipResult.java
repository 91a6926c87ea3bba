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
}
