package com.ixdaria.obc;

/**
 * One rule of an advanced retention: keep the last N snapshots of a period type (DAILY, WEEKLY, MONTHLY, QUARTERLY, YEARLY, CUSTOM).
 */
public class RetentionPolicy implements Cloneable
{
	private String type;
	private int retentionNum;

	public RetentionPolicy(String type, int retentionNum)
	{
		this.type = type;
		setRetentionNum(retentionNum);
	}

	public String getType()
	{
		return type;
	}

	public int getRetentionNum()
	{
		return retentionNum;
	}

	/**
	 * @throws IllegalArgumentException when the number is not above 0
	 */
	public void setRetentionNum(int retentionNum)
	{
		if (retentionNum <= 0)
			throw new IllegalArgumentException("Invalid retention number: " + retentionNum);
		this.retentionNum = retentionNum;
	}

	public boolean equals(Object obj)
	{
		return obj instanceof RetentionPolicy && retentionNum == ((RetentionPolicy) obj).retentionNum && String.valueOf(type).equals(String.valueOf(((RetentionPolicy) obj).type));
	}

	public int hashCode()
	{
		return String.valueOf(type).hashCode() * 31 + retentionNum;
	}

	public Object clone()
	{
		return new RetentionPolicy(type, retentionNum);
	}
}
