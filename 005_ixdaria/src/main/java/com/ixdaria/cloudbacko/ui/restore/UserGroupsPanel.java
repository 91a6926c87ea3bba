/*
 * Browser panel that lists a backup set's Office 365 objects by kind (users, user groups, groups,
 * sites and public folders) for picking items to restore. The type keys "User", "UserGroup",
 * "Group", "Site" and "Folder" are shared by the base class's shortcut, item and user-group maps
 * and by every lookup here. The constructor builds the shortcut buttons and scroll panes.
 * loadItems then walks the backup tree under "Office 365", rebuilding one item list per type, and
 * derives user-group entries from membership JSON stored on user backup files.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BackupFileIterator;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.AppSettings;
import com.ixdaria.cloudbacko.ui.backupsets.BackupSetConstants;
import com.ixdaria.cloudbacko.uicomponent.ItemPanel;
import com.ixdaria.cloudbacko.uicomponent.ShortcutButton;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreeNode;
import com.ixdaria.cloudbacko.uicomponent.explorer.Office365FileTreeNode;
import com.ixdaria.obcs.ResultScrollPane;
import com.ixdaria.obcs.ScrollablePanel;
import com.ixdaria.obcs.UserGroupItem;
import com.ixdaria.obx.core.CoreResources;
import com.ixdaria.obx.core.backup.office365.Office365BackupMgr;
import com.ixdaria.obx.core.backup.office365.Office365Folder;
import com.ixdaria.obx.core.backup.office365.sharepoint.Office365SharePointOnlineBackupMgr;
import com.ixdaria.obx.core.profile.ExplorerProfile;
import com.ids.share.TextUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class UserGroupsPanel extends ObjectBrowserPanel<Office365FileTreeNode, ExplorerProfile>
{
	/**
	 * Item icons are shared by all instances and loaded once from the classpath when the class
	 * initialises.
	 */
	private static final ImageIcon userIcon = new ImageIcon(UserGroupsPanel.class.getResource("/images/rcmdsrc_User_24.png"));

	private static final ImageIcon userGroupIcon = new ImageIcon(UserGroupsPanel.class.getResource("/images/rcmdsrc_UserGroup_24.png"));

	private static final ImageIcon groupIcon = new ImageIcon(UserGroupsPanel.class.getResource("/images/rcmdsrc_Group_24.png"));

	private static final ImageIcon publicFolderIcon = new ImageIcon(UserGroupsPanel.class.getResource("/images/rcmdsrc_PublicFolder_24.png"));

	private static final ImageIcon siteIcon = new ImageIcon(UserGroupsPanel.class.getResource("/images/rcmdsrc_Site_24.png"));

	/**
	 * Two columns with a 20-pixel horizontal gap. applyLayouts puts this one instance on the user,
	 * group, site and folder panels, replacing the layouts createComponents gave them.
	 */
	private GridLayout gridLayout = new GridLayout(0, 2, 20, 0);

	private ShortcutButton folderShortcut;

	private ShortcutButton groupShortcut;

	private ResultScrollPane groupScrollPane;

	private ScrollablePanel groupScrollablePanel;

	private ResultScrollPane folderScrollPane;

	private ScrollablePanel folderScrollablePanel;

	private ShortcutButton siteShortcut;

	private ResultScrollPane siteScrollPane;

	private ScrollablePanel siteScrollablePanel;

	private ResultScrollPane userGroupScrollPane;

	private ScrollablePanel userGroupScrollablePanel;

	private ShortcutButton userShortcut;

	private ResultScrollPane userScrollPane;

	private ScrollablePanel userScrollablePanel;

	public UserGroupsPanel(JRestoreWizardPanel parent)
	{
		super(parent, "User");
		// The shortcut and pane fields stay null until setupUi returns.
		setupUi();
	}

	private void setupUi()
	{
		// Any failure is printed and swallowed, leaving later fields null while the constructor
		// still completes.
		try {
			createComponents();
			addShortcuts();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Registers the shortcuts both in display order and by type key. UserGroup gets no shortcut of
	 * its own; its view is tied to User selection.
	 */
	private void addShortcuts()
	{
		shortcuts.add(userShortcut);
		shortcuts.add(groupShortcut);
		shortcuts.add(siteShortcut);
		shortcuts.add(folderShortcut);

		shortcutsByType.put("User", userShortcut);
		shortcutsByType.put("Group", groupShortcut);
		shortcutsByType.put("Site", siteShortcut);
		shortcutsByType.put("Folder", folderShortcut);

		// Hidden shortcuts stay registered in both collections; only their visibility changes.
		if (!AppSettings.getInstance().isGroupAndSiteSupported()) {
			groupShortcut.setVisible(false);
			siteShortcut.setVisible(false);
		}

		// Must run after createComponents, because it overwrites the layouts set there.
		applyLayouts();
	}

	@Override
	protected boolean isUserGroupType(String type)
	{
		return "UserGroup".equals(type);
	}

	/**
	 * User and UserGroup map only to each other: getUserGroupType("User") gives "UserGroup" and
	 * getUserType("UserGroup") gives "User", while any other input, null included, gives null.
	 */
	@Override
	protected String getUserGroupType(String type)
	{
		if ("User".equals(type)) {
			return "UserGroup";
		} else {
			return null;
		}
	}

	@Override
	protected String getUserType(String type)
	{
		if ("UserGroup".equals(type)) {
			return "User";
		} else {
			return null;
		}
	}

	/**
	 * Tests the path against the backup managers' predicates in the order user, public folder,
	 * group, site. The first match wins, and an unmatched path gives null.
	 */
	@Override
	protected String getObjectType(String type)
	{
		if (Office365BackupMgr.isUserPath(type)) {
			return "User";
		} else if (Office365BackupMgr.isPublicFolderPath(type)) {
			return "Folder";
		} else if (Office365BackupMgr.isGroupPath(type)) {
			return "Group";
		} else if (Office365SharePointOnlineBackupMgr.isSitePath(type)) {
			return "Site";
		} else {
			return null;
		}
	}

	/**
	 * UserGroup and unknown types have no prompt and get null.
	 */
	@Override
	protected String getSearchPrompt(String type)
	{
		if ("User".equals(type)) {
			return CoreResources.messages.getMessage("SEARCH_USERS");
		} else if ("Group".equals(type)) {
			return CoreResources.messages.getMessage("SEARCH_GROUPS");
		} else if ("Site".equals(type)) {
			return CoreResources.messages.getMessage("SEARCH_SITES");
		} else if ("Folder".equals(type)) {
			return CoreResources.messages.getMessage("SEARCH_PUBLIC_FOLDERS");
		}
		return null;
	}

	/**
	 * Unknown or null types throw instead of returning null, unlike the prompt lookup.
	 */
	@Override
	protected ResultScrollPane getResultScrollPane(String type)
	{
		if ("User".equals(type)) {
			return userScrollPane;
		} else if ("UserGroup".equals(type)) {
			return userGroupScrollPane;
		} else if ("Group".equals(type)) {
			return groupScrollPane;
		} else if ("Site".equals(type)) {
			return siteScrollPane;
		} else if ("Folder".equals(type)) {
			return folderScrollPane;
		} else {
			throw new IllegalArgumentException("[getResultScrollPane] Invalid data type: " + type);
		}
	}

	/**
	 * Matches getResultScrollPane type for type: each pane shows the panel of the same type as its
	 * viewport.
	 */
	@Override
	protected ScrollablePanel getResultScrollablePanel(String type)
	{
		if ("User".equals(type)) {
			return userScrollablePanel;
		} else if ("UserGroup".equals(type)) {
			return userGroupScrollablePanel;
		} else if ("Group".equals(type)) {
			return groupScrollablePanel;
		} else if ("Site".equals(type)) {
			return siteScrollablePanel;
		} else if ("Folder".equals(type)) {
			return folderScrollablePanel;
		} else {
			throw new IllegalArgumentException("[getResultScrollablePanel] Invalid data type: " + type);
		}
	}

	@Override
	protected void loadItems(BackupSet profileSet)
	{
		// load users, public folders and user groups
		profileSet.setCurrentPath("");
		// With no "Office 365" node, users, folders and user groups are not reloaded, so their
		// maps keep whatever they held before.
		Office365FileTreeNode sourceRootNode = findNode(getSourceRootNode(profileSet), "Office 365");
		if (sourceRootNode != null) {
			// Users must load before user groups, because addUserGroup fills each group from the
			// User items.
			loadUsers(sourceRootNode);
			loadFolders(sourceRootNode);
			loadUserGroups(sourceRootNode);
			// Clears the current path again after these loads.
			profileSet.setCurrentPath("");
		}

		// load site
		ExplorerProfile newProfile = new ExplorerProfile(true, BackupSetConstants.SITE_PROFILE, profileSet);
		// Sites are read through a second tree built with a site ExplorerProfile, not through the
		// plain source tree.
		Office365FileTreeNode sourceRootNodeWithProfile = findNode(getProfiledRootNode(profileSet, newProfile), "Office 365");
		if (sourceRootNodeWithProfile != null) {
			loadSites(sourceRootNodeWithProfile);
		}

		// load group
		sourceRootNode = findNode(getSourceRootNode(profileSet), "Office 365");
		// The source root is looked up again for groups instead of reusing the node found earlier.
		if (sourceRootNode != null) {
			loadGroups(sourceRootNode);
		}
	}

	@Override
	protected Office365FileTreeNode createExplorerNode(RestoreFile restoreFile, BackupSet rsLabel, Icon icon, String name, boolean isEditable, boolean isHidden, boolean isGoodTree, boolean isEncryptedByKey, ExplorerProfile profile)
	{
		// Every node made here gets the panel's nodeContext along with the given profile.
		return new Office365FileTreeNode(restoreFile, rsLabel, icon, name,
				isEditable, isHidden, isGoodTree, isEncryptedByKey, nodeContext, profile);
	}

	@Override
	protected ExplorerProfile getProfile(Office365FileTreeNode fileTreeNode)
	{
		return fileTreeNode.getExplorerProfile();
	}

	private ObjectItem createPlainItem(String displayName, String name, ImageIcon icon, Office365FileTreeNode selectedSourceFileTreeNode, String type)
	{
		return createItem(displayName, name, name, icon, selectedSourceFileTreeNode, type);
	}

	/**
	 * The label is the name when displayName is null; otherwise it is displayName, with " (group)"
	 * appended if group is non-empty. For example, "Sales" and "team" give "Sales (team)".
	 * createPlainItem passes the name as group, and all its callers here pass a null displayName,
	 * so their label is just the name.
	 */
	private ObjectItem createItem(String displayName, String group, String name, ImageIcon icon, Office365FileTreeNode selectedSourceFileTreeNode, String type)
	{
		return buildItem(name,
						  displayName == null ? name : displayName + (group != null && !group.isEmpty() ? " (" + group + ")" : ""),
						  icon, (FileTreeNode) selectedSourceFileTreeNode, type);
	}

	private void loadUsers(Office365FileTreeNode sourceRootFileTreeNode)
	{
		// The old list is dropped first, so a missing Users node leaves no User list at all rather
		// than an empty one.
		itemsByType.remove("User");

		int total;

		List<ObjectItem> item = new ArrayList<>();

		String path = "Office 365/Users";
		Office365FileTreeNode node = findNode(sourceRootFileTreeNode, path);
		if (node == null) {
			return;
		}

		// Reloads the children from the backup data before counting them.
		node.reload();					// force reload

		total = node.getChildCount();
		// Only tree-node children with a restore file and a non-null name become items; the name
		// serves as both key and label.
		for (int i = 0; i < total; i++) {
			Object n = node.getChildAt(i);
			if (n instanceof Office365FileTreeNode) {
				Office365FileTreeNode fileTreeNode = (Office365FileTreeNode) n;
				RestoreFile rf = fileTreeNode.getRestoreFile();
				if (rf != null) {
					String name = rf.getName();
					if (name != null) {
						item.add(createPlainItem(null, name, userIcon, fileTreeNode, "User"));
					}
				}
			}
		}

		itemsByType.put("User", item);
	}

	private void loadUserGroups(Office365FileTreeNode sourceRootFileTreeNode)
	{
		// Entries are only ever appended to this list, so it is removed first to keep groups from
		// an earlier load from repeating.
		userGroupsByType.remove("UserGroup");

		String path = "Office 365/Users";
		Office365FileTreeNode node = findNode(sourceRootFileTreeNode, path);
		if (node == null) {
			return;
		}

		RestoreFile rf = node.getRestoreFile();
		// rf is only checked, not used further; a Users node without one ends the load before the
		// catalog is read.
		if (rf == null) {
			return;
		}

		JSONArray jsonUserGroups = null;
		try {
			// Lists the backup files under the Users path straight from the backup set's file
			// system, not from the tree nodes.
			BackupFileIterator catalog = getBackupSet().getFileSystem().listFiles(path, null, false, true, false, true, true);

			// Group ids already turned into entries. The set is shared across all files, so a
			// group listed on several users is added once.
			HashSet<String> userGroupIds = new HashSet<>();

			// for loop each file
			while (catalog.hasNext()) {
				BackupFile item = catalog.nextFile();
				if (item == null) {
					continue;
				}

				// Each file's getExMailTo value holds a JSON array of group objects with groupId,
				// groupName and members fields; files without one are skipped.
				String userGroupJSON = item.getExMailTo();
				if (userGroupJSON == null || userGroupJSON.isEmpty()) {
					continue;
				}

				// Unparsable JSON gives an empty array, so that file adds nothing and the loop
				// moves on.
				jsonUserGroups = parseJsonArray(new JSONParser(), userGroupJSON);

				// for loop each group
				Iterator iterGroup = jsonUserGroups.iterator();
				while (iterGroup.hasNext()) {
					JSONObject jsonUserGroup = (JSONObject) iterGroup.next();

					String jgId = (String) jsonUserGroup.get("groupId");

					// Example: two users both list group G; the first creates the entry and the
					// second is skipped here.
					if (userGroupIds.contains(jgId)) {
						continue;
					}

					addUserGroup(sourceRootFileTreeNode, jsonUserGroup, userGroupIds);
				}
			}
		}
		catch (Exception e) {
			// Any other failure ends the whole load, and entries already added remain.
			e.printStackTrace();
		}
	}

	/**
	 * Returns a fresh empty array on a parse error instead of null, so the caller can iterate
	 * without a check.
	 */
	private JSONArray parseJsonArray(JSONParser parser, String jsonString)
	{
		JSONArray groupMembers = null;

		try {
			groupMembers = (JSONArray) parser.parse(jsonString);
		} catch (ParseException e) {
			e.printStackTrace();
			groupMembers = new JSONArray();
		}

		return groupMembers;
	}

	/**
	 * Builds the display for one group: a non-checkable header item on top and an indented
	 * two-column members panel below. Both are wrapped in a UserGroupEntry whose path is "Office
	 * 365/Groups/" plus the group id.
	 */
	private void addUserGroup(Office365FileTreeNode sourceRootFileTreeNode, JSONObject userGroup, HashSet<String> userGroupIds)
	{
		String groupId = (String) userGroup.get("groupId");
		String groupName = (String) userGroup.get("groupName");
		JSONArray groupMembers = (JSONArray) userGroup.get("members");

		List<String> gms = new ArrayList<>();
		// Collects each member's userPrincipalName; these are matched against the User item names
		// further down.
		Iterator iter = groupMembers.iterator();
		while (iter.hasNext()) {
			JSONObject groupMember = (JSONObject) iter.next();
			String loginAccount = (String) groupMember.get("userPrincipalName");
			gms.add(loginAccount);
		}

		JPanel userGroupPanel = new JPanel();
		userGroupPanel.setOpaque(false);
		userGroupPanel.setLayout(new BorderLayout());

		UserGroupItem oneDriveUserGroup = new UserGroupItem<>(groupName, groupId, sourceRootFileTreeNode);
		oneDriveUserGroup.setItemIcon(userGroupIcon);
		oneDriveUserGroup.setCheckable(false);

		ItemPanel im = new ItemPanel<>(oneDriveUserGroup);
		im.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
		userGroupPanel.add(im, BorderLayout.PAGE_START);

		GridLayout userItemsLayout = new GridLayout(0, 2);

		JPanel userGroupUserItemsPanel = new JPanel();
		// The 30-pixel left inset indents the members under the group header.
		userGroupUserItemsPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 0));
		userGroupUserItemsPanel.setOpaque(false);
		userGroupUserItemsPanel.setLayout(userItemsLayout);

		userGroupPanel.add(userGroupUserItemsPanel, BorderLayout.CENTER);

		Office365Folder userGroupSetFolder = new Office365Folder("Office 365/Groups/" + groupId, groupName, groupName, Office365DummyFolder.GROUPS, false);

		UserGroupEntry x = new UserGroupEntry(this, userGroupSetFolder.getName(), userGroupSetFolder.getFullPath(), im, userGroupPanel, userGroupUserItemsPanel, userItemsLayout);

		// add the group's members from the loaded users
		List<ObjectItem> itemsByUserType = itemsByType.get("User");
		// Only users already loaded as User items can appear, so a member missing from the Users
		// node is left out. Each member gets a new item bound to the same tree node as its User
		// item.
		if (itemsByUserType != null) {
			for (ObjectItem userItem : itemsByUserType) {
				if (gms.contains(userItem.getName())) {
					Office365FileTreeNode userFileTreeNode = (Office365FileTreeNode) userItem.getView().getModel().getNode();
					ObjectItem userItemOfChild = createPlainItem(null, userItem.getName(), userIcon, userFileTreeNode, "User");
					x.addItem(userItemOfChild);
				}
			}
		}

		// Creates the UserGroup list on first use.
		List<UserGroupEntry> userGroups = userGroupsByType.computeIfAbsent("UserGroup", k -> new ArrayList<>());
		userGroups.add(x);

		// Recorded last, after the entry is stored; loadUserGroups checks this set before each
		// call.
		userGroupIds.add(groupId);
	}

	private void loadGroups(Office365FileTreeNode sourceRootFileTreeNode)
	{
		itemsByType.remove("Group");

		String path = "Office 365/Groups";
		List<ObjectItem> item = new ArrayList<>();

		Office365FileTreeNode node = findNode(sourceRootFileTreeNode, path);
		if (node == null) {
			return;
		}

		node.reload();					// force reload

		int total = node.getChildCount();
		for (int i = 0; i < total; i++) {
			Object n = node.getChildAt(i);
			if (n instanceof Office365FileTreeNode) {
				Office365FileTreeNode fileTreeNode = (Office365FileTreeNode) n;
				RestoreFile rf = fileTreeNode.getRestoreFile();
				if (rf != null) {
					String name = rf.getName();
					if (name != null) {
						// Groups show their display name, with the getExMailCCs value in brackets
						// when that value is non-empty.
						item.add(createItem(rf.getDisplayName(), rf.getExMailCCs(), name, groupIcon, fileTreeNode, "Group"));
					}
				}
			}
		}

		itemsByType.put("Group", item);
	}

	private void loadSites(Office365FileTreeNode sourceRootFileTreeNode)
	{
		itemsByType.remove("Site");

		String path = "Office 365/Site Collections";
		List<ObjectItem> item = new ArrayList<>();

		BackupSet profileSet = getBackupSet();
		ExplorerProfile newProfile = new ExplorerProfile(true, BackupSetConstants.SITE_PROFILE, profileSet);

		Office365FileTreeNode node = findNode(sourceRootFileTreeNode, path);
		if (node == null) {
			return;
		}

		// The profile is set before reload so the site children load under it; only selectable
		// children become items.
		node.setExplorerProfile(newProfile);		// assign site collection root node with site profile

		node.reload();					// force reload

		int total = node.getChildCount();
		for (int i = 0; i < total; i++) {
			Object n = node.getChildAt(i);
			if (n instanceof Office365FileTreeNode && ((Office365FileTreeNode) n).isSelectable()) {
				Office365FileTreeNode fileTreeNode = (Office365FileTreeNode) n;
				RestoreFile rf = fileTreeNode.getRestoreFile();
				if (rf != null) {
					String name = rf.getName();
					if (name != null) {
						// Display names pass through TextUtil.toDisplayText and get no bracketed
						// suffix.
						item.add(createItem(TextUtil.toDisplayText(rf.getDisplayName()), null, name, siteIcon, fileTreeNode, "Site"));
					}
				}
			}
		}

		itemsByType.put("Site", item);
	}

	private void loadFolders(Office365FileTreeNode sourceRootFileTreeNode)
	{
		itemsByType.remove("Folder");

		String path = "Office 365/Public Folders";
		List<ObjectItem> item = new ArrayList<>();

		Office365FileTreeNode node = findNode(sourceRootFileTreeNode, path);
		if (node == null) {
			return;
		}

		node.reload();					// force reload

		int total = node.getChildCount();
		for (int i = 0; i < total; i++) {
			Object n = node.getChildAt(i);
			if (n instanceof Office365FileTreeNode) {
				Office365FileTreeNode fileTreeNode = (Office365FileTreeNode) n;
				RestoreFile rf = fileTreeNode.getRestoreFile();
				if (rf != null) {
					// Folders use the display name, not getName, as both key and label, so
					// getObjectPath builds their path from the display name.
					String name = rf.getDisplayName();
					if (name != null) {
						item.add(createPlainItem(null, name, publicFolderIcon, fileTreeNode, "Folder"));
					}
				}
			}
		}

		itemsByType.put("Folder", item);
	}

	/**
	 * Runs last in setup. The four grid panels share gridLayout, and user groups stack vertically
	 * with one entry per row.
	 */
	private void applyLayouts()
	{
		userScrollablePanel.setLayout(gridLayout);
		userGroupScrollablePanel.setLayout(new BoxLayout(userGroupScrollablePanel, BoxLayout.Y_AXIS));
		groupScrollablePanel.setLayout(gridLayout);
		siteScrollablePanel.setLayout(gridLayout);
		folderScrollablePanel.setLayout(gridLayout);
	}

	@Override
	protected void updateUserGroupVisibility()
	{
		// The user-group view appears only while User or UserGroup is selected and at least one
		// group entry exists.
		if ("User".equals(selectedType) || "UserGroup".equals(selectedType)) {
			List<UserGroupEntry> userGroups = userGroupsByType.get("UserGroup");
			userGroupView.setVisible(userGroups != null && !userGroups.isEmpty());
		} else {
			userGroupView.setVisible(false);
		}
	}

	@Override
	protected String getObjectPath(String type, String objectName)
	{
		// Example: ("Site", "abc") gives "Office 365/Site Collections/abc"; UserGroup and unknown
		// types throw.
		if ("User".equals(type)) {
			return "Office 365/Users/" + objectName;
		} else if ("Group".equals(type)) {
			return "Office 365/Groups/" + objectName;
		} else if ("Site".equals(type)) {
			return "Office 365/Site Collections/" + objectName;
		} else if ("Folder".equals(type)) {
			return "Office 365/Public Folders/" + objectName;
		} else {
			throw new IllegalArgumentException("[getSelectedObjectPath] Invalid data type: " + type);
		}
	}

	/**
	 * Creates the shortcuts and scroll panes, sets each shortcut's icon and text, and makes each
	 * scroll pane show its panel as viewport. The grid layouts set here are replaced afterwards by
	 * applyLayouts.
	 */
	private void createComponents()
	{
		userShortcut = createShortcut("User");
		groupShortcut = createShortcut("Group");
		siteShortcut = createShortcut("Site");
		folderShortcut = createShortcut("Folder");
		groupScrollPane = new ResultScrollPane();
		groupScrollablePanel = new ScrollablePanel();
		siteScrollPane = new ResultScrollPane();
		siteScrollablePanel = new ScrollablePanel();
		folderScrollPane = new ResultScrollPane();
		folderScrollablePanel = new ScrollablePanel();
		userGroupScrollPane = new ResultScrollPane();
		userGroupScrollablePanel = new ScrollablePanel();
		userScrollPane = new ResultScrollPane();
		userScrollablePanel = new ScrollablePanel();

		userShortcut.setShortcutIcon(new ImageIcon(getClass().getResource("/images/rcmdsrc_User_24.png")));
		userShortcut.setOpaque(false);
		userShortcut.setShortcutText(CoreResources.messages.getMessage("MS365_SHORTCUT_USERS"));
		groupShortcut.setShortcutIcon(new ImageIcon(getClass().getResource("/images/rcmdsrc_Group_24.png")));
		groupShortcut.setOpaque(false);
		groupShortcut.setShortcutText(CoreResources.messages.getMessage("MS365_SHORTCUT_GROUPS"));
		siteShortcut.setShortcutIcon(new ImageIcon(getClass().getResource("/images/rcmdsrc_Site_24.png")));
		siteShortcut.setOpaque(false);
		siteShortcut.setShortcutText(CoreResources.messages.getMessage("MS365_SHORTCUT_SHAREPOINT_SITES"));
		folderShortcut.setShortcutIcon(new ImageIcon(getClass().getResource("/images/rcmdsrc_PublicFolder_24.png")));
		folderShortcut.setOpaque(false);
		folderShortcut.setShortcutText(CoreResources.messages.getMessage("MS365_SHORTCUT_PUBLIC_FOLDERS"));

		groupScrollPane.setName("");

		// A null maximum size lets Swing compute it from the layout instead of using a fixed
		// value.
		groupScrollablePanel.setMaximumSize(null);

		GridLayout groupScrollablePanelLayout = new GridLayout(0, 2);
		groupScrollablePanelLayout.setHgap(0);
		groupScrollablePanelLayout.setVgap(10);
		groupScrollablePanel.setLayout(groupScrollablePanelLayout);
		groupScrollPane.setViewportView(groupScrollablePanel);

		siteScrollPane.setName("");

		siteScrollablePanel.setMaximumSize(null);

		siteScrollablePanel.setLayout(new GridLayout(0, 2, 0, 10));
		siteScrollPane.setViewportView(siteScrollablePanel);

		folderScrollPane.setName("");

		folderScrollablePanel.setMaximumSize(null);

		folderScrollablePanel.setLayout(new GridLayout(0, 2, 0, 10));
		folderScrollPane.setViewportView(folderScrollablePanel);

		userGroupScrollPane.setName("");

		userGroupScrollablePanel.setMaximumSize(null);

		userGroupScrollablePanel.setLayout(new GridLayout(0, 1, 0, 10));
		userGroupScrollPane.setViewportView(userGroupScrollablePanel);

		userScrollPane.setName("");

		userScrollablePanel.setMaximumSize(null);

		userScrollablePanel.setLayout(new GridLayout(0, 2, 0, 10));
		userScrollPane.setViewportView(userScrollablePanel);

		// Non-opaque, so the parent's background shows through.
		setOpaque(false);
	}
}
