/*
 * Starts a MariaDB test server once per class and registers a MySQLBackupManager for a MySQL set
 * in AppContext. It then loads the MySQL tree explorer. The root's children are gathered into a
 * name-keyed map. The test checks that system schemas are hidden unless the manager is told to
 * show information_schema. It also checks that userSelect either adds a database to the set's
 * selected source list as "MySQL" plus the file separator plus its name, or returns a message key
 * and leaves the list unchanged.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.cloudbacko.AppContext;
import com.ixdaria.cloudbacko.MariaDbTestServer;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.obcs.MySQLBackupManager;
import com.ixdaria.obx.core.restore.file.ServerConnectionInfo;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The backup-source explorer of a MySQL set against a MariaDB server (Debian's mariadb-server)
 * started for the test.
 */
class MySQLTreeExplorerTest
{
	@TempDir
	static Path dir;

	static MariaDbTestServer server;

	@BeforeAll
	static void startMariaDB() throws Exception
	{
		server = MariaDbTestServer.start(dir, "backup");
	}

	@AfterAll
	static void stopMariaDB() throws Exception
	{
		if (server != null)
			server.stop();
	}

	@Test
	void listsTheServersDatabasesWithoutTheSystemSchemas() throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID("7");
		set.setType("MySQL");
		MySQLBackupManager manager = new MySQLBackupManager(set, new ServerConnectionInfo("127.0.0.1", Integer.toString(server.port), "backup", "secret"));
		AppContext.setBackupManager(set, manager);
		MySQLTreeExplorer explorer = new MySQLTreeExplorer(new RestoreItemTable());

		explorer.load(set);
		// A LinkedHashMap keeps the children's order and looks them up by display name.
		Map<String, ExplorerNode> nodes = new LinkedHashMap<>();
		ExplorerNode root = explorer.getRootNode();
		for (int i = 0; i < root.getChildCount(); i++)
			nodes.put(root.getChildAt(i).toString(), (ExplorerNode) root.getChildAt(i));
		// The mysql schema stays listed, while information_schema and performance_schema are
		// hidden.
		assertTrue(nodes.containsKey("sales") && nodes.containsKey("mysql"));
		assertFalse(nodes.containsKey("information_schema") || nodes.containsKey("performance_schema"));

		// A null return means the selection was taken.
		assertNull(explorer.userSelect(nodes.get("sales")));
		assertTrue(set.getSelectedSourceList().contains("MySQL" + File.separator + "sales"));

		manager.setInformationSchemaVisible(true);
		// The explorer is reloaded so that the root picks up the change in visibility.
		explorer.load(set);
		ExplorerNode infoSchema = null;
		for (int i = 0; i < explorer.getRootNode().getChildCount(); i++)
			if ("information_schema".equals(explorer.getRootNode().getChildAt(i).toString()))
				infoSchema = (ExplorerNode) explorer.getRootNode().getChildAt(i);
		// Now listed, information_schema is refused: userSelect returns the message key and does
		// not add it to the source list.
		assertEquals("NOT_SUPPORT_TO_BACKUP_INFORMATION_SCHEMA_MSG", explorer.userSelect(infoSchema));
		assertFalse(set.getSelectedSourceList().contains("MySQL" + File.separator + "information_schema"));
	}
}
