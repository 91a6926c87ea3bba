import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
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
 * through its Swing tree: login, main frame, new backup set, backup, restore wizard. The steps
 * run in order in one client session (the screens are the client's own singletons).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ObcGuiTest
{
	@TempDir
	static File tmp;

	static ObsServer server;

	static int port;

	static File source;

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
		File app = new File(tmp, "app");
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

	static Window window(String className) throws Exception
	{
		Window w = find(Window.class, x -> x.getClass().getName().endsWith(className));
		assertNotNull(w, () -> className + " not shown; showing: " + texts());
		return w;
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
		button("RUN_SCHEDULED_BACKUP_ON_THIS_COMPUTER");
		click(button("NEXT"));
		button("ENCRYPT_BACKUP_DATA");
		for (javax.swing.JPasswordField f : all(javax.swing.JPasswordField.class, x -> true))
			type(f, "secret");
		click(button("OK"));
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
		for (Window w : Window.getWindows())
			if (w instanceof javax.swing.JDialog)
				SwingUtilities.invokeAndWait(w::dispose);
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
	}

	static String setId() throws Exception
	{
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("BACKUP_SET ID=\"(\\d+)\"")
			.matcher(Files.readString(server.getStore().profileFile("alice").toPath()));
		assertTrue(m.find());
		return m.group(1);
	}

	/** Job: Restore opens the restore wizard on the set. */
	@Test
	@Order(5)
	void opensRestoreWizard() throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof javax.swing.JDialog)
				SwingUtilities.invokeAndWait(w::dispose);
		click(button("RESTORE"));
		Window wizard = window("JRestoreWizardDialog");
		javax.swing.JComboBox<?> sets = in(wizard, javax.swing.JComboBox.class, 0);
		assertTrue(String.valueOf(sets.getSelectedItem()).contains("Docs"), () -> sets.getSelectedItem() + " " + texts());
		click(button("CANCEL"));
	}

	/** Job: a language picked in the main frame is saved to the user's profile on the server. */
	@Test
	@Order(6)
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
	@Order(7)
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
}
