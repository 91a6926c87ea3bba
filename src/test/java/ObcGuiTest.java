import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import stubs.obs.ObsServer;

/**
 * The GUI client started by obc.main on an APP_HOME against the backup-server stand-in, driven
 * through its Swing tree: each job of the client in turn, in one client session (the screens are
 * the client's own singletons); each screen passed through is saved once as a PNG.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObcGuiTest
{
	@TempDir
	static File tmp;

	static ObsServer server;

	static int port;

	static File source;

	static File app;

	static String home = System.getProperty("user.home");

	@BeforeAll
	static void start() throws Exception
	{
		assumeTrue(ObcGuiTest.class.getClassLoader().getResource("obc.class") != null, "obc is not in the build yet");
		assumeTrue(!java.awt.GraphicsEnvironment.isHeadless(), "no display");
		server = new ObsServer(new File(tmp, "obs"));
		port = server.start(0);
		source = new File(tmp, "docs");
		source.mkdirs();
		Files.writeString(new File(source, "a.txt").toPath(), "hello");
		app = new File(tmp, "app");
		app.mkdirs();
		Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
		// the setting home with its temporary folder, as an install leaves it
		new File(tmp, "set/temp").mkdirs();
		System.setProperty("user.home", new File(tmp, "home").getPath());
		Class.forName("obc").getMethod("main", String[].class).invoke(null, (Object) new String[] { app.getPath(), new File(tmp, "set").getPath() });
	}

	@AfterAll
	static void stop()
	{
		System.setProperty("user.home", home);
		if (server != null)
			server.stop();
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Every showing component of type t that passes p, in window order. */
	static <T> List<T> all(Class<T> t, Predicate<T> p)
	{
		List<T> found = new ArrayList<>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				collect(w, t, p, found);
		return found;
	}

	static <T> void collect(Component c, Class<T> t, Predicate<T> p, List<T> found)
	{
		if (t.isInstance(c) && c.isShowing() && p.test(t.cast(c)))
			found.add(t.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, t, p, found);
	}

	/** Waits up to 20 s for a showing component; the one in the newest window. */
	static <T> T find(Class<T> t, Predicate<T> p) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			List<T> l = new ArrayList<>();
			SwingUtilities.invokeAndWait(() -> l.addAll(all(t, p)));
			if (!l.isEmpty())
				return l.get(l.size() - 1);
			Thread.sleep(100);
		}
		return null;
	}

	static <T extends Component> T in(Window w, Class<T> t, int index)
	{
		List<T> found = new ArrayList<>();
		collect(w, t, x -> true, found);
		return found.get(index);
	}

	static <T extends Component> T in(Window w, Class<T> t, Predicate<T> p)
	{
		List<T> found = new ArrayList<>();
		collect(w, t, p, found);
		return found.get(0);
	}

	static String text(Component c)
	{
		return c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof JLabel ? ((JLabel) c).getText()
			: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}

	/** A button, or a label that acts as one, by its text or tool tip. */
	static JComponent button(String text) throws Exception
	{
		JComponent b = find(JComponent.class, x -> (x instanceof AbstractButton || x instanceof JLabel) && x.isEnabled()
			&& (text.equals(text(x)) || text.equals(x.getToolTipText())));
		assertNotNull(b, () -> "button " + text + " not shown; showing: " + texts());
		return b;
	}

	static void click(Component b) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			if (b instanceof AbstractButton)
				((AbstractButton) b).doClick();
			else
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
					b.dispatchEvent(new MouseEvent(b, id, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	static void type(JTextComponent f, String s) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> f.setText(s));
	}

	static java.util.Set<String> shot = new java.util.HashSet<>();

	/** A showing window by class name; the first time a screen shows, a PNG of it goes to target/screenshots. */
	static Window window(String className) throws Exception
	{
		Window w = find(Window.class, x -> x.getClass().getName().endsWith(className));
		assertNotNull(w, () -> className + " not shown; showing: " + texts());
		if (shot.add(className))
		{
			Thread.sleep(500);
			File dir = new File("target/screenshots");
			dir.mkdirs();
			javax.imageio.ImageIO.write(new java.awt.Robot().createScreenCapture(w.getBounds()), "png", new File(dir, className + ".png"));
		}
		return w;
	}

	static void closeDialogs() throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof javax.swing.JDialog)
				SwingUtilities.invokeAndWait(w::dispose);
	}

	/** Waits up to 60 s for a file named name under dir. */
	static File fileIn(File dir, String name) throws Exception
	{
		for (int i = 0; i < 600; i++, Thread.sleep(100))
			try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(dir.toPath()))
			{
				java.util.Optional<java.nio.file.Path> f = s.filter(x -> x.endsWith(name)).findFirst();
				if (f.isPresent())
					return f.get().toFile();
			}
			catch (java.io.IOException e)
			{
			}
		return null;
	}

	/** The showing windows and the texts in them, for failure messages. */
	static String texts()
	{
		StringBuilder sb = new StringBuilder();
		for (Window w : Window.getWindows())
			if (w.isShowing())
			{
				sb.append("\n").append(w.getClass().getName()).append(':');
				for (Component c : all(Component.class, c -> text(c) != null))
					if (SwingUtilities.getWindowAncestor(c) == w)
						sb.append(" [").append(text(c)).append(']');
			}
		return sb.toString();
	}

	/** Job: the first start signs up a trial user on the backup server, then the login window opens. */
	@Test
	@Order(1)
	void registersTrialUser() throws Exception
	{
		Window reg = window("JRegistrationWizard");
		type(in(reg, JTextComponent.class, 0), "127.0.0.1:" + port);
		type(in(reg, JTextComponent.class, 1), "alice");
		type(in(reg, JTextComponent.class, 3), "alice@example.com");
		click(button("FREE_TRIAL_REGISTRATION"));
		window("JMessageDialog");
		click(button("OK"));
		window("JLoginFrame");
		assertTrue(server.getStore().userExists("alice"));
		// the server mails the trial's password; here it is set in its store
		java.util.Properties user = server.getStore().user("alice");
		user.setProperty("password", "pw");
		server.getStore().saveUser("alice", user);
	}

	/** Job: the user logs in from the login window (a wrong password first) and the main frame opens. */
	@Test
	@Order(2)
	void logsInAndOpensMainFrame() throws Exception
	{
		Window login = window("JLoginFrame");
		type(in(login, JTextComponent.class, 1), "wrong");
		click(button("OK"));
		// a wrong password is refused with a message, and the login window stays
		window("JMessageDialog");
		click(button("OK"));
		type(in(login, JTextComponent.class, 1), "pw");
		SwingUtilities.invokeAndWait(() -> in(login, javax.swing.JCheckBox.class, 0).setSelected(true));
		click(button("OK"));
		window("JMainFrame");
		// the application password (the login's) is asked once the frame shows
		Window pw = window("JPasswordDialog");
		type(in(pw, JTextComponent.class, 0), "pw");
		click(in(pw, AbstractButton.class, 0));
	}

	/** Job: the new backup set wizard makes a file set of a folder; it is saved to the server and kept when the profile is fetched again. */
	@Test
	@Order(3)
	void createsBackupSet() throws Exception
	{
		Window wizard = window("JNewBackupSetWizardDialog");
		type(in(wizard, JTextComponent.class, 0), "Docs");
		click(button("NEXT"));
		click(button("ADD"));
		javax.swing.JFileChooser chooser = find(javax.swing.JFileChooser.class, x -> true);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFiles(new File[] { source });
			chooser.approveSelection();
		});
		click(button("NEXT"));
		button("RUN_SCHEDULED_BACKUP");
		click(button("NEXT"));
		button("ENCRYPT_BACKUP_DATA");
		for (javax.swing.JPasswordField f : all(javax.swing.JPasswordField.class, x -> true))
			type(f, "secret");
		click(button("OK"));
		// the new set shows in the main frame's summary when the wizard ends
		assertNotNull(find(JLabel.class, x -> String.valueOf(x.getText()).startsWith("Docs (")), () -> texts());
		click(button("SAVE_SETTING"));
		click(button("OK"));
		String profile = Files.readString(server.getStore().profileFile("alice").toPath());
		assertTrue(profile.contains("NAME=\"Docs\"") && profile.contains(source.getPath()), profile);
		// the saved profile is fetched again: the settings show the set's source
		click(button("BACKUP_SETTING"));
		window("JOBMSettingDialog");
		click(button("BACKUP_SOURCE"));
		javax.swing.JList<?> list = in(window("JBuSrcDialog"), javax.swing.JList.class, 0);
		assertTrue(((javax.swing.DefaultListModel<?>) list.getModel()).contains(source.getPath()), () -> texts());
		closeDialogs();
	}

	/** Job: Backup runs the new set now, and the file reaches the backup server. */
	@Test
	@Order(4)
	void runsBackup() throws Exception
	{
		click(button("BACKUP"));
		window("JBackupOptionsDialog");
		click(button("OK"));
		window("ProgressDialog");
		String set = setId();
		boolean stored = false;
		for (int i = 0; i < 600 && !stored; i++, Thread.sleep(100))
			for (String job : server.getStore().jobs("alice", set))
				for (java.util.Properties f : server.getStore().files("alice", set, job))
					stored |= f.getProperty("FILE_NAME").endsWith("a.txt");
		assertTrue(stored, () -> "a.txt not backed up; showing: " + texts());
		// the progress window shows the end of the job
		assertNotNull(find(JLabel.class, x -> String.valueOf(x.getText()).startsWith("BACKUP_COMPLETED")), () -> texts());
	}

	/** Job: the set's log button in the main frame opens the log window, which lists the backup's log. */
	@Test
	@Order(5)
	void viewsBackupLog() throws Exception
	{
		closeDialogs();
		click(button("BACKUP_LOG"));
		javax.swing.JTable table = in(window("JBackupLogDialog"), javax.swing.JTable.class, 0);
		for (int i = 0; i < 100 && table.getRowCount() == 0; i++)
			Thread.sleep(100);
		assertTrue(table.getRowCount() > 0, () -> texts());
		click(button("CLOSE"));
	}

	static String setId() throws Exception
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("BACKUP_SET ID=\"(\\d+)\"")
			.matcher(Files.readString(server.getStore().profileFile("alice").toPath()));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Job: the restore wizard restores the set's folder to another folder, where the file is written. */
	@Test
	@Order(6)
	void restoresToAnotherFolder() throws Exception
	{
		closeDialogs();
		click(button("RESTORE"));
		Window wizard = window("JRestoreWizardDialog");
		javax.swing.JComboBox<?> sets = in(wizard, javax.swing.JComboBox.class, 0);
		assertTrue(String.valueOf(sets.getSelectedItem()).contains("Docs"), () -> sets.getSelectedItem() + " " + texts());
		File to = new File(tmp, "restored");
		to.mkdirs();
		SwingUtilities.invokeAndWait(() -> in(wizard, javax.swing.JComboBox.class, 1).setSelectedIndex(1));
		type(in(wizard, JTextComponent.class, 1), to.getPath());
		click(in(wizard, AbstractButton.class, x -> "RESTORE".equals(text(x))));
		Window progress = window("JRestoreProgressDialog");
		File f = fileIn(to, "a.txt");
		assertTrue(f != null && "hello".equals(Files.readString(f.toPath())), () -> "not restored; showing: " + texts());
		// the progress window shows the file restored and the bytes it took
		JLabel bytes = in(progress, JLabel.class, 0), count = in(progress, JLabel.class, 2);
		for (int i = 0; i < 100 && !("1".equals(count.getText()) && bytes.getText().matches("[1-9][0-9]* bytes?")); i++)
			Thread.sleep(100);
		assertTrue("1".equals(count.getText()) && bytes.getText().matches("[1-9][0-9]* bytes?"), () -> bytes.getText() + " " + count.getText());
	}

	/** Job: a setting changed in the settings dialog (the set's name) is saved to the server. */
	@Test
	@Order(7)
	void savesSettingsToServer() throws Exception
	{
		closeDialogs();
		click(button("BACKUP_SETTING"));
		Window d = window("JOBMSettingDialog");
		type(in(d, JTextComponent.class, 0), "Docs2");
		click(in(d, AbstractButton.class, x -> "OK".equals(text(x))));
		click(button("SAVE_SETTING"));
		click(button("OK"));
		assertTrue(Files.readString(server.getStore().profileFile("alice").toPath()).contains("NAME=\"Docs2\""), () -> texts());
	}

	/** Jobs: a second start with auto-login set opens the main frame by itself; Quit ends the program (in a second JVM). */
	@Test
	@Order(9)
	void autoLogsInAndQuits() throws Exception
	{
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + System.getProperty("user.home"),
			"-cp", System.getProperty("java.class.path"), "ObcGuiTest$Second", app.getPath(), new File(tmp, "set").getPath()).redirectErrorStream(true).redirectOutput(new File(tmp, "second.log")).start();
		boolean ended = p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0, Files.readString(new File(tmp, "second.log").toPath()));
	}

	/** Job: Quit after a changed setting asks to save it; cancel keeps the program, the save answer stores it locally and on the server and quits (in a second JVM). */
	@Test
	@Order(9)
	void quitAsksToSaveSettings() throws Exception
	{
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + System.getProperty("user.home"),
			"-cp", System.getProperty("java.class.path"), "ObcGuiTest$Second", app.getPath(), new File(tmp, "set").getPath(), "save").redirectErrorStream(true).redirectOutput(new File(tmp, "save.log")).start();
		boolean ended = p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		assertTrue(ended && p.exitValue() == 0, Files.readString(new File(tmp, "save.log").toPath()));
		assertTrue(Files.readString(new File(tmp, "set/config/Profile.sys").toPath()).contains("MINUTE=\"37\""));
		assertTrue(Files.readString(server.getStore().profileFile("alice").toPath()).contains("MINUTE=\"37\""));
	}

	/** The second start: exits 0 only through Quit, after the main frame showed without the login window; with a third argument the schedule's minute is changed and saved first. */
	static class Second
	{
		public static void main(String[] args)
		{
			try
			{
				// the start shows the frame's modal prompts before it returns
				Thread start = new Thread(() -> obc.main(new String[] { args[0], args[1] }));
				start.start();
				window("JMainFrame");
				if (!all(Window.class, w -> w.getClass().getName().endsWith("JLoginFrame")).isEmpty())
					throw new AssertionError("login window shown");
				Window pw = window("JPasswordDialog");
				type(in(pw, JTextComponent.class, 0), "pw");
				click(in(pw, AbstractButton.class, 0));
				// then the set's source, as at each start
				click(in(window("JBuSrcDialog"), AbstractButton.class, x -> "CANCEL".equals(text(x))));
				start.join(20000);
				if (args.length > 2)
				{
					click(button("BACKUP_SETTING"));
					Window d = window("JOBMSettingDialog");
					javax.swing.JComboBox<?> minute = in(d, javax.swing.JComboBox.class, x -> x.getItemCount() == 60);
					SwingUtilities.invokeAndWait(() -> minute.setSelectedIndex(37));
					click(in(d, AbstractButton.class, x -> "OK".equals(text(x))));
					click(button("QUIT"));
					window("JBasicConfirmDialog");
					click(button("CANCEL"));
					Thread.sleep(2000);
					window("JMainFrame");
				}
				click(button("QUIT"));
				window("JBasicConfirmDialog");
				click(button(args.length > 2 ? "YES" : "NO"));
				Thread.sleep(30000);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			System.exit(1);
		}
	}

	/** Job: a language picked in the main frame is saved to the user's profile on the server. */
	@Test
	@Order(8)
	void switchesLanguage() throws Exception
	{
		javax.swing.JComboBox<?> lang = find(javax.swing.JComboBox.class, x -> x.getClass().getName().endsWith("JLanguageComboBox"));
		SwingUtilities.invokeAndWait(() -> lang.setSelectedIndex(1));
		click(button("SAVE_SETTING"));
		click(button("OK"));
		String profile = Files.readString(server.getStore().profileFile("alice").toPath());
		assertTrue(profile.contains("LANGUAGE=\"bg\""), profile);
	}

	/** Job: a new password set in the user profile goes to the server with the profile, sent under the old one. */
	@Test
	@Order(10)
	void changesPassword() throws Exception
	{
		click(button("USER_PROFILE"));
		Window d = window("JUserProfileDialog");
		for (javax.swing.JPasswordField f : all(javax.swing.JPasswordField.class, x -> SwingUtilities.getWindowAncestor(x) == d))
			type(f, "pw2");
		click(button("OK"));
		for (int i = 0; i < 100 && !"pw2".equals(server.getStore().user("alice").getProperty("password")); i++)
			Thread.sleep(100);
		assertTrue("pw2".equals(server.getStore().user("alice").getProperty("password")), () -> texts());
	}

	/** Job: the help icon opens the About window, and Close shuts it. */
	@Test
	@Order(11)
	void opensAbout() throws Exception
	{
		closeDialogs();
		click(find(JComponent.class, x -> String.valueOf(x.getToolTipText()).startsWith("ABOUT")));
		Window about = window("JAboutDialog");
		click(button("CLOSE"));
		for (int i = 0; i < 50 && about.isShowing(); i++)
			Thread.sleep(100);
		assertTrue(!about.isShowing());
	}

	/** Job: a backup with the local copy on keeps a copy in a local folder; the decrypt wizard turns it into files. */
	@Test
	@Order(12)
	void decryptsLocalCopy() throws Exception
	{
		closeDialogs();
		File copy = new File(tmp, "copy"), out = new File(tmp, "decrypted");
		copy.mkdirs();
		click(button("BACKUP_SETTING"));
		Window d = window("JOBMSettingDialog");
		javax.swing.JTabbedPane tabs = in(d, javax.swing.JTabbedPane.class, 0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab("LOCAL_COPY")));
		SwingUtilities.invokeAndWait(() -> in(d, javax.swing.JCheckBox.class, x -> "ENABLE_LOCAL_COPY".equals(text(x))).setSelected(true));
		type(in(d, JTextComponent.class, x -> SwingUtilities.isDescendingFrom(x, tabs.getSelectedComponent())), copy.getPath());
		click(in(d, AbstractButton.class, x -> "OK".equals(text(x))));
		// the local copy takes the files this backup sends
		Files.writeString(new File(source, "b.txt").toPath(), "copy");
		click(button("BACKUP"));
		window("JBackupOptionsDialog");
		click(button("OK"));
		for (int i = 0; i < 3 && find(JLabel.class, x -> String.valueOf(x.getText()).startsWith("BACKUP_COMPLETED")) == null; i++);
		assertTrue(copy.list().length > 0, () -> texts() + tree(tmp));
		closeDialogs();
		click(find(JComponent.class, x -> "DECRYPT_LOCAL_COPY_WIZARD".equals(x.getToolTipText())));
		Window w = window("JDecryptLocalCopyWizardDialog");
		type(in(w, JTextComponent.class, 0), new File(copy, "files/" + setId()).getPath());
		type(in(w, JTextComponent.class, 1), source.getPath());
		type(in(w, JTextComponent.class, 2), "secret");
		type(in(w, JTextComponent.class, 3), out.getPath());
		click(in(w, AbstractButton.class, x -> "DECRYPT".equals(text(x))));
		window("JDecryptProgressDialog");
		File f = fileIn(out, "b.txt");
		assertTrue(f != null && "copy".equals(Files.readString(f.toPath())), () -> texts() + tree(copy));
	}

	/** Job: a press on a drive in the new set's advanced source explorer selects it, with no warning. */
	@Test
	@Order(13)
	void picksNodeInAdvancedSource() throws Exception
	{
		closeDialogs();
		click(button("BACKUP_SETTING"));
		window("JOBMSettingDialog");
		click(button("ADD"));
		type(in(window("JNewBackupSetWizardDialog"), JTextComponent.class, 0), "Tmp");
		click(button("NEXT"));
		click(button("ADVANCED_BACKUP_SOURCE"));
		javax.swing.JTree t = in(window("JFileExplorerDialog"), javax.swing.JTree.class, 0);
		SwingUtilities.invokeAndWait(() -> t.expandRow(0));
		java.awt.Rectangle r = t.getRowBounds(1);
		SwingUtilities.invokeLater(() -> t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, r.x + 20, r.y + 2, 1, false, MouseEvent.BUTTON1)));
		Thread.sleep(2000);
		assertTrue(all(Window.class, w -> w.getClass().getName().endsWith("JMessageDialog")).isEmpty(), () -> texts());
		closeDialogs();
	}

	/** Job: a splash closed right after it shows stops its message animation. */
	@Test
	@Order(14)
	void closesSplashAtOnce() throws Exception
	{
		com.ixdaria.obc.ui.JSplashScreen.showSplash();
		com.ixdaria.obc.ui.JSplashScreen.closeSplash();
		Thread.sleep(500);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(x -> x.getClass().getSimpleName().equals("SplashMessageAnimator")));
	}

	/** A restore set that fails each change of the choice, as when the server cannot list a folder. */
	static com.ixdaria.obc.RestoreSet failingSet()
	{
		return new com.ixdaria.obc.RestoreSet(null)
		{
			public void restoreFile(com.ixdaria.obc.RestoreFile f) throws java.io.IOException
			{
				throw new java.io.IOException("offline");
			}
		};
	}

	/** Job: marking a file in a restore tree fails when its restore set fails, so the tree shows the failure. */
	@Test
	@Order(15)
	void restoreNodeReportsFailure()
	{
		com.ixdaria.obc.RestoreFile f = new com.ixdaria.obc.RestoreFile();
		f.setFullPath("/docs/a.txt");
		java.util.List<org.junit.jupiter.api.function.Executable> mark = new ArrayList<>();
		new com.ixdaria.obc.ui.component.panel.explorer.FileExplorerNode(f, failingSet(), null, "a.txt", false, false, false)
		{
			{
				mark.add(() -> restore());
			}
		};
		org.junit.jupiter.api.Assertions.assertThrows(com.ixdaria.obc.ui.component.panel.explorer.ExplorerException2.class, mark.get(0));
	}

	/** Job: marking all or none under a folder in a restore tree fails when its restore set fails, so the tree shows the failure. */
	@Test
	@Order(16)
	void restoreBranchReportsFailure()
	{
		com.ixdaria.obc.RestoreFile f = new com.ixdaria.obc.RestoreFile();
		f.setFullPath("/docs");
		com.ixdaria.obc.RestoreSet rs = failingSet();
		java.util.List<org.junit.jupiter.api.function.Executable> mark = new ArrayList<>();
		new com.ixdaria.obc.ui.component.panel.explorer.FileExplorerNode(f, rs, null, "docs", true, false, false)
		{
			{
				mark.add(() -> delete());
				mark.add(() -> export());
			}
		};
		org.junit.jupiter.api.Assertions.assertThrows(com.ixdaria.obc.ui.component.panel.explorer.ExplorerException2.class, mark.get(0));
		// once the folder is marked, clearing it is what fails
		rs.getFiles().add(f);
		org.junit.jupiter.api.Assertions.assertThrows(com.ixdaria.obc.ui.component.panel.explorer.ExplorerException2.class, mark.get(1));
	}

	static String tree(File dir)
	{
		try (java.util.stream.Stream<java.nio.file.Path> s = Files.walk(dir.toPath()))
		{
			return s.map(String::valueOf).collect(java.util.stream.Collectors.joining("\n"));
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
