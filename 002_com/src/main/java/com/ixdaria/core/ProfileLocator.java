package com.ixdaria.core;

import java.io.File;

/**
 * Finds the folder that keeps the product profile of an installation.
 */
public class ProfileLocator
{
	public static File getRoot(File fAppHome)
	{
		return fAppHome;
	}
}
