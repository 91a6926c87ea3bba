/*
 * Localized resource for this package. Each key constant is assigned from nextSeq in declaration
 * order during class initialization, and the constructors use either the default or a given
 * locale.
 */
package com.ixdaria.afc.lotus;

import com.ixdaria.obcs.LocalizedResource;

import java.util.Locale;

public class LotusRes extends LocalizedResource
{
    /**
     * Declaration order fixes which value each key receives.
     */
    public static final String resourceKey1 = nextSeq();
	public static final String resourceKey2 = nextSeq();
	public static final String resourceKey3 = nextSeq();
	public static final String resourceKey4 = nextSeq();
	public static final String resourceKey5 = nextSeq();
	public static final String resourceKey6 = nextSeq();
	
	
    public LotusRes()
    {
		super();
    }
	
    public LotusRes(Locale locale)
    {
    	super(locale);
    }
}
