/*
 * Parses a redirector reply into the key that holds the reservation, backup host, port, protocol
 * and licensee. getNewInstance reads the whole stream into memory, tries it as a setting and
 * returns the key named com.ixdaria.obx.cxp.RdrObc, the same name the default constructor gives.
 * Otherwise it reads the first line of the same bytes and maps three known error replies to
 * exceptions, else returning null. Equality, ordering and hashing rest only on the reservation ID
 * that postRead fills in.
 */
package com.ixdaria.obx.cxp;

import com.ixdaria.afc.cxp.Key;
import com.ixdaria.afc.cxp.Setting;
import com.ixdaria.afc.cxp.SettingException;
import com.ixdaria.afc.util.DebugUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class RdrObc
extends Key implements Comparable
{
	/**
	 * Tracing is on only when the property named here is "true", in any case.
	 */
	public static final boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obx.cxp.RdrObc.debug"));
	
	private String reservationId, reservationVersion, protocol, hostname, licenseKey, licenseeName;
	private long port, licenseType;
	
	public RdrObc() { this("com.ixdaria.obx.cxp.RdrObc"); }
	
	protected RdrObc(String name) { super(name); }
	
	/* ---- General Accessors ------------------------------------------------------------- */
	
	public String getHostname() { return hostname; }
	
	public long getPort() { return port; }
	
	public String getProtocol() { return protocol; }
	
	public String getLicenseeName() { return licenseeName; }
	
	/* ---- Methods ------------------------------------------------------------- */
	
	protected void postRead()
	throws SettingException.InvalidValueTypeExpt
	{
		// Copies the named values into fields once the key has been read; a value of the wrong
		// type throws InvalidValueTypeExpt.
		reservationId = getStringValue("rsv-id");
		reservationVersion = getStringValue("rsv-version");
		
		hostname = getStringValue("rsv-hostname");
		port = getLongValue("rsv-port");
		protocol = getStringValue("rsv-protocol");
		
		licenseeName = getStringValue("rsv-licensee-name");
		licenseKey = getStringValue("rsv-license-key");
		licenseType = getLongValue("rsv-license-type");
	}
	
	public boolean equals(Object o)
	{
		// Keys with the same reservation ID are equal whatever their host or licence. A non-RdrObc
		// argument throws ClassCastException and null throws NullPointerException, instead of
		// returning false.
		return (compareTo(o) == 0);
	}
	
	public int hashCode()
	{
		// Null IDs hash to -1, consistent with compareTo treating two null IDs as equal.
		return (reservationId == null ? -1 : reservationId.hashCode());
	}
	
	public int compareTo(Object obj)
	{
		RdrObc rdr = (RdrObc) obj;
		
		// A null ID sorts first: null against "a" gives -1, "a" against null gives 1, two nulls
		// give 0.
		if (reservationId == null)
		{
			return (rdr.reservationId == null ? 0 : (-1));
		}
		else if (rdr.reservationId == null)
		{
			return 1;
		}
		else
		{
			return reservationId.compareTo(rdr.reservationId);
		}
	}

	/* ---- Static Utilities ------------------------------------------------------------- */
    
    public static RdrObc getNewInstance(InputStream is) 
    throws FailedToGetHostException, FreeTrialDisabledException, NoSuchUserException, IOException 
	{
		String line = null;
		
		/* ---- obtain the byte array ---- */
		
		byte[] bs = readByteArray(is);
		
		// An empty stream gives null bytes, so an empty reply returns null here.
		if (bs == null)
		{
			/* -------------- ---- nothing was read ---- -------------- */
			
			if (debug)
			{
				printMsg("[RdrObc][getNewInstance(InputStream)] getByteArray(is) == null");
			}
			
			return null;
		}
		
		/* ---- read the RDR setting ---- */
		
		is = new ByteArrayInputStream(bs);
		
		// The reply is buffered so the same bytes can be parsed twice: first as a setting, then as
		// an error line.
		try
		{
			/* ---- read the setting ---- */
			
			Setting v = new Setting();
			v.read(is);
			
			/* ---- interrogate the RDR key ---- */
			
			ArrayList ks = new ArrayList(v.getKeys());
			Key k = null;
			
			for (int i=0; i<ks.size(); ++i)
			{
				// A matching key that is not an RdrObc throws ClassCastException, which the catch
				// below swallows like any parse failure, so the error check still runs.
				k = (Key) ks.get(i);
				
				if (debug)
				{
					printMsg("[RdrObc][getNewInstance(InputStream)] Key=" + k.getName());
				}
				
				if ("com.ixdaria.obx.cxp.RdrObc".equals(k.getName()))
				{
					/* -------------- ---- found the RDR key ---- -------------- */
					
					return (RdrObc) k;
				}
			}
		}
		catch (Throwable e)
		{
			if (debug)
			{
				e.printStackTrace();
			}
			
			// not a readable setting, check for an error reply below
		}
		finally
		{
			is.close();
		}
		
		/* ---- read any error obtained ---- */
		
		is = new ByteArrayInputStream(bs);
		
		try
		{
			// Only the first line, decoded with the platform charset, is checked, and it must
			// match a reply exactly.
			line = new BufferedReader(new InputStreamReader(is)).readLine();
			
			if (debug)
			{
				printMsg("[RdrObc][getNewInstance(InputStream)] " + line);
			}
			
			if ("<Reply><FAILED_TO_GET_HOST/></Reply>".equals(line))
			{
				/* -------------- ---- fail to get a host ---- -------------- */
				
				throw new RdrObc.FailedToGetHostException();
			}
			
			if ("<Reply><NO_SUCH_USER/></Reply>".equals(line))
			{
				/* -------------- ---- no such user ---- -------------- */
				
				throw new RdrObc.NoSuchUserException();
			}
			
			if ("<Reply><DISABLED/></Reply>".equals(line))
			{
				/* -------------- ---- free trial is disabled ---- -------------- */
				
				throw new RdrObc.FreeTrialDisabledException();
			}
		}
		finally
		{
			is.close();
		}
		
		return null;
	}
	
	private static byte[] readByteArray(InputStream is)
	throws IOException
	{
		if (is == null)
		{
			// This exception is unchecked, so it is not in the throws clause.
			throw new InvalidParameterException("[RdrObc][getByteArray] Error: null InputStream");
		}
		
		byte[] buf = new byte[1024];
		byte[] bs = null;
		int len = 0;
		
		// Each chunk is appended by copying everything read so far into a new array; reads of 1024
		// then 476 bytes give arrays of 1024 then 1500.
		while ( (len = is.read(buf)) != (-1))
		{
			bs = appendBytes(bs, buf, len);
		}
		
		return bs;
	}

	private static byte[] appendBytes(byte[] dst, byte[] src, int srcLen)
	{
		/* ---- route the source byte array ---- */
		
		int i = (dst != null ? dst.length : 0);
		// A null src or non-positive srcLen contributes nothing; with nothing already held, null
		// is returned instead of an empty array.
		int j = (src != null && srcLen > 0 ? srcLen : 0);
		int k = i + j;
		
		if (k == 0)
		{
			return null;
		}
		
		byte[] bs = new byte[k];
		
		if (i > 0)
		{
			/* ---- copy the receiving byte array ---- */
			
			System.arraycopy(dst, 0, bs, 0, i);
		}
		
		if (j > 0)
		{
			/* ---- append the source byte array ---- */
			
			System.arraycopy(src, 0, bs, i, j);
		}
		
		return bs;
	}
	
	/* ---- Debug Output ---------------------------------------------------- */
	
	public static void printMsg(String str)
	{
		// The thread name and the message are joined with no separator.
		System.out.println(DebugUtil.getLogPrefix() + Thread.currentThread().getName() + str);
	}

	/* ---- Redirector Replies ---------------------------------------------------- */

	/** The redirector found no backup server for the user. */
	public static class FailedToGetHostException extends Exception
	{
		public FailedToGetHostException()
		{
			super("[RdrObc] Failed to get a backup server host");
		}
	}

	/** The redirector knows no such user. */
	public static class NoSuchUserException extends Exception
	{
		public NoSuchUserException()
		{
			super("[RdrObc] No such user");
		}
	}

	/** Free trial sign-up is disabled. */
	public static class FreeTrialDisabledException extends Exception
	{
		public FreeTrialDisabledException()
		{
			super("[RdrObc] Free trial is disabled");
		}
	}
}
