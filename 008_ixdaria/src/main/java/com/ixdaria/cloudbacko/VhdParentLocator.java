/*
 * A VHD parent locator that also holds its data block and the file offset the block came from.
 * read() loads the block, and getPath() decodes it. setPath() rewrites the block in memory and at
 * the same offset in a RandomWriter. A locator whose block was never read ignores setPath.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.microsoft.VHD;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class VhdParentLocator extends VHD.ParentLocator
{
	private long dataOffset;
	private byte[] data = null;

	protected VhdParentLocator()
	{
		super();
		reset();
		dataOffset = 0;
	}

	protected void read(final DiskFile source)
	{
		// With no data, data stays null, which makes getPath return null and setPath do nothing.
		if (iPlatformDataLength <= 0)
		{
			return;
		}

		source.seek(lPlatformDataOffset);
		dataOffset = lPlatformDataOffset;
		data = new byte[iPlatformDataLength];
		source.readFully(data);
	}

	
	protected String getPath() throws UnsupportedEncodingException
	{
		if (data == null)
		{
			return null;
		}
		else
		{
			String result = "";
			byte[] buf = new byte[2];
			
			// Decodes one UTF-16LE code unit per step and stops at the first pair of zero bytes,
			// so bytes 0x61, 0x00, 0x00, 0x00 yield "a".
			for (int i = 0; i < data.length; i += 2)
			{
				if (data[i] == 0 && data[i + 1] == 0)
				{
					// NULL terminate string
					break;
				}
				buf[0] = data[i];
				buf[1] = data[i + 1];
				result += new String(buf, "UTF-16LE");
			}

			return result;
		}
	}

	protected void setPath(final String platformCode, final String path, final RandomWriter dest)throws IOException
	{
		if (data == null)
		{
			return;
		}

		// Clearing changes only in-memory fields; nothing is written to dest in this branch.
		if (path == null || "".equals(path))
		{
			// Clear all info
			reset();
		}
		else
		{			
			try
			{
				final byte[] buf = path.getBytes("UTF-16LE");

				// The encoded path must fit the block read from the file. For example, .\a.vhd
				// encodes to 14 bytes, which become the new iPlatformDataLength.
				if (buf.length > data.length)
				{
					throw new IOException("Data block is too small");
				}

				// Reset block to NULL
				Arrays.fill(this.data, 0, this.data.length, (byte) 0);

				// Set platform code
				sPlatformCode = platformCode;

				// Set new path to data block
				System.arraycopy(buf, 0, data, 0, buf.length);
				iPlatformDataLength = buf.length;
				dest.seek(dataOffset);
				dest.write(data, 0, buf.length);
			}
			catch (Throwable t)
			{
				throw new IOException("Fail to set path", t);
			}
		}
	}

	/**
	 * Zeros the locator fields and the data block but keeps the array, so data stays non-null and
	 * dataOffset is unchanged.
	 */
	private void reset()
	{
		sPlatformCode = "";
		iPlatformDataSpace = 0;
		iPlatformDataLength = 0;
		Arrays.fill(this.abReserved, 0, this.abReserved.length, (byte) 0);
		lPlatformDataOffset = 0;
		if (data != null)
		{
			Arrays.fill(this.data, 0, this.data.length, (byte) 0);
		}
	}

	@Override
	public String toString()
	{
		String result = "[ParentLocator] sPlatformCode = " + sPlatformCode + " , iPlatformDataSpace = " + iPlatformDataSpace + " , iPlatformDataLength = " + iPlatformDataLength + " , lPlatformDataOffset = " + lPlatformDataOffset;

		if (data != null)
		{
			try
			{
				result = result + " , sPath = " + getPath();
			}
			catch (Throwable t)
			{
			}
		}

		return result;
	}
}
