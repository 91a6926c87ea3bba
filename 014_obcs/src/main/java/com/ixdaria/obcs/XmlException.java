package com.ixdaria.obcs;

import java.io.IOException;

/**
 * An XML document that is not in the expected form.
 */
public class XmlException extends IOException
{
    public XmlException(String message)
    {
        super(message);
    }
}
