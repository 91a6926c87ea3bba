/*
 * Discovery reply parsed from bytes and checked against the fixed vendor tag and the request id it
 * must answer. Address lists come from numbered keys HTTP_ADDRESS0, HTTP_ADDRESS1 and so on until
 * a key is missing or empty, and likewise for HTTPS; a reply with no address in either list is
 * invalid. getBytes writes the same layout back, and equals compares address sets and ports, which
 * lets the client skip duplicate replies.
 */
package com.ixdaria.obc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class AutoDiscoveryResponse extends FieldLengthParamList implements AutoDiscoveryConstants
{
	boolean valid = true;
	private String version;
	private String requestId;
	private String product;

	private Collection httpAddresses  = new ArrayList();
	private String httpPort;
	private Collection httpsAddresses = new ArrayList();
	private String httpsPort;



	public AutoDiscoveryResponse(byte[] data, String requestId) 
	{
		this.requestId = requestId;
		try {
			
			parse(data);
		
			String vendor = getString("VENDOR"); 
			if (vendor == null || !vendor.equals("ExampleVendor") )
			{
				valid = false;
			}
			else 
			{
				String reqId = getString("REQ_ID");
				// A missing or different REQ_ID marks the reply invalid and leaves the other
				// fields unset.
				if (reqId == null || !reqId.equals(requestId))
					valid = false;
				else
				{
					this.version = getString("VERSION");
					
					this.httpAddresses  = new ArrayList();
					String address = "";
					int i = 0;
					// Reading stops at the first gap: with HTTP_ADDRESS0 and HTTP_ADDRESS2 present
					// but HTTP_ADDRESS1 absent, only one address is read.
					while ((address = getString("HTTP_ADDRESS" + i)) != null && address.length() > 0)
					{
						httpAddresses.add(address);
						i ++;
					}
					this.httpPort = getString("HTTP_PORT");
					
					this.httpsAddresses = new ArrayList();
					
					i = 0;
					while ((address = getString("HTTPS_ADDRESS" + i)) != null && address.length() > 0)
					{
						httpsAddresses.add(address);
						i ++;
					}					
					// HTTPS_PORT and PRODUCT are read only when at least one address was found.
					if (this.httpAddresses.size() > 0 || this.httpsAddresses.size() > 0)
					{
						this.httpsPort = getString("HTTPS_PORT");
						this.product = getString("PRODUCT");
						valid = true;
					}
					else
						valid = false;
				}
			}
		} catch (Exception e) 
		{
			// Any parse failure is printed and makes the reply invalid rather than reaching the
			// caller.
			e.printStackTrace();
			valid = false;
		}
	}


	public byte[] getBytes() 
	{
		super.clear();		
		add("VENDOR", "ExampleVendor");
		add("REQ_ID", this.requestId);
		add("VERSION", this.version);
		
		int i = 0;
		// Numbering restarts at zero for each list, matching what the parsing constructor reads.
		if (this.httpAddresses != null && this.httpAddresses.size()>0)
		{
			i = 0;
			for (Iterator iter = this.httpAddresses.iterator(); iter.hasNext(); )
			{
				add("HTTP_ADDRESS" + i, (String)iter.next());
				i ++;	
			}
		}
		add("HTTP_PORT", this.httpPort);
		
		if (this.httpsAddresses != null && this.httpsAddresses.size()>0)
		{
			i = 0;
			for (Iterator iter = this.httpsAddresses.iterator(); iter.hasNext(); )
			{		
				add("HTTPS_ADDRESS" + i, (String)iter.next());
				i ++;
			}
		}
		add("HTTPS_PORT", this.httpsPort);		

		add("PRODUCT", this.product);		
		
		return super.getBytes() ;
	}
	
	public boolean isValid() {
		return valid;
	}

	public Collection getHttpAddresses() {
		return httpAddresses;
	}


	public String getHttpPort() {
		return httpPort;
	}


	public Collection getHttpsAddresses() {
		return httpsAddresses;
	}


	public String getHttpsPort() {
		return httpsPort;
	}


	public String getVersion() {
		return version;
	}

	
	public String getProduct() {
		return product;
	}
	
	/**
	 * Order does not matter: address lists match when their sizes are equal and every address of
	 * obj is in this one. When obj is not valid, only the null and type checks apply and the
	 * result is true.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		
		if (!(obj instanceof AutoDiscoveryResponse))
			return false;
		
		AutoDiscoveryResponse   test = (AutoDiscoveryResponse)obj;
		
		if (test.isValid())
		{
			// Address lists are compared only when obj also has the matching port; ports are
			// compared afterwards, with null equal only to null.
			if ((test.getHttpAddresses() != null && test.getHttpPort() != null) )
			{
				if( (test.getHttpAddresses().size() != this.getHttpAddresses().size()))
					return false;
				for (Iterator iter = test.getHttpAddresses().iterator(); iter.hasNext();)
				{
					if (!(this.getHttpAddresses().contains((String)iter.next())))
					{
						return false;
					}					
				}
			}
			
			if ((test.getHttpsAddresses() != null && test.getHttpsPort() != null) )
			{
				if( (test.getHttpsAddresses().size() != this.getHttpsAddresses().size()))
					return false;
				for (Iterator iter = test.getHttpsAddresses().iterator(); iter.hasNext();)
				{
					if (!(this.getHttpsAddresses().contains((String)iter.next())))
					{
						return false;
					}					
				}
			}
			if (test.getHttpPort() == null ? this.getHttpPort() != null : !test.getHttpPort().equals(this.getHttpPort()))
				return false;
			
			if (test.getHttpsPort() == null ? this.getHttpsPort() != null : !test.getHttpsPort().equals(this.getHttpsPort()))
				return false;
		}
		return true;
	}
}
