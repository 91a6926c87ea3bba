/*
 * Offers only two choices from BackupTypePrompt.selectBackupType: 1 gives DATABASE and 2 gives
 * LOG. Every other number throws with the BD_INVALID message.
 */
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class DatabaseOrLogLabel
{
	public static String describeType(BackupSet backupSet) throws Throwable
	{
		String type = null;
		ObcRes res = AppConfig.getObcRes();
		switch (BackupTypePrompt.selectBackupType(backupSet))
		{
			case 1:
				type = "DATABASE";
				break;
			case 2:
				type = "LOG";
				break;
			default:
				throw new Exception(res.getMessage("BD_INVALID"));
		}
		return type;
	}
}
