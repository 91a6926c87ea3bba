/*
 * Holds the same six constants and strings as IConstant$S3AWS4ACL, but as a separate type; getText
 * on BUCKET_OWNER_READ returns "bucket-owner-read".
 */
package com.ixdaria.afc.cloud;

/** Always use uppercase for the enum name */
public enum IConstant$S3CompatibleACL
{
	PUBLIC_RW("public-read-write"), PUBLIC_R("public-read"), PRIVATE("private")
	, BUCKET_OWNER_FULL_CONTROL("bucket-owner-full-control")
	, BUCKET_OWNER_READ("bucket-owner-read")
	, AUTHENTICATED_READ("authenticated-read")
	;

	private String text;

	private IConstant$S3CompatibleACL(String s)
	{
		text = s;
	}

	public String getText()
	{
		return text;
	}

}
