/*
 * Shows a numbered menu of backup types for one backup set on standard output and reads the user's
 * choice as an integer from the reader shared with EncryptKeyPrompt. The set's type string picks
 * the menu. Windows virtualization sets, and Exchange sets whose backup source passes
 * MSExchangeBackupManager.isExchangeVSSType, get four options. SQL Server and ShadowProtect sets
 * get three, and every other set gets two. Any exception while reading or parsing becomes one
 * BD_INVALID message.
 */
import com.ixdaria.afc.microsoft.MSExchangeBackupManager;
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.EncryptKeyPrompt;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;

public class BackupTypePrompt {
	static final BufferedReader STDIN = EncryptKeyPrompt.STDIN;
	/**
	 * The number is returned without a range check; the callers that map it to a type name reject
	 * values they do not know.
	 */
	public static int selectBackupType(BackupSet backupSet) throws Throwable {
		ObcRes res = AppConfig.getObcRes();
	
		try {
	        BufferedReader br = STDIN;
			if ("Microsoft Windows Virtualization".equals(backupSet.getType()) || 
					("Microsoft Exchange Server".equals(backupSet.getType()) && MSExchangeBackupManager.isExchangeVSSType(backupSet.getBackupSource()))) {
				System.out.print(backupSet.getName() + "\n"
						+ res.getMessage("UI_M_INF_SELECTTYPE") + " " + "\n" 
						+ "1." + res.getMessage("UI_V_BACKUP_DB_FULL_BACKUP") + " " + "\n"
						+ "2." + res.getMessage("UI_V_BACKUP_DB_INCREMENTAL_BACKUP") + " " + "\n"
						+ "3." + res.getMessage("UI_V_BACKUP_DB_COPY_BACKUP") + " " + "\n"
						+ "4." + res.getMessage("UI_V_BACKUP_DB_DIFFERENTIAL_BACKUP") + " " + "\n"
						+ "  >>");
			} else if ("Microsoft SQL Server".equals(backupSet.getType())) {
				System.out.print(backupSet.getName() + "\n"
						+ res.getMessage("UI_M_INF_SELECTTYPE") + " " + "\n" 
						+ " 1." + res.getMessage("UI_V_BACKUP_DBFULL") + " " + "\n"
						+ " 2." + res.getMessage("UI_V_BACKUP_DBDIFF") + " " + "\n"
						+ " 3." + res.getMessage("UI_V_BACKUP_TL") + " " + "\n"
						+ "  >>");
			} else if ("ShadowProtect Bare Metal".equals(backupSet.getType())) {
				System.out.print(backupSet.getName() + "\n"
						+ res.getMessage("UI_M_INF_SELECTTYPE") + " " + "\n" 
						+ " 1." + "Volume - Complete" + " " + "\n"
						+ " 2." + "Volume - Differential" + " " + "\n"
						+ " 3." + "Volume - Incremental" + " " + "\n"
						+ "  >>");
			} else {
				System.out.print(backupSet.getName() + "\n"
						+ res.getMessage("UI_M_INF_SELECTTYPE") + " " + "\n" 
						+ " 1." + res.getMessage("UI_V_BACKUP_DBFULL") + " " + "\n"
						+ " 2." + res.getMessage("UI_V_BACKUP_TL") + " " + "\n"
						+ "  >>");
			}
			// Input "2" returns 2. Non-numeric text or end of input, where readLine gives null,
			// makes parseInt throw, and that ends in the BD_INVALID exception below.
			int iOption = Integer.parseInt(br.readLine());
			return iOption;
		} catch (Exception e) {
			// Only the localized message survives here; the original exception and its stack trace
			// are dropped.
			throw new Exception(res.getMessage("BD_INVALID"));
		}
	}
}
