/*
 * Discovery request message whose fields VENDOR, REQ_ID, VERSION, HTTP_ADDRESS, HTTP_PORT and
 * PRODUCT are written through the inherited parameter list. One constructor builds a request from
 * values; another parses received bytes and marks the request invalid when the VENDOR field
 * differs from the fixed tag or parsing throws.
 */
package com.ixdaria.obc;

public class AutoDiscoveryRequest extends FieldLengthParamList implements AutoDiscoveryConstants
{
	boolean valid = true;
	private String version;
	private String requestId;
	private String product;

	private String httpAddress;
	private String httpPort;

	
	public AutoDiscoveryRequest(String version, String product, String httpAddress, String httpPort) 
	{
		// The default request id is the current time in milliseconds as a decimal string, which
		// replies must echo in REQ_ID.
		this(version, product, httpAddress, httpPort, new Long(System.currentTimeMillis()).toString() );
	}

	public AutoDiscoveryRequest(String version, String product, String httpAddress, String httpPort, String requestId) 
	{
		// Nulls become empty strings, so each field written by getBytes holds a string.
		this.version = ( (version == null) ? "" : version);
		this.product = ( (product == null) ? "" : product);
		this.httpAddress = ( (httpAddress == null) ? "" : httpAddress);
		this.httpPort = ( (httpPort == null) ? "" : httpPort);
		this.requestId = ( (requestId == null) ? "" : requestId);
	}

	public AutoDiscoveryRequest(byte[] data) 
	{
		try {
			
			parse(data);
		
			String vendor = getString("VENDOR"); 
			if (vendor == null || !vendor.equals("ExampleVendor") )
			{
				valid = false;
			}
			else 
			{
				this.requestId = getString("REQ_ID");
				this.version = getString("VERSION");
				this.httpAddress = getString("HTTP_ADDRESS");
				this.httpPort = getString("HTTP_PORT");
				this.product = getString("PRODUCT");
				valid = true;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			valid = false;
		}
	}


	public byte[] getBytes() 
	{
		// Clears fields left by an earlier call first, so repeated calls yield the same message.
		super.clear();		
		add("VENDOR", "ExampleVendor");
		add("REQ_ID", this.requestId);
		add("VERSION", this.version);

		add("HTTP_ADDRESS", this.httpAddress);
		add("HTTP_PORT", this.httpPort);
		
		add("PRODUCT", this.product);		
		
		return super.getBytes();
	}

	public String getRequestId() 
	{
		return requestId;
	}

	public void setHttpPort(String port) 
	{
		this.httpPort = port;
	}

}
