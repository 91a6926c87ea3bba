/*
 * Opens the backup-set setting dialog on a profile served by the stub backup server and checks
 * that OK writes the edited retention and compression option back. The account is created through
 * the server's NewTrial and SetProfile commands; the client then logs in from config.sys, and the
 * loaded configuration becomes the UI context. Edits run on the Swing event thread, and the
 * assertions read the same BackupSet object that was fetched before the dialog opened.
 */
package com.ixdaria.obc.ui.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ObcUiContext;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** The backup-set settings dialog (G7) on a profile from the backup-server stand-in: OK keeps the retention and options edited. Needs a display (Xvfb). */
class SettingDialogTest
{
	@TempDir
	File dir;


	/**
	 * Collects every component of the given type in depth-first order, a parent before its
	 * children, into found and returns it, so get(0) and get(2) below depend on that order.
	 */
	private static <T> List<T> find(Container c, Class<T> type, List<T> found)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	@Test
	void okKeepsTheEditedRetentionAndOptions() throws Exception
	{
		assumeTrue(!GraphicsEnvironment.isHeadless(), "no display");
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		try
		{
			// Both posts reach the stub over HTTP on the bound port, so setup goes through the
			// server's commands rather than its store.
			post(port, "NewTrial", null);
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"><SEL-SOURCE>" + dir.getPath() + "</SEL-SOURCE></BACKUP_SET></ROOT>");
			File app = new File(dir, "app");
			app.mkdirs();
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			File settings = new File(dir, "settings");
			new File(settings, "config").mkdirs();
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
			AppConfig config = new AppConfig(app.getPath(), settings.getPath());
			new ProfileLoader(config, null, false).fetchProfile();
			ObcUiContext.setContext(config);
			BackupSet set = config.getBackupSetList().getBackupSetByID("1001");
			// The loaded value is kept so the test can flip it whatever the profile default is.
			boolean compress = set.isCompress();

			SwingUtilities.invokeAndWait(() -> {
				JOBMSettingDialog dialog = new JOBMSettingDialog(null);
				find(dialog.jRetentionPanel, JSpinner.class, new ArrayList<>()).get(0).setValue(30);
				// The third check box of the options panel, in depth-first order, is set to the
				// opposite of the loaded compression value.
				find(dialog.jOptionsPanel, JCheckBox.class, new ArrayList<>()).get(2).setSelected(!compress);
				dialog.onOk();
			});
			// set was fetched before the dialog opened, so these checks pass only if OK writes
			// into that same object.
			assertEquals(30, set.getRetention().getValue());
			assertEquals(!compress, set.isCompress());
		}
		finally
		{
			server.stop();
		}
	}
}
