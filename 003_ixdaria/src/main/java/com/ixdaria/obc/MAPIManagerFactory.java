/*
 * Obtains the Exchange mail backup manager for a server and fills in Windows credentials from the
 * app config. Native-library, installation and version failures are rethrown as exceptions
 * carrying localized messages.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.afc.microsoft.MSExchangeExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeFailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionMismatch;
import com.ixdaria.afc.microsoft.MSExchangeExpt.ExchangeVersionNotSupportExpt;
import com.ixdaria.afc.microsoft.MSExchangeExpt.UnableToLoadLibrary;
import com.ixdaria.afc.util.WindowsUtil;
import com.ixdaria.obc.core.AppConfig;

public class MAPIManagerFactory {
	public static MAPIExMessageBackupManager createManager(AppConfig appconfig, String serverName) throws MSExMessageExpt,
			MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch,
			MSExchangeExpt.UnableToLoadLibrary {
		// Overload for callers that have no general event; it passes null.
		return createManager(appconfig, serverName, null);
	}

	public static MAPIExMessageBackupManager createManager(AppConfig appconfig, String serverName, GeneralEvent generalevent)
			throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
			MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary {
		try {
			String domainName = "";
			String userName = "";
			// Without a config, domain and user both stay empty strings and the version is never
			// queried here.
			if (appconfig != null) {
				String version = MAPIExMessageBackupManager.getVersion();
				WindowsUtil windowsutil = appconfig.getSharedFolders();
				// The domain name is looked up only for a VSS-type Exchange version; the user name
				// is taken for any version.
				if (MSExchangeBackupManager.isExchangeVSSType(version))
					domainName = windowsutil.getDomainName();
				userName = windowsutil.getUsername();
			}
			return MAPIExMessageBackupManager.getInstance(domainName, userName, serverName, generalevent);
		} catch (MSExchangeExpt.ExchangeFailLoadNativeDll e) {
			throw new MSExchangeExpt.ExchangeFailLoadNativeDll(AppConfig.getObcRes().getMessage("EXCHANGE_RUN_32_BIT"));
		} catch (MSExchangeExpt.ExchangeNotInstalled e) {
			throw new MSExchangeExpt.ExchangeNotInstalled(AppConfig.getObcRes().getMessage("Microsoft Exchange Server cannot be found on this computer!"));
		} catch (MSExchangeExpt.ExchangeVersionMismatch e) {
			throw new MSExchangeExpt.ExchangeVersionMismatch(AppConfig.getObcRes().getMessage("BS_EXCHANGE_VERSION_MISMATCH"));
		} catch (MSExchangeExpt.ExchangeVersionNotSupportExpt e) {
			String version = MAPIExMessageBackupManager.getVersion();
			throw new MSExchangeExpt.ExchangeVersionMismatch(AppConfig.getObcRes().getMessage("BS_MSEXCHANGE_VERSION_NOT_SUPPORTED", version));
		}
	}
}
