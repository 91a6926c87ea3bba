/*
 * Collects trial sign-up details, asks the backup server to create the trial user, then hands over
 * to the login window. One document listener is attached to all eight fields, and onFormChanged()
 * keeps the register button enabled only while the server, login name and e-mail are non-blank.
 * handleEnter() works synchronously on the calling thread. It stores the server host, reloads HTTP
 * settings, creates the account, and saves the login name only after that succeeds. openLogin()
 * copies the server host again, closes the wizard and prefills the login window.
 */
package com.ixdaria.obc.ui;

import com.ixdaria.afc.ui.JDefaultFrame;
import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.afc.util.ColorUtil;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.TrialAccountCreator;
import com.ixdaria.obc.ui.component.JTextIconButton;
import com.ixdaria.obc.ui.window.JMessageDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First run: signs up a trial user on the backup server, or lets an existing user go on to the
 * login window. A created trial user's login name is saved in the user configuration.
 */
public class JRegistrationWizard extends JDefaultFrame
{
	/**
	 * This is the border color used until a theme supplies its own.
	 */
	Color contentBorderColor = ColorUtil.parseColor("B1B1B1");

	JLabel jLogoLabel = new JLabel();
	JPanel jBasePanel = new JPanel(new BorderLayout(0, 8));
	JPanel jContentPanel = new JPanel(new GridBagLayout());
	JIxdariaLabel jServerLabel = new JIxdariaLabel();
	JIxdariaTextField jServerField = new JIxdariaTextField();
	JIxdariaLabel jLoginNameLabel = new JIxdariaLabel();
	JIxdariaTextField jLoginNameField = new JIxdariaTextField();
	JIxdariaLabel jContactLabel = new JIxdariaLabel();
	JIxdariaTextField jContactField = new JIxdariaTextField();
	JIxdariaLabel jEmailLabel = new JIxdariaLabel();
	JIxdariaTextField jEmailField = new JIxdariaTextField();
	JIxdariaLabel jCompanyLabel = new JIxdariaLabel();
	JIxdariaTextField jCompanyField = new JIxdariaTextField();
	JIxdariaLabel jCountryLabel = new JIxdariaLabel();
	JIxdariaTextField jCountryField = new JIxdariaTextField();
	JIxdariaLabel jPhoneLabel = new JIxdariaLabel();
	JIxdariaTextField jPhoneField = new JIxdariaTextField();
	JIxdariaLabel jReferralLabel = new JIxdariaLabel();
	JIxdariaTextField jReferralField = new JIxdariaTextField();
	JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
	JTextIconButton jRegisterButton = new JTextIconButton("")
	{
		protected void onAction()
		{
			handleEnter();
		}
	};
	/**
	 * Goes to the login window without creating anything; the server typed here is still carried
	 * over.
	 */
	JTextIconButton jExistingUserButton = new JTextIconButton("")
	{
		protected void onAction()
		{
			openLogin();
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
	 * onFormChanged() runs once after the server field is prefilled. So the register button starts
	 * disabled until a login name and an e-mail are typed, instead of keeping the state it was
	 * created with.
	 */
	public JRegistrationWizard()
	{
		super();
		try
		{
			layoutComponents();
			localize();
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			jServerField.setText(cfg.getServerHost() == null ? "" : cfg.getServerHost());
			onFormChanged(this);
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
			contentBorderColor = theme.getPanelBorderColor();
		}
		jBasePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jContentPanel.setBackground(Color.white);
		jContentPanel.setBorder(new ContentPanelBorder(this, 10, 10, 10, 10));

		// The two arrays are parallel: index i gives the label, the field and the grid row. A new
		// field has to be added to both at the same position.
		JIxdariaLabel[] labels = { jServerLabel, jLoginNameLabel, jContactLabel, jEmailLabel, jCompanyLabel, jCountryLabel, jPhoneLabel, jReferralLabel };
		JIxdariaTextField[] fields = { jServerField, jLoginNameField, jContactField, jEmailField, jCompanyField, jCountryField, jPhoneField, jReferralField };
		RegistrationDocumentListener listener = new RegistrationDocumentListener(this);
		for (int i = 0; i < labels.length; i++)
		{
			jContentPanel.add(labels[i], new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
			jContentPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
			// One listener instance watches every field's document, so any edit re-evaluates the
			// whole form.
			fields[i].getDocument().addDocumentListener(listener);
		}

		jButtonPanel.setOpaque(false);
		jButtonPanel.add(jRegisterButton);
		jButtonPanel.add(jExistingUserButton);
		jButtonPanel.add(jCancelButton);
		jBasePanel.add(jLogoLabel, BorderLayout.NORTH);
		jBasePanel.add(jContentPanel, BorderLayout.CENTER);
		jBasePanel.add(jButtonPanel, BorderLayout.SOUTH);
		getContentPane().add(jBasePanel, BorderLayout.CENTER);
		minimumSize = new Dimension(460, 380);
	}

	protected void localize()
	{
		setTitle(EventBus.getProductName());
		jServerLabel.setText(ObcUiResources.resources.getMessage("BACKUP_SERVER") + " :");
		jLoginNameLabel.setText(ObcUiResources.resources.getMessage("LOGIN_NAME") + " :");
		jContactLabel.setText(ObcUiResources.resources.getMessage("CONTACT_NAME") + " :");
		jEmailLabel.setText(ObcUiResources.resources.getMessage("EMAIL") + " :");
		jCompanyLabel.setText(ObcUiResources.resources.getMessage("COMPANY") + " :");
		jCountryLabel.setText(ObcUiResources.resources.getMessage("COUNTRY") + " :");
		jPhoneLabel.setText(ObcUiResources.resources.getMessage("TELEPHONE") + " :");
		jReferralLabel.setText(ObcUiResources.resources.getMessage("REFERRAL_KEY") + " :");
		jRegisterButton.setText(ObcUiResources.resources.getMessage("FREE_TRIAL_REGISTRATION"));
		jExistingUserButton.setText(ObcUiResources.resources.getMessage("EXISTING_USER"));
		jCancelButton.setText(ObcUiResources.resources.getMessage("CANCEL"));
	}

	/**
	 * A trial can be asked for once the server, login name and e-mail address are filled in.
	 */
	static void onFormChanged(JRegistrationWizard wizard)
	{
		// Each field is trimmed before the test, so a server "h", login "u1" and an e-mail of only
		// spaces still leave the button disabled. The other five fields are optional.
		wizard.jRegisterButton.setEnabled(
			!"".equals(wizard.jServerField.getText().trim())
			&& !"".equals(wizard.jLoginNameField.getText().trim())
			&& !"".equals(wizard.jEmailField.getText().trim()));
	}

	/**
	 * Opens the registration wizard.
	 */
	public static JRegistrationWizard showWizard()
	{
		JSplashScreen.closeSplash();
		JRegistrationWizard wizard = new JRegistrationWizard();
		wizard.setVisible(true);
		return wizard;
	}

	/**
	 * Signs up the trial user. On success its login name and the server are saved and the login
	 * window opens; the password comes from the backup server by e-mail.
	 */
	protected void handleEnter()
	{
		// This repeats the enabled check, so an action that arrives while a required field is
		// blank does nothing.
		if (!jRegisterButton.isEnabled())
			return;
		String loginName = jLoginNameField.getText().trim();
		setBusyCursor();
		try
		{
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			cfg.setServerHost(jServerField.getText().trim());
			ObcUiContext.getContext().setHttpSettings(ObcUiContext.getContext().loadHttpSettings());
			// An empty referral is passed to the creator as null rather than as an empty string.
			String referral = jReferralField.getText().trim();
			TrialAccountCreator creator = new TrialAccountCreator(ObcUiContext.getContext(), loginName,
				jContactField.getText().trim(), jEmailField.getText().trim(), jCompanyField.getText().trim(),
				jCountryField.getText().trim(), jPhoneField.getText().trim(), ("".equals(referral) ? null : referral));
			// If creation throws, the login name is never set and nothing is saved, although the
			// new server host stays in the in-memory config.
			creator.createTrialAccount();
			cfg.setLoginName(loginName);
			cfg.save();
		}
		catch (Exception e)
		{
			// The cursor is reset on both the failure and the success path before a dialog opens.
			setDefaultCursor();
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		setDefaultCursor();
		new JMessageDialog(this, ObcUiResources.resources.getMessage("NEW_TRIAL_ACCOUNT_CREATED", loginName), 0).setVisible(true);
		// After success, openLogin() stores the server host again and reloads the HTTP settings a
		// second time before switching windows.
		openLogin();
	}

	/**
	 * Errors while storing the host are ignored so the user still reaches the login window. The
	 * wizard is disposed before the login window is shown.
	 */
	void openLogin()
	{
		try
		{
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			cfg.setServerHost(jServerField.getText().trim());
			ObcUiContext.getContext().setHttpSettings(ObcUiContext.getContext().loadHttpSettings());
		}
		catch (Exception e)
		{
			// the login window asks for the server again
		}
		dispose();
		JLoginFrame frame = JLoginFrame.showLoginFrame();
		// The login window has already filled its fields from the in-memory config, so a login
		// name stored there wins. Only an empty field gets the wizard's trimmed name. After a
		// successful sign-up of "u1", the field already holds "u1".
		if ("".equals(frame.jLoginNameField.getText()))
			frame.jLoginNameField.setText(jLoginNameField.getText().trim());
	}
}
