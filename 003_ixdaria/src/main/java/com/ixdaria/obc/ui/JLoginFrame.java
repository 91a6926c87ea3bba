/*
 * Shows the login window, saves what the user typed into the user configuration and logs in on a
 * worker thread. The constructor lays out, localizes and fills the fields from the saved config,
 * in that order. The OK button, which is also the Enter default, leads to handleEnter(). That
 * method stores the fields, starts a daemon thread that calls login(null), and hands the outcome
 * back to loginDone() on the event thread. The loggingIn flag is set before the thread starts and
 * cleared only in loginDone(), so a second press cannot start a second login.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.ui.JDefaultFrame;
import com.ixdaria.afc.ui.JHoverButton;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.UserChecker;
import com.ixdaria.obc.UserNotExistException;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The login window: login name, password, backup server, auto-login and a link to reset a
 * forgotten password. A successful login opens the main frame.
 */
public class JLoginFrame extends JDefaultFrame
{
	/**
	 * Default border color; it is replaced by the theme's panel border color when a look and feel
	 * is loaded.
	 */
	Color logonInfoPanelBorderColor = ColorUtil.parseColor("B1B1B1");

	JLabel jLogoLabel = new JLabel();
	JPanel jBasePanel = new JPanel(new BorderLayout(0, 8));
	JPanel jLogonInfoPanel = new JPanel(new GridBagLayout());
	JIxdariaLabel jLoginNameLabel = new JIxdariaLabel();
	JIxdariaTextField jLoginNameField = new JIxdariaTextField();
	JIxdariaLabel jPasswordLabel = new JIxdariaLabel();
	JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();
	JIxdariaLabel jServerLabel = new JIxdariaLabel();
	JIxdariaTextField jServerField = new JIxdariaTextField();
	JCheckBox jAutoLoginCheckBox = new JCheckBox();
	JHoverButton jForgotPasswordButton = new JHoverButton("", null)
	{
		protected void onAction()
		{
			resetPassword();
		}
	};
	JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	JTextIconButton jOKButton = new JTextIconButton("")
	{
		protected void onAction()
		{
			handleEnter();
		}
	};
	JTextIconButton jCancelButton = new JTextIconButton("")
	{
		protected void onAction()
		{
			handleClose();
		}
	};

	/**
	 * Set while a login runs, so a second press is ignored.
	 */
	private boolean loggingIn = false;

	/**
	 * An exception while building is only printed, and the steps after the failing one are
	 * skipped, so the frame can still appear with blank texts or empty fields.
	 */
	public JLoginFrame()
	{
		super();
		try
		{
			layoutComponents();
			localize();
			loadFields();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void layoutComponents()
	{
		setIconImage(EventBus.getAppIconImage());
		jLogoLabel.setIcon(EventBus.getLogoIcon());
		LookAndFeelSetting theme = LookAndFeelLoader.getLookAndFeel();
		if (theme != null)
		{
			jBasePanel.setBackground(theme.getDialogBgColor());
			logonInfoPanelBorderColor = theme.getPanelBorderColor();
		}
		jBasePanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jLogonInfoPanel.setBackground(Color.white);
		jLogonInfoPanel.setBorder(new LogonInfoPanelBorder(this, 10, 10, 10, 10));
		jAutoLoginCheckBox.setOpaque(false);
		jForgotPasswordButton.setTextColor(ColorUtil.parseColor("0066CC"));

		// Rows 0 to 2 hold label and field pairs. The auto-login box and the reset link sit in
		// column 1 of rows 3 and 4, lined up under the fields.
		addRow(0, jLoginNameLabel, jLoginNameField);
		addRow(1, jPasswordLabel, jPasswordField);
		addRow(2, jServerLabel, jServerField);
		jLogonInfoPanel.add(jAutoLoginCheckBox, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		jLogonInfoPanel.add(jForgotPasswordButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));

		jButtonPanel.setOpaque(false);
		jButtonPanel.add(jOKButton);
		jButtonPanel.add(jCancelButton);

		jBasePanel.add(jLogoLabel, BorderLayout.NORTH);
		jBasePanel.add(jLogonInfoPanel, BorderLayout.CENTER);
		jBasePanel.add(jButtonPanel, BorderLayout.SOUTH);
		getContentPane().add(jBasePanel, BorderLayout.CENTER);
		getRootPane().setDefaultButton(jOKButton);
		minimumSize = new Dimension(420, 300);
	}

	/**
	 * Only the field column has weightx 1.0 and horizontal fill, so widening the window stretches
	 * the fields while the labels keep their preferred width.
	 */
	private void addRow(int row, JLabel label, java.awt.Component field)
	{
		jLogonInfoPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jLogonInfoPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	protected void localize()
	{
		setTitle(EventBus.getProductName());
		jLoginNameLabel.setText(ObcUiResources.resources.getMessage("LOGIN_NAME") + " :");
		jPasswordLabel.setText(ObcUiResources.resources.getMessage("PASSWORD") + " :");
		jServerLabel.setText(ObcUiResources.resources.getMessage("BACKUP_SERVER") + " :");
		jAutoLoginCheckBox.setText(ObcUiResources.resources.getMessage("AUTO_LOGIN"));
		jForgotPasswordButton.setText(ObcUiResources.resources.getMessage("FORGOT_PASSWORD"));
		jOKButton.setText(ObcUiResources.resources.getMessage("OK"));
		jCancelButton.setText(ObcUiResources.resources.getMessage("CANCEL"));
	}

	/**
	 * Fills the fields from the user configuration.
	 */
	private void loadFields()
	{
		// This assumes the context and its user config exist; a null here throws into the
		// constructor's catch. Null values become empty text, and auto-login is ticked only for
		// the exact string "Y", which is the value handleEnter() writes.
		ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
		jLoginNameField.setText(nonNull(cfg.getLoginName()));
		jPasswordField.setPasswordText(nonNull(cfg.getPassword()));
		jServerField.setText(nonNull(cfg.getServerHost()));
		jAutoLoginCheckBox.setSelected("Y".equals(cfg.getAutoLogin()));
	}

	private static String nonNull(String s)
	{
		return (s == null ? "" : s);
	}

	public void setAutoLogin(boolean b)
	{
		jAutoLoginCheckBox.setSelected(b);
	}

	/**
	 * Opens the login frame.
	 */
	public static JLoginFrame showLoginFrame()
	{
		// The splash is closed before the frame is built, so it does not linger over the login
		// window.
		JSplashScreen.closeSplash();
		JLoginFrame frame = new JLoginFrame();
		frame.setVisible(true);
		return frame;
	}

	/**
	 * Connects to the backup server with the login name and password of the user configuration
	 * and loads the user profile. A refused login or a failed connection is thrown.
	 */
	public static void login(String profileName)
	{
		ProfileHandler.connectAndLoadProfile(profileName);
	}

	/**
	 * Enter or OK: saves the fields to the user configuration, then logs in away from the event
	 * thread. Success opens the main frame; a failure shows its message and keeps this frame.
	 */
	protected void handleEnter()
	{
		if (loggingIn)
			return;
		// The name is trimmed before the blank check and before it is saved. So "  u1 " is stored
		// as "u1", and a name of only spaces is refused without touching the config.
		String loginName = jLoginNameField.getText().trim();
		if ("".equals(loginName))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("LOGIN_NAME_CANNOT_BE_LEFT_BLANK"), 0).setVisible(true);
			return;
		}
		try
		{
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			cfg.setLoginName(loginName);
			cfg.setPassword(jPasswordField.getPasswordText());
			cfg.setServerHost(jServerField.getText().trim());
			// HTTP settings are reloaded after the new host is in the config and before save(). If
			// any of these steps throws, its message is shown and no login starts.
			ObcUiContext.getContext().setHttpSettings(ObcUiContext.getContext().loadHttpSettings());
			cfg.setAutoLogin(jAutoLoginCheckBox.isSelected() ? "Y" : "N");
			cfg.save();
		}
		catch (Exception e)
		{
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}

		// Only loginDone() undoes these three changes, so the button stays locked until the worker
		// has reported back.
		loggingIn = true;
		setBusyCursor();
		jOKButton.setEnabled(false);
		Thread t = new Thread("login")
		{
			public void run()
			{
				Throwable failure = null;
				try
				{
					// This runs off the event thread, so the window keeps repainting while it
					// connects. Throwable is caught so that even an Error reaches loginDone() and
					// unlocks the frame.
					login(null);
				}
				catch (Throwable e)
				{
					failure = e;
				}
				final Throwable result = failure;
				// Swing components may only be touched on the event thread, so the result is
				// posted there rather than applied from the worker.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						loginDone(result);
					}
				});
			}
		};
		// As a daemon, the thread does not keep the JVM running if the application exits while a
		// login is still waiting.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * The flag, cursor and button are reset before the outcome is checked, so a failed login can
	 * be retried at once. A failure with no message shows its toString() rather than an empty
	 * dialog.
	 */
	void loginDone(Throwable failure)
	{
		loggingIn = false;
		setDefaultCursor();
		jOKButton.setEnabled(true);
		if (failure != null)
		{
			String msg = failure.getMessage();
			new JMessageDialog(this, (msg == null ? failure.toString() : msg), 0).setVisible(true);
			return;
		}
		dispose();
		JMainFrame.startApplication();
	}

	/**
	 * Asks the backup server to mail a new password for the login name entered.
	 */
	protected void resetPassword()
	{
		// Unlike handleEnter(), this runs on the event thread, and the window waits for the
		// server's answer.
		String loginName = jLoginNameField.getText().trim();
		if ("".equals(loginName))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("LOGIN_NAME_CANNOT_BE_LEFT_BLANK"), 0).setVisible(true);
			return;
		}
		try
		{
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			// Only the server host is updated and the config is not saved, so a reset leaves the
			// stored login name and password as they were.
			cfg.setServerHost(jServerField.getText().trim());
			ObcUiContext.getContext().setHttpSettings(ObcUiContext.getContext().loadHttpSettings());
			new UserChecker(ObcUiContext.getContext(), loginName).checkUser();
			new JMessageDialog(this, ObcUiResources.resources.getMessage("RESET_PASSWORD_SUCCESS"), 0).setVisible(true);
		}
		catch (UserNotExistException e)
		{
			// This specific catch comes ahead of the general one, so a missing user gets its own
			// message instead of the raw exception text.
			new JMessageDialog(this, ObcUiResources.resources.getMessage("USER_NOT_EXIST"), 0).setVisible(true);
		}
		catch (Exception e)
		{
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
		}
	}
}
