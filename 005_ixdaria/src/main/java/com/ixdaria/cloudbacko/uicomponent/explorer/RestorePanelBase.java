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

import java.awt.BorderLayout;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.LongConsumer;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TreeSelectionListener;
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
		add(new JScrollPane(new JTable(nodeTable)), BorderLayout.EAST);
		JPanel bar = new JPanel();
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
		if (dataProvider instanceof PagedSourceProvider)
		{
			((PagedSourceProvider) dataProvider).profile = getRestoreProfile();
			((PagedSourceProvider) dataProvider).loadPage(nodes, pageNo, getPageSize(), null);
		}
		pageLoaded = true;
		nodeTable.setNodes(nodes);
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
}
