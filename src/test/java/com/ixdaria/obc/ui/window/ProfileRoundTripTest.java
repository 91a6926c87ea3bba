/*
 * Checks that settings edited in the setting dialog survive a save to the stub backup server and a
 * fresh login. The stub server stores a hand-written profile for alice, and login() fetches it
 * into an AppConfig that becomes the UI context. Dialog edits run on the Swing event thread
 * through onOk, and ActionHandler.saveSettings then pushes them. A second login replaces the
 * context, so the assertions see only what came back from the server. The profile file is also
 * read through the scheduler's UserProfile, and a second test checks that an enforced or
 * unscheduled set locks the schedule editor.
 */
package com.ixdaria.obc.ui.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.cpf.DefaultBackupSetPolicy;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.FileFilter2;
import com.ixdaria.obc.ProfileLoader;
import com.ixdaria.obc.WeeklySchedule;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.ui.ActionHandler;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.component.panel.editor.JACBScheduleEditor;
import com.ixdaria.obcs.AppEnvironment;
import com.ixdaria.obcs.UserProfile;

import stubs.obs.ObsServer;

/**
 * Settings changed in the settings dialog go to the backup server with Save and are there again
 * after a new login; the scheduler reads the schedule from the same profile. Needs a display (Xvfb).
 */
class ProfileRoundTripTest
{
	/**
	 * JUnit fills this with a new temporary folder for each test; the server store, app folder,
	 * settings folder and local-copy target all live under it.
	 */
	@TempDir
	File dir;

	/**
	 * Depth-first search for the first component of type t that passes p, checking each child
	 * before descending into it. It returns null when nothing matches, so a missing label makes
	 * the caller's chained call throw and the test fail.
	 */
	static <T extends Component> T in(Container c, Class<T> t, Predicate<T> p)
	{
		for (Component child : c.getComponents())
		{
			if (t.isInstance(child) && p.test(t.cast(child)))
				return t.cast(child);
			// Only containers can have children, so other components end this branch with null and
			// the loop moves on to the next sibling.
			T found = child instanceof Container ? in((Container) child, t, p) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Builds a configuration from the app and settings folders and fetches the profile from the
	 * server named in settings/config/config.sys; this is the step repeated later to simulate a
	 * new login.
	 */
	static AppConfig login(File app, File settings) throws Exception
	{
		AppConfig config = new AppConfig(app.getPath(), settings.getPath());
		new ProfileLoader(config, null, false).fetchProfile();
		return config;
	}

	@Test
	void savedSettingsComeBackAtTheNextLogin() throws Exception
	{
		// Swing dialogs need a display, so the test is skipped rather than failed on a headless
		// machine.
		assumeTrue(!GraphicsEnvironment.isHeadless(), "no display");
		ObsServer server = new ObsServer(new File(dir, "obs"));
		// Port 0 asks for any free port; the port actually bound is returned and written into
		// config.sys below.
		int port = server.start(0);
		try
		{
			server.getStore().createUser("alice", "pw", Map.of());
			// The profile is written straight into the server's store: one FILE backup set with ID
			// 1001 whose source is the temporary folder.
			Files.writeString(server.getStore().profileFile("alice").toPath(), "<ROOT><USER LOGIN_NAME=\"alice\" LANGUAGE=\"en\"/><BACKUP_SET ID=\"1001\" NAME=\"Docs\" TYPE=\"FILE\"><SEL-SOURCE>"
				+ dir.getPath() + "</SEL-SOURCE></BACKUP_SET></ROOT>");
			File app = new File(dir, "app"), settings = new File(dir, "settings"), copy = new File(dir, "copy");
			app.mkdirs();
			new File(settings, "config").mkdirs();
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			// Credentials match the user created above, and HOST points the client at the stub on
			// the loopback address.
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
			AppConfig config = login(app, settings);
			// The context is set before the dialog is built, so the dialog opens on this freshly
			// loaded configuration.
			ObcUiContext.setContext(config);
			ArrayList<String> patterns = new ArrayList<>(List.of("*.tmp"));
			// A filter with the single pattern "*.tmp" is added to the in-memory set so the reload
			// can check that filter patterns also round-trip.
			config.getBackupSetList().getBackupSetByID("1001").getFileFilters().add(new FileFilter2("7", "Tmp", dir.getPath(), "END_WITH", false, true, false, true, patterns));

			// the schedule tab: Mondays at 03:00, stop after 3 hours; local copy to a folder; offline backup; follow links,
			// compression and both skip options; retention of 30
			SwingUtilities.invokeAndWait(() -> {
				JOBMSettingDialog d = new JOBMSettingDialog(null);
				// Every day button except MON is cleared; the reload later checks that day index 1
				// is on and index 0 is off.
				for (String day : new String[] { "SUN", "TUE", "WED", "THU", "FRI", "SAT" })
					in(d.jScheduleEditor, AbstractButton.class, b -> day.equals(b.getText())).setSelected(false);
				d.jScheduleEditor.setStartHour(3);
				d.jScheduleEditor.setStopAfterHours(3);
				for (String option : new String[] { "COMPRESSION", "SKIP_EMPTY_FOLDER", "SKIP_ON_ERROR" })
					in(d.jOptionsPanel, AbstractButton.class, b -> option.equals(b.getText())).setSelected(true);
				in(d.jLocalCopyPanel, AbstractButton.class, b -> "ENABLE_LOCAL_COPY".equals(b.getText())).setSelected(true);
				// The predicate accepts anything, so the first text component found depth-first in
				// the local-copy panel gets the folder path.
				in(d.jLocalCopyPanel, JTextComponent.class, x -> true).setText(copy.getPath());
				in(d.jExtraBackupPanel, AbstractButton.class, b -> "OFFLINE_BACKUP".equals(b.getText())).setSelected(true);
				in(d.jOptionsPanel, AbstractButton.class, b -> "FOLLOW_LINK".equals(b.getText())).setSelected(true);
				// The first spinner in the retention panel is set to 30, which is checked through
				// getRetention after the reload.
				in(d.jRetentionPanel, JSpinner.class, x -> true).setValue(30);
				d.onOk();
			});
			// Sends the edited profile to the server; without it the second login would fetch the
			// unchanged profile.
			ActionHandler.saveSettings();

			// Replaces the context with a new configuration, so the assertions below cannot pass
			// from state left in memory by the dialog.
			ObcUiContext.setContext(login(app, settings));
			BackupSet set = ObcUiContext.getContext().getBackupSetList().getBackupSetByID("1001");
			assertTrue(set.getLocalBackup().isEnabled() && copy.getPath().equals(set.getLocalBackup().getLocalPath()));
			WeeklySchedule weekly = (WeeklySchedule) set.getWeeklySchedules().get(0);
			assertTrue(set.isScheduled() && weekly.isDayEnabled(1) && !weekly.isDayEnabled(0) && weekly.getStartTime().getHour() == 3);
			assertTrue(set.isOfflineBackupEnabled() && set.isLinkFlag());
			assertTrue(set.isCompress() && set.isSkipEmpty() && set.isSkipOnError());
			int[] stopAfter = new int[1];
			// The stop-after value is read back through a new dialog's schedule editor, built on
			// the reloaded context, rather than from the BackupSet.
			SwingUtilities.invokeAndWait(() -> stopAfter[0] = new JOBMSettingDialog(null).jScheduleEditor.getStopAfterHours());
			assertEquals(3, stopAfter[0]);
			assertEquals(30, set.getRetention().getValue());
			assertEquals(List.of("*.tmp"), ((FileFilter2) set.getFileFilters().get(0)).getPatterns());
			// the scheduler reads the same profile
			UserProfile profile = new UserProfile(new AppEnvironment(app, settings));
			// The scheduler side parses the server's stored profile file directly, so this checks
			// the saved XML and not the client's in-memory state.
			try (FileInputStream in = new FileInputStream(server.getStore().profileFile("alice")))
			{
				profile.load(in);
			}
			assertEquals(1, profile.getBackupSet("1001").getSchedules().size());
			// The one schedule must carry a 3-hour duration, matching the stop-after set in the
			// dialog.
			assertEquals(3, ((com.ixdaria.obcs.Schedule) profile.getBackupSet("1001").getSchedules().get(0)).getTime().getDurationHours());
		}
		finally
		{
			// Stopping in finally frees the port and server even when an assertion fails.
			server.stop();
		}
	}

	@Test
	void scheduleOfAnEnforcedSetCannotBeEdited() throws Exception
	{
		assumeTrue(!GraphicsEnvironment.isHeadless(), "no display");
		// Neither set has a profile owner; only the IDs and the schedule flag matter here.
		BackupSet enforced = new BackupSet(null), off = new BackupSet(null);
		enforced.setId("enforced-1");
		off.setId("off-1");
		off.setScheduleEnabled(false);
		// Enforcement is recorded statically, outside any one set, so it is switched off again in
		// finally to keep other tests unaffected.
		DefaultBackupSetPolicy.setEnforcement("enforced-1", true);
		// Results go through an array because the lambda cannot assign local variables; index 0 is
		// the enforced set and index 1 the unscheduled one.
		boolean[] sunEnabled = new boolean[2];
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				JACBScheduleEditor editor = new JACBScheduleEditor();
				// The SUN button is found once and reused, so both readings come from the same
				// button after each setProfile call.
				AbstractButton sun = in(editor, AbstractButton.class, b -> "SUN".equals(b.getText()));
				editor.setProfile(enforced);
				sunEnabled[0] = sun.isEnabled();
				// editing allowed again, but the set's scheduled backup is off
				editor.setProfile(off);
				sunEnabled[1] = sun.isEnabled();
			});
		}
		finally
		{
			DefaultBackupSetPolicy.setEnforcement("enforced-1", false);
		}
		// Assertions run after invokeAndWait returns, on the test thread, so a failure is reported
		// by JUnit and not lost on the event thread.
		assertFalse(sunEnabled[0], "enforced set");
		assertFalse(sunEnabled[1], "schedule off");
	}
}
