/*
 * Asks a question and keeps the answer for the caller. A No button is added next to OK, which is
 * relabelled as Yes, and Cancel; each button stores its answer and closes the dialog. The static
 * showConfirmDialog overloads build the dialog, call setVisible(true) and then read getAnswer.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.component.JTextIconButton;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Asks a question. The answer is 2 for yes, 1 for no and -1 when cancelled or closed; without the
 * cancel button only yes and no are offered.
 */
public class JBasicConfirmDialog extends JBasicCtrlDialog
{
	public static final int YES = 2;
	public static final int NO = 1;
	public static final int CANCEL = -1;

	/**
	 * Starts as CANCEL, so closing the window without any button gives -1.
	 */
	protected int answer = CANCEL;

	protected JPanel jMessagePanel = new JPanel(new BorderLayout(10, 0));
	protected JTextArea jMessageArea = new JTextArea();

	protected JTextIconButton jNoButton = new JTextIconButton(ObcUiResources.resources.getMessage("NO"))
	{
		protected void onAction()
		{
			onNo();
		}
	};

	public JBasicConfirmDialog(Frame owner, String title, String msg, String yesText, String noText, boolean noCancel)
	{
		super(owner);
		init(title, msg, yesText, noText, noCancel);
	}

	public JBasicConfirmDialog(Dialog owner, String title, String msg, String yesText, String noText, boolean noCancel)
	{
		super(owner);
		init(title, msg, yesText, noText, noCancel);
	}

	private void init(String title, String msg, String yesText, String noText, boolean noCancel)
	{
		setTitle(title);
		// A null text falls back to the localized YES or NO label.
		jOKButton.setText(yesText != null ? yesText : ObcUiResources.resources.getMessage("YES"));
		jNoButton.setText(noText != null ? noText : ObcUiResources.resources.getMessage("NO"));
		// Index 1 puts No between Yes and Cancel, giving the order Yes, No, Cancel.
		getButtonPanel().add(jNoButton, 1);
		// With noCancel set, Escape does nothing because handleEscapeKey checks that Cancel is
		// visible. The window's close button still runs onCancel and gives -1.
		jCancelButton.setVisible(!noCancel);
		JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
		icon.setVerticalAlignment(JLabel.TOP);
		// A null message shows as an empty area. The text wraps at word boundaries within a
		// preferred width of 30 columns.
		jMessageArea.setText(msg == null ? "" : msg);
		jMessageArea.setEditable(false);
		jMessageArea.setLineWrap(true);
		jMessageArea.setWrapStyleWord(true);
		jMessageArea.setOpaque(false);
		jMessageArea.setColumns(30);
		jMessagePanel.setOpaque(false);
		jMessagePanel.add(icon, BorderLayout.WEST);
		jMessagePanel.add(jMessageArea, BorderLayout.CENTER);
		getContentPanel().add(jMessagePanel, BorderLayout.CENTER);
		minimumSize = new Dimension(320, 140);
	}

	protected void onOk()
	{
		answer = YES;
		closeDialog();
	}

	protected void onNo()
	{
		answer = NO;
		closeDialog();
	}

	protected void onCancel()
	{
		answer = CANCEL;
		closeDialog();
	}

	public int getAnswer()
	{
		return answer;
	}

	/**
	 * Yes, No and Cancel.
	 */
	public static int showConfirmDialog(Frame owner, String title, String msg)
	{
		// Passes noCancel as false, so all three buttons show.
		return showConfirmDialog(owner, title, msg, false);
	}

	public static int showConfirmDialog(Dialog owner, String title, String msg)
	{
		return showConfirmDialog(owner, title, msg, false);
	}

	public static int showConfirmDialog(Frame owner, String title, String msg, boolean noCancel)
	{
		// Null texts mean the default Yes and No labels.
		return showConfirmDialog(owner, title, msg, null, null, noCancel);
	}

	public static int showConfirmDialog(Dialog owner, String title, String msg, boolean noCancel)
	{
		return showConfirmDialog(owner, title, msg, null, null, noCancel);
	}

	public static int showConfirmDialog(Frame owner, String title, String msg, String yesText, String noText, boolean noCancel)
	{
		JBasicConfirmDialog dlg = new JBasicConfirmDialog(owner, title, msg, yesText, noText, noCancel);
		dlg.setVisible(true);
		// The answer is read after setVisible(true) returns.
		return dlg.getAnswer();
	}

	public static int showConfirmDialog(Dialog owner, String title, String msg, String yesText, String noText, boolean noCancel)
	{
		JBasicConfirmDialog dlg = new JBasicConfirmDialog(owner, title, msg, yesText, noText, noCancel);
		dlg.setVisible(true);
		return dlg.getAnswer();
	}

	/**
	 * Yes or No over a dialog.
	 */
	public static int confirmOverDialog(Dialog owner, String title, String msg)
	{
		// Passes noCancel as true, so only Yes and No are offered.
		return showConfirmDialog(owner, title, msg, true);
	}

	public static int confirmOverFrame(Frame owner, String title, String msg)
	{
		return showConfirmDialog(owner, title, msg, true);
	}
}
