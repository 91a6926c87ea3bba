/*
 * Describes one file filter of a set as an immutable value. The filter can be cloned with its own
 * copy of the pattern list and compared by all its fields.
 */
package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * A file filter of a backup set: include or exclude (only) the files or folders under a top
 * folder that match the patterns.
 */
public class Filter implements Cloneable
{
    private final String id;
    private final String name;
    private final String topDir;
    private final String type;
    private final boolean include;
    private final boolean only;
    private final boolean applyDir;
    private final boolean applyFile;
    private final ArrayList patterns;

    public Filter(String id, String name, String topDir, String type, boolean include, boolean only, boolean applyDir,
        boolean applyFile, ArrayList patterns)
    {
        this.id = id;
        this.name = name;
        this.topDir = topDir;
        this.type = type;
        this.include = include;
        this.only = only;
        this.applyDir = applyDir;
        this.applyFile = applyFile;
        // The pattern list is stored as passed, not copied, so the caller and this filter share
        // it.
        this.patterns = patterns;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getTopDir() { return topDir; }

    public String getType() { return type; }

    public boolean isInclude() { return include; }

    public boolean isOnly() { return only; }

    public boolean isApplyDir() { return applyDir; }

    public boolean isApplyFile() { return applyFile; }

    public ArrayList getPatterns() { return patterns; }

    /**
     * Copies the pattern list into a new ArrayList, so adding or removing patterns on the clone
     * leaves the original alone. The pattern objects themselves are shared.
     */
    public Object clone()
    {
        return new Filter(id, name, topDir, type, include, only, applyDir, applyFile, new ArrayList(patterns));
    }

    /**
     * Equal only when all nine fields match. The booleans are boxed for Objects.equals, and
     * patterns are compared with ArrayList.equals, element by element and in order, so the same
     * patterns in another order differ.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof Filter))
            return false;
        Filter x = (Filter) o;
        return java.util.Objects.equals(id, x.id) && java.util.Objects.equals(name, x.name) && java.util.Objects.equals(topDir, x.topDir) && java.util.Objects.equals(type, x.type) && java.util.Objects.equals(include, x.include) && java.util.Objects.equals(only, x.only) && java.util.Objects.equals(applyDir, x.applyDir) && java.util.Objects.equals(applyFile, x.applyFile) && java.util.Objects.equals(patterns, x.patterns);
    }

    /**
     * Hashes the same nine fields as equals, so equal filters hash alike.
     */
    public int hashCode()
    {
        return java.util.Objects.hash(id, name, topDir, type, include, only, applyDir, applyFile, patterns);
    }
}
