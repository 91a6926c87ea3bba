/*
 * Decides whether a backup entry passes a name filter made of a pattern, a match mode, a target
 * type and a source type. The constructor strips the asterisks the mode makes redundant,
 * re-encodes the pattern for one source type and turns the target type into two flags. accepts
 * then runs matches on the entry's name, or on the sender and subject of Exchange mail items. A
 * disabled filter, an empty pattern or an unset flag lets entries through, while an enabled filter
 * always rejects entries that are neither files nor directories.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;

import java.util.Locale;

public class PathMatchFilter
{
    /**
     * The U+001F control character, put in place of backslashes in MAPI patterns.
     */
    private final String separator = new Character('\u001F').toString();
    private boolean matchFiles;
    private boolean matchDirs;
    private boolean enabled;
    private String pattern;
    private String matchMode;
    private String targetType;
    private Locale locale;
    private String sourceType;

    public PathMatchFilter()
    {
        this(false, "", "", "", null, "");
    }

    public PathMatchFilter(boolean enabled, String pattern,
                           String matchMode, String targetType, Locale locale,
                           String sourceType)
    {
        matchFiles = false;
        matchDirs = false;
        this.sourceType = sourceType;
        this.enabled = enabled;
        // Normalizing uses the matchMode argument, while encodePattern reads fields, so sourceType
        // has to be set before it, as it is above.
        this.pattern = normalizePattern(pattern, matchMode);
        this.pattern = encodePattern();
        this.matchMode = matchMode;
        this.targetType = targetType;
        this.locale = locale;
        parseTargetType();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Removes the asterisk each mode implies: contains strips both ends ("*tax*" becomes "tax"),
     * endWith strips the leading one ("*.doc" becomes ".doc") and startWith the trailing one.
     * Exact and unknown modes keep the pattern unchanged.
     */
    private String normalizePattern(String pattern, String match)
    {
        if (pattern.length() <= 0)
        {
            return new String("");
        }
        if ("contains".equals(match) || "containsMatchCase".equals(match))
        {
            if (pattern.charAt(0) == '*')
            {
                pattern = pattern.substring(1);
            }
            if (pattern.length() > 0 && pattern.charAt(pattern.length() - 1) == '*')
            {
                pattern = pattern.substring(0, pattern.length() - 1);
            }
        }
        else if ("endWith".equals(match) || "endWithMatchCase".equals(match))
        {
            if (pattern.charAt(0) == '*')
            {
                pattern = pattern.substring(1);
            }
        }
        else if (("startWith".equals(match) || "startWithMatchCase".equals(match)) && pattern.charAt(pattern.length() - 1) == '*')
        {
            pattern = pattern.substring(0, pattern.length() - 1);
        }
        return pattern;
    }

    /**
     * MatchCase modes compare as is, and the others lower-case both sides with the stored locale,
     * so "Report.DOC" matches ".doc" under endWith but not under endWithMatchCase. An unknown mode
     * never matches.
     */
    private boolean matches(String what)
    {
        if ("exactMatchCase".equals(matchMode))
        {
            return what.equals(pattern);
        }
        else if ("containsMatchCase".equals(matchMode))
        {
            return what.indexOf(pattern) >= 0;
        }
        else if ("startWithMatchCase".equals(matchMode))
        {
            return what.startsWith(pattern);
        }
        else if ("endWithMatchCase".equals(matchMode))
        {
            return what.endsWith(pattern);
        }
        else if ("exact".equals(matchMode))
        {
            return what.toLowerCase(locale).equals(pattern.toLowerCase(locale));
        }
        else if ("contains".equals(matchMode))
        {
            return what.toLowerCase(locale).indexOf(pattern.toLowerCase(locale)) >= 0;
        }
        else if ("startWith".equals(matchMode))
        {
            return what.toLowerCase(locale).startsWith(pattern.toLowerCase(locale));
        }
        else if ("endWith".equals(matchMode))
        {
            return what.toLowerCase(locale).endsWith(pattern.toLowerCase(locale));
        }
        else
        {
            return false;
        }
    }

    /**
     * An unknown target type leaves both flags false, so names are never checked.
     */
    private void parseTargetType()
    {
        if ("toFileDir".equals(targetType))
        {
            matchFiles = true;
            matchDirs = true;
        }
        else if ("toFile".equals(targetType))
        {
            matchFiles = true;
        }
        else if ("toDir".equals(targetType))
        {
            matchDirs = true;
        }
    }

    /**
     * Returns true unless the filter is enabled and the entry fails: a file must match when file
     * matching is on and the pattern is not empty, and a directory likewise when directory
     * matching is on.
     */
    public boolean accepts(BackupFile bf)
    {
        if (enabled)
        {
            if (bf.isFile())
            {
                // Exchange mail items match on sender or subject
                if ("Microsoft Exchange Mail (MAPI)".equals(sourceType) || "Microsoft Exchange Mail".equals(sourceType))
                {
                    // For mail, a match on either the sender or the subject is enough.
                    if (matchFiles && !"".equals(pattern)
                        && !(matches(bf.getExMailFrom()) || matches(bf.getExMailSubject())))
                    {
                        return false;
                    }
                }
                else
                {
                    if (matchFiles && !"".equals(pattern)
                            && !matches(bf.getName()))
                    {
                        return false;
                    }
                }
            }
            else if (!bf.isDir() || (matchDirs && !"".equals(pattern) && !matches(bf.getName())))
            {
                return false;
            }
        }
        return true;
    }

    private String encodePattern()
    {
        String tmp = "";
        // Only the MAPI source type is encoded; the plain Exchange Mail type keeps its
        // backslashes.
        if ("Microsoft Exchange Mail (MAPI)".equals(sourceType))
        {
            return StringUtil.replace(pattern, "\\", separator);
        }
        return pattern;
    }
}
