/*
 * Reads a setting from a stream and treats its keys as function areas, which can be looked up by
 * ID through a linear scan of those keys.
 */
package com.ixdaria.obx.cxp;

import com.ixdaria.afc.cxp.Setting;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;

public class FunctionAreaSettingObc
extends Setting
{
	/* ---- Methods ------------------------------------------------------- */
	
	public FunctionAreaSettingObc() {}
	
	public FunctionAreaSettingObc(InputStream is)
	throws IOException
	{
		super.read(is);
	}
	
	public static FunctionAreaSettingObc getNewInstance(InputStream is)
	throws IOException
	{
		return new FunctionAreaSettingObc(is);
	}
	
	/* ---- Accessors ----------------------------------------------------- */
	
	public Collection getAllFunctionAreas()
	{
		return getKeys();
	}
	
	public FunctionAreaObc getFunctionAreaById(String id)
	{
		// Returns the first FunctionAreaObc key whose ID equals the argument, or null if none
		// matches. Keys of other types are skipped, and a null id throws NullPointerException once
		// a FunctionAreaObc key is reached.
		Iterator iter = getAllFunctionAreas().iterator();
		Object key = null;
		
		while (iter.hasNext())
		{
			key = iter.next();
			
			if (!(key instanceof FunctionAreaObc)) continue;
			
			FunctionAreaObc area = (FunctionAreaObc) key;
			
			if (id.equals(area.getID()))
			{
				return area;
			}
		}

		return null;
	}
}
