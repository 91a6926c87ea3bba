/*
 * Base IOException for the Bfs error types. The cause constructor attaches its cause through
 * initCause, and the empty constructor supplies a fixed message.
 */
package com.ixdaria.obc;

import java.io.IOException;

public class BfsException extends IOException
{
        public BfsException(){ super( "Unspecified [BfsException]" ); }

        public BfsException(String message)
        {
                super( message );
        }

        public BfsException(String message, Throwable cause)
        {
                super(message);
                initCause( cause );
        }
}
