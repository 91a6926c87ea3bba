package com.ixdaria.obc.ui.window;

import com.ixdaria.afc.util.HashUtil;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.ui.BackupSetUtil;
import com.ixdaria.obc.ui.ObcUiResources;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * Asks for the encrypting key of a backup set until the key typed matches the set's key hash.
 */
public class JBSetEncryptingKeyRequestDialog extends JEncryptingKeyRequestDialog
{
	public JBSetEncryptingKeyRequestDialog(Frame owner, BackupSet set)
	{
		super(owner, ObcUiResources.resources.getMessage("ENTER_ENCRYPTION_KEY_OF", BackupSetUtil.getSetDisplayName(set)));
	}

	public JBSetEncryptingKeyRequestDialog(Dialog owner, BackupSet set)
	{
		super(owner, ObcUiResources.resources.getMessage("ENTER_ENCRYPTION_KEY_OF", BackupSetUtil.getSetDisplayName(set)));
	}

	/**
	 * The key whose hash is hashKey, or null when the user cancels. A wrong key is refused and
	 * asked again.
	 */
	public static String requestKey(Window parent, BackupSet set, String hashKey, boolean isRestore)
	{
		JBSetEncryptingKeyRequestDialog dlg = (parent instanceof Dialog ? new JBSetEncryptingKeyRequestDialog((Dialog) parent, set) : new JBSetEncryptingKeyRequestDialog((Frame) parent, set));
		try
		{
			while (true)
			{
				dlg.setVisible(true);
				String key = dlg.getKey();
				if (key == null)
					return null;
				if (hashKey.equals(HashUtil.hash(key)))
					return key;
				new JMessageDialog(dlg, ObcUiResources.resources.getMessage("INVALID_ENCRYPTION_KEY"), 0).setVisible(true);
			}
		}
		finally
		{
			dlg.dispose();
		}
	}
}
