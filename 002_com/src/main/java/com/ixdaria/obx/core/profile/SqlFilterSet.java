package com.ixdaria.obx.core.profile;

import com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup;

import static com.ixdaria.obx.core.profile.SqlFieldFilter.Field.*;

/**
 * The filter sets of the restore listings, one per kind of item; their values are set by the caller.
 */
public class SqlFilterSet
{
	public enum STRING_FILTER_TYPE
	{
		CONTAINS
	}

	public enum DATETIME_FILTER_TYPE
	{
		IN_BETWEEN
	}

	/** Mail items: subject, sender and recipients; received date. */
	public static FilterGroup createMailFilterSet()
	{
		return new FilterGroup(new SqlFieldFilter(RECEIVED_DATE, SUBJECT, FROM, TO));
	}

	/** Public folder items: subject and sender; received date. */
	public static FilterGroup createPublicFolderFilterSet()
	{
		return new FilterGroup(new SqlFieldFilter(RECEIVED_DATE, SUBJECT, FROM));
	}

	/** Files: name; modified date. */
	public static FilterGroup createFileFilterSet()
	{
		return new FilterGroup(new SqlFieldFilter(MODIFIED_DATE, NAME));
	}

	/** Chat files: name and sender; modified date. */
	public static FilterGroup createChatFilterSet()
	{
		return new FilterGroup(new SqlFieldFilter(MODIFIED_DATE, NAME, FROM));
	}
}
