/*
 * Builds a SQLite backup index with a folder named after the set type, a logs subfolder, and one
 * .sql dump per database name. It then opens MySQL and PostgreSQL restore pages over that index.
 * The tests check the root's children, the message key validateSelection gives for each selection,
 * and that setting a tree filter rebuilds the root. MySQLRestoreToMariaDBTest reuses restoreSet
 * and choose.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import static org.junit.jupiter.api.Assertions.*;

import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.ui.RestoreItemTable;
import com.ixdaria.cloudbacko.ui.restore.JRestoreWizardPanel.InvalidUserSelectException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The restore page of a MySQL set: the databases of its backup index, and which of them may be chosen.
 */
class MySQLRestorePanelTest
{
	/** A set of the type whose backup holds the dumps of the given databases under the type's folder. */
	static RestoreSet restoreSet(File dir, String type, String... dbs) throws Exception
	{
		// Each test passes its own TempDir, so every call writes a fresh index.db.
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
			// Folder 1 is the type path, such as "MySQL", and folder 2 is its logs subfolder.
			// Dumps go under folder 1 with ids starting at 5, so "sales" becomes row 5, sales.sql,
			// and "information_schema" becomes row 6.
			st.execute("INSERT INTO dirPath VALUES (1, '" + type + "'), (2, '" + type + "/logs')");
			for (int i = 0; i < dbs.length; i++)
				st.execute("INSERT INTO file VALUES (" + (i + 5) + ", 1, '" + dbs[i] + ".sql', 100, 100, '', 1, NULL)");
		}
		BackupSet set = new BackupSet();
		set.setID("m1");
		set.setName("Shop");
		set.setType(type);
		RestoreSet restoreSet = new RestoreSet(set, null);
		restoreSet.setProfile(new RestoreProfile("m1", new CloudBasic("idx", set, index)));
		return restoreSet;
	}

	/**
	 * Replaces the profile's selection with a new mutable list holding only the node's restore
	 * file.
	 */
	static void choose(RestoreSet set, FileTreeNode node)
	{
		set.getProfile().setSelectedFiles(new ArrayList<RestoreFile>(List.of(node.getRestoreFile())));
	}

	@Test
	void showsTheBackedUpDatabasesAndTakesOnlyDatabasesOrTheRoot(@TempDir File dir) throws Exception
	{
		RestoreSet set = restoreSet(dir, "MySQL", "sales", "information_schema");
		MySQLRestorePanel panel = new MySQLRestorePanel(new RestoreItemTable(), set);
		FileTreeNode root = (FileTreeNode) panel.treePane.model.getRoot();
		// Logs comes first, then the databases in name order, shown without the .sql suffix.
		assertEquals(List.of("logs", "information_schema", "sales"), List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString(), root.getChildAt(2).toString()));
		// The root counts the two dumps, not the logs folder.
		assertEquals(2, ((JSQLDumpTreeRestorer.SQLDumpRestorerTreeNode.RestoreRootFile) root.getRestoreFile()).getDBCount());

		// With nothing chosen, validateSelection reports that no files were selected.
		assertEquals("NO_FILES_WERE_SELECTED_TO_RESTORE", assertThrows(InvalidUserSelectException.class, () -> panel.validateSelection(set)).getMessage());
		choose(set, (FileTreeNode) root.getChildAt(2));
		panel.validateSelection(set);
		// Choosing the root, which means every database, is accepted.
		choose(set, root);
		panel.validateSelection(set);
		// The logs folder is not a database node, so it is refused.
		choose(set, (FileTreeNode) root.getChildAt(0));
		assertEquals("IN_ORIGINAL_AND_ALTERNATE_RESTORATION CAN_ONLY_SELECT_DB_NODE_MSG", assertThrows(InvalidUserSelectException.class, () -> panel.validateSelection(set)).getMessage());
		// information_schema is refused as a database to restore.
		choose(set, (FileTreeNode) root.getChildAt(1));
		assertEquals("IN_ORIGINAL_AND_ALTERNATE_RESTORATION CANNOT_SELECT_INFORMATION_SCHEMA_MSG", assertThrows(InvalidUserSelectException.class, () -> panel.validateSelection(set)).getMessage());
		// With restore-all set, the same information_schema choice passes.
		set.setRestoreAll(true);
		panel.validateSelection(set);

		// the tree lists only what the filter takes
		panel.treePane.setFilter(f -> !f.getFullPath().endsWith("information_schema.sql"));
		// The filter drops information_schema.sql, leaving logs and sales under the rebuilt root.
		assertEquals(2, ((FileTreeNode) panel.treePane.model.getRoot()).getChildCount());
	}

	@Test
	void aBackupWithoutDatabasesCannotBeRestoredWhole(@TempDir File dir) throws Exception
	{
		// No databases are passed, so the index holds only the two folders.
		RestoreSet set = restoreSet(dir, "MySQL");
		MySQLRestorePanel panel = new MySQLRestorePanel(new RestoreItemTable(), set);
		choose(set, (FileTreeNode) panel.treePane.model.getRoot());
		// The root alone, with a database count of zero, counts as no selection.
		assertEquals("NO_FILES_WERE_SELECTED_TO_RESTORE", assertThrows(InvalidUserSelectException.class, () -> panel.validateSelection(set)).getMessage());
	}

	@Test
	void aPostgreSQLRestoreTakesNoTemplateDatabase(@TempDir File dir) throws Exception
	{
		// On a PostgreSQL page, shop is accepted and template1 is refused with the system schema
		// message.
		RestoreSet set = restoreSet(dir, "PostgreSQL", "shop", "template1");
		PostgreSQLRestoreExplorer panel = new PostgreSQLRestoreExplorer(new RestoreItemTable(), set);
		FileTreeNode root = (FileTreeNode) panel.treePane.model.getRoot();
		assertEquals(List.of("logs", "shop", "template1"), List.of(root.getChildAt(0).toString(), root.getChildAt(1).toString(), root.getChildAt(2).toString()));
		choose(set, (FileTreeNode) root.getChildAt(1));
		panel.validateSelection(set);
		choose(set, (FileTreeNode) root.getChildAt(2));
		assertEquals("IN_ORIGINAL_AND_ALTERNATE_RESTORATION CANNOT_SELECT_SYSTEM_SCHEMA_MSG", assertThrows(InvalidUserSelectException.class, () -> panel.validateSelection(set)).getMessage());
	}
}
