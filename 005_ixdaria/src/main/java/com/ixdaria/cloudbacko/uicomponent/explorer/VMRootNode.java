package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.microsoft.MSVMManager$Node;
import com.ixdaria.cloudbacko.core.profile.BackupSet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

/**
 * A node of the Hyper-V source tree, the root and every node below it. Its children are what
 * Hyper-V lists below it, and a node for each selected or deselected path below it that Hyper-V
 * does not list. Its path in the set joins the names from the root with "\".
 */
public class VMRootNode extends ExplorerNode
{
	private final VMTreeExplorer explorer;

	private final VMNodeProvider provider;

	private final String path;

	/** The selected and deselected paths of the set at or below this node. */
	private final List<Object> paths;

	public VMRootNode(VMTreeExplorer explorer, VMNodeProvider provider, BackupSet backupSet, Icon icon, String name, boolean expandable, boolean selectable, boolean checkable, boolean childrenLoadable, List<Object> paths)
	{
		this(explorer, provider, backupSet, new MSVMManager$Node("", "ROOT_TYPE", name, name), null, icon, name, expandable, selectable, checkable, childrenLoadable, paths);
	}

	private VMRootNode(VMTreeExplorer explorer, VMNodeProvider provider, BackupSet backupSet, MSVMManager$Node node, String path, Icon icon, String name, boolean expandable, boolean selectable, boolean checkable, boolean childrenLoadable, List<Object> paths)
	{
		super(node, backupSet, icon, name, expandable, selectable, checkable, childrenLoadable);
		this.explorer = explorer;
		this.provider = provider;
		this.path = path != null ? path : node.getSelectionPath();
		this.paths = paths == null ? new ArrayList<Object>() : paths;
	}

	public void preloadChildren()
	{
		loadChildren();
	}

	@Override
	protected String getFilePath()
	{
		return path;
	}

	@Override
	protected com.ixdaria.obx.core.backup.file.BackupManager getBackupManager()
	{
		return explorer.backupManager;
	}

	@Override
	protected void populate()
	{
		String sep = MSVMManager$Node.separator;
		MSVMManager$Node node = (MSVMManager$Node) userObject;
		List<String> names = new ArrayList<String>();
		for (MSVMManager$Node child : provider.listChildren(node, path))
		{
			String p = child.getSelectionPath() != null && child.getSelectionPath().startsWith(path + sep) ? child.getSelectionPath() : path + sep + child.getID();
			names.add(p.substring(path.length() + 1));
			addChild(child, p);
		}
		for (Object o : paths)
		{
			String p = o.toString();
			if (!p.startsWith(path + sep))
				continue;
			String name = p.substring(path.length() + 1);
			name = name.indexOf(sep) < 0 ? name : name.substring(0, name.indexOf(sep));
			if (names.contains(name))
				continue;
			names.add(name);
			addChild(provider.createNode(node, path, name), path + sep + name);
		}
	}

	private void addChild(MSVMManager$Node child, String childPath)
	{
		List<Object> under = new ArrayList<Object>();
		for (Object o : paths)
		{
			if (o.toString().equals(childPath) || o.toString().startsWith(childPath + MSVMManager$Node.separator))
				under.add(o);
		}
		boolean expandable = !"F".equals(child.getType());
		Icon icon = VMTreeExplorer.getIcon(child.getType(), explorer.getBackupSet() == null ? "" : explorer.getBackupSet().getApplicationVersion());
		add(new VMRootNode(explorer, provider, backupSet, child, childPath, icon, child.getName(), expandable, true, checkable, expandable, under));
	}
}
