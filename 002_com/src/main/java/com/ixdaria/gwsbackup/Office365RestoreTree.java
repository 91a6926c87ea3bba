package com.ixdaria.gwsbackup;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder;
import com.ixdaria.afc.cloud.office365.exchange.Constant.ExchangeStandardFolder;
import com.ixdaria.afc.cloud.office365.sharepoint.SharePointFileUtil;
import com.ixdaria.afc.cloud.office365.sharepoint.element.SharePointElement;
import com.ixdaria.afc.util.DateFormatUtil;
import com.ixdaria.afc.util.SizeFormatUtil;
import com.ixdaria.obx.core.backup.office365.sharepoint.Office365SharePointOnlineBackupMgr;
import com.ixdaria.obx.core.profile.SqlFilterSet;
import com.ixdaria.obx.core.restore.office365.teams.TeamsChatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;

import org.apache.commons.text.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Office365RestoreTree extends AbstractRestoreTree {
	public Office365RestoreTree(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile) {
		this.profile = profile;
	}

	@Override
	protected com.ixdaria.obx.core.profile.BaseProfileFilter newProfileFilter(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, boolean showFolderOnly) {
		return new com.ixdaria.obx.core.profile.ProfileFilter(showFolderOnly, AppConfig.CLUSTER_DEST, profile);
	}

	@Override
	protected String toRootLabel(String category) {
		String s = "Office 365/";
		switch (category) {
			// Any other category, null excepted, is labelled Public Folders. A null category
			// throws in the switch.
			case "Users"  : s += "Users"; break;
			case "Groups" : s += "Groups"; break;
			case "Sites"  : s += "Site Collections"; break;
			default       : s += "Public Folders";
		}

		return s;
	}

	@Override
	protected String getFileLabel(RestoreFile file) {
		String label = file.getDisplayName();

		// Group labels skip the name and path fallback. A non-empty CC string is appended in
		// parentheses, and a null or empty one adds nothing.
		if (Office365DummyFolder.GROUP.name().equals(file.getExtType())){
			String ccs = file.getExMailCCs();
			label += (ccs!=null && !"".equals(ccs))? (" (" + ccs + ")") : "";
			return label;
		}

		// The fallback order is display name, then name, then full path. Each step is used only
		// when the one before is null or empty.
		if (label == null || label.isEmpty()) {
			label = file.getName();

			if (label == null || label.isEmpty()) {
				label =  file.getFullPath();
			}
		}

		return label;
	}

	@Override
	protected void addGroupFiles(List<GroupTreeEntry> list, HashSet<String> userIds, Collection<RestoreFile> userFiles, String groupJson, boolean isFilter, String filter) {
		JSONParser parser = new JSONParser();
		JSONArray jsonArray = parseJsonArray(parser, groupJson);
		Iterator<JSONObject> iterator = jsonArray.iterator();

		while (iterator.hasNext()) {
			JSONObject groupObj = iterator.next();
			String groupId = (String) groupObj.get("groupId");
			// userIds holds the group IDs already emitted. A groupId that repeats in the JSON, or
			// that was handled by an earlier call, is skipped.
			if (userIds.contains(groupId)) {
				// Skip as this group has already been handled
				continue;
			}

			JSONArray memberArr = (JSONArray) groupObj.get("members");

			// A group without "members" is not added to userIds, so a later entry with the same
			// groupId is still processed.
			if (memberArr == null) {
				// Skip as no valid members in this group
				continue;
			}

			String groupName = (String) groupObj.get("groupName");
			String groupPath = "Office 365/Users (Group)".concat("/").concat(groupId);
			List<String> memberIds = new ArrayList<>();
			boolean blankAdded = false;

			Iterator<JSONObject> memberIterator = memberArr.iterator();
			while (memberIterator.hasNext()) {
				JSONObject jsonObject = memberIterator.next();
				String memberId = (String) jsonObject.get("userPrincipalName");
				memberIds.add(memberId);
			}

			for (RestoreFile sub : userFiles) {
				String displayName = getFileLabel(sub);

				// Non-member user files add at most one entry per group that holds only the group
				// name and path.
				if (!memberIds.contains(displayName)) {
					if (!blankAdded) {
						list.add(new GroupTreeEntry(
							groupName,
							groupPath,
							"",
							"",
							""
						));
						blankAdded = true;
					}
					continue;
				}

				String fullPath = sub.getFullPath();
				// Escaping happens after the membership check, so members are matched on the raw
				// label. The filter is matched on the escaped text. Example: a filter "R&D" does
				// not match a name stored as "R&amp;D".
				displayName = StringEscapeUtils.escapeHtml4(displayName);
				String origin_name = sub.getName();
				String name = StringEscapeUtils.escapeHtml4(origin_name);
				// When isFilter is true, filter must be non-null. When isFilter is false, every
				// member file is listed.
				if ( !isFilter ||
					displayName.contains(filter) ||
					name.contains(filter)
				) {
					list.add(new GroupTreeEntry(
						groupName,
						groupPath,
						displayName,
						name,
						fullPath
					));
				}
			}

			// The group is marked as handled only after all its entries have been added.
			userIds.add(groupId);
		}
	}

	private JSONArray parseJsonArray(JSONParser parser, String groupJson) {
		JSONArray jsonArray;
		try {
			// The top-level JSON value must be an array, because the cast below fails on any other
			// value. A parse error gives an empty array, and then no groups are added.
			jsonArray = (JSONArray) parser.parse(groupJson);
		} catch (ParseException e) {
			e.printStackTrace();
			jsonArray = new JSONArray();
		}

		return jsonArray;
	}

	@Override
	public String getShortcutKey(String s) {
		// This must map the same paths as getRootPath. An unlisted path falls back to the Users
		// shortcut.
		if ("/Public Folders".equals(s)) {
			return "MS365_SHORTCUT_PUBLIC_FOLDERS";
		} else if ("/Site Collections".equals(s)) {
			return "MS365_SHORTCUT_SHAREPOINT_SITES";
		} else if ("/GroupsOutlook".equals(s)
			|| "/Group Site".equals(s)
			|| "/Channels".equals(s)) {
			return "MS365_SHORTCUT_GROUPS";
		} else {
			return "MS365_SHORTCUT_USERS";
		}
	}

	@Override
	public String getRootPath(String s) {
		String title = "Office 365/";
		// This must stay in step with getShortcutKey and toRootLabel. Unlisted paths map to Users.
		if ("/Public Folders".equals(s)) {
			title += "Public Folders";
		} else if ("/Site Collections".equals(s)) {
			title += "Site Collections";
		} else if ("/GroupsOutlook".equals(s)
			|| "/Group Site".equals(s)
			|| "/Channels".equals(s)) {
			title += "Groups";
		} else {
			title += "Users";
		}

		return title;
	}


	@Override
	protected org.json.JSONObject createTreeNode(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, String backupJob, String path, String restoreJob, Locale locale) {
		// The groups' Outlook shortcut is looked up under "/Outlook"
		String folderPath = "/GroupsOutlook".equals(path) ? "/Outlook" : path;
		// rf is the backup job root and supplies the title and icon. prv is the shortcut folder
		// and supplies the name, the check state and the file info.
		RestoreFile rf = profile.findRestoreFile(backupJob, "", restoreJob, null, null);
		RestoreFile prv = profile.findRestoreFile(backupJob + folderPath, "", restoreJob, null, null);
		// A null path has already been concatenated as the text "null" above. That does not throw,
		// and this check then returns null.
		if (rf == null || prv == null || path == null) {
			return null;
		}

		// Only show the node when the target path belongs to the requested shortcut
		String target_path = prv.getFullPath();

		boolean is_path_to_shown = false;
		// The "/GroupsOutlook" shortcut is resolved under "/Outlook". The node is shown only when
		// the path contains both "/Groups" and "/Outlook".
		if ("/GroupsOutlook".equals(path)) {
			is_path_to_shown = target_path.contains("/Groups") && target_path.contains("/Outlook");
		} else if (target_path.contains(path)) {
			is_path_to_shown = true;
		} else {
			is_path_to_shown = false;
		}

		if (!is_path_to_shown) {
			return null;
		}


		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("Expandable", true);
		obj.put("Selectable", true);
		String title = getFileLabel(rf);
		title = StringEscapeUtils.escapeHtml4(title);
		obj.put("DisplayName", title);
		String name = StringEscapeUtils.escapeHtml4(target_path);
		obj.put("Name", name);
		obj.put("Enabled", true);
		obj.put("Checked", profile.isChecked(prv));
		obj.put("Partial", profile.isPartial(prv));
		String img = getIconPath(rf);
		obj.put("ImagePath", img);
		obj.put("FileInfo", getFileInfo(prv));

		return obj;
	}


	@Override
	protected org.json.JSONObject listChildren(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, RestoreFile rf, String restoreJob, Locale locale) {
		// The path is normalized first, so the path tests below see the normalized form.
		com.ixdaria.obx.core.backup.office365.Office365PathUtil.normalize(rf);
		if (com.ixdaria.obx.core.backup.office365.Office365PathUtil.isTeamsChatPath(rf.getFullPath())) {
			// Reload the chat room entry
			try {
				String path = rf.getVirtualPath();
				// The virtual path is preferred. The full path is used only when the virtual path
				// is null or empty.
				String key = (path != null && !"".equals(path)) ? path : rf.getFullPath();
				rf = profile.findRestoreFile(key, "", rf.getBackupJob(), rf.getInBackupJob(), "DIR");
			} catch (Exception e) {
				throw new RuntimeException("[JOffice365TeamsHtmlPanel.reload] Unable to reload chat room = " + rf.getVirtualPath());
			}
		}

		String fullPath = rf.getFullPath();
		// Mail, public folder and SharePoint list paths are listed in full. Other paths list
		// folders only. Files are skipped in the loop either way.
		boolean isShowFolderOnly = !com.ixdaria.obx.core.backup.office365.Office365PathUtil.isExchangeMailPath(fullPath)
			&& !com.ixdaria.obx.core.backup.office365.Office365PathUtil.isPublicFolderPath(fullPath)
			&& !com.ixdaria.obx.core.backup.office365.Office365PathUtil.isSharePointListPath(fullPath);

		com.ixdaria.obx.core.profile.ProfileFilter filter = new com.ixdaria.obx.core.profile.ProfileFilter(isShowFolderOnly, AppConfig.CLUSTER_DEST, profile);
		List<RestoreFile> list = profile.getRestoreSource().listFiles(restoreJob, rf.getFullPath(), rf.getVirtualPath(), "DIR", filter, rf.getFullPath(), "");
		com.ixdaria.obx.core.restore.RestoreFileUtil.assignParent(list, rf);
		com.ixdaria.obx.core.restore.RestoreFileUtil.sortFiles(list, rf);

		// This is tested on rf after any reload, so it reflects the reloaded chat room entry.
		boolean isChatRoom = com.ixdaria.obx.core.backup.office365.Office365PathUtil.isTeamsChatPath(rf.getFullPath());

		org.json.JSONObject result = new org.json.JSONObject();
		List<org.json.JSONObject> children = new LinkedList<org.json.JSONObject>();


		Iterator<RestoreFile> itr = list.iterator();

		while (itr.hasNext()) {
			RestoreFile restoreFile = itr.next();
			if (restoreFile == null
				|| restoreFile.isFile()) {
				continue;
			}

			org.json.JSONObject file = new org.json.JSONObject();

			// Chat rooms and channels carry their chat ID, type and members in the mail fields.
			if (Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(restoreFile.getExtType())|| Office365DummyFolder.CHANNEL.name().equals(restoreFile.getExtType())) {
				file.put("ChatId", restoreFile.getExMailId());
				file.put("ChatType", restoreFile.getExMailClass());
				file.put("ChatMembers", restoreFile.getExMailTo());
			}

			// Chat rooms and channels are never expandable. Other entries are expandable depending
			// on their SharePoint index.
			file.put("Expandable", !(Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(restoreFile.getExtType()) || Office365DummyFolder.CHANNEL.name().equals(restoreFile.getExtType())) && isExpandable(restoreFile));
			file.put("Selectable", restoreFile.isDir());
			String title = getFileLabel(restoreFile);
			title = StringEscapeUtils.escapeHtml4(title);
			file.put("DisplayName", title);
			String name = StringEscapeUtils.escapeHtml4(restoreFile.getFullPath());
			file.put("Name", name);
			file.put("Enabled", true);
			file.put("Checked", profile.isChecked(restoreFile));
			file.put("Partial", profile.isPartial(restoreFile));
			file.put("ImagePath", getIconPath(restoreFile));
			file.put("FileInfo", getFileInfo(restoreFile));


			if (isChatRoom) {
			 	// UserInfo comes from the parent chat room, so every child gets the same value.
			 	file.put("UserInfo", TeamsChatUtil.getUserInfo((BackupFile) rf));
			}

			children.add(file);
		}

		result.put("Items", children);

		return result;
	}

	@Override
	protected org.json.JSONObject listPagedItems(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, RestoreFile restoreFile, String restoreJob, int offset, int perPage, String fromDate, String endDate, String search,
	boolean showFolderOnly, String dummyFolderID, Locale locale) {
		org.json.JSONObject jsonObj = new org.json.JSONObject();
		boolean isPersonal = false;
		// If the personal-account flag cannot be read, the account is treated as non-personal.
		try {
			isPersonal = profile.getBackupSet().getOffice365ExchangeOnlineDestination().isPersonalAccount();
		} catch (Exception e) {
			isPersonal = false;
		}

		String folderType = restoreFile.getExtType();

		String view = "DEFAULT";
		String sortBy = "";

		if (Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(folderType)) {
			view = "CHAT_FILES";
		} else if (Office365DummyFolder.CHANNEL.name().equals(folderType)) {
			view = "CHANNEL_FILES";
		} else {
			if (isListFolder(folderType) || isListFolderItem(folderType) || isMetadataFile(folderType)) {
				view = RestoreViewType.LIST;
				sortBy = "toFileModifiedDate";
			} else {
				// When the item's own type is not a known Exchange type, the first known type
				// among its parents is used. This relies on the parent links set during listing.
				if (!ExchangeFolderTypes.isKnownType(folderType)) {
					folderType = resolveExtType(restoreFile);
				}
				if (isOutboxFolder(folderType)) {
					view = "OUTBOX";
					sortBy = "toMailSentDate";
				} else if (isInboxFolder(folderType)) {
					view = "INBOX";
						// Deleted Items also sorts by modified date, because it can hold items
						// that were never received.
						sortBy = ExchangeStandardFolder.DELETED_ITEMS.name().equals(folderType)? "toMailReceivedSentModifiedDate" : "toMailReceivedDate";
					} else if (isCalendarFolder(folderType)) {
						view = "CALENDAR";
						sortBy = "toMailReceivedSentDate";
					} else if (isContactsFolder(folderType)) {
						view = "CONTACTS";
					} else if (isTasksFolder(folderType)) {
						view = "TASKS";
						sortBy = "toMailReceivedSentModifiedDateSortBySentDate";
					} else if (isNotesFolder(folderType)) {
						view = "NOTES";
						sortBy = "toMailReceivedDate";
					} else if (isPostFolder(folderType)) {
						view = "POST";
						sortBy = "toMailReceivedDate";
					} else {
						sortBy = "toFileModifiedDate";
					}
				}
			}
			// "View" is written here, before the public-folder check below changes the local
			// value. The client therefore gets the earlier view name, while the filter and the
			// item builders use "PUBLIC_FOLDER".
			jsonObj.put("View", view);

			// Download and Preview never appear together. OneDrive and public folder paths get
			// only Download.
			if (				com.ixdaria.obx.core.backup.office365.Office365PathUtil.isOneDrivePath(restoreFile.getFullPath()) ||				com.ixdaria.obx.core.backup.office365.Office365PathUtil.isPublicFolderPath(restoreFile.getFullPath())) {
					jsonObj.put("Download", true);
			} else if ("OUTBOX".equals(view)
					|| "INBOX".equals(view)
					|| RestoreViewType.LIST.equals(view)
					|| (
							"DEFAULT".equals(view)
							&& (
									com.ixdaria.obx.core.backup.office365.Office365PathUtil.isMailItemPath(restoreFile.getFullPath())
									|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isArchiveMailPath(restoreFile.getFullPath())
									|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isOutboxPath(restoreFile.getFullPath())
							)
					)) {
				jsonObj.put("Preview", true);
			}

			// Public folder paths switch to the public-folder filter set and builder. This
			// overrides the mail view chosen above.
			if (com.ixdaria.obx.core.backup.office365.Office365PathUtil.isPublicFolderPath(restoreFile.getFullPath())) {
					view = "PUBLIC_FOLDER";
			}

			boolean isExForb = false;
			String fullPath = restoreFile.getFullPath();
			// OneDrive on a non-personal account, group sites and team sites always list folders
			// only, whatever showFolderOnly says.
			if ((com.ixdaria.obx.core.backup.office365.Office365PathUtil.isOneDrivePath(fullPath) && !isPersonal)	|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isGroupSitePath(fullPath)	|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isTeamSitePath(fullPath)) {
				isExForb = true;
			}

			com.ixdaria.obx.core.profile.ProfileFilter filter = createRestoreFilter(profile, sortBy, search, view, fromDate, endDate, "toFile", showFolderOnly || isExForb, AppConfig.CLUSTER_DEST);

			if (Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(restoreFile.getExtType())
			|| Office365DummyFolder.CHANNEL.name().equals(restoreFile.getExtType())) {
				// The "Files" subfolder must be selected before listPage runs, so that a chat room
				// or channel lists its shared files.
				ChatFolderHelper.selectSubFolder(restoreFile, "Files");
			}

			boolean isFolder = showFolderOnly || Office365SharePointOnlineBackupMgr.isSharePointPath(restoreFile.getVirtualPath());
			com.ixdaria.obx.core.profile.ProfileFilter f = applyExpandFilter(filter, profile, isFolder);
			List<BackupFile> c = new ArrayList<BackupFile>();
			// The page number is 1-based and found by integer division, so offset 40 with perPage
			// 20 asks for page 3, and offset 45 also gives page 3. A perPage of 0 throws
			// ArithmeticException. Folder listings ask for "ALL" entries and the others ask only
			// for "FILE" entries.
			profile.getRestoreSource().listPage(restoreJob, c, restoreFile.getFullPath(), restoreFile.getVirtualPath(), offset / perPage + 1, perPage, isFolder ? "ALL" : "FILE", f, restoreFile.getFullPath(), "");

			List<org.json.JSONObject> files = new LinkedList<org.json.JSONObject>();

			Iterator<BackupFile> itr = c.iterator();
			while (itr.hasNext()) {
				RestoreFile file = (RestoreFile) itr.next();
				profile.isChecked(file);
				// Setting the parent lets resolveExtType walk up from this item later.
				file.setParentRestoreFile(restoreFile);
				org.json.JSONObject obj;

				String lang = LocaleHelper.getLocaleName(locale);
				String dateFormat = DateFormatUtil.getDateFormat(lang);
				String dateFormatNew = DateFormatUtil.getDateTimeFormat(lang);

				if ("CHAT_FILES".equals(view) || "CHANNEL_FILES".equals(view)) {
					obj = buildChatItem(profile, file, view, dateFormatNew, locale);
				} else if ("CALENDAR".equals(view)) {
					obj = buildCalendarItem(file, dateFormat, dateFormatNew, locale);
				} else if ("CONTACTS".equals(view)) {
					obj = buildContactItem(file);
				} else if ("TASKS".equals(view)) {
					obj = buildTaskItem(file, dateFormatNew, locale);
				} else if ("OUTBOX".equals(view)) {
					obj = buildOutboxItem(file, dateFormatNew, locale);
				} else if ("INBOX".equals(view)) {
					obj = buildInboxItem(file, dateFormatNew, locale);
				} else if ("NOTES".equals(view)) {
					obj = buildNoteItem(file, dateFormatNew, locale);
				} else if ("POST".equals(view)) {
					obj = buildPostItem(file, dateFormatNew, locale);
				} else if (RestoreViewType.LIST.equals(view)) {
					obj = buildFileItem(file, dateFormatNew, locale);
				} else if ("PUBLIC_FOLDER".equals(view)) {
					obj = buildDefaultItem(file, dateFormatNew, locale);
				} else {
					obj = buildDefaultItem(file, dateFormatNew, locale);
				}

				// In chat views the Size column is formatted from the received-date field, which
				// must hold a numeric string. A non-numeric value throws NumberFormatException.
				String size = "CHAT_FILES".equals(view) || "CHANNEL_FILES".equals(view)
					? formatReceivedDate(file)
					: getItemSize(file);

				obj.put("Size", size);
				obj.put("ImagePath", getIconPath(file));

				obj.put("OriginalPath", file.getFullPath());
				obj.put("VirtualPath", file.getVirtualPath());

				files.add(obj);
			}

			jsonObj.put("Items", files);
			jsonObj.put("Headers", getHeaders(locale, view, true));

			return jsonObj;
		}

	/**
	 * Wraps the input filter so that, when folders are requested, only SharePoint folders and lists
	 * are accepted as directories.
	 *
	 * @param filter   the filter to wrap
	 * @param profile  the restore profile
	 * @param isFolder whether folders are listed
	 * @return The input filter if folders are not listed, otherwise the combined filter.
	 */
	protected synchronized com.ixdaria.obx.core.profile.ProfileFilter applyExpandFilter(final com.ixdaria.obx.core.profile.ProfileFilter filter, final com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, boolean isFolder) {
		// When folders are not listed, the filter is returned unchanged and no wrapper is created.
		if (!isFolder) {
			return filter;
		}

		return com.ixdaria.obx.core.profile.ProfileFilter.combine(
				filter,
				new com.ixdaria.obx.core.profile.BaseProfileFilter("", "", "") {
					@Override
					public com.ixdaria.obx.core.profile.ProfileFileFilter createFileFilter(boolean userSelectFilterFile, Locale locale, String profileName, String restoreFilter, String searchValue, String listName) {
						return new com.ixdaria.obx.core.profile.ProfileFileFilter(true, getName(), getMode(), getSortBy(), locale, profileName, restoreFilter, searchValue, listName) {
							@Override
							public boolean accept(com.ixdaria.afc.bfs.FileEntry rf) {
								// Only directories are restricted. A directory is rejected only
								// when it is a cloud entry that is neither a SharePoint folder nor
								// a list.
								if (rf.isDir()) {
									
									if (!isFolder) {
										return false;
									}

									if (rf instanceof com.ixdaria.afc.bfs.CloudFileEntry
										&& !SharePointFileUtil.isFolder((com.ixdaria.afc.bfs.CloudFileEntry) rf)
										&& !SharePointFileUtil.isList((com.ixdaria.afc.bfs.CloudFileEntry) rf)
									) {
										return false;
									}
								}
								return true;
							}
						};
					}
				});
	}

	/**
	 * Gets the path containing the icon for the input {@link RestoreFile}.
	 *
	 * @param rf the {@link RestoreFile} item
	 * @return The path containing the icon for the input {@link RestoreFile}.
	 */
	@Override
	protected String getIconPath(RestoreFile rf) {
		// SharePoint items take their icon and size from the SharePoint view. All other items use
		// the base class.
		if (Office365SharePointOnlineBackupMgr.isSharePointPath(SharePointFileUtil.getSharePointPath(rf))) {
			Icon icon = profile.getSharePointView(true).getIcon(rf, rf.getParent());

			// Only a WrappedIcon can be turned into a path, so a plain icon is wrapped first.
			if (!(icon instanceof WrappedIcon)) {
				// wrap plain icons so they can be turned into a path
				icon = new WrappedIcon(icon);
			}

			return toIconPath((WrappedIcon) icon);
		}

		return super.getIconPath(rf);
	}

	/**
	 * Gets the size of the input {@link RestoreFile}.
	 *
	 * @param rf the {@link RestoreFile} item
	 * @return The size of the input {@link RestoreFile}.
	 */
	@Override
	public String getItemSize(RestoreFile rf) {
		if (Office365SharePointOnlineBackupMgr.isSharePointPath(SharePointFileUtil.getSharePointPath(rf))) {
			return profile.getSharePointView(true).getSize(rf);
		}

		return super.getItemSize(rf);
	}

	/**
	 * Gets the tree category of the input {@link RestoreFile}.
	 *
	 * @param rf   the {@link RestoreFile} item
	 * @param path the default tree category of a tree node, which is used for shortcuts
	 * @return The tree category of the input {@link RestoreFile}.
	 */
	@Override
	protected String getCategoryName(RestoreFile rf, String path) {
		if (rf != null) {
			String type = rf.getExtType();

			//<-- check if input path is for SharePoint
			if (com.ixdaria.obx.core.backup.office365.Office365PathUtil.isSitePath(path)	|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isGroupSitePath(path)	|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isTeamSitePath(path)) {
				return "DocumentLibrary";
			}
			//--> End of check if input path is for SharePoint

			if (Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(type)
					|| Office365DummyFolder.CHANNEL.name().equals(type)) {
				return "Teams Chat";
			}

			if (com.ixdaria.obx.core.backup.office365.Office365PathUtil.isMailItemPath(rf.getFullPath())
				|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isArchiveMailPath(rf.getFullPath())
				|| com.ixdaria.obx.core.backup.office365.Office365PathUtil.isOutboxPath(rf.getFullPath())) {
				return "Email";
			}
		}

		return path;
	}

	/**
	 * Gets the forward slash to indicate the root folder of the source Item.
	 */
	@Override
	protected String getRootFolderPath() {
		return "/";
	}

	@Override
	protected org.json.JSONObject buildCalendarItem(RestoreFile rf, String dateFormat, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("Subject", rf.getExMailSubject());
		// Calendar items store the start time in the received-date field and the end time in the
		// sent-date field.
		obj.put("StartTime", formatDate(rf.getExMailReceivedDate(), dateFormatNew, locale));
		obj.put("EndTime", formatDate(rf.getExMailSentDate(), dateFormatNew, locale));

		return obj;
	}

	@Override
	protected org.json.JSONObject buildContactItem(RestoreFile rf) {
		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("Name", rf.getExMailSubject());
		obj.put("Email", rf.getExMailFrom());

		return obj;
	}

	@Override
	protected org.json.JSONObject buildTaskItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("Subject", rf.getExMailSubject());
		// Task items store the start date in the received-date field and the due date in the
		// sent-date field.
		obj.put("StartDate", formatDate(rf.getExMailReceivedDate(), dateFormatNew, locale));
		obj.put("DueDate", formatDate(rf.getExMailSentDate(), dateFormatNew, locale));

		return obj;
	}

	@Override
	protected org.json.JSONObject buildOutboxItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("To", rf.getExMailTo());
		obj.put("Subject", rf.getExMailSubject());
		obj.put("Sent", formatDate(rf.getExMailSentDate(), dateFormatNew, locale));
		obj.put("Preview", true);

		return obj;
	}

	@Override
	protected org.json.JSONObject buildInboxItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();
		obj.put("From", rf.getExMailFrom());
		obj.put("Subject", rf.getExMailSubject());
		obj.put("Received", formatDate(rf.getExMailReceivedDate(), dateFormatNew, locale));
		obj.put("Preview", true);

		return obj;
	}

	private org.json.JSONObject buildFileItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();
		String displayName = rf.getDisplayName();

		obj.put("FilePath", displayName);
		// formatDate takes milliseconds as a string, so the Date is converted with getTime.
		obj.put("LastModified", formatDate(Long.toString(rf.getDateLastModified().getTime()), dateFormatNew, locale));
		obj.put("Preview", true);

		return obj;
	}

	private org.json.JSONObject buildNoteItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();
		obj.put("Subject", rf.getExMailSubject());
		obj.put("CreateDate", formatDate(rf.getExMailReceivedDate(), dateFormatNew, locale));

		return obj;
	}

	private org.json.JSONObject buildPostItem(RestoreFile rf, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();
		obj.put("From", rf.getExMailFrom());
		obj.put("Subject", rf.getExMailSubject());
		obj.put("PostDate", formatDate(rf.getExMailReceivedDate(), dateFormatNew, locale));

		return obj;
	}

	private org.json.JSONObject buildChatItem(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, RestoreFile rf, String view, String dateFormatNew, Locale locale) {
		org.json.JSONObject obj = new org.json.JSONObject();

		obj.put("DisplayName", rf.getDisplayName());
		obj.put("From", getChatFrom(rf));
		// Chat files take their time from the item itself. Channel files look up the modified date
		// through the profile.
		obj.put("LastModified", "CHAT_FILES".equals(view) ? getChatLastModified(rf, dateFormatNew, locale) : getChatModifiedDate(profile, rf, dateFormatNew, locale));
		obj.put("Download", TeamsChatUtil.getDownloadFile(profile, rf) != null);

		return obj;
	}

	private String formatReceivedDate(RestoreFile rf) {
		return SizeFormatUtil.format(Long.parseLong(rf.getExMailReceivedDate()));
	}

	protected String getChatFrom(RestoreFile rf) {
		return TeamsChatUtil.getSender(rf);
	}

	protected String getChatLastModified(RestoreFile rf, String dateFormatNew, Locale locale) {
		return formatDate(TeamsChatUtil.getLastModifiedTime(rf), dateFormatNew, locale);
	}

	protected String getChatModifiedDate(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, RestoreFile rf, String dateFormatNew, Locale locale) {
		Date modifiedDate = TeamsChatUtil.getModifiedDate(profile, rf);
		// If there is no modified date, "-" is shown.
		return modifiedDate != null ? formatDate(Long.toString(modifiedDate.getTime()), dateFormatNew, locale) : "-";
	}

	/**
	 * Checks if the folder type suits to display calendar.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isCalendarFolder(String folderType) {
		return ExchangeStandardFolder.CALENDAR.name().equals(folderType);
	}

	/**
	 * Checks if the folder type suits to display contacts.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isContactsFolder(String folderType) {
		return ExchangeStandardFolder.CONTACTS.name().equals(folderType);
	}

	/**
	 * Checks if the folder type suits to display tasks.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isTasksFolder(String folderType) {
		return ExchangeStandardFolder.TASKS.name().equals(folderType);
	}

	/**
	 * Checks if the folder type can be displayed in Outbox table.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isOutboxFolder(String folderType) {
		return ExchangeStandardFolder.DRAFTS.name().equals(folderType) || ExchangeStandardFolder.OUTBOX.name().equals(folderType) || ExchangeStandardFolder.SENT_ITEMS.name().equals(folderType);
	}

	/**
	 * Checks if the folder type can be displayed in Inbox table.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isInboxFolder(String folderType) {
		return ExchangeStandardFolder.DELETED_ITEMS.name().equals(folderType)
			|| ExchangeStandardFolder.INBOX.name().equals(folderType)
			|| ExchangeStandardFolder.JUNK_EMAIL.name().equals(folderType);
	}

	/**
	 * Checks if the folder type can be displayed in Notes table.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isNotesFolder(String folderType) {
		return ExchangeStandardFolder.NOTES.name().equals(folderType);
	}

	/**
	 * Checks if the folder type can be displayed in Posts table.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isPostFolder(String folderType) {
		return ExchangeStandardFolder.POST.name().equals(folderType);
	}

	/**
	 * Checks if the folder type suits to display list item.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isListFolderItem(String folderType) {
		return com.ixdaria.afc.cloud.office365.sharepoint.Constant.FolderType.LIST_FOLDER_ITEM.name().equals(folderType);
	}

	/**
	 * Checks if the file type suits to display metadata.
	 *
	 * @param fileType the general file type
	 * @return the flag to indicate.
	 */
	public static boolean isMetadataFile(String fileType) {
		return com.ixdaria.afc.cloud.office365.sharepoint.Constant.FileType.METADATA.name().equals(fileType);
	}

	/**
	 * Checks if the folder type suits to display lists.
	 *
	 * @param folderType the general folder type
	 * @return the flag to indicate.
	 */
	public static boolean isListFolder(String folderType) {
		return com.ixdaria.afc.cloud.office365.sharepoint.Constant.FolderType.LIST.name().equals(folderType);
	}

	private static boolean isSelectableType(String folderType, boolean isFolderOnly) {
		// A null view is never treated as selectable. Any other view passes unless it is the list
		// view, folder-only, or a chat view.
		if (folderType == null) {
			return false;
		} else if (isRegularFolder(folderType, isFolderOnly)) {
			return false;
		} else if (isChatType(folderType)) {
			return false;
		}

		return true;
	}

	/**
	 * Determines whether the specified view is the public folder view.
	 *
	 * @param folderType the view name
	 * @return {@code true} if the view is the public folder view; {@code false} otherwise.
	 */
	private static boolean isPublicFolder(String folderType) {
		// The argument is a view name, not a folder type.
		return "PUBLIC_FOLDER".equals(folderType);
	}

	private static boolean isRegularFolder(String folderType, boolean isFolderOnly) {
		if (RestoreViewType.LIST.equals(folderType) || isFolderOnly) {
			return true;
		}

		return false;
	}

	private static boolean isChatType(String folderType) {
		if ("CHAT_FILES".equals(folderType)
				|| "CHANNEL_FILES".equals(folderType)){
			return true;
		}

		return false;
	}

	/**
	 * Creates the proper filter, which is used to search restore items.
	 *
	 * @param profile       the restore profile
	 * @param sort          The table header to sort
	 * @param search        The keyword to search
	 * @param view          INBOX, OUTBOX, CONTACTS, TASKS, CALENDAR, empty, ...
	 * @param startDateTime The user select from date time
	 * @param endDateTime   The user select end date time
	 * @param mode          the listing mode
	 * @param isFolderOnly  whether only folders are listed
	 * @param isClusterDest the destination flag passed to the filter
	 * @return the proper filter.
	 */
	public static com.ixdaria.obx.core.profile.ProfileFilter createRestoreFilter(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, String sort, String search, String view, String startDateTime, String endDateTime, String mode, boolean isFolderOnly, boolean isClusterDest) {
		// Keyword to search
		String keyword = (search != null) ? search : "";

		com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet = null;

		// The order of checks decides the filter set. A null view that is not folder-only matches
		// none of them and gives a null set. Example: "INBOX" or "DEFAULT" with isFolderOnly false
		// gives the mail set, "LIST" gives the file set, and "CHAT_FILES" gives the chat set. With
		// isFolderOnly true, every view except "PUBLIC_FOLDER" gives the file set, chat views
		// included.
		if (isPublicFolder(view)) {
			filterSet = createDefaultFilter(keyword, startDateTime, endDateTime);
		} else if (isSelectableType(view, isFolderOnly)) {
			filterSet = createTextFilter(keyword, startDateTime, endDateTime);
		} else if (isRegularFolder(view, isFolderOnly)) {
			filterSet = createDateFilter(keyword, startDateTime, endDateTime);
		} else if (isChatType(view)) {
			filterSet = createSubjectFilter(startDateTime, endDateTime);
		}

		return createProfileFilter(profile, sort, filterSet, mode, isFolderOnly, isClusterDest);
	}

	private static com.ixdaria.obx.core.profile.ProfileFilter createProfileFilter(com.ixdaria.obx.core.profile.RestoreProfile<? extends com.ixdaria.obx.core.BackupSetModel> profile, String sort, com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet, String mode, boolean isFolderOnly, boolean isClusterDest) {
		return new com.ixdaria.obx.core.profile.ProfileFilter("", mode, sort, filterSet, isFolderOnly, isClusterDest, profile);
	}
	private static com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup applyFilterValues(com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet, String keyword, String startDate, String endDate) {
		// An empty keyword clears the string filter. The date filter applies only when both the
		// start and the end are non-empty.
		boolean hasKeyword = keyword != null && keyword.length() > 0;
		boolean hasDate = startDate != null && startDate.length() > 0 && endDate != null && endDate.length() > 0;

		// Only SqlFieldFilter entries receive the values. Other filters in the group are left as
		// they are.
		for (com.ixdaria.afc.bfs.db.sqlite.filter.SqlFilter bu : filterSet.getFilters()) {
			if (bu instanceof com.ixdaria.obx.core.profile.SqlFieldFilter) {
				((com.ixdaria.obx.core.profile.SqlFieldFilter) bu).setStringFilter(hasKeyword ? SqlFilterSet.STRING_FILTER_TYPE.CONTAINS : null, keyword);

				((com.ixdaria.obx.core.profile.SqlFieldFilter) bu).setDateTimeFilter(hasDate ? SqlFilterSet.DATETIME_FILTER_TYPE.IN_BETWEEN : null, startDate, endDate);
			}
		}

		return filterSet;
	}

	private static com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup createDefaultFilter(String keyword, String startDate, String endDate) {
		com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet = SqlFilterSet.createPublicFolderFilterSet();
		return applyFilterValues(filterSet, keyword, startDate, endDate);
	}

	private static com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup createTextFilter(String keyword, String startDate, String endDate) {
		com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet = SqlFilterSet.createMailFilterSet();
		return applyFilterValues(filterSet, keyword, startDate, endDate);
	}

	private static com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup createDateFilter(String keyword, String startDate, String endDate) {
		com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet = SqlFilterSet.createFileFilterSet();
		return applyFilterValues(filterSet, keyword, startDate, endDate);
	}

	private static com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup createSubjectFilter(String startDate, String endDate) {
		com.ixdaria.afc.bfs.db.sqlite.filter.FilterGroup filterSet = SqlFilterSet.createChatFilterSet();
		// Chat listings are never filtered by keyword. Only the date range applies.
		return applyFilterValues(filterSet, null, startDate, endDate);
	}


	/**
	 * Checks if the input restore file is expandable.
	 *
	 * @param rf the restore file to check
	 * @return the flag to indicate.
	 */
	public static boolean isExpandable(RestoreFile rf) {
		// A null item counts as expandable, and so does any non-SharePoint item. SharePoint items
		// are expandable only if their index shows children.
		if (rf == null) {
			return true;
		}

		if (!Office365SharePointOnlineBackupMgr.isSharePointPath(SharePointFileUtil.getSharePointPath(rf))) {
			// not SharePoint
			return true;
		} else {
			// SharePoint items are checked against their indexed children
			return SharePointFileUtil.getElement(rf).hasChildren(new SharePointElement.IndexedInfo.Mode(SharePointFileUtil.getSharePointPath(rf), false, false, AppConfig.CLUSTER_DEST, "ListRestoreSource.isExpandable"));
		}
	}

	/**
	 * Resolves the folder type of the input item by walking up its parent restore files
	 * until a known Exchange folder type is found.
	 *
	 * @param backupFile the {@link RestoreFile} item
	 * @return The resolved folder type.
	 */
	public static String resolveExtType(RestoreFile backupFile) {
		// This walks up one parent per call, so the recursion depth equals the tree depth. If no
		// ancestor has a known type, the top item's own type is returned.
		RestoreFile parent = backupFile.getParentRestoreFile();
		if (parent == null) {
			return backupFile.getExtType();
		} else if (ExchangeFolderTypes.isKnownType(parent.getExtType())) {
			return parent.getExtType();
		} else {
			return resolveExtType(parent);
		}
	}

}
