package com.ixdaria.obx.cxp.cloud;

import java.util.Objects;

/**
 * A pattern of a filter: its kind (e.g. "wildcard", "regex", "exact") and its text.
 */
public class Pattern
{
	private final String type;

	private final String value;

	public Pattern(String type, String value)
	{
		this.type = type;
		this.value = value;
	}

	public String getType()
	{
		return type;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * Whether a name matches: "regex" as a regular expression, "wildcard" with * and ?, anything
	 * else as the exact text (case-insensitive).
	 */
	public boolean matches(String name)
	{
		if (name == null || value == null)
		{
			return false;
		}
		if ("regex".equalsIgnoreCase(type))
		{
			return name.matches(value);
		}
		if ("wildcard".equalsIgnoreCase(type))
		{
			String re = ("\\Q" + value + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
			return java.util.regex.Pattern.compile(re, java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
		}
		return value.equalsIgnoreCase(name);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Pattern && Objects.equals(type, ((Pattern) o).type) && Objects.equals(value, ((Pattern) o).value);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(type, value);
	}
}
