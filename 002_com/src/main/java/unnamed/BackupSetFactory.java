/*
 * Supplies destination sessions that swap in a copy of the backup set before use. createSession
 * builds a DestinationSession with an empty string argument and a new CloudOptions. Its
 * prepareBackupSet hook returns bset.copy, given a DecryptRunDirectCopyHandler bound to that
 * session.
 */
package unnamed;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.CloudOptions;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.backup.file.DestinationSession;
import com.ixdaria.cloudbacko.core.backup.file.SessionException;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.cloudbacko.core.profile.DestinationSessionFactory;
import com.ixdaria.core.UserProfile;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.ProxySettings;
import com.ixdaria.obx.ui.EncryptingKeyRequestController;

class BackupSetFactory extends DestinationSessionFactory
{
    @Override
    protected DestinationSession createSession(UserProfile profile, AbstractDestination destination, ProxySettings ps, String sRestorePassword, String sBackupSetId, String sOwner, EncryptingKeyRequestController ekrc, BackupSetEvent event)
            throws CloudException, SessionException
    {
        return new DestinationSession(profile, destination, ps, sRestorePassword, sBackupSetId, event, "", new CloudOptions(), sOwner, ekrc)
        {
            @Override
            protected BackupSet prepareBackupSet(BackupSet bset)
            {
                // The handler receives the session itself, so each session created here gets its
                // own handler instance.
                return bset.copy(new DecryptRunDirectCopyHandler(this));
            }
        };
    }
}
