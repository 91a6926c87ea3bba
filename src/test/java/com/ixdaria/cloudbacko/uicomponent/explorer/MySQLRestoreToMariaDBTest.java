/*
 * Starts a MariaDB test server once for the class in a shared temp dir. It builds a MySQL restore
 * set with three dumps, selects the root, and opens the alternate database naming panel against
 * that server. field finds a naming text field by its current text. type sets the text and then
 * fires focus-lost on each of the field's listeners, so the panel handles the edit as if the user
 * had left the field. The test checks which names the panel offers and which edits saveMapping
 * accepts.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.cloudbacko.MariaDbTestServer;
import com.ixdaria.cloudbacko.MySQLRestoreLocation;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreMySQLAlternateDBPanel;
import com.ixdaria.cloudbacko.ui.restore.RestoreOption;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Restoring databases chosen on a MySQL set's restore page to a MariaDB server (Debian's
 * mariadb-server, started for the test) under names the user gives.
 */
class MySQLRestoreToMariaDBTest
{
	/**
	 * A static TempDir is shared by the whole class. It holds the server's files and also serves
	 * as the set's working dir.
	 */
	@TempDir
	static Path dir;

	static MariaDbTestServer server;

	@BeforeAll
	static void startMariaDB() throws Exception
	{
		server = MariaDbTestServer.start(dir, "restore");
	}

	@AfterAll
	static void stopMariaDB() throws Exception
	{
		// server stays null if start threw, so there is nothing to stop.
		if (server != null)
			server.stop();
	}

	/**
	 * A depth-first search through nested containers. It returns the first JTextField whose text
	 * equals the given text, or null if none matches.
	 */
	static JTextField field(Container c, String text)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
				return (JTextField) child;
			JTextField f = child instanceof Container ? field((Container) child, text) : null;
			if (f != null)
				return f;
		}
		return null;
	}

	static void type(JTextField field, String text)
	{
		// Setting the text alone fires no focus events, so the loop below delivers FOCUS_LOST to
		// each listener directly.
		field.setText(text);
		for (FocusListener l : field.getFocusListeners())
			l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
	}

	@Test
	void theChosenDatabasesAreMappedToFreeNamesOnTheServer(@TempDir File idx) throws Exception
	{
		RestoreSet set = MySQLRestorePanelTest.restoreSet(idx, "MySQL", "hr", "information_schema", "payroll");
		set.getBackupSet().setWorkingDir(dir.toString());
		MySQLRestorePanel page = new MySQLRestorePanel(new RestoreItemTable(), set);
		MySQLRestorePanelTest.choose(set, (FileTreeNode) page.treePane.model.getRoot());
		page.validateSelection(set);

		MySQLRestoreLocation loc = new MySQLRestoreLocation();
		loc.setServerInfo("127.0.0.1", Integer.toString(server.port), "restore", "secret", null);
		JRestoreMySQLAlternateDBPanel names = new JRestoreMySQLAlternateDBPanel(new RestoreOption(set, loc), null, null);
		// information_schema is not offered for renaming, only hr and payroll.
		assertEquals(Set.of("hr", "payroll"), names.getOriginalNames());

		JTextField payroll = field(names, "payroll");
		// The payroll field is edited to hr, which clashes with the other database, and then to a
		// blank name. With the blank name left in place, saveMapping refuses.
		type(payroll, "hr");
		type(payroll, " ");
		assertFalse(names.saveMapping());
		// A name free on the server is accepted, and it is stored in the restore location.
		type(payroll, "payroll_old");
		assertTrue(names.saveMapping());
		assertEquals("payroll_old", loc.getTargetDatabaseName("payroll"));
		// A database that was not renamed maps to its own name.
		assertEquals("hr", loc.getTargetDatabaseName("hr"));
	}
}
