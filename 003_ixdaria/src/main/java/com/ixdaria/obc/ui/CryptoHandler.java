package com.ixdaria.obc.ui;

import com.ixdaria.obc.ServerInfo;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.CryptoSettings;
import com.ixdaria.obc.core.AppConfig;

public class CryptoHandler
{

	/**
	 * Obtains the user configuration holding the default key.<br>
	 * <br>
	 * @return the user configuration. If application context instance is <b>null</b>, <b>null</b> is given.
	 */
	public static ServerInfo getConfigCrypto()
	{
		// Without an application context there is no user configuration, and callers get null.
		AppConfig context = ObcUiContext.getContext();
		return (context != null) ? context.getUserConfig() : null;

	} // getConfigCrypto()

	/**
	 * Obtains saved crypto settings holding the information on user key for a backup set.<br>
	 * <br>
	 * @param bSet backup set instance.
	 * @return crypto settings saved for the <code>bSet</code> backup set, or <b>null</b> if there is no user configuration.
	 * @exception IllegalArgumentException if <code>bSet</code> is <b>null</b>.
	 */
	public static CryptoSettings getBackupSetCrypto(final BackupSet bSet)
	{
		if (bSet == null) { throw new IllegalArgumentException("[ConfigurationFileHandler.getBackupSetCrypto] bSet == null"); }

		// Application config file settings
		ServerInfo cryptoFile = getConfigCrypto();
		// A set with no saved entry here is what makes requestEncryption fall back to the set's
		// own encryption settings.
		return (cryptoFile != null) ? cryptoFile.getCryptoSettings(bSet.getId()) : null;

	} // getBackupSetCrypto()

} // end of CryptoHandler class
