package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaComboBox;
import com.ixdaria.obc.BackupSkipResult;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.LanguageChooserListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;

/**
 * Lets the user pick one of several entries offered by a running job; the job gets the pick back
 * through getLanguages.
 */
public class JMultiConfirmDialog extends JBasicCtrlDialog implements LanguageChooserListener
{
	protected JIxdariaComboBox jChoiceComboBox = new JIxdariaComboBox();
	protected BackupSkipResult[] choices = null;
	protected BackupSkipResult selected = null;
	protected boolean confirmed = false;

	public JMultiConfirmDialog(Dialog owner, boolean modal)
	{
		super(owner);
		init(modal);
	}

	public JMultiConfirmDialog(Frame owner, boolean modal)
	{
		super(owner);
		init(modal);
	}

	private void init(boolean modal)
	{
		setModal(modal);
		setTitle(EventBus.getProductName());
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		panel.add(jChoiceComboBox, BorderLayout.NORTH);
		getContentPanel().add(panel, BorderLayout.CENTER);
	}

	/**
	 * Takes the entries to offer and which one is preselected.
	 */
	public void onLanguageSelected(int id, String language, String label, BackupSkipResult[] languages, int selectedIndex)
	{
		choices = languages;
		jChoiceComboBox.setModel(new DefaultComboBoxModel(languages == null ? new Object[0] : languages));
		if (languages != null && selectedIndex >= 0 && selectedIndex < languages.length)
		{
			jChoiceComboBox.setSelectedIndex(selectedIndex);
			selected = languages[selectedIndex];
		}
		if (label != null)
			setTitle(label);
	}

	/**
	 * Shows the choice and returns the entry picked, or null when cancelled.
	 */
	public BackupSkipResult getLanguages()
	{
		confirmed = false;
		setVisible(true);
		return (confirmed ? selected : null);
	}

	protected void onOk()
	{
		selected = (BackupSkipResult) jChoiceComboBox.getSelectedItem();
		confirmed = true;
		hideDialog();
	}

	protected void onCancel()
	{
		confirmed = false;
		hideDialog();
	}
}
