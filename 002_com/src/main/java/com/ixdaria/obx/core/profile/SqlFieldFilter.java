package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.db.sqlite.filter.SqlFilter;

import java.util.Locale;

/**
 * A keyword and date condition on fields of the backed-up items: the keyword must be in one of
 * the text fields, the date field must lie in the range. A condition not set passes everything.
 */
public class SqlFieldFilter implements SqlFilter
{
	/** The item fields a filter reads. */
	public enum Field
	{
		NAME, SUBJECT, FROM, TO, RECEIVED_DATE, MODIFIED_DATE;

		String get(BackupFile f)
		{
			switch (this)
			{
				case NAME: return f.getDisplayName() == null || f.getDisplayName().isEmpty() ? f.getName() : f.getDisplayName();
				case SUBJECT: return f.getExMailSubject();
				case FROM: return f.getExMailFrom();
				case TO: return f.getExMailTo();
				case RECEIVED_DATE: return f.getExMailReceivedDate();
				default: return f.getLastModified();
			}
		}
	}

	private final Field dateField;

	private final Field[] textFields;

	private SqlFilterSet.STRING_FILTER_TYPE stringType = null;

	private String keyword = "";

	private SqlFilterSet.DATETIME_FILTER_TYPE dateType = null;

	private long from;

	private long to;

	public SqlFieldFilter(Field dateField, Field... textFields)
	{
		this.dateField = dateField;
		this.textFields = textFields;
	}

	public void setStringFilter(SqlFilterSet.STRING_FILTER_TYPE type, String keyword)
	{
		this.stringType = type;
		this.keyword = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
	}

	/** The range is given in milliseconds since 1970, both ends included. */
	public void setDateTimeFilter(SqlFilterSet.DATETIME_FILTER_TYPE type, String start, String end)
	{
		this.dateType = type;
		if (type != null)
		{
			this.from = Long.parseLong(start.trim());
			this.to = Long.parseLong(end.trim());
		}
	}

	@Override
	public boolean accept(FileEntry entry)
	{
		if (!(entry instanceof BackupFile))
		{
			return stringType == null && dateType == null;
		}
		BackupFile f = (BackupFile) entry;
		if (dateType == SqlFilterSet.DATETIME_FILTER_TYPE.IN_BETWEEN)
		{
			long t = toLong(dateField.get(f));
			if (t < from || t > to)
			{
				return false;
			}
		}
		if (stringType == SqlFilterSet.STRING_FILTER_TYPE.CONTAINS)
		{
			for (Field field : textFields)
			{
				String s = field.get(f);
				if (s != null && s.toLowerCase(Locale.ROOT).contains(keyword))
				{
					return true;
				}
			}
			return false;
		}
		return true;
	}

	static long toLong(String s)
	{
		try
		{
			return s == null ? 0 : Long.parseLong(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
