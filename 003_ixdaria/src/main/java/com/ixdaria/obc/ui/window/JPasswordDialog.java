package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.obc.ui.CryptoHandler;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * Asks for the password saved in the user configuration before the main frame can be used. A
 * wrong password is refused and asked again; cancelling ends the application.
 */
public class JPasswordDialog extends JBasicCtrlDialog
{
	protected JIxdariaLabel jPasswordLabel = new JIxdariaLabel(ObcUiResources.resources.getMessage("PASSWORD") + " :");
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();

	public JPasswordDialog(Frame owner, boolean modal)
	{
		super(owner);
		setModal(modal);
		setTitle(EventBus.getProductName());
		JPanel panel = new JPanel(new BorderLayout(8, 0));
		panel.setOpaque(false);
		panel.add(jPasswordLabel, BorderLayout.WEST);
		panel.add(jPasswordField, BorderLayout.CENTER);
		getContentPanel().add(panel, BorderLayout.NORTH);
		minimumSize = new Dimension(320, 110);
	}

	/**
	 * A password is asked only when one is saved.
	 */
	public static boolean isPasswordRequired(String password)
	{
		return password != null && !"".equals(password);
	}

	protected void onOk()
	{
		String saved = CryptoHandler.getConfigCrypto().getPassword();
		if (!jPasswordField.getPasswordText().equals(saved))
		{
			new JMessageDialog(this, ObcUiResources.resources.getMessage("INVALID_PASSWORD"), 0).setVisible(true);
			jPasswordField.setPasswordText("");
			return;
		}
		closeDialog();
	}

	protected void onCancel()
	{
		closeDialog();
		System.exit(0);
	}
}
