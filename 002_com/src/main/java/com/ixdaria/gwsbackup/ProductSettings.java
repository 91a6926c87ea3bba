package com.ixdaria.gwsbackup;

import com.ixdaria.core.Product;

/**
 * The settings of the installed product that the services hand to their parts.
 */
public class ProductSettings
{
	private final String version;

	private final boolean managed;

	private ProductSettings(String version, boolean managed)
	{
		this.version = version;
		this.managed = managed;
	}

	public static ProductSettings of(Product product)
	{
		return new ProductSettings(product.getVersion(), product instanceof ManagedProfile);
	}

	public String getVersion()
	{
		return version;
	}

	public boolean isManaged()
	{
		return managed;
	}
}
