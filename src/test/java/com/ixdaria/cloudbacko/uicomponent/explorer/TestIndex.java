/*
 * Writes index.db in dir with four tables. Folders get ids starting at 1 in array order, and each
 * file string becomes one file row. The result is wrapped in a RestoreSet whose profile reads the
 * index through CloudBasic. Callers write parent ids as 1-based folder positions.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/** A restore set over a backup index made in dir from folder paths and "parentId, id, name, extType" file rows. */
class TestIndex
{
	static RestoreSet restoreSet(File dir, String setId, String[] folders, String... files) throws Exception
	{
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
			for (int i = 0; i < folders.length; i++)
				st.execute("INSERT INTO dirPath VALUES (" + (i + 1) + ", '" + folders[i] + "')");
			for (String f : files)
			{
				// A limit of -1 keeps a trailing empty ext type. For example, "3, 5, log_1.trn, "
				// splits into "3", "5", "log_1.trn" and "". Without the limit, the trailing empty
				// part is dropped and reading v[3] throws.
				String[] v = f.split(", ", -1);
				// Job columns are fixed at 100, type at 1 and data_id at NULL. Only the parent,
				// id, name and ext type vary.
				st.execute("INSERT INTO file VALUES (" + v[1] + ", " + v[0] + ", '" + v[2] + "', 100, 100, '" + v[3] + "', 1, NULL)");
			}
		}
		BackupSet set = new BackupSet();
		set.setID(setId);
		// The set's id and name are both setId.
		set.setName(setId);
		RestoreSet restoreSet = new RestoreSet(set, null);
		restoreSet.setProfile(new RestoreProfile(setId, new CloudBasic("idx1", set, index)));
		return restoreSet;
	}
}
