/*
 * An abstract Map.Entry holding a Comparable key and an arbitrary value, both replaceable after
 * construction. Equality with another KeyValueEntry is decided by the shared KEY_COMPARATOR, a
 * LoginFrameOpener instance, rather than by comparing fields.
 */
package com.ixdaria.obc;

import java.util.Comparator;
import java.util.Map;

public abstract class KeyValueEntry implements Map.Entry
{
    public static final Comparator KEY_COMPARATOR = new LoginFrameOpener();
    Comparable key;
    private Object value;

    public KeyValueEntry(Comparable key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public Comparable getKey()
    {
        return key;
    }

    /**
     * Returns the previous key, mirroring setValue, so a caller can restore it.
     */
    public Object setKey(Comparable key)
    {
        Object ret = this.key;
        this.key = key;
        return ret;
    }

    public Object getValue()
    {
        return value;
    }

    public Object setValue(Object value)
    {
        Object ret = this.value;
        this.value = value;
        return ret;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof KeyValueEntry)
            return KEY_COMPARATOR.compare(this, o) == 0;
        else
            return false;
    }
}
