/*
 * Implements Prompt. promptChoice fills in the title, question and field labels, clears both
 * fields, shows the dialog and returns choice. onOk stores the trimmed user name and the password
 * and sets choice 1. onCancel clears both and sets choice 0. Both of them hide the dialog, so one
 * instance can be prompted again. getFirstInput and getSecondInput read the answers after
 * promptChoice returns. A document listener on the user field keeps OK disabled until a name is
 * typed.
 */
package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.ui.JIxdariaLabel;
import com.ixdaria.afc.ui.JIxdariaPasswordField;
import com.ixdaria.afc.ui.JIxdariaTextField;
import com.ixdaria.obc.ui.ObcUiResources;
import com.ixdaria.obc.ui.Prompt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Asks a VMware job's question with the login to the hypervisor: OK (choice 1) gives the user
 * name and password typed, Cancel (choice 0) gives none.
 */
public class JVMwareHypervisorLoginDialog extends JBasicCtrlDialog implements Prompt
{
	protected JTextArea jQuestionArea = new JTextArea();
	protected JPanel jLoginPanel = new JPanel(new GridBagLayout());
	protected JIxdariaLabel jUserLabel = new JIxdariaLabel();
	protected JIxdariaTextField jUserTextField = new JIxdariaTextField();
	protected JIxdariaLabel jPasswordLabel = new JIxdariaLabel();
	protected JIxdariaPasswordField jPasswordField = new JIxdariaPasswordField();
	/**
	 * 1 after OK, 0 after Cancel or before any answer; reset to 0 at the start of each prompt.
	 */
	protected int choice = 0;
	protected String firstInput = null;
	protected String secondInput = null;

	public JVMwareHypervisorLoginDialog(Frame owner)
	{
		super(owner);
		init();
	}

	public JVMwareHypervisorLoginDialog(Dialog owner)
	{
		super(owner);
		init();
	}

	private void init()
	{
		// The question area is read-only, transparent and word-wrapped, so long questions wrap at
		// word boundaries and read like a label.
		jQuestionArea.setEditable(false);
		jQuestionArea.setOpaque(false);
		jQuestionArea.setLineWrap(true);
		jQuestionArea.setWrapStyleWord(true);
		jLoginPanel.setOpaque(false);
		jLoginPanel.add(jUserLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jLoginPanel.add(jUserTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		jLoginPanel.add(jPasswordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 8), 0, 0));
		jLoginPanel.add(jPasswordField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		getContentPanel().add(jQuestionArea, BorderLayout.NORTH);
		getContentPanel().add(jLoginPanel, BorderLayout.CENTER);
		// Only the user field is watched; the password may be left empty and OK is still offered.
		jUserTextField.getDocument().addDocumentListener(new VMwareLoginDocumentListener(this));
		minimumSize = new Dimension(400, 200);
	}

	/**
	 * OK is offered once a user name is typed.
	 */
	static void onLoginFieldChanged(JVMwareHypervisorLoginDialog dialog)
	{
		dialog.jOKButton.setEnabled(!"".equals(dialog.jUserTextField.getText().trim()));
	}

	public int promptChoice(String label, String choices, String question, String firstInputPrompt, String secondInputPrompt)
	{
		setTitle(label == null ? "" : label);
		jQuestionArea.setText(question == null ? "" : question);
		// A null prompt falls back to the resource text for USER_NAME or PASSWORD; a " :" suffix
		// is added in both cases.
		jUserLabel.setText((firstInputPrompt == null ? ObcUiResources.resources.getMessage("USER_NAME") : firstInputPrompt) + " :");
		jPasswordLabel.setText((secondInputPrompt == null ? ObcUiResources.resources.getMessage("PASSWORD") : secondInputPrompt) + " :");
		// Fields are cleared on each call so answers from an earlier prompt on the same instance
		// do not carry over.
		jUserTextField.setText("");
		jPasswordField.setPasswordText("");
		// Sets OK for the now-empty name directly rather than waiting for a document event, so OK
		// starts disabled.
		onLoginFieldChanged(this);
		choice = 0;
		setVisible(true);
		// choice is read right after setVisible(true), so it holds the button's answer only if the
		// dialog blocks until hidden; otherwise it is the 0 set just above.
		return choice;
	}

	public String getFirstInput()
	{
		return firstInput;
	}

	public String getSecondInput()
	{
		return secondInput;
	}

	protected void onOk()
	{
		// The name is trimmed, but the password is kept exactly as typed, spaces included.
		firstInput = jUserTextField.getText().trim();
		secondInput = jPasswordField.getPasswordText();
		choice = 1;
		hideDialog();
	}

	protected void onCancel()
	{
		// Inputs are nulled so a caller that reads them after a cancel gets null, not the previous
		// answer.
		firstInput = null;
		secondInput = null;
		choice = 0;
		hideDialog();
	}
}
