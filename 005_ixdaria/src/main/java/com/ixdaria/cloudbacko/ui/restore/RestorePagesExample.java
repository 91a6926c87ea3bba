package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileCellRendererBase;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreePanel;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Example of the restore pages as a library: the restore window holding the file restore page over
 * the chunk index of a set backed up to a local folder (<code>TOP_DIR/SET_ID/index/index.db</code>).
 * The tree shows the backed-up folders and files, the item table the entries of the chosen folder;
 * a click on a node selects it (or clears it), with everything under it, for the restore.
 * <p>
 * Start: <code>RestorePagesExample TOP_DIR SET_ID</code>
 */
public class RestorePagesExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("Usage: RestorePagesExample TOP_DIR SET_ID");
			System.exit(1);
		}
		File index = new File(args[0], args[1] + "/index/index.db");
		if (!index.isFile())
		{
			System.err.println("No chunk index at " + index);
			System.exit(1);
		}
		SwingUtilities.invokeAndWait(() ->
		{
			RestoreFrame frame = open(new File(args[0]), args[1]);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
	}

	/** The restore window over the chunk index of set setId at the local destination topDir. */
	public static RestoreFrame open(File topDir, String setId)
	{
		BackupSet set = new BackupSet();
		set.setID(setId);
		set.setName(setId);
		RestoreSet restoreSet = new RestoreSet(set, null);
		restoreSet.setProfile(new RestoreProfile(setId, new CloudBasic(setId, set, new File(topDir, setId + "/index/index.db"))));

		RestoreItemTable table = new RestoreItemTable();
		FileTreePanel page = new FileTreePanel(table, restoreSet, null, null)
		{
			{
				// the tree draws each node with its check box
				tree.setCellRenderer(new FileCellRendererBase());
			}
		};
		page.loadRootNodes();
		JLabel selection = new JLabel(" ");
		page.addSizeListener(size -> selection.setText(restoreSet.getSelectedSrc().size() + " selected"));

		RestoreFrame frame = new RestoreFrame();
		frame.setTitle("Restore " + setId + " from " + topDir);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, page, new JScrollPane(table));
		split.setDividerLocation(350);
		frame.add(split, BorderLayout.CENTER);
		frame.add(selection, BorderLayout.SOUTH);
		frame.setSize(800, 500);
		return frame;
	}
}
