/*
 * Immutable pair of strings compared on both parts; toString shows only the first.
 */
package com.ixdaria.obc;

public class PairEntry2
{

	private String first;

	private String second;

	public PairEntry2(String first, String second)
	{
		this.first = first;
		this.second = second;
	}

	public String getFirst()
	{
		return (this.first);
	}

	public String getSecond()
	{
		return (this.second);
	}

	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj == null)
		{
			return false;
		}

		if (!(obj instanceof PairEntry2))
		{
			return false;
		}

		PairEntry2 another = (PairEntry2) obj;
		result =
				this.getFirst().equals(another.getFirst())
						&& this.getSecond().equals(another.getSecond());

		return result;
	}

	public int hashCode()
	{
		// Null parts hash as 0, and equal pairs give equal hashes, as equals and hash-keyed
		// collections require.
		int h = (first == null) ? 0 : first.hashCode();
		return 31 * h + ((second == null) ? 0 : second.hashCode());
	}

	public String toString()
	{
		return first;
	}
}
