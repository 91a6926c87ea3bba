package com.ixdaria.obc;

/**
 * An exception that is thrown while attempting operations
 * with <code>ShadowProtectVolume</code>.
 *
 */
public class ShadowProtectException2 extends Exception
{
    /**
     * Default constructor
     *
     */
    public ShadowProtectException2() {
    
        // Fixed message used when nothing more is known.
        super("Unspecified ShadowProtect exception");
    }
    
    
    /**
     * Parameterized constructor, which simply calls the parameterized constructor
     * of the superclass.
     * 
     * @param errmsg <code>String</code> the error message
     */
    public ShadowProtectException2(String errmsg) {
    
        super(errmsg);
    }

    
    /**
     * Parameterized constructor, which calls the super constructor and adds the 
     * cause's message to an error message.
     * 
     * @param errmsg <code>String</code> the error account
     * @param e <code>Throwable</code> the cause of the exception
     */
    public ShadowProtectException2(String errmsg, Throwable e) {
    
        // The cause only adds its message, so "read failed" plus the cause's message. It is not
        // kept as getCause(), and e must not be null.
        super(new StringBuffer().append(errmsg).append(" ").append(e.getMessage()).toString());
    }
}
