package com.ixdaria.obc;

import java.io.IOException;

/**
 * <p>IOException raised by the read-ahead reader, for example when the read timeout is exceeded.</p>
 */
public class ReadAheadException extends IOException
{
    /**
     * Constructor with exception message.
     * @param msg exception message 
     */
    public ReadAheadException(String msg)
    {
        // The reader stores this type as the stream error without wrapping it.
        super(msg);
    }
}
