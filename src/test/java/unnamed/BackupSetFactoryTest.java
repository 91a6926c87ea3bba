/*
 * Checks BackupSetFactory.openSessions on a profile with one encrypted set and two local
 * destinations. Sessions come back one per destination, in list order, each on a copy of the set
 * carrying the verified plain key, while the profile's set keeps none. A wrong key, a cancelled
 * key prompt and an unknown set id each raise SessionException.
 */
package unnamed;

import com.ixdaria.cloudbacko.core.backup.file.DestinationSession;
import com.ixdaria.cloudbacko.core.backup.file.SessionException;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.UserProfile;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.obx.ui.EncryptingKeyRequestController;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

public class BackupSetFactoryTest
{
	@Test
	void sessionsWorkOnACopyOfTheSetWithTheCheckedKey() throws Exception
	{
		BackupSet set = new BackupSet();
		set.setID("1");
		set.setName("files");
		set.getEncryptionSettings().setEnabled(true);
		// Only the key's hash is stored, so openSessions must check a given key against it.
		set.getEncryptionSettings().setKeyHash(BackupSet.hashKey("secret"));
		for (String id : new String[] {"d1", "d2"})
		{
			LocalDestination d = new LocalDestination();
			d.setID(id);
			set.getDestinationList().add(d);
		}
		UserProfile profile = new UserProfile();
		profile.getBackupSetList().add(set);
		BackupSetFactory factory = new BackupSetFactory();

		List<DestinationSession> sessions = factory.openSessions(profile, "1", null, "secret", null);
		assertEquals(List.of("d1", "d2"), sessions.stream().map(s -> s.getDestination().getID()).toList());
		assertNotSame(set, sessions.get(0).getBackupSet());
		assertEquals("secret", sessions.get(0).getBackupSet().getEncryptionSettings().getPlainTextKey());
		// The key went only into the copy; the profile's own set still has no plain key.
		assertNull(set.getEncryptionSettings().getPlainTextKey());

		assertThrows(SessionException.class, () -> factory.openSessions(profile, "1", null, "wrong", null));
		// With an empty key the controller is consulted; CANCEL refuses, while OK below supplies
		// its key, seen on the second session.
		assertThrows(SessionException.class, () -> factory.openSessions(profile, "1", null, "", key("secret", EncryptingKeyRequestController.OPTION.CANCEL)));
		assertEquals("secret", factory.openSessions(profile, "1", null, "", key("secret", EncryptingKeyRequestController.OPTION.OK)).get(1).getBackupSet().getEncryptionSettings().getPlainTextKey());
		assertThrows(SessionException.class, () -> factory.openSessions(profile, "2", null, "secret", null));
	}

	/**
	 * Builds a controller that always returns the given key and option; setRemember and submitKey
	 * do nothing.
	 */
	private static EncryptingKeyRequestController key(String key, EncryptingKeyRequestController.OPTION option)
	{
		return new EncryptingKeyRequestController()
		{
			public String getEncryptingKey()
			{
				return key;
			}

			public void setRemember(boolean val)
			{
			}

			public void submitKey(String key, String confirmKey)
			{
			}

			public OPTION getOption()
			{
				return option;
			}
		};
	}
}
