/*
 * An immutable address range with an id, compared by value.
 */
package com.ixdaria.obcs;

/**
 * An address range a set may be backed up from.
 */
public class AllowedIp
{
    private final String id;
    private final String startIp;
    private final String endIp;

    public AllowedIp(String id, String startIp, String endIp)
    {
        this.id = id;
        this.startIp = startIp;
        this.endIp = endIp;
    }

    public String getId() { return id; }

    public String getStartIp() { return startIp; }

    public String getEndIp() { return endIp; }
    public boolean equals(Object o)
    {
        if (!(o instanceof AllowedIp))
            return false;
        AllowedIp x = (AllowedIp) o;
        // Equal only when id, start and end all match; Objects.equals lets null fields match null.
        // hashCode uses the same three fields, so equal ranges hash alike.
        return java.util.Objects.equals(id, x.id) && java.util.Objects.equals(startIp, x.startIp) && java.util.Objects.equals(endIp, x.endIp);
    }

    public int hashCode()
    {
        return java.util.Objects.hash(id, startIp, endIp);
    }
}
