/*
 * Runs the restore pages example end to end on a display. It writes a user profile with one file
 * backup set, starts that backup through the action parser and waits for the job runner. Then it
 * opens the restore frame on the local destination folder and drives its tree and table through
 * Swing calls and a synthetic mouse click. The static helpers walk tree nodes and the component
 * hierarchy to reach the widgets.
 */
package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.cloudbacko.ui.ProjectInfoHolder;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.uicomponent.explorer.FileTreePanel;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.wui.ActionFactory;
import com.ixdaria.wui.ParamReader;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

class RestorePagesExampleTest
{
	@Test
	void theExampleBrowsesTheSetTheDaemonBackedUpToALocalFolderAndSelectsFromIt(@TempDir Path home) throws Exception
	{
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Path src = Files.createDirectories(home.resolve("src/sub"));
		Files.writeString(src.resolve("b.txt"), "beta");
		Files.writeString(src.getParent().resolve("a.txt"), "alpha");
		Path user = Files.createDirectories(home.resolve("users/alice/config")).getParent();
		// The profile defines set "s1" backing up the parent of "src/sub", i.e. a folder holding
		// "sub" and "a.txt", into a local destination under "dest".
		Files.writeString(user.resolve("config/profile.json"), "{\"id\":\"u1\",\"name\":\"alice\",\"backupSets\":[{\"id\":\"s1\",\"name\":\"Docs\",\"type\":\"FILE\",\"workingDir\":\""
				+ home.resolve("work") + "\",\"sources\":[\"" + src.getParent() + "\"],\"destinations\":[{\"id\":\"7\",\"topDir\":\"" + home.resolve("dest") + "\"}]}]}");
		ProjectInfoHolder.setProjectInfo(new ProjectInfo(home.toString(), user.toString()));
		// A code of "0" means the job was accepted; the job itself runs in the background.
		assertEquals("0", new JSONObject(new ParamReader().parseText("action=startJob&backupSetId=s1")).getString("code"));
		// Waits at most 100 × 100 ms, about 10 s, for the backup job to finish before browsing its
		// result.
		for (int i = 0; i < 100 && ActionFactory.jobRunner.isRunning(); i++)
			Thread.sleep(100);

		RestoreFrame frame = RestorePagesExample.open(home.resolve("dest").toFile(), "s1");
		frame.setVisible(true);
		FileTreePanel page = find(frame, FileTreePanel.class);
		try
		{
			JTree tree = find(page, JTree.class);
			RestoreItemTable table = find(frame, RestoreItemTable.class);
			// the backed-up folders from the top down to the source folder, then its entries
			TreePath path = new TreePath(tree.getModel().getRoot());
			for (Path p : src.getParent())
			{
				tree.expandPath(path);
				path = path.pathByAddingChild(child((TreeNode) path.getLastPathComponent(), p.toString()));
			}
			tree.expandPath(path);
			// The folder "sub" is listed before the file "a.txt".
			assertEquals(List.of("sub", "a.txt"), names((TreeNode) path.getLastPathComponent()));
			tree.setSelectionPath(path);
			assertEquals(2, table.getRowCount());
			assertEquals("a.txt", table.getValueAt(1, 0));
			// The second row's size column shows 5, the byte length of "alpha".
			assertEquals("5", table.getValueAt(1, 1));

			// a click on a file selects it for the restore
			TreePath file = path.pathByAddingChild(child((TreeNode) path.getLastPathComponent(), "a.txt"));
			Rectangle r = tree.getPathBounds(file);
			// Clicks the vertical middle of the file's row, 5 pixels in from its left edge, as a
			// user would.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			List<RestoreFile> selected = page.getProfileSet().getSelectedSrc();
			assertEquals(List.of(src.getParent().resolve("a.txt").toString()), selected.stream().map(RestoreFile::getFullPath).toList());
		}
		finally
		{
			// Disposing the frame and closing the profile's file browser release the window and
			// the backup index even when an assertion failed.
			frame.dispose();
			page.getProfileSet().getProfile().getFileBrowser().close();
		}
	}

	/**
	 * Returns the first child whose text equals name. Otherwise it fails with an AssertionError
	 * listing the children, to show what the tree did hold.
	 */
	private static TreeNode child(TreeNode node, String name)
	{
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name))
				return node.getChildAt(i);
		throw new AssertionError(name + " not under " + node + ": " + names(node));
	}

	private static List<String> names(TreeNode node)
	{
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < node.getChildCount(); i++)
			names.add(node.getChildAt(i).toString());
		return names;
	}

	/**
	 * Depth-first search in component order. It returns the first component of the type, or null
	 * when there is none.
	 */
	private static <T> T find(Container c, Class<T> type)
	{
		for (Component x : c.getComponents())
		{
			if (type.isInstance(x))
				return type.cast(x);
			T t = x instanceof Container ? find((Container) x, type) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
