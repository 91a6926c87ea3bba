/*
 * Runs a real backup from the Backup now options dialog against an ObsServer and inspects the
 * progress window it opens. A trial user with delta blocks enabled gets a profile of one file set
 * over a 1 MiB random file, with a working folder and a local copy folder. The client loads that
 * profile, and the test clicks OK, finds the new progress window and waits for it to finish. It
 * then checks its labels, a local copy bar at 100 and a single stop message. The test is skipped
 * without a display.
 */
package com.ixdaria.obc.ui.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ObcUiContext;

import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** G8: Backup now (options dialog, OK) runs the set with its progress window, which shows the totals, the time and the local copy, and the end message once. Needs a display (Xvfb). */
class BackupProgressDialogTest
{
	@TempDir
	File dir;


	@Test
	void progressShowsTotalsTimeLocalCopyAndOneEndMessage() throws Exception
	{
		assumeTrue(!GraphicsEnvironment.isHeadless(), "no display");
		ObsServer server = new ObsServer(new File(dir, "obs"));
		int port = server.start(0);
		JFrame frame = new JFrame();
		try
		{
			File src = new File(dir, "src"), copy = new File(dir, "copy");
			src.mkdirs();
			copy.mkdirs();
			// 1 << 20 bytes is 1 MiB, so the totals and transfer labels reach the MB range; the
			// fixed seed gives the same data on every run.
			byte[] data = new byte[1 << 20];
			new Random(1).nextBytes(data);
			Files.write(new File(src, "a.bin").toPath(), data);
			new File(dir, "work/temp").mkdirs();
			post(port, "NewTrial", null);
			Properties user = server.getStore().user("alice");
			// Delta blocks are enabled by rewriting the account's stored properties before the
			// profile is fetched.
			user.setProperty("ENABLED_DELTA_BLOCK", "Y");
			server.getStore().saveUser("alice", user);
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\" WORKING_DIR=\"" + new File(dir, "work")
				+ "\"><SEL-SOURCE>" + src + "</SEL-SOURCE></BACKUP_SET></ROOT>");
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
			// The local copy is set on the loaded set in memory, after fetching, so it is not part
			// of the posted profile.
			set.getLocalBackup().setEnabled(true);
			set.getLocalBackup().setLocalPath(copy.getPath());

			// progress windows of earlier tests in this JVM are not this backup's
			java.util.List<Window> before = java.util.Arrays.asList(Window.getWindows());
			// A one-element array lets the lambda, which may only capture effectively final
			// locals, hand the dialog back.
			JBackupOptionsDialog[] options = new JBackupOptionsDialog[1];
			SwingUtilities.invokeAndWait(() -> options[0] = new JBackupOptionsDialog(frame));
			// Queued with invokeLater so the test thread is never held while the dialog shows; the
			// click runs as a later event.
			SwingUtilities.invokeLater(() -> options[0].setVisible(true));
			SwingUtilities.invokeLater(() -> options[0].jOKButton.doClick());
			JBackupProgressDialog d = null;
			// Polls every 100 ms for up to 600 rounds, about 60 s, keeping the latest progress
			// window not open before and stopping once it reports finished.
			for (int i = 0; i < 600 && (d == null || !d.isFinished()); i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof JBackupProgressDialog && !before.contains(w))
						d = (JBackupProgressDialog) w;
			assertNotNull(d, "no progress window");
			JBackupProgressDialog dlg = d;
			// An empty task, waited for on the event thread, so updates queued before it are
			// applied before the labels are read.
			SwingUtilities.invokeAndWait(() -> {
			});
			String messages = dlg.jMessageArea.getText();
			assertTrue(dlg.isFinished() && dlg.jStatusVLabel.getText().startsWith("BACKUP_COMPLETED"), dlg.jStatusVLabel.getText() + "\n" + messages);
			// Splitting on BS_STOP_ gives one more piece than there are matches, so 1 means the
			// end message appears exactly once.
			assertEquals(1, messages.split("BS_STOP_").length - 1, messages);
			assertTrue(dlg.jTotalsVLabel.getText().contains("MB"), dlg.jTotalsVLabel.getText());
			assertTrue(dlg.jTransferVLabel.getText().contains("MB"), dlg.jTransferVLabel.getText());
			// Any elapsed time other than zero shows the clock label was updated.
			assertNotEquals("0 SECOND", dlg.jElapsedTimeVLabel.getText());
			assertEquals(100, dlg.jLocalCopyProgressBar.getValue());
		}
		finally
		{
			// Every window, including those of earlier tests, is disposed on the event thread so
			// none outlives this test.
			for (Window w : Window.getWindows())
				SwingUtilities.invokeAndWait(w::dispose);
			server.stop();
		}
	}
}
