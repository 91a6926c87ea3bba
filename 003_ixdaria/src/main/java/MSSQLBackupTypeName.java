/*
 * Asks for a backup type through BackupTypePrompt and maps option 1 to DATABASE and option 2 to
 * LOG. Every other number throws the localized BD_INVALID message.
 */
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class MSSQLBackupTypeName {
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
			default:
				throw new Exception(res.getMessage("BD_INVALID"));
		}
		return sBackupType;
	}
}
