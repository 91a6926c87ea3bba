package com.ixdaria.cloudbacko.ui.restore;

import com.ixdaria.cloudbacko.core.profile.RestoreSet;

import javax.swing.JPanel;

/**
 * A page of the restore wizard: it works on the wizard's restore set (the backup set, what is
 * chosen and how it is restored).
 */
public class JRestoreWizardPanel extends JPanel
{
	/**
	 * The user's choice can't be restored; the message says why.
	 */
	public static class InvalidUserSelectException extends Exception
	{
		public InvalidUserSelectException(String message)
		{
			super(message);
		}
	}

	protected final RestoreSet restoreSet;

	public JRestoreWizardPanel(RestoreSet restoreSet)
	{
		this.restoreSet = restoreSet;
	}

	public RestoreSet getRestoreSet()
	{
		return restoreSet;
	}
}
