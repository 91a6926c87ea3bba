package com.ixdaria.cloudbacko.ui.backupsets;

import com.ixdaria.cloudbacko.ui.UiMessages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** The popup that edits the advanced backup source; OK applies the edit to the set (after a UNC check) in its own thread. */
class JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel extends JPanel
{
	final JBSetAdvancedBackupSourcePanel task;
	final Component mainController;

	JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel(Component mainController, JBSetAdvancedBackupSourcePanel task)
	{
		super(new BorderLayout());
		this.mainController = mainController;
		this.task = task;
		add(task.panel);
		JButton ok = new JButton(UiMessages.bundle.getMessage("B_OK"));
		ok.addActionListener(e -> new JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel$1(this).start());
		add(ok, BorderLayout.SOUTH);
	}

	static void closePopup(JBSetAdvancedBackupSourcePanel$JBSetAdvancedBackupSourcePopupPanel popup)
	{
		SwingUtilities.invokeLater(() -> {
			Window w = SwingUtilities.getWindowAncestor(popup);
			if (w != null)
			{
				w.dispose();
			}
		});
	}
}
