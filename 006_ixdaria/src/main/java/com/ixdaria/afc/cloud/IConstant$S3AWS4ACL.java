/*
 * Maps S3 canned ACL constants to their ACL strings; for example, getText on PUBLIC_R returns
 * "public-read".
 */
package com.ixdaria.afc.cloud;

/** Always use uppercase for the enum name */
public enum IConstant$S3AWS4ACL
{
	PUBLIC_RW("public-read-write"), PUBLIC_R("public-read"), PRIVATE("private")
	, BUCKET_OWNER_FULL_CONTROL("bucket-owner-full-control")
	, BUCKET_OWNER_READ("bucket-owner-read")
	, AUTHENTICATED_READ("authenticated-read")
	;

	private String text;

	private IConstant$S3AWS4ACL(String s)
	{
		text = s;
	}

	public String getText()
	{
		return text;
	}

}
