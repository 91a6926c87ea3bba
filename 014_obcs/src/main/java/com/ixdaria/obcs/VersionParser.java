/*
 * Trims a version text, splits it on dots and parses each piece as an int into a Version, which
 * keeps those numbers and joins them with dots again in toString.
 */
package com.ixdaria.obcs;

/**
 * Reads dotted versions such as 6.5.2.0.
 */
public class VersionParser
{
    /** A parsed version; toString gives its numbers joined by dots. */
    public static class Version
    {
        private final int[] parts;

        Version(int[] parts)
        {
            this.parts = parts;
        }

        public int[] getParts()
        {
            // A copy, so callers cannot change the numbers this Version holds.
            return parts.clone();
        }

        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++)
                sb.append(i == 0 ? "" : ".").append(parts[i]);
            return sb.toString();
        }
    }

    public static Version parse(String text) throws VersionParseException
    {
        // Null, empty and all-blank texts are all refused before splitting.
        if (text == null || "".equals(text.trim()))
            throw new VersionParseException("Empty version");
        String[] s = text.trim().split("\\.");
        int[] parts = new int[s.length];
        try
        {
            for (int i = 0; i < s.length; i++)
                parts[i] = Integer.parseInt(s[i]);
        }
        catch (NumberFormatException e)
        {
            // Any piece that is not an int, such as "" or "x", fails the whole text.
            throw new VersionParseException("Invalid version '" + text + "'");
        }
        return new Version(parts);
    }
}
