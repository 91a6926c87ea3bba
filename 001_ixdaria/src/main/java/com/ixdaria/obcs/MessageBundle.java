package com.ixdaria.obcs;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the scheduler by key from a resource bundle of the default locale; a key the
 * bundle lacks (or a missing bundle) gives the key itself.
 */
public class MessageBundle
{
    private final String resource;

    public MessageBundle(String resource)
    {
        this.resource = resource;
    }

    public String getMessage(String key)
    {
        try
        {
            return ResourceBundle.getBundle(resource).getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    public String getMessage(String key, Object[] params)
    {
        String pattern = getMessage(key);
        return pattern.equals(key) ? key : MessageFormat.format(pattern, params);
    }

    public String getMessage(String key, Object param)
    {
        return getMessage(key, new Object[] { param });
    }
}
