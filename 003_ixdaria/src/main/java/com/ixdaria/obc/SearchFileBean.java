package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import lombok.SneakyThrows;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * One file search hit, stored as a row in the file store. locale and size are not serialized.
 */
public class SearchFileBean extends SimpleRow
{
	protected String folder;

	protected BackupFile file;

	private boolean hidden;

	private String fileName;

	private long size;

	private boolean selected;

	private Locale locale;

	private String fullPath = "";

	public SearchFileBean()
	{
	}

	public SearchFileBean(SearchFileBean sfb)
	{
		super(sfb);
		folder = sfb.folder;
		file = sfb.file;
		hidden = sfb.hidden;
		fileName = sfb.fileName;
		size = sfb.size;
		selected = sfb.selected;
		locale = sfb.locale;
		fullPath = sfb.fullPath;
	}

	public SearchFileBean(Locale locale, String folder, BackupFile file, String path)
	{
		this.locale = locale;
		this.folder = folder;
		this.file = file;
		// Always false when built from a BackupFile.
		hidden = false;
		fileName = file.getName();
		size = file.getDataSize();
		fullPath = path;
	}

	public BackupFile getFile()
	{
		return file;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getFullPath()
	{
		return fullPath;
	}

	@Override
	public int getBytesSize() throws DbException
	{
		// Size includes the nested BackupFile bytes, measured by running write with no buffer.
		return write(null, 0, Integer.MAX_VALUE);
	}

	/**
	 * Serializes a SearchFileBean to an array of bytes.
	 * 
	 * @param oBytes
	 *            <code>byte[]</code> the byte array to store the serialized
	 *            SearchFileBean data.
	 * @param iOffset
	 *            <code>int</code> the offset in the byte array used to start to
	 *            serialize the SearchFileBean.
	 * @param iLength
	 *            <code>int</code> the length of bytes available for serializing
	 *            the SearchFileBean.
	 * @return the total bytes that the SearchFileBean serialized.
	 * @exception DbException
	 *                If there is any error when serializing the SearchFileBean.
	 */
	@Override
	public int write(byte[] oBytes, int iOffset, int iLength) throws DbException
	{
		int iIdx = iOffset;

		try
		{
			// The order is folder, hidden, fileName, fullPath, selected, then the BackupFile;
			// parseBytes must mirror it.
			iIdx = StringUtil.writeString(folder, "UTF8", oBytes, iIdx, true);
			iIdx = ByteUtil.writeBoolean(hidden, oBytes, iIdx);
			iIdx = StringUtil.writeString(fileName, "UTF8", oBytes, iIdx, true);
			iIdx = StringUtil.writeString(fullPath, "UTF8", oBytes, iIdx, true);
			iIdx = ByteUtil.writeBoolean(selected, oBytes, iIdx);
			// The file gets only the space left. For example, with offset 10, length 100 and iIdx
			// at 40, it may use 70 bytes.
			iIdx = file.write(oBytes, iIdx, iLength - (iIdx - iOffset));

			if (iIdx > iLength + iOffset)
			{
				throw new DbException("[SearchFileBean.write] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}

			return iIdx;
		}
		catch (UnsupportedEncodingException ue)
		{
			// should not happen, as it should be protected by the
			// implementation
			throw new DbException("[SearchFileBean.write] Unexpected UnsupportedEncodingException", ue);
		}
	}

	/**
	 * Retrieves a SearchFileBean from an array of bytes.
	 * 
	 * @param iBytes
	 *            <code>byte[]</code> the byte array that stores the input
	 *            SearchFileBean data.
	 * @param iOffset
	 *            <code>int</code> the offset in the byte array used to start to
	 *            parse the SearchFileBean.
	 * @param iLength
	 *            <code>int</code> the length of bytes available for parsing the
	 *            SearchFileBean.
	 * @return the total bytes that the SearchFileBean parsed.
	 * @exception DbException
	 *                If there is any error when parsing the SearchFileBean.
	 */
	@Override
	@SneakyThrows
	public int parseBytes(byte[] iBytes, int iOffset, int iLength)
	{
		int iIdx = iOffset;

		try
		{
			StringBuffer sb = new StringBuffer(512);

			// Lombok's @SneakyThrows lets the DbException below be thrown without being declared.
			iIdx = StringUtil.readString(iBytes, iIdx, true, "UTF8", sb);
			folder = sb.toString();

			hidden = ByteUtil.readBoolean(iBytes, iIdx++);

			iIdx = StringUtil.readString(iBytes, iIdx, true, "UTF8", sb);
			fileName = sb.toString();

			iIdx = StringUtil.readString(iBytes, iIdx, true, "UTF8", sb);
			fullPath = sb.toString();

			selected = ByteUtil.readBoolean(iBytes, iIdx++);

			file = new BackupFile();
			// The nested file is read from the remaining length, the same way write passes it.
			iIdx = file.parseBytes(iBytes, iIdx, iLength - (iIdx - iOffset));

			if (iIdx > iLength + iOffset)
			{
				throw new DbException("[SearchFileBean.parseBytes] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}

			return iIdx;
		}
		catch (UnsupportedEncodingException ue)
		{
			// should not happen, as it should be protected by the
			// implementation
			throw new DbException("[SearchFileBean.write] Unexpected UnsupportedEncodingException", ue);
		}
	}

	@Override
	public Object clone()
	{
		return new SearchFileBean(this);
	}

	public boolean isFile()
	{
		if (VSphereObjectKind.File.toString().equals(file.getExtType()))
			return true;
		else
			return false;
	}

}
