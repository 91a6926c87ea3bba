package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads records of tab-separated fields, one a line. Lines that start with one of the comment
 * characters, and empty lines, are skipped. Inside a field a backslash followed by the i-th
 * letter of the escape pattern stands for the i-th of the escaped characters, and a doubled
 * backslash for one backslash.
 */
public class LineTokenizer
{
	private final BufferedReader in;
	private final String pattern;
	private final String escapedChars;
	private final String lineComment;

	public LineTokenizer(BufferedReader in, String pattern, String escapedChars, String lineComment)
	{
		this.in = in;
		this.pattern = pattern;
		this.escapedChars = escapedChars;
		this.lineComment = lineComment;
	}

	/** The fields of the next record, null at the end of the input. */
	public String[] readFields() throws IOException
	{
		String line;
		do
		{
			line = in.readLine();
			if(line == null) return null;
		}
		while(line.length() == 0 || lineComment.indexOf(line.charAt(0)) >= 0);

		ArrayList fields = new ArrayList();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if(c == '\t')
			{
				fields.add(sb.toString());
				sb.setLength(0);
			}
			else if(c == '\\' && i + 1 < line.length())
			{
				char n = line.charAt(++i);
				int idx = pattern.indexOf(n);
				sb.append(idx >= 0 && idx < escapedChars.length() ? escapedChars.charAt(idx) : n);
			}
			else
			{
				sb.append(c);
			}
		}
		fields.add(sb.toString());
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	public void close() throws IOException
	{
		in.close();
	}
}
