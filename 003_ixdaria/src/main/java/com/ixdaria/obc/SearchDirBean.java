package com.ixdaria.obc;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.StringUtil;
import lombok.SneakyThrows;

import java.io.UnsupportedEncodingException;

/**
 * One folder search hit, stored as a row in the folder result store.
 */
public class SearchDirBean extends SimpleRow
{
	private boolean flagged = false;

	protected BackupFile file;

	private String fileName;

	private boolean selected = false;

	private String path = "";

	public SearchDirBean()
	{
	}

	public SearchDirBean(SearchDirBean sdb)
	{
		super(sdb);
		flagged = sdb.flagged;
		file = sdb.file;
		fileName = sdb.fileName;
		selected = sdb.selected;
		path = sdb.path;
	}

	public SearchDirBean(BackupFile file, String path)
	{
		this.file = file;
		fileName = file.getName();
		// Selection defaults to the node's deleted state until the searcher calls setSelected.
		selected = isDeleted();
		this.path = path;
	}

	public BackupFile getFile()
	{
		return file;
	}

	public boolean isDeleted()
	{
		return file.isDeleted();
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public String getPath()
	{
		return path;
	}

	@Override
	public int getBytesSize() throws DbException
	{
		// Size is measured by running write with no buffer and an unlimited length.
		return write(null, 0, Integer.MAX_VALUE);
	}

	/**
	 * Serializes a SearchDirBean to an array of bytes.
	 * 
	 * @param oBytes
	 *            <code>byte[]</code> the byte array to store the serialized
	 *            SearchDirBean data.
	 * @param iOffset
	 *            <code>int</code> the offset in the byte array used to start to
	 *            serialize the SearchDirBean.
	 * @param iLength
	 *            <code>int</code> the length of bytes available for serializing
	 *            the SearchDirBean.
	 * @return the total bytes that the SearchDirBean serialized.
	 * @exception DbException
	 *                If there is any error when serializing the SearchDirBean.
	 */
	@Override
	public int write(byte[] oBytes, int iOffset, int iLength) throws DbException
	{
		int iIdx = iOffset;

		try
		{
			// The field order is flagged, fileName, path; parseBytes must read in the same order.
			// file and selected are not stored.
			iIdx = ByteUtil.writeBoolean(flagged, oBytes, iIdx);
			iIdx = StringUtil.writeString(fileName, "UTF8", oBytes, iIdx, true);
			iIdx = StringUtil.writeString(path, "UTF8", oBytes, iIdx, true);

			// The bound is checked only after all fields are written.
			if (iIdx > iLength + iOffset)
			{
				throw new DbException("[SearchDirBean.write] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}

			return iIdx;
		}
		catch (UnsupportedEncodingException ue)
		{
			// should not happen, as it should be protected by the
			// implementation
			throw new DbException("[SearchDirBean.write] Unexpected UnsupportedEncodingException");
		}
	}

	/**
	 * Retrieves a SearchDirBean from an array of bytes.
	 * 
	 * @param iBytes
	 *            <code>byte[]</code> the byte array that stores the input
	 *            SearchDirBean data.
	 * @param iOffset
	 *            <code>int</code> the offset in the byte array used to start to
	 *            parse the SearchDirBean.
	 * @param iLength
	 *            <code>int</code> the length of bytes available for parsing the
	 *            SearchDirBean.
	 * @return the total bytes that the SearchDirBean parsed.
	 */
	@Override
	@SneakyThrows
	public int parseBytes(byte[] iBytes, int iOffset, int iLength)
	{
		// Lombok's @SneakyThrows lets the DbException below be thrown without being declared.
		// After parsing, file keeps whatever it held before.
		int iIdx = iOffset;

		try
		{
			StringBuffer sb = new StringBuffer(512);

			// A boolean takes one byte, hence the plain increment.
			flagged = ByteUtil.readBoolean(iBytes, iIdx++);

			iIdx = StringUtil.readString(iBytes, iIdx, true, "UTF8", sb);
			fileName = sb.toString();

			iIdx = StringUtil.readString(iBytes, iIdx, true, "UTF8", sb);
			path = sb.toString();

			if (iIdx > iLength + iOffset)
			{
				throw new DbException("[SearchDirBean.parseBytes] iIdx=" + iIdx + " > iLength+iOffset=" + (iLength + iOffset));
			}

			return iIdx;
		}
		catch (UnsupportedEncodingException ue)
		{
			// should not happen, as it should be protected by the
			// implementation
			throw new DbException("[SearchDirBean.parseBytes] Unexpected UnsupportedEncodingException", ue);
		}
	}

	@Override
	public Object clone()
	{
		return new SearchDirBean(this);
	}

	/**
	 * A VM, VM template or VM hidden folder counts as a VM.
	 */
	public boolean isVm()
	{
		if (VSphereObjectKind.Vm.toString().equals(file.getExtType()) || VSphereObjectKind.VmTemplate.toString().equals(file.getExtType()) || VSphereObjectKind.VmHiddenFolder.toString().equals(file.getExtType()))
			return true;
		else
			return false;
	}

	public boolean isDisk()
	{
		if (VSphereObjectKind.VmFloppyDrive.toString().equals(file.getExtType()) || VSphereObjectKind.VmHardDisk.toString().equals(file.getExtType()))
			return true;
		else
			return false;
	}

}
