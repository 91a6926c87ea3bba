package unnamed;

import com.ixdaria.cloudbacko.core.backup.file.DestinationSession;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.UserProfile;

/**
 * Completes the copy of a backup set that a Run Direct session works on: puts in the session's
 * checked encryption key and decrypts the set's setting passwords with it.
 */
class DecryptRunDirectCopyHandler implements BackupSet.CopyHandler
{
	private final DestinationSession session;

	DecryptRunDirectCopyHandler(DestinationSession session)
	{
		this.session = session;
	}

	@Override
	public void onCopy(BackupSet copy)
	{
		String key = session.getEncryptionKey();
		if (key != null)
		{
			copy.getEncryptionSettings().setPlainTextKey(key);
			UserProfile.decryptSettingPasswords(key, copy);
		}
	}
}
