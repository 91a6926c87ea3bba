/*
 * Checked exception that load implementations may throw, carrying a message.
 */
package com.ixdaria.obcs;

public class ConfigFileException extends Exception
{
    public ConfigFileException(String message)
    {
        super(message);
    }
}
