package com.ixdaria.obcs;

/**
 * An entry of a sorted cache: the sort key and its value.
 */
public class SortedEntry
{
    public Comparable key;
    public Object value;

    public SortedEntry(Comparable key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
