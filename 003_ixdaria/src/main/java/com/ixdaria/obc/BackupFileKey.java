/*
 * Builds and parses the text key of a backup index entry: set path, three-digit depth, directory
 * flag, full path, job code and type code, joined with '+'. Compared as plain text, these keys put
 * shallower depths first and, at one depth, directories before files. parseKey fills the fields
 * back from such text, whether it comes from a string or from bytes.
 */
package com.ixdaria.obc;

public class BackupFileKey extends SimpleKey
{
	private String type = "";
	private long timestamp;
	private String fullPath = "";
	private String depthCode = "";
	private String bsetPath;

	public BackupFileKey()
	{
	}

	public BackupFileKey(BackupFileKey that)
	{
		super(that);
		this.type = that.type;
		this.timestamp = that.timestamp;
		this.depthCode = that.depthCode;
		this.bsetPath = that.bsetPath;
		this.fullPath = that.fullPath;
	}

	public BackupFileKey(String sBSetPath, BackupFile bf)
	{
		// Parses the built key through the string constructor, then sets fullPath to the path's
		// depth code and keeps the set path.
		this(buildKey(sBSetPath, bf));
		this.fullPath = encodeDepth(bf.getFullPath());
		this.bsetPath = sBSetPath;
	}

	public BackupFileKey(String sKey)
	{
		super(sKey);
		parseKey(sKey);
	}

	@Override
	public int parseBytes(byte[] bk, int nOffset, int nLimit)
	{
		int nRet = super.parseBytes(bk, nOffset, nLimit);

		// Reparses the text the superclass read, so the fields match the bytes.
		parseKey(super.getText());
		return nRet;
	}

	/*
	 * <backup set>+<depth>+<dir status>+<full path>+<backup job>+<type code>
	 */
	protected void parseKey(String sKey)
	{
		try
		{
			// check pos of '+'
			int nPos1 = sKey.indexOf("+");
			int nPos3 = sKey.indexOf("+", nPos1 + 1);
			int nPos5 = sKey.indexOf("+", nPos3 + 1);
			int nPos6 = sKey.lastIndexOf("+");
			int nPos7 = sKey.lastIndexOf("+", nPos6 - 1);

			// For "S+002+1+/a/b+-1+2", bsetPath is S, fullPath gets 002, depthCode gets /a/b,
			// timestamp is -1 and type comes from code 2; because the last two '+' are found from
			// the end, a '+' inside the path stays in depthCode.
			bsetPath = sKey.substring(0, nPos1);
			type = BackupFile.getType(Byte.parseByte(sKey.substring(nPos6 + 1)));
			fullPath = sKey.substring(nPos1 + 1, nPos3);
			depthCode = sKey.substring(nPos5 + 1, nPos7);
			timestamp = Long.parseLong(sKey.substring(nPos7 + 1, nPos6));
		}
		catch (RuntimeException ex)
		{
			// A malformed key, such as one missing a '+' or with a non-numeric code, is rethrown
			// with the key text.
			throw new RuntimeException("[BackupFileKey.parseKey] sData=" + sKey, ex);
		}
	}

	@Override
	public Object clone()
	{
		return new BackupFileKey(this);
	}

	/**
	 * Type "T" keys sort first; the rest compare by depthCode with '+' appended, which changes
	 * prefix order: "a" against "a b" becomes "a+" against "a b+", and since a space is below '+',
	 * "a b" sorts first.
	 */
	public int compareKeys(BackupFileKey that)
	{
		// "T" type always listed first
		if ("T".equals(this.type) && !"T".equals(that.type))
		{
			return -1;
		}
		if ("T".equals(that.type) && !"T".equals(this.type))
		{
			return 1;
		}
		// compare in ascending order
		return ((this.depthCode + "+").compareTo(that.depthCode + "+"));
	}

	private static boolean isLongType(byte nType)
	{
		// Type 8 is not among these, so its key carries -1 in the job slot.
		return (nType == 3 ||
				nType == 4 ||
				nType == 5 ||
				nType == 6 ||
				nType == 7 ||
				nType == 9 ||
				nType == 10 ||
				nType == 11 ||
				nType == 12);
	}

	private static String encodeDepth(String sPath)
	{
		int nDepth = 0;

		if (sPath != null)
		{
			// count num of separators
			char c = com.ixdaria.afc.util.PathUtil.getSeparatorChar(sPath);
			// Counts every separator, so "/a/b" gives 2, and "/" gives 1, which is then reset to
			// 0.
			for (int i = sPath.indexOf(c); i >= 0; i = sPath.indexOf(c, i + 1))
			{
				nDepth++;
			}
			// a single trailing separator is the root, adjust depth calculation
			if ((nDepth == 1) && (sPath.length() > 0))
			{
				if (sPath.charAt(sPath.length() - 1) == c)
				{
					nDepth = 0;
				}
			}
		}

		// check for UNC path, adjust depth caculation
		if (sPath != null && sPath.startsWith("\\\\"))
		{
			// Exactly two backslashes is depth 0, and any longer path starting with them loses one
			// level.
			if (sPath.equals("\\\\"))
			{
				nDepth = 0;
			}
			else
			{
				nDepth--;
			}
		}

		// convert to String, pad with leading 0 to three digits
		String sDepth;
		// Pads to three digits so depths order correctly as text up to 999; a null path gives 000.
		if (nDepth >= 100)
		{
			sDepth = "" + nDepth;
		}
		else if (nDepth >= 10)
		{
			sDepth = "0" + nDepth;
		}
		else
		{
			sDepth = "00" + nDepth;
		}
		return sDepth;
	}

	private static String buildKey(String sSetPath, BackupFile bf)
	{
		StringBuffer sKey = new StringBuffer(300);

		sKey.append(sSetPath);
		sKey.append("+");
		sKey.append(encodeDepth(bf.getFullPath()));
		sKey.append("+");
		sKey.append(bf.isDir() ? "0" : "1"); // forces dir first
		sKey.append("+");
		sKey.append(bf.getFullPath());
		sKey.append("+");
		// Types outside isLongType put -1 in the job slot.
		sKey.append(isLongType(bf.getTypeCode()) ? bf.getLongBackupJob() : -1);
		sKey.append("+");
		sKey.append(bf.getTypeCode());
		return sKey.toString();
	}
}
