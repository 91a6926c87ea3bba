package com.ixdaria.obc;

/**
 * Classifies key codes.
 * 
 */
public class KeyCodes
{

	private KeyCodes()
	{

	}

	private static boolean isOutsideRange(byte keyCode)
	{
		// Bounds are inclusive. A byte is signed, so codes 0x80 and above arrive negative and fall
		// outside.
		if (keyCode < 0x10 || keyCode > 0x32)
			return true;
		else
			return false;
	}

	private static boolean isSpecialCode(byte keyCode)
	{
		return keyCode == 0x12 ||
		keyCode == 0x11 ||
		keyCode == 0x10 ||
		keyCode == 0x21 ||
		keyCode == 0x32;
	}

	/**
	 * Checks whether the key code is one of the special keys.
	 * 
	 */
	public static boolean isSpecialKey(byte keyCode)
	{
		// Every listed code lies inside the range, so this check only returns early.
		if (isOutsideRange(keyCode))
			return false;
		else
			return isSpecialCode(keyCode)||
			0x22 == keyCode ||
			0x31 == keyCode;
	}
}
