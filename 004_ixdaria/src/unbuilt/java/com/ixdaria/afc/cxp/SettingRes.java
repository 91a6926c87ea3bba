package com.ixdaria.afc.cxp;

import com.ixdaria.obcs.LocalizedResource;

import java.util.Locale;

class SettingRes extends LocalizedResource
{
	/**
	 * Assigned once, from nextSeq, when this class is initialised.
	 */
	public static final String resourceKey = nextSeq();
	
    public SettingRes()
    {
    	super();
    }
	
    public SettingRes(Locale locale)
    {
    	super(locale);
    }
}
