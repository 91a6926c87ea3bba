package com.ixdaria.obc;

import com.ixdaria.obc.core.EditionUtil;

/**
 * In the free edition each lookup first tries the key with a FREE_ prefix. It falls back to the
 * plain key when no such text exists.
 */
public class FreeEditionMessages extends MessageBundle
{
    public FreeEditionMessages(String name)
    {
        super(name);
    }

    private static String freeKeyOf(String key)
    {
        // For example, BS_START_RETENTION_POLICY is first looked up as
        // FREE_BS_START_RETENTION_POLICY.
        return "FREE_"+key;
    }

    private static boolean isFreeEdition()
    {
        // Checked on every call, never cached, so the edition in effect at lookup time decides.
        return EditionUtil.isFreeEdition();
    }

    /**
     * Outside the free edition this is the plain lookup, costing only the edition check.
     */
    public String getMessage(String key)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey);
            // A result equal to the prefixed key itself counts as missing, so a defined free text
            // must never read exactly like its key.
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key);
    }

    public String getMessage(String key, Object[] args)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            // Both lookups get the same arguments, so a free text must use the same placeholders
            // as its plain text.
            String msg = super.getMessage(freeKey, args);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, args);
    }

    /**
     * Each fixed-arity overload repeats the same two-step lookup, so a change to the rule must be
     * made in all of them.
     */
    public String getMessage(String key, Object a1)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1);
    }

    public String getMessage(String key, Object a1, Object a2)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3, Object a4)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3, Object a4, Object a5)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5, a6);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5, a6);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5, a6, a7);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5, a6, a7);
    }

    public String getMessage(String key, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7, Object a8)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5, a6, a7, a8);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5, a6, a7, a8);
    }

    public String getMessage(
        String key, Object a1, Object a2, Object a3, Object a4, Object a5, 
        Object a6, Object a7, Object a8, Object a9)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5, a6, a7, a8, a9);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5, a6, a7, a8, a9);
    }

    public String getMessage(
        String key, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, 
        Object a7, Object a8, Object a9, Object a10)
    {
        if (isFreeEdition())
        {
            // Prefer the free edition text if one is defined
            String freeKey = freeKeyOf(key);
            String msg = super.getMessage(freeKey, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
            if (!freeKey.equals(msg))
                return msg;
        }
        return super.getMessage(key, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10);
    }
}
