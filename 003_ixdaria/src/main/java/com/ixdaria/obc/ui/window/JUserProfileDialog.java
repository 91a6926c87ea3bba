package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.ui.LanguageManager;
import com.ixdaria.obc.ui.ObcUiContext;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.ProfileHandler;
import com.ixdaria.obc.ui.component.JLanguageComboBox;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.JPanel;

/**
 * The user profile: login name, language and a new password. OK saves the profile to the backup
 * server.
 */
public class JUserProfileDialog extends JBasicCtrlDialog
{
	protected JPanel jProfilePanel = new JPanel(new GridBagLayout());
	protected JIxdariaLabel jLoginNameLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("LOGIN_NAME") + " :");
	protected JIxdariaLabel jLoginNameValue = new JIxdariaLabel();
	protected JIxdariaLabel jLanguageLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("LANGUAGE") + " :");
	protected JLanguageComboBox jLanguageComboBox = new JLanguageComboBox();
	protected JIxdariaLabel jPasswordLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("NEW_PASSWORD") + " :");
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();
	protected JIxdariaLabel jConfirmLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("CONFIRM_PASSWORD") + " :");
	protected JIxdariaPasswordField jConfirmField = new JIxdariaPasswordField();

	/**
	 * Set once the fields are filled, so that filling them does not count as a change.
	 */
	boolean initialized = false;
	protected boolean languageChanged = false;
	protected JTextIconButton jContactButton = new JTextIconButton(ObcUiResources.resources.getMessage("CONTACT"))
	{
		protected void onAction()
		{
			new JContactDialog(JUserProfileDialog.this).setVisible(true);
		}
	};

	public JUserProfileDialog(Frame owner)
	{
		super(owner);
		setTitle(ObcUiResources.resources.getMessage("USER_PROFILE"));
		jProfilePanel.setOpaque(false);
		String name = ProfileHandler.getProfileSummary().getUserName();
		jLoginNameValue.setText(name == null ? "" : name);
		addRow(0, jLoginNameLabel, jLoginNameValue);
		addRow(1, jLanguageLabel, jLanguageComboBox);
		addRow(2, jPasswordLabel, jPasswordField);
		addRow(3, jConfirmLabel, jConfirmField);
		getContentPanel().add(jProfilePanel, java.awt.BorderLayout.NORTH);
		getControlPanel().add(jContactButton, java.awt.BorderLayout.WEST);
		minimumSize = new Dimension(400, 220);
		jLanguageComboBox.addItemListener(new UserProfileItemListener(this));
		initialized = true;
	}

	/**
	 * A language picked here is kept in the profile saved on OK.
	 */
	static void handleItemStateChange(JUserProfileDialog dialog, ItemEvent ie)
	{
		if (ie.getStateChange() == ItemEvent.SELECTED)
			dialog.languageChanged = true;
	}

	private void addRow(int row, java.awt.Component label, java.awt.Component field)
	{
		jProfilePanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jProfilePanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
	}

	/**
	 * A new password must be typed twice alike; an empty one keeps the old password.
	 */
	protected void onOk()
	{
		String password = jPasswordField.getPasswordText();
		if (!password.equals(jConfirmField.getPasswordText()))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("PASSWORD_NOT_MATCH"), 0).setVisible(true);
			return;
		}
		beginBusy();
		try
		{
			// the profile goes to the server under the password the server knows; a new one
			// travels in the profile
			String loginPassword = ProfileHandler.getUserProfile().getPassword();
			ServerInfo cfg = ObcUiContext.getContext().getUserConfig();
			if (!"".equals(password))
			{
				ProfileHandler.getUserProfile().setPassword(password);
			}
			// the language picked is already in force; saving sends it with the profile
			if (!"".equals(password) || languageChanged)
			{
				try
				{
					ProfileHandler.saveProfile(ProfileHandler.getUserProfile(), loginPassword);
				}
				catch (Exception e)
				{
					ProfileHandler.getUserProfile().setPassword(loginPassword);
					throw e;
				}
				if (!"".equals(password))
					cfg.setPassword(password);
				cfg.setLanguage(LanguageManager.getLanguage());
				cfg.save();
			}
		}
		catch (Exception e)
		{
			endBusy();
			new JMessageDialog(this, e.getMessage(), 0).setVisible(true);
			return;
		}
		endBusy();
		super.onOk();
	}
}
