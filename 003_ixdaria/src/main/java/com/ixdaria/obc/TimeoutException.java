package com.ixdaria.obc;

/**
 * Thrown when ShadowProtect is not available on this computer.
 *
 */
public class TimeoutException extends ShadowProtectException2
{
    /**
     * Default constructor
     *
     */
    public TimeoutException() {
        // Default message. ShadowProtectVolume passes a resource message instead when sbrun.exe is
        // missing.
        this("Shadow Protect is either not started or not installed on this computer.");
    }
    
    
    /**
     * Parameterized constructor, which simply calls the parameterized constructor
     * of the superclass.
     * 
     * @param errmsg <code>String</code> the error message
     */
    public TimeoutException(String errmsg) {
    
        super(errmsg);
    }

    
    /**
     * Parameterized constructor, which calls the super constructor and adds the 
     * cause's message to an error message.
     * 
     * @param errmsg <code>String</code> the error account
     * @param e <code>Throwable</code> the cause of the exception
     */
    public TimeoutException(String errmsg, Throwable e) {
    
        // As in the superclass, the cause is only appended to the message.
        super(errmsg, e);
    }
}
