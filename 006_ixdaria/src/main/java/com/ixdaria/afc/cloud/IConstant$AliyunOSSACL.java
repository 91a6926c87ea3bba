package com.ixdaria.afc.cloud;

/** Always use uppercase for the enum name */
public enum IConstant$AliyunOSSACL
{
	/**
	 * getText() returns the ACL string; it differs from the constant name.
	 */
	PUBLIC_RW("public-read-write"), PUBLIC_R("public-read"), PRIVATE("private");

	private String text;

	private IConstant$AliyunOSSACL(String s)
	{
		text = s;
	}

	public String getText()
	{
		return text;
	}

}
