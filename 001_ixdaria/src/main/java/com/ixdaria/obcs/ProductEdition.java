package com.ixdaria.obcs;

/**
 * The edition of the installed product, given by the system property com.ixdaria.obcs.edition
 * (e.g. in afc.opt); the free edition shows its own messages.
 */
public class ProductEdition
{
    public static boolean isFree()
    {
        return "FREE".equalsIgnoreCase(System.getProperty("com.ixdaria.obcs.edition", ""));
    }
}
