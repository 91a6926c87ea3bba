/*
 * SearchItemKey turns a BackupFile into a text key made of a directory tag, the path and an
 * inverted job time, joined by '+', and stores it with setText. parseKey rebuilds the fields from
 * such text, and parseBytes calls it after the superclass has read the bytes. compareTo orders
 * keys by their text, falling back to path and then time.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PathUtil;

public class SearchItemKey extends SimpleKey
{
	private String name;

	private long time;

	private boolean isDirectory = false;

	private boolean toDir = false;

	private String path;

	public SearchItemKey()
	{
	}

	public SearchItemKey(SearchItemKey sik)
	{
		super(sik);
		name = sik.name;
		time = sik.time;
		isDirectory = sik.isDirectory;
		toDir = sik.toDir;
		path = sik.path;
	}

	public SearchItemKey(BackupFile file, String extType)
	{
		path = file.getFullPath();
		if (file.getName() == null || file.getName().length() == 0)
		{
			name = file.getFullPath();
		}
		else
		{
			name = file.getName();
			// Both name and path take the display path here, so the key text built below holds it
			// instead of the stored full path.
			if ( file.isDir() && "Microsoft Exchange Mail (MAPI)".equals(extType) )
			{
				name = BackupFileSearcher.getDisplayPath(file); 
				path = BackupFileSearcher.getDisplayPath(file);
			}
		}
		time = file.getLongBackupJob();
		isDirectory = file.isDir();
		toDir = file.isFileSystemObjectToDir();

		// With time set to Long.MAX_VALUE the key suffix becomes 0, e.g. "0+/docs+0".
		if (isDirectory && !toDir)
		{
			// Plain directories take the latest time
			time = Long.MAX_VALUE;
		}

		setText(toKeyString());
	}

	public SearchItemKey(String keywTime)
	{
		super(keywTime);
		parseKey(keywTime);
	}

	public long getTime()
	{
		return time;
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public int parseBytes(byte[] buffer, int offset, int bufLength)
	{
		int ret = super.parseBytes(buffer, offset, bufLength);

		parseKey(super.getText());

		return ret;
	}

	@Override
	public int compareTo(Object key)
	{
		SearchItemKey dest = (SearchItemKey)key;

		int result = getText().compareTo(dest.getText());
		if (result == 0)
		{
			return result;
		}

		result = path.compareTo(dest.getPath());
		if (result != 0)
		{
			return result;
		}

		// Reached only when the texts differ but the paths match; the key with the larger time
		// sorts first.
		if (dest.getTime() > time)
		{
			return 1;
		}
		else if (dest.getTime() == time)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public Object clone()
	{
		return new SearchItemKey(this);
	}

	private String toKeyString()
	{
		// A larger time gives a smaller suffix, since the suffix is Long.MAX_VALUE minus time.
		String backupTag = (isDirectory ? "0" : "1") + '+';
		StringBuffer result = new StringBuffer(backupTag);
		result.append(path);
		result.append('+');
		result.append(new Long(Long.MAX_VALUE - time).toString());
		return result.toString();
	}

	private void parseKey(String keywTime)
	{
		int firstPlus = keywTime.indexOf('+');
		// lastIndexOf keeps any '+' inside the path as part of the path; the text must hold at
		// least two '+' or substring throws.
		int secondPlus = keywTime.lastIndexOf('+');
		isDirectory = keywTime.substring(0, firstPlus).equals("0");
		path = keywTime.substring(firstPlus + 1, secondPlus);
		name = PathUtil.getFileName(path);
		time = Long.MAX_VALUE - Long.parseLong(keywTime.substring(secondPlus + 1));
	}

}
