package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.ComboItem;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.util.SizeFormatter;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.Messages;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel;
import com.ixdaria.obcs.NodeTableModel;
import com.ixdaria.obx.core.profile.OwnerInfo;
import com.ixdaria.obx.core.profile.ProfileFilter;
import com.ixdaria.obx.core.restore.file.FileRestoreRequest;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.core.restore.file.RestoreTask;

import java.awt.BorderLayout;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.LongConsumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;

/**
 * A restore page's chooser: the tree of the restore set's backed-up entries (a file tree unless a
 * subclass swaps it), and the check of what the user chose.
 */
public class RestorePanelBase extends JPanel
{
	protected final RestoreItemTable itemTable;
	protected final RestoreSet restoreSet;
	protected final JPanel contentPanel = new JPanel(new BorderLayout());
	protected FileTreeBase treePane;
	/** The entries the tree shows; null shows all. */
	protected Predicate<RestoreFile> filter;
	/** The total size of the chosen entries. */
	protected final JLabel sizeLabel = new JLabel();
	protected final LongConsumer sizeListener = size -> sizeLabel.setText(SizeFormatter.format(size));
	public static final int PAGE_SIZE = 100;
	/** The entries of the chosen folder, a page at a time. */
	protected final NodeTableModel<TreeNode> nodeTable = new NodeTableModel<TreeNode>(new String[] { "Name" });
	/** The model the table shows: nodeTable unless a page sets its own. */
	protected NodeTableModel<TreeNode> tableModel = nodeTable;
	/** The table that shows the page; its model is tableModel. */
	protected final NodeTable fileTable = new NodeTable(tableModel);
	/** Whether the table shows the entries' details as well as their names. */
	protected boolean extendedColumns = false;
	protected final JLabel titleLabel = new JLabel();
	protected final JLabel showItemsLabel = new JLabel();
	/** The button that restores to this computer, on pages that have one. */
	protected JButton restoreToLocalButton;
	protected final JComboBox<ComboItem> pageComboBox = new JComboBox<ComboItem>();
	protected final LoadingPanel loadingPanel = new LoadingPanel();
	/** Where the pages come from: the chosen folder's provider, null before one is chosen. */
	protected Object dataProvider;
	/** False while a page is loaded, so that filling the page box loads nothing. */
	protected boolean pageLoaded = false;
	/** Whether the pages hold the entries of one owner (computer and user) only. */
	protected boolean useOwnerInfo = false;
	protected OwnerInfo currentOwnerInfo;
	protected String dialogTitle = "";
	/** Shows the entries of the node chosen in a tree that reports to it. */
	protected final TreeNodeListener treeListener = new TreeNodeListener()
	{
		public void nodeSelected(Object node)
		{
			if (node instanceof FileTreeNode)
			{
				dataProvider = new PagedSourceProvider((FileTreeNode) node);
				refreshPages(1);
			}
		}

		public void nodeCollapsed()
		{
		}
	};
	private final TreeSelectionListener pageListener = e ->
	{
		if (e.getNewLeadSelectionPath() != null && e.getNewLeadSelectionPath().getLastPathComponent() instanceof FileTreeNode)
		{
			FileTreeNode node = (FileTreeNode) e.getNewLeadSelectionPath().getLastPathComponent();
			if (node.loadChildren())
				treePane.model.nodeStructureChanged(node);
			dataProvider = new PagedSourceProvider(node);
			refreshPages(1);
		}
	};

	public RestorePanelBase(RestoreItemTable itemTable, RestoreSet restoreSet)
	{
		super(new BorderLayout());
		this.itemTable = itemTable;
		this.restoreSet = restoreSet;
		treePane = new FileTreePanel2(itemTable, restoreSet);
		contentPanel.add(treePane, BorderLayout.CENTER);
		add(contentPanel, BorderLayout.CENTER);
		add(new JScrollPane(fileTable), BorderLayout.EAST);
		add(titleLabel, BorderLayout.NORTH);
		JPanel bar = new JPanel();
		bar.add(showItemsLabel);
		bar.add(loadingPanel);
		bar.add(pageComboBox);
		bar.add(sizeLabel);
		add(bar, BorderLayout.SOUTH);
		pageComboBox.addActionListener(e ->
		{
			if (pageLoaded && pageComboBox.getSelectedItem() != null)
				refreshPages(((ComboItem) pageComboBox.getSelectedItem()).getValue());
		});
	}

	/** Loads page pageNo (from 1; -1 for the last) of the chosen folder into the table. */
	protected void refreshPages(int pageNo)
	{
		pageLoaded = false;
		ArrayList<TreeNode> nodes = new ArrayList<TreeNode>();
		int total = 0;
		if (dataProvider instanceof PagedSourceProvider)
		{
			((PagedSourceProvider) dataProvider).profile = getRestoreProfile();
			total = ((PagedSourceProvider) dataProvider).loadPage(nodes, pageNo, getPageSize(), null);
		}
		// one entry a page, "n / pages", with the page shown chosen
		int pages = Math.max(1, (total + getPageSize() - 1) / getPageSize());
		pageComboBox.removeAllItems();
		for (int i = 1; i <= pages; i++)
			pageComboBox.addItem(new ComboItem(i, i + " / " + pages));
		pageComboBox.setSelectedIndex((pageNo < 0 ? pages : pageNo) - 1);
		pageLoaded = true;
		tableModel.setNodes(nodes);
	}

	protected int getPageSize()
	{
		return PAGE_SIZE;
	}

	protected RestoreProfile getRestoreProfile()
	{
		return restoreSet.getProfile();
	}

	/** This computer and the user running the client. */
	protected OwnerInfo getOwnerInfo() throws Exception
	{
		return new OwnerInfo(InetAddress.getLocalHost().getHostName(), System.getProperty("user.name"));
	}

	/** Shows the restore set's entries: its backup manager is made, then the tree is listed again. */
	public void loadRestoreSet(RestoreSet restoreSet) throws Exception
	{
		initBackupManager();
		loadRootNodes();
	}

	/** Makes what the set's kind needs to restore; none for plain files. */
	protected void initBackupManager() throws Exception
	{
	}

	protected void loadRootNodes()
	{
		treePane.tree.removeTreeSelectionListener(pageListener);
		treePane.tree.addTreeSelectionListener(pageListener);
		treePane.loadRootNodes();
	}

	protected boolean isNodeSelected()
	{
		return treePane.getSelectedNode() != null;
	}

	protected void selectDefaultNode()
	{
		treePane.selectDefaultNode();
	}

	/** Refuses a restore of nothing: unless everything is restored, something must be chosen. */
	public void validateSelection(RestoreSet restoreSet) throws Exception
	{
		if (!restoreSet.isRestoreAll() && restoreSet.getProfile().getSelectedFiles().isEmpty())
			throw new JRestoreWizardPanel.InvalidUserSelectException(Messages.bundle.getMessage("NO_FILES_WERE_SELECTED_TO_RESTORE"));
	}

	/** Sets the page's texts in the current language. */
	public void refreshTexts()
	{
		showItemsLabel.setText(Messages.bundle.getMessage("SHOW_ITEMS"));
	}

	public void setTitleText(String text)
	{
		titleLabel.setText(text);
	}

	/** The further filter of the entries the page lists; null for none. */
	public ProfileFilter getProfileKey()
	{
		return null;
	}

	/** The restore button was pressed: the page is hidden while the restore is prepared. */
	protected void onRestoreAction()
	{
		setPanelVisible(false);
	}

	public void setPanelVisible(boolean visible)
	{
		contentPanel.setVisible(visible);
	}

	/** Whether the user may change the choice in the tree. */
	public void setSelectionEnabled(boolean enabled)
	{
		treePane.setSelectionEnabled(enabled);
	}

	/** Lays out what a subclass swapped in (its tree or table renderer); the base is laid out when made. */
	protected void initLayout()
	{
	}

	/** Shows or hides the table of the chosen folder's entries. */
	public void setExplorerVisible(boolean visible)
	{
		javax.swing.SwingUtilities.getAncestorOfClass(JScrollPane.class, fileTable).setVisible(visible);
	}

	/** Forgets the chosen folder and empties the table. */
	protected void resetView()
	{
		treePane.resetSelection();
		dataProvider = null;
		tableModel.setNodes(new ArrayList<TreeNode>());
	}

	/** Checks the choice, then adds its restore (no existing file overwritten) to the item table's restore job. */
	public void restore() throws Exception
	{
		validateSelection(restoreSet);
		RestoreItemTable.Job job = itemTable.getRestoreJob();
		FileRestoreRequest req = new FileRestoreRequest(restoreSet.isRestoreAll(), restoreSet.getBackupSet().getBackupSetId(), job.getDestinationPath(), false, false, null);
		job.addTask(new RestoreTask(restoreSet.isAlternateRestore() ? RestoreLocation.TYPE.ALTERNATE : RestoreLocation.TYPE.ORIGINAL, req, itemTable.getCopyToRoot()));
	}

	/** A table whose cells a node renderer draws. */
	public static class NodeTable extends JTable
	{
		public NodeTable(TableModel model)
		{
			super(model);
		}

		public void setNodeRenderer(TableCellRenderer renderer)
		{
			setDefaultRenderer(Object.class, renderer);
		}
	}
}
