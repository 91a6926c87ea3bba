package com.ixdaria.obcs;

/**
 * An error reply of the backup server, named by its error.
 */
public class NamedItem extends Reply
{
    private final String name;

    public NamedItem(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
