/*
 * Pairs a count cb with a byte array lpb and converts them to and from the text "cb: <n> lpb:
 * <base64>". The string constructor parses that form and toString builds it. An empty string
 * parses to cb 0 with null bytes, which toString turns back into "".
 */
package com.ixdaria.afc.microsoft;

import com.ixdaria.obc.AniUtilBase;

public class PT_BINARY
{
	public final String cbPrefix     = "cb: ";
	public final String lpbPrefix    = " lpb: ";

	private int   cb    = 0;
	private byte[] lpb     = null;

	public PT_BINARY(int lcb, byte[] llpb)
	{
		// cb is kept as given and is not checked against the array length.
		cb = lcb;

		if (llpb != null)
		{
			lpb = llpb;
		}
		else  //lpb is null
		{
			// A null array becomes empty, so toString still emits the full form rather than "".
			lpb = new byte[0];
		}
	}

	public PT_BINARY(String ptBinary)
	{
		if ("".equals(ptBinary))
		{
			cb  = 0;
			lpb = null;
		}
		else
		{
			int iIndex = ptBinary.indexOf(lpbPrefix);

			// The text must start with "cb: " and contain " lpb: "; for "cb: 12 lpb: X",
			// substring(4, index) yields "12". A missing marker or a non-number throws.
			int lcb    = Integer.parseInt(ptBinary.substring(cbPrefix.length(), iIndex));
			String llpb = ptBinary.substring(iIndex + lpbPrefix.length());

			cb  = lcb;
			lpb = AniUtilBase.decodeBase64(llpb);
		}
	}

	public int getCB()
	{
		return cb;
	}

	public byte[] getLPB()
	{
		return lpb;
	}

	public String getBase64LPB()
	{
		return AniUtilBase.encodeBase64(lpb);
	}

	public String toString()
	{
		if (lpb == null)
		{
			return "";
		}
		else
		{
			return cbPrefix + getCB() + lpbPrefix + getBase64LPB();
		}
	}
}
