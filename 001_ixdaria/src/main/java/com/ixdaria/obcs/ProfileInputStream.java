package com.ixdaria.obcs;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads the locally saved profile (config/Profile.sys), stored as plain XML.
 */
public class ProfileInputStream extends FilterInputStream
{
    public ProfileInputStream(InputStream in)
    {
        super(in);
    }
}
