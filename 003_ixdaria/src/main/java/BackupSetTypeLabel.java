/*
 * Turns the choice from BackupTypePrompt.selectBackupType into DATABASE for 1, DIFFERENTIAL for 2
 * or LOG for 3. Any other number throws with the resource message BD_INVALID.
 */
import com.ixdaria.obc.BackupSet;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

public class BackupSetTypeLabel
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
				type = "DIFFERENTIAL";
				break;
			case 3:
				type = "LOG";
				break;
			default:
				throw new Exception(res.getMessage("BD_INVALID"));
		}
		return type;
	}
}
