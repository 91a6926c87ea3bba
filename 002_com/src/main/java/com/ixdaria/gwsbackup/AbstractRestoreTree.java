package com.ixdaria.gwsbackup;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.SizeFormatUtil;
import com.ixdaria.obx.core.BackupSetModel;
import com.ixdaria.obx.core.profile.BaseProfileFilter;
import com.ixdaria.obx.core.profile.RestoreProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The restore tree of a backup set for the web restore page, as JSON: the node of a shortcut,
 * the sub-folders of a folder, a page of a folder's items and the rows of groups. Each kind of
 * backup gives the labels, icons, views and item columns.
 */
public abstract class AbstractRestoreTree
{
	protected RestoreProfile<? extends BackupSetModel> profile;

	/** The node of a shortcut (such as "/Users") of the tree under the root path; null when the backup holds none. */
	public JSONObject getShortcutNode(String rootPath, String shortcut, String restoreJob, Locale locale)
	{
		JSONObject node = createTreeNode(profile, rootPath, shortcut, restoreJob, locale);
		if (node != null)
		{
			node.put("ShortcutKey", getShortcutKey(shortcut));
			node.put("RootPath", getRootPath(shortcut));
		}
		return node;
	}

	/** The sub-folders of a folder ("Items", none when there is no such folder) and its category. */
	public JSONObject getChildren(String path, String restoreJob, Locale locale)
	{
		RestoreFile rf = profile.findRestoreFile(path, "", restoreJob, null, "DIR");
		JSONObject o = rf == null ? new JSONObject().put("Items", new JSONArray()) : listChildren(profile, rf, restoreJob, locale);
		return o.put("Category", getCategoryName(rf, path));
	}

	/**
	 * A page of the items of a folder (from item number offset, perPage items) in the folder's
	 * view, with its column headers; between two dates (milliseconds) and holding the search
	 * text, when given. An empty "Items" when there is no such folder.
	 */
	public JSONObject getItems(String path, String restoreJob, int offset, int perPage, String fromDate, String endDate, String search, boolean showFolderOnly, Locale locale)
	{
		RestoreFile rf = profile.findRestoreFile(path, "", restoreJob, null, "DIR");
		if (rf == null)
		{
			return new JSONObject().put("Items", new JSONArray());
		}
		return listPagedItems(profile, rf, restoreJob, offset, perPage, fromDate, endDate, search, showFolderOnly, null, locale);
	}

	/** The rows of the groups of a JSON group list for the given user entries, matched to the filter when there is one. */
	public JSONArray getGroupRows(String groupJson, Collection<RestoreFile> userFiles, String filter)
	{
		List<GroupTreeEntry> list = new ArrayList<GroupTreeEntry>();
		addGroupFiles(list, new HashSet<String>(), userFiles, groupJson, filter != null && !filter.isEmpty(), filter);
		JSONArray rows = new JSONArray();
		for (GroupTreeEntry e : list)
		{
			rows.put(e.toJSON());
		}
		return rows;
	}

	protected abstract BaseProfileFilter newProfileFilter(RestoreProfile<? extends BackupSetModel> profile, boolean showFolderOnly);

	protected abstract String toRootLabel(String category);

	protected abstract String getFileLabel(RestoreFile file);

	protected abstract void addGroupFiles(List<GroupTreeEntry> list, HashSet<String> userIds, Collection<RestoreFile> userFiles, String groupJson, boolean isFilter, String filter);

	public abstract String getShortcutKey(String path);

	public abstract String getRootPath(String path);

	protected abstract JSONObject createTreeNode(RestoreProfile<? extends BackupSetModel> profile, String backupJob, String path, String restoreJob, Locale locale);

	protected abstract JSONObject listChildren(RestoreProfile<? extends BackupSetModel> profile, RestoreFile rf, String restoreJob, Locale locale);

	protected abstract JSONObject listPagedItems(RestoreProfile<? extends BackupSetModel> profile, RestoreFile restoreFile, String restoreJob, int offset, int perPage, String fromDate, String endDate, String search, boolean showFolderOnly, String dummyFolderID, Locale locale);

	protected abstract String getCategoryName(RestoreFile rf, String path);

	protected abstract String getRootFolderPath();

	protected abstract JSONObject buildCalendarItem(RestoreFile rf, String dateFormat, String dateFormatNew, Locale locale);

	protected abstract JSONObject buildContactItem(RestoreFile rf);

	protected abstract JSONObject buildTaskItem(RestoreFile rf, String dateFormatNew, Locale locale);

	protected abstract JSONObject buildOutboxItem(RestoreFile rf, String dateFormatNew, Locale locale);

	protected abstract JSONObject buildInboxItem(RestoreFile rf, String dateFormatNew, Locale locale);

	/** Name and last-modified time. */
	protected JSONObject buildDefaultItem(RestoreFile rf, String dateFormatNew, Locale locale)
	{
		JSONObject obj = new JSONObject();
		obj.put("Name", StringEscapeUtils.escapeHtml4(getFileLabel(rf)));
		obj.put("LastModified", formatDate(rf.getLastModified(), dateFormatNew, locale));
		return obj;
	}

	/** A time in milliseconds (as text) in the pattern; "-" when it is not a time or not set. */
	protected String formatDate(String time, String pattern, Locale locale)
	{
		long t;
		try
		{
			t = Long.parseLong(time.trim());
		}
		catch (RuntimeException e)
		{
			return "-";
		}
		return t <= 0 ? "-" : new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale).format(new Date(t));
	}

	/** What the page sends back to name the entry: its paths, backup jobs and type. */
	protected JSONObject getFileInfo(RestoreFile rf)
	{
		JSONObject o = new JSONObject();
		o.put("Path", rf.getFullPath());
		o.put("VirtualPath", rf.getVirtualPath() == null ? "" : rf.getVirtualPath());
		o.put("BackupJob", rf.getBackupJob());
		o.put("InBackupJob", rf.getInBackupJob());
		o.put("Type", rf.getExtType());
		o.put("Dir", rf.isDir());
		return o;
	}

	/** The column names of a view, in the order of the item fields, with "Size" when asked. */
	protected JSONArray getHeaders(Locale locale, String view, boolean withSize)
	{
		String[] names;
		switch (view)
		{
			case "INBOX": names = new String[] {"From", "Subject", "Received"}; break;
			case "OUTBOX": names = new String[] {"To", "Subject", "Sent"}; break;
			case "CALENDAR": names = new String[] {"Subject", "StartTime", "EndTime"}; break;
			case "CONTACTS": names = new String[] {"Name", "Email"}; break;
			case "TASKS": names = new String[] {"Subject", "StartDate", "DueDate"}; break;
			case "NOTES": names = new String[] {"Subject", "CreateDate"}; break;
			case "POST": names = new String[] {"From", "Subject", "PostDate"}; break;
			case "LIST": names = new String[] {"FilePath", "LastModified"}; break;
			case "CHAT_FILES":
			case "CHANNEL_FILES": names = new String[] {"DisplayName", "From", "LastModified"}; break;
			default: names = new String[] {"Name", "LastModified"};
		}
		JSONArray a = new JSONArray(names);
		return withSize ? a.put("Size") : a;
	}

	protected String getIconPath(RestoreFile rf)
	{
		return rf.isDir() ? "images/folder.png" : "images/file.png";
	}

	/** The size shown; "-" for folders. */
	public String getItemSize(RestoreFile rf)
	{
		return rf.isDir() ? "-" : SizeFormatUtil.format(rf.getFileSize());
	}

	protected String toIconPath(WrappedIcon icon)
	{
		return icon.getPath();
	}
}
