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
	public static MAPIExMessageBackupManager createManager(AppConfig appconfig, String s) throws MSExMessageExpt,
			MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled, MSExchangeExpt.ExchangeVersionMismatch,
			MSExchangeExpt.UnableToLoadLibrary {
		// Without an event listener, getInstance gets null for it.
		return createManager(appconfig, s, null);
	}

	public static MAPIExMessageBackupManager createManager(AppConfig appconfig, String s, GeneralEvent generalevent)
			throws MSExMessageExpt, MSExchangeExpt.ExchangeFailLoadNativeDll, MSExchangeExpt.ExchangeNotInstalled,
			MSExchangeExpt.ExchangeVersionMismatch, MSExchangeExpt.UnableToLoadLibrary {
		Object obj = null;
		try {
			// Domain and user stay empty when appconfig is null.
			String s1 = "";
			String s2 = "";
			if (appconfig != null) {
				String s3 = MAPIExMessageBackupManager.getVersion();
				WindowsUtil windowsutil = appconfig.getSharedFolders();
				// The domain is passed only for VSS-type Exchange versions, but the username is
				// passed whenever a config is present.
				if (MSExchangeBackupManager.isExchangeVSSType(s3))
					s1 = windowsutil.getDomainName();
				s2 = windowsutil.getUsername();
			}
			return MAPIExMessageBackupManager.getInstance(s1, s2, s, generalevent);
		} catch (MSExchangeExpt.ExchangeFailLoadNativeDll msexchangeexpt$exchangefailloadnativedll) {
			String s5 = AppConfig.getObcRes().getMessage("EXCHANGE_RUN_32_BIT");
			throw new MSExchangeExpt.ExchangeFailLoadNativeDll(s5);
		} catch (MSExchangeExpt.ExchangeNotInstalled msexchangeexpt$exchangenotinstalled) {
			String s6 = AppConfig.getObcRes().getMessage("Microsoft Exchange Server cannot be found on this computer!");
			throw new MSExchangeExpt.ExchangeNotInstalled(s6);
		} catch (MSExchangeExpt.ExchangeVersionMismatch msexchangeexpt$exchangeversionmismatch) {
			String s7 = AppConfig.getObcRes().getMessage("BS_EXCHANGE_VERSION_MISMATCH");
			throw new MSExchangeExpt.ExchangeVersionMismatch(s7);
		} catch (MSExchangeExpt.ExchangeVersionNotSupportExpt msexchangeexpt$exchangeversionnotsupportexpt) {
			String s8 = MAPIExMessageBackupManager.getVersion();
			String s9 = AppConfig.getObcRes().getMessage("BS_MSEXCHANGE_VERSION_NOT_SUPPORTED", s8);
			throw new MSExchangeExpt.ExchangeVersionMismatch(s9);
		}
	}
}
