/*
 * Pairs each Rackspace region with its three-letter code. parse looks a code up case-sensitively
 * and throws RuntimeException when none matches. toString gives a readable city name instead of
 * the constant name.
 */
package com.ixdaria.afc.cloud;

/** Always use uppercase for the enum name */
public enum IConstant$RackspaceLocation
{
	LOCATION_NORTHERN_VIRGINIA("IAD")
	, LOCATION_DALLAS_FT_WORTH("DFW")
	, LOCATION_CHICAGO("ORD")
	, LOCATION_LONDON("LON")
	, LOCATION_HONG_KONG("HKG")
	, LOCATION_SYDNEY("SYD")
	;

	String sLocation;

	private IConstant$RackspaceLocation(String s)
	{
		sLocation = s;
	}

	public String getLocation()
	{
		return sLocation;
	}

	public static IConstant$RackspaceLocation parse(String s)
	{
		IConstant$RackspaceLocation[] loc = IConstant$RackspaceLocation.values();
		for (int i=0; i<loc.length; i++)
		{
			// A null argument matches no code and ends in the exception below.
			if (loc[i].getLocation().equals(s))
			{
				return loc[i];
			}
		}
		throw new RuntimeException("[RackspaceLocation.parse] sLocation " + s + " does not exist");
	}
	
	@Override
	public String toString()
	{
		switch (this)
		{
			case LOCATION_CHICAGO:
				return "Chicago";
			case LOCATION_DALLAS_FT_WORTH:
				return "Dallas/Ft. Worth";
			case LOCATION_HONG_KONG:
				return "Hong Kong";
			case LOCATION_LONDON:
				return "London";
			case LOCATION_NORTHERN_VIRGINIA:
				return "Northern Virginia";
			case LOCATION_SYDNEY:
				return "Sydney";
			// Every constant has a case above, so this is reached only by a constant added without
			// one, which then prints its name.
			default:	
				return super.toString();
		}
	}
}
