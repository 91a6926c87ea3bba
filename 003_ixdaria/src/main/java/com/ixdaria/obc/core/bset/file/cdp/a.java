/*
 * Row of the disk-backed queue, holding a path, an alias, a type byte, a list of key strings and a
 * hidden flag. It also holds the keys of the previous and next rows, which default to ROOT_KEY so
 * a fresh row links to the root. The row's own key joins path and alias with "_&_". write and
 * parseBytes serialise all fields in one fixed order, and getBytesSize measures a row by writing
 * it with a null buffer.
 */
package com.ixdaria.obc.core.bset.file.cdp;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.DbException;
import com.ixdaria.obc.SimpleRow;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class a extends SimpleRow
{
	private String path = "";
	private String alias = "";
	private byte type = 0;
	/**
	 * Key strings in insertion order; duplicates are kept.
	 */
	private ArrayList keys = new ArrayList();
	private boolean hidden = false;
	// set the next and previous Key of Row
	private String prevKey = "ROOT_KEY";  // point To the prev Record's Key 
	private String nextKey = "ROOT_KEY";  // point to the next Record's Key
	
	public a()
	{
	}

	public a(a value)
	{
		super(value);
		this.path = value.path;
		this.alias = value.alias;
		this.type = value.type;		
		// Copies element by element into this row's own list, so later changes to either row's
		// keys stay separate.
		for (int i = 0; i < value.keys.size(); i++)
		{
			String key = (String) value.keys.get(i);
			keys.add(i, key);
		}
		this.hidden = value.hidden;
		this.prevKey = value.prevKey;
		this.nextKey = value.nextKey;
	}
	
	public a(String path, String alias, byte type)
	{
		this.path = path;
		this.alias = alias;
		this.type = type;		
	}

	/**
	 * The row key, made of the path and the alias.
	 */
	public String getKey2()
	{
		// For the path "/data/f.txt" and the alias "home", this gives "/data/f.txt_&_home"; two
		// rows with the same path and alias share one key.
		return path + "_&_" + alias;
	}

	public byte getType()
	{
		return type;
	}

	public void addKey(String key)
	{
		keys.add(key);
	}
	
	public boolean containsKey(String key)
	{
		// Linear scan by equals; a null argument throws NullPointerException at key.equals.
		Iterator iter = keys.iterator();
		while (iter.hasNext())
		{
			String strKey = (String) iter.next();
			if (key.equals(strKey))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The Node Key.
	 */
	public String getPath()
	{
		return path;
	}

	public String getDisplayName()
	{
		// rows of type 4 are shown by their alias
		if (type != 4)
		{
			return path;
		}
		else
		{
			return alias;
		}
	}

	//  ******************** Marshallize Methods ********************

	public int getBytesSize()
		throws DbException
	{
		// Passes a null buffer with no length limit and returns the end offset counted from 0.
		return write(null, 0, Integer.MAX_VALUE);
	}

	public int write(byte[] buf, int iOffset, int iMaxLength)
		throws DbException
	{

		try
		{
			int iIdx = iOffset;
			// The field order here must match parseBytes exactly; reordering either side breaks
			// every stored row.
			iIdx = StringUtil.writeString(path, "UTF8", buf, iIdx, true);
			iIdx = StringUtil.writeString(alias, "UTF8", buf, iIdx, true);
			iIdx = ByteUtil.writeByte(type, buf, iIdx);
			// The key count is written before the keys so parseBytes can size the list and know
			// how many strings to read.
			iIdx = ByteUtil.writeInt(keys.size(), buf, iIdx, true);
			Iterator iter = keys.iterator();
			while (iter.hasNext())
			{
				String key = (String) iter.next();
				iIdx = StringUtil.writeString(key, "UTF8", buf, iIdx, true);
			}
			iIdx = ByteUtil.writeBoolean(hidden, buf, iIdx);
			iIdx = StringUtil.writeString(prevKey, "UTF8", buf, iIdx, true);
			iIdx = StringUtil.writeString(nextKey, "UTF8", buf, iIdx, true);
			
			return iIdx;
		}
		catch (UnsupportedEncodingException e)
		{
			// Thrown only if the UTF8 charset is unsupported.
			throw new DbException("[BackupFile.write] Unexpected UnsupportedEncodingException");
		}
	}

	@SneakyThrows
	public int parseBytes(byte[] buf, int iOffset, int iLength)
	{
		int iIdx = iOffset;

		StringBuffer strBuffer = new StringBuffer(1024);

		try
		{
			iIdx = StringUtil.readString(buf, iIdx, true, "UTF8", strBuffer);
			this.path = strBuffer.toString();

			iIdx = StringUtil.readString(buf, iIdx, true, "UTF8", strBuffer);
			this.alias = strBuffer.toString();

			// The type is read as one raw byte, and readInt does not advance the index, so the
			// four bytes of the count are skipped by hand.
			this.type = buf[iIdx++];
			int size = ByteUtil.readInt(buf, iIdx, true);
			iIdx += 4;
			keys = new ArrayList(size);

			for (int i = 0; i < size; i++)
			{
				iIdx = StringUtil.readString(buf, iIdx, true, "UTF8", strBuffer);
				String key = strBuffer.toString();
				keys.add(i, key);
			}
			// The boolean takes one byte, so the index advances by one.
			this.hidden = ByteUtil.readBoolean(buf, iIdx++);
			iIdx = StringUtil.readString(buf, iIdx, true, "UTF8", strBuffer);
			this.prevKey = strBuffer.toString();
			
			iIdx = StringUtil.readString(buf, iIdx, true, "UTF8", strBuffer);
			this.nextKey = strBuffer.toString();
			// Overrun is checked only after every field has been read, against the end offset
			// iOffset plus iLength.
			if (iIdx > iLength + iOffset)
			{
				throw new DbException("[BackupFile.parse] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}

		}
		catch (Exception e)
		{
			// Any failure, including the overrun above, becomes a DbException carrying the
			// original message.
			throw new DbException("[BackupFile.parse] Error='" + e.getMessage() + "'");
		}

		return iIdx;
	}

	public Object clone()
	{
		try
		{
			if (false)
			{
				throw new IOException();
			}
			// just return a new instance
			return new a(this);
		}
		catch (IOException e)
		{
			throw new RuntimeException("[CDPRowValue.clone][IOException] Error='" + e.getMessage() + "'", e);
		}
	}

	
		public String getPrevKey() {
			return prevKey;
		}
		
		public String getNextKey() {
			return nextKey;
		}
		
		public void setPrevKey(String key) {
			this.prevKey = key;
		}
		
		public void setNextKey(String key) {
			this.nextKey = key;
		}
	
		/**
		 * Copies all fields, including prevKey and nextKey, so a caller that wants to keep this
		 * row's links must set them on value first. value's keys are inserted at indices 0 to n-1,
		 * which moves any keys this row already holds after them.
		 */
		public void copyFrom(a value) {	
			this.path = value.path;
			this.alias = value.alias;
			this.type = value.type;		
			for (int i = 0; i < value.keys.size(); i++)
			{
				String key = (String) value.keys.get(i);
				keys.add(i, key);
			}
			this.hidden = value.hidden;
			this.prevKey = value.prevKey;
			this.nextKey = value.nextKey;
		}
		
	}
