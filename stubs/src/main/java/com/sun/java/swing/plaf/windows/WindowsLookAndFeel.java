package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Windows look and feel of the JDK, which only Windows builds of the JDK carry.
 * The client sets it on Windows only; elsewhere this class lets the code compile, and if it is
 * used it gives the cross-platform look.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel
{
	public String getName()
	{
		return "Windows";
	}

	public String getID()
	{
		return "Windows";
	}

	public boolean isNativeLookAndFeel()
	{
		return false;
	}
}
