/*
 * Runs the Linux bare-metal restore command with the restore wizard version cleared and checks
 * that it stops early. The report ends as INTERRUPTED_WITH_ERROR with the message that asks for a
 * restore through recovery media, and the status is written to restore.info in the temporary
 * folder. The static wizard version is saved first and put back in finally, so later code in the
 * same JVM sees it unchanged.
 */
package com.ixdaria.cloudbacko.baremetal;

import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.cloudbacko.LinuxBareMetalRestoreLocation;
import com.ixdaria.cloudbacko.RestoreContext;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.action.RestoreLinuxBareMetalCmd;
import com.ixdaria.cloudbacko.core.bset.nixbaremetal.NixBareMetalConfig;
import com.ixdaria.cloudbacko.core.profile.RestoreProfile;
import com.ixdaria.cloudbacko.core.profile.RestoreSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.BackupSetInfo;
import com.ixdaria.obx.core.restore.file.FileRestoreSession;
import com.ixdaria.obx.core.restore.file.RestoreJob;
import com.ixdaria.obx.core.restore.file.RestoreLocation;
import com.ixdaria.obx.cxp.cloud.BackupSet;
import com.ixdaria.obx.rpt.AbstractReport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

public class RestoreLinuxBareMetalCmdTest
{
	@Test
	void restoreWithoutWizardVersionIsInterruptedAndNotedInInfoFile(@TempDir File dir) throws Exception
	{
		File index = new File(dir, "index.db");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + index); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE dirPath (id INTEGER, path TEXT)");
			st.execute("CREATE TABLE file (id INTEGER, parent_id INTEGER, name TEXT, backup_by_job INTEGER, backup_in_job INTEGER, ext_type TEXT, type INTEGER, data_id INTEGER)");
			st.execute("CREATE TABLE fileChunkMap (file_id INTEGER, chunk_id INTEGER)");
			// Only a minimal index is created, and chunk keeps just id and original_length.
			st.execute("CREATE TABLE chunk (id INTEGER, original_length INTEGER)");
		}
		BackupSet set = new BackupSet();
		set.setID("s1");
		CloudBasic cloud = new CloudBasic("idx1", set, index);
		List<String> log = new ArrayList<String>();
		// Both info and log lines are collected and used as the assertion message if the info file
		// check fails.
		FileRestoreSession.Log logger = new FileRestoreSession.Log()
		{
			public void debug(String m) { }
			public void info(String m, String f, int t) { log.add(m); }
			public void log(String m) { log.add(m); }
		};
		// This name is fully qualified because the imported BackupSet is a different class. The
		// profile set and the cloud set share id "s1".
		com.ixdaria.cloudbacko.core.profile.BackupSet ps = new com.ixdaria.cloudbacko.core.profile.BackupSet();
		ps.setID("s1");
		UserProfile profile = new UserProfile();
		profile.setID("p1");
		String version = NixBareMetalConfig.restoreWizardVersion;
		// With a null version, the command is expected to give up and ask for recovery media.
		NixBareMetalConfig.restoreWizardVersion = null;
		try
		{
			RestoreSet rs = new RestoreSet(ps, new BackupSetInfo());
			// RestoreProfile links set "s1" to the index through cloud.
			rs.setProfile(new RestoreProfile("s1", cloud));
			// The tmp folder given here is where restore.info is expected.
			RestoreLinuxBareMetalCmd cmd = new RestoreLinuxBareMetalCmd(rs, new File(dir, "tmp").getPath(), new LinuxBareMetalRestoreLocation(RestoreLocation.TYPE.ORIGINAL, true), profile, null,
					new RestoreContext(new RestoreJob(set, new RemoteBDB(cloud), "Current", new File(dir, "work")), null, Locale.ENGLISH, null, logger), false, null, null, null, null);
			cmd.run();
			assertEquals(AbstractReport.Status.INTERRUPTED_WITH_ERROR, cmd.getReport().getStatus());
			assertEquals(ObcRes.messages.getMessage("BS_NIX_BARE_METAL_RUN_RESTORE_BY_RECOVERY_MEDIA"), cmd.getReport().getMessage());
			assertTrue(Files.readString(new File(dir, "tmp/restore.info").toPath()).contains("Status: INTERRUPTED_WITH_ERROR"), log.toString());
		}
		finally
		{
			// Put back even when an assertion fails, because the field is static.
			NixBareMetalConfig.restoreWizardVersion = version;
			cloud.close();
		}
	}
}
