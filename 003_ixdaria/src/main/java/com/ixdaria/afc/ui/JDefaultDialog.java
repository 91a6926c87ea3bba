package com.ixdaria.afc.ui;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Base of the application dialogs: modal, Escape and the close button go to handleClose, Enter to
 * handleEnter, and the dialog is centred on its owner and never smaller than minimumSize.
 */
public class JDefaultDialog extends JDialog
{
	/**
	 * Smallest size of the dialog; subclasses raise it.
	 */
	protected Dimension minimumSize = new Dimension(100, 50);

	private boolean placed = false;

	public JDefaultDialog()
	{
		super((Frame) null, true);
		init();
	}

	public JDefaultDialog(Frame owner)
	{
		super(owner, true);
		init();
	}

	public JDefaultDialog(Dialog owner)
	{
		super(owner, true);
		init();
	}

	private void init()
	{
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new DialogWindowListener(this));
		addKeyListener(new DialogKeyListener(this));
	}

	public void setVisible(boolean b)
	{
		if (b && !placed)
		{
			placed = true;
			setMinimumSize(minimumSize);
			pack();
			Dimension d = getSize();
			d.width = Math.max(d.width, minimumSize.width);
			d.height = Math.max(d.height, minimumSize.height);
			setSize(d);
			centerOnOwner();
		}
		super.setVisible(b);
	}

	/**
	 * Centres the dialog on its owner, or on the screen when the owner is not showing.
	 */
	protected void centerOnOwner()
	{
		Window owner = getOwner();
		Dimension d = getSize();
		if (owner != null && owner.isShowing())
		{
			setLocation(Math.max(0, owner.getX() + (owner.getWidth() - d.width) / 2), Math.max(0, owner.getY() + (owner.getHeight() - d.height) / 2));
		}
		else
		{
			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation(Math.max(0, (screen.width - d.width) / 2), Math.max(0, (screen.height - d.height) / 2));
		}
	}

	protected void handleClose()
	{
		closeDialog();
	}

	protected void handleEnter()
	{
	}

	/**
	 * Hides and releases the dialog.
	 */
	public void closeDialog()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Hides the dialog and keeps it for another showing.
	 */
	public void hideDialog()
	{
		setVisible(false);
	}

	public void setBusyCursor()
	{
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setDefaultCursor()
	{
		setCursor(Cursor.getDefaultCursor());
	}
}
