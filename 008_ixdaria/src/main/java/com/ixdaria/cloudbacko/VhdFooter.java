/*
 * Reads the 512 bytes at offset 0 of the source and parses them through the base VHDFooter. load()
 * is the only way to create one, since the constructor is private. toString() lists the parsed
 * fields one per line for debug dumps.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.microsoft.VHD;

import java.io.IOException;

class VhdFooter extends VHD.VHDFooter
{
	private VhdFooter()
	{
		super();
	}

	static VhdFooter load(final DiskFile source) throws IOException
	{
		source.seek(0);
		byte[] data = new byte[512];
		source.readFully(data);
		VhdFooter footer = new VhdFooter();
		footer.parse(data, 0);
		return footer;
	}

	@Override
	public String toString()
	{
		String result = "[Footer]" +

		"\n    sCookies = " + sCookies + "\n    iFeature = " + iFeature + "\n    iFileFormatVersion = " + iFileFormatVersion + "\n    lDataOffSet = " + lDataOffSet + "\n    iTimeStamp = " + iTimeStamp + "\n    iCreateApplication = " + iCreateApplication + "\n    iCreateVersion = " + iCreateVersion + "\n    sHostOS = " + sHostOS + "\n    lOriginalSize = " + lOriginalSize + "\n    lCurrentSize = " + lCurrentSize + "\n    iDiskGeometry = " + iDiskGeometry + "\n    iDiskType = " + iDiskType + "\n    iChecksum = " + iChecksum;

		if (uuid != null)
		{
			result = result + "\n    uuid = ";

			for (int i = 0; i < uuid.length; i++)
			{
				if (i > 0)
				{
					result = result + '-';
				}

				// Each uuid byte prints as unpadded lowercase hex, so 0x05 shows as 5 and 0xAB as
				// ab, joined by dashes.
				result = result + Integer.toHexString(uuid[i] & 0x00FF);
			}
		}

		result = result + "\n    bSaveState = " + bSaveState;

		return result;
	}
}
