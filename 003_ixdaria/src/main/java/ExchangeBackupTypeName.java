/*
 * Asks for a backup type through BackupTypePrompt and maps menu numbers 1 to 4 onto DATABASE, LOG,
 * COPY and DIFFERENTIAL. Any other number, such as 0 or 5, throws the localized BD_INVALID
 * message.
 */
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class ExchangeBackupTypeName {
	public static String getBackupTypeName(BackupSet backupSet) throws Throwable {
		ObcRes res = AppConfig.getObcRes();
		String sBackupType = "";
		int iOption = BackupTypePrompt.selectBackupType(backupSet);
		switch (iOption) {
			case 1:
				sBackupType = "DATABASE";
				break;
			case 2:
				sBackupType = "LOG";
				break;
			case 3:
				sBackupType = "COPY";
				break;
			case 4:
				sBackupType = "DIFFERENTIAL";
				break;
			default:
				throw new Exception(res.getMessage("BD_INVALID"));
		}
		return sBackupType;
	}
}
