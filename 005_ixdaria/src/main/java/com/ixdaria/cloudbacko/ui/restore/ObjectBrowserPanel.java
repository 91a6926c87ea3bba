package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.uicomponent.ShortcutButton;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreeNode;
import com.ixdaria.obcs.ResultScrollPane;
import com.ixdaria.obcs.ScrollablePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A restore page that browses the objects of a backup (users, groups...) by type: a shortcut a
 * type, a search field, and the shown type's items (with the user groups beside users), which the
 * user ticks to choose what is restored. Subclasses list the items and map types to panes and
 * paths; a type may have a user-group view of its own.
 */
public abstract class ObjectBrowserPanel<N extends FileTreeNode, P> extends JRestoreWizardPanel
{
	/** What the tree nodes list their entries from: the wizard's restore set. */
	protected final RestoreSet nodeContext;
	protected final List<ShortcutButton> shortcuts = new ArrayList<ShortcutButton>();
	protected final Map<String, ShortcutButton> shortcutsByType = new HashMap<String, ShortcutButton>();
	protected final Map<String, List<ObjectItem>> itemsByType = new HashMap<String, List<ObjectItem>>();
	protected final Map<String, List<UserGroupEntry>> userGroupsByType = new HashMap<String, List<UserGroupEntry>>();
	protected String selectedType;
	protected final JPanel shortcutBar = new JPanel();
	protected final JTextField searchField = new JTextField(20);
	protected final JPanel resultPanel = new JPanel(new BorderLayout());
	/** The user groups of the shown type. */
	protected final JPanel userGroupView = new JPanel(new BorderLayout());

	protected ObjectBrowserPanel(JRestoreWizardPanel parent, String defaultType)
	{
		super(parent.getRestoreSet());
		this.nodeContext = parent.getRestoreSet();
		this.selectedType = defaultType;
		setLayout(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.add(shortcutBar, BorderLayout.CENTER);
		top.add(searchField, BorderLayout.SOUTH);
		add(top, BorderLayout.NORTH);
		add(resultPanel, BorderLayout.CENTER);
		add(userGroupView, BorderLayout.EAST);
		searchField.addActionListener(e -> showType(selectedType));
	}

	protected abstract boolean isUserGroupType(String type);

	/** The user-group view of a type; null for none. */
	protected abstract String getUserGroupType(String type);

	/** The type whose user-group view a type is; null for none. */
	protected abstract String getUserType(String type);

	/** The type of the object at a path; null for none. */
	protected abstract String getObjectType(String path);

	protected abstract String getSearchPrompt(String type);

	protected abstract ResultScrollPane getResultScrollPane(String type);

	protected abstract ScrollablePanel getResultScrollablePanel(String type);

	/** Lists the backup's objects into itemsByType and userGroupsByType. */
	protected abstract void loadItems(BackupSet backupSet);

	protected abstract N createExplorerNode(RestoreFile restoreFile, BackupSet backupSet, Icon icon, String name, boolean isEditable, boolean isHidden, boolean isGoodTree, boolean isEncryptedByKey, P profile);

	protected abstract P getProfile(N node);

	protected abstract void updateUserGroupVisibility();

	/** The path of an object of a type. */
	protected abstract String getObjectPath(String type, String objectName);

	public BackupSet getBackupSet()
	{
		return nodeContext.getBackupSet();
	}

	/** Lists the backup's objects again, from the restore set's index, and shows the chosen type. */
	public void load()
	{
		getBackupSet().setFileSystem(nodeContext.getProfile().getFileBrowser());
		loadItems(getBackupSet());
		showType(selectedType);
	}

	/** Shows the type's items whose label has the search text, with its user groups. */
	public void showType(String type)
	{
		selectedType = type;
		String shortcutType = isUserGroupType(type) ? getUserType(type) : type;
		for (Map.Entry<String, ShortcutButton> e : shortcutsByType.entrySet())
			e.getValue().setSelected(e.getKey().equals(shortcutType));
		searchField.setToolTipText(getSearchPrompt(shortcutType));
		String search = searchField.getText().trim().toLowerCase(Locale.ROOT);
		ScrollablePanel panel = getResultScrollablePanel(shortcutType);
		panel.removeAll();
		for (ObjectItem item : itemsByType.getOrDefault(shortcutType, new ArrayList<ObjectItem>()))
		{
			if (item.getView().getModel().getName().toLowerCase(Locale.ROOT).contains(search))
				panel.add(item.getView());
		}
		resultPanel.removeAll();
		resultPanel.add(getResultScrollPane(shortcutType), BorderLayout.CENTER);
		userGroupView.removeAll();
		String groupType = getUserGroupType(shortcutType);
		if (groupType != null)
		{
			ScrollablePanel groups = getResultScrollablePanel(groupType);
			groups.removeAll();
			for (UserGroupEntry entry : userGroupsByType.getOrDefault(groupType, new ArrayList<UserGroupEntry>()))
				groups.add(entry.getPanel());
			userGroupView.add(getResultScrollPane(groupType), BorderLayout.CENTER);
		}
		updateUserGroupVisibility();
		revalidate();
		repaint();
	}

	/** The paths of the ticked objects, the ticked members of user groups among them: what is restored. */
	public List<String> getSelectedPaths()
	{
		List<String> paths = new ArrayList<String>();
		List<ObjectItem> items = new ArrayList<ObjectItem>();
		for (List<ObjectItem> list : itemsByType.values())
			items.addAll(list);
		for (List<UserGroupEntry> entries : userGroupsByType.values())
		{
			for (UserGroupEntry entry : entries)
				items.addAll(entry.getItems());
		}
		for (ObjectItem item : items)
		{
			String path = getObjectPath(item.getType(), item.getName());
			if (item.isSelected() && !paths.contains(path))
				paths.add(path);
		}
		return paths;
	}

	/** The button that shows a type. */
	protected ShortcutButton createShortcut(String type)
	{
		ShortcutButton button = new ShortcutButton();
		button.addActionListener(e -> showType(type));
		shortcutBar.add(button);
		return button;
	}

	protected ObjectItem buildItem(String name, String label, ImageIcon icon, FileTreeNode node, String type)
	{
		return new ObjectItem(name, label, icon, node, type);
	}

	/** The root node of the backup's tree. */
	protected N getSourceRootNode(BackupSet backupSet)
	{
		return getProfiledRootNode(backupSet, null);
	}

	/** The root node of the backup's tree, listed by the profile. */
	protected N getProfiledRootNode(BackupSet backupSet, P profile)
	{
		return createExplorerNode(null, backupSet, null, backupSet.getName(), false, false, true, false, profile);
	}

	/** The node at a path (a leading slash aside) at or below a node, its nodes listed on the way; null if none. */
	@SuppressWarnings("unchecked")
	protected N findNode(N node, String path)
	{
		if (node == null)
			return null;
		String target = path.replaceFirst("^/", "");
		String own = node.getRestoreFile() == null ? "" : node.getRestoreFile().getFullPath().replaceFirst("^/", "");
		if (own.equals(target))
			return node;
		node.loadChildren();
		for (int i = 0; i < node.getChildCount(); i++)
		{
			FileTreeNode child = (FileTreeNode) node.getChildAt(i);
			String p = child.getRestoreFile() == null ? "" : child.getRestoreFile().getFullPath().replaceFirst("^/", "");
			if (target.equals(p) || target.startsWith(p + "/"))
				return findNode((N) child, target);
		}
		return null;
	}
}
