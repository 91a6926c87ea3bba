package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JDefaultDialog;
import com.ixdaria.obc.ui.EventBus;
import com.ixdaria.obc.ui.LookAndFeelLoader;
import com.ixdaria.obc.ui.LookAndFeelSetting;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Base of the dialogs with a user area above a control bar with OK and Cancel. OK runs onOk, which
 * finishes the dialog; Cancel, Escape and the close button run onCancel. A language change calls
 * localize.
 */
public class JBasicCtrlDialog extends JDefaultDialog
{
	protected JPanel jBasePanel = new JPanel(new BorderLayout(0, 4));
	protected JPanel jContentPanel = new JPanel(new BorderLayout());
	protected JPanel jControlPanel = new JPanel(new BorderLayout());
	protected JPanel jButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));

	protected JTextIconButton jOKButton = new JTextIconButton(ObcUiResources.resources.getMessage("OK"))
	{
		protected void onAction()
		{
			onOk();
		}
	};

	protected JTextIconButton jCancelButton = new JTextIconButton(ObcUiResources.resources.getMessage("CANCEL"))
	{
		protected void onAction()
		{
			onCancel();
		}
	};

	private int busyCount = 0;
	private DialogCallback callback = new DialogCallback(this);

	public JBasicCtrlDialog()
	{
		super();
		initCtrl();
	}

	public JBasicCtrlDialog(Frame owner)
	{
		super(owner);
		initCtrl();
	}

	public JBasicCtrlDialog(Dialog owner)
	{
		super(owner);
		initCtrl();
	}

	private void initCtrl()
	{
		LookAndFeelSetting theme = LookAndFeelLoader.getLookAndFeel();
		if (theme != null)
			jBasePanel.setBackground(theme.getDialogBgColor());
		jBasePanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		jContentPanel.setOpaque(false);
		jControlPanel.setOpaque(false);
		jButtonPanel.setOpaque(false);
		jButtonPanel.add(jOKButton);
		jButtonPanel.add(jCancelButton);
		jControlPanel.add(jButtonPanel, BorderLayout.EAST);
		jBasePanel.add(jContentPanel, BorderLayout.CENTER);
		jBasePanel.add(jControlPanel, BorderLayout.SOUTH);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(jBasePanel, BorderLayout.CENTER);
		getRootPane().setDefaultButton(null);
		DialogKeyAdapter keys = new DialogKeyAdapter(this);
		addKeyListener(keys);
		jOKButton.addKeyListener(keys);
		jCancelButton.addKeyListener(keys);
		EventBus.event.addListener(callback);
	}

	/**
	 * The area that holds the dialog's own panels.
	 */
	public JPanel getContentPanel()
	{
		return jContentPanel;
	}

	public JPanel getUserArea()
	{
		return jContentPanel;
	}

	/**
	 * The bar at the bottom; the buttons stand at its right.
	 */
	public JPanel getControlPanel()
	{
		return jControlPanel;
	}

	public JPanel getButtonPanel()
	{
		return jButtonPanel;
	}

	/**
	 * Marks the start of work: the cursor waits and the buttons are disabled until the matching
	 * endBusy.
	 */
	protected synchronized void beginBusy()
	{
		busyCount++;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		jOKButton.setEnabled(false);
		jCancelButton.setEnabled(false);
	}

	protected synchronized void endBusy()
	{
		if (busyCount > 0)
			busyCount--;
		if (busyCount == 0)
		{
			setCursor(Cursor.getDefaultCursor());
			jOKButton.setEnabled(true);
			jCancelButton.setEnabled(true);
		}
	}

	/**
	 * Hides the user area while its panels are replaced.
	 */
	protected void beginPageUpdate()
	{
		jContentPanel.setVisible(false);
	}

	protected void endPageUpdate()
	{
		jContentPanel.setVisible(true);
		jContentPanel.revalidate();
		jContentPanel.repaint();
	}

	protected void onOk()
	{
		finish();
	}

	protected void onCancel()
	{
		closeDialog();
	}

	protected void finish()
	{
		closeDialog();
	}

	/**
	 * Called once when the dialog is closed.
	 */
	protected void releaseResources()
	{
	}

	public void closeDialog()
	{
		releaseResources();
		super.closeDialog();
	}

	protected void handleClose()
	{
		onCancel();
	}

	protected void handleEnter()
	{
		handleEnterKey();
	}

	void handleEnterKey()
	{
		if (jOKButton.isVisible() && jOKButton.isEnabled())
			onOk();
	}

	void handleEscapeKey()
	{
		if (jCancelButton.isVisible() && jCancelButton.isEnabled())
			onCancel();
	}

	void handleCallback()
	{
		localize();
	}

	/**
	 * Updates the texts for the current language.
	 */
	protected void localize()
	{
		jOKButton.setText(ObcUiResources.resources.getMessage("OK"));
		jCancelButton.setText(ObcUiResources.resources.getMessage("CANCEL"));
	}
}
