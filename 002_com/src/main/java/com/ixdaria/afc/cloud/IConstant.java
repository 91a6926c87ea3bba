package com.ixdaria.afc.cloud;

/**
 * Constants of the cloud (destination) layer.
 */
public interface IConstant
{
	/**
	 * Destination types.
	 */
	enum Cloud
	{
		Local,
		Pooled;

		/**
		 * The type of a name, case-insensitive; null if unknown.
		 */
		public static Cloud parse(String name)
		{
			for (Cloud c : values())
			{
				if (c.name().equalsIgnoreCase(name))
				{
					return c;
				}
			}
			return null;
		}
	}
}
