package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.backup.file.DestinationSession;
import com.ixdaria.cloudbacko.core.backup.file.SessionException;
import com.ixdaria.core.UserProfile;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.ProxySettings;
import com.ixdaria.obx.ui.EncryptingKeyRequestController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the sessions of a job on the destinations of a backup set; the kind of job makes each session.
 */
public abstract class DestinationSessionFactory
{
	protected abstract DestinationSession createSession(UserProfile profile, AbstractDestination destination, ProxySettings ps, String sRestorePassword, String sBackupSetId, String sOwner, EncryptingKeyRequestController ekrc, BackupSetEvent event)
			throws CloudException, SessionException;

	/** One session per destination of the set, in the set's order, each with its own event. */
	public List<DestinationSession> openSessions(UserProfile profile, String sBackupSetId, ProxySettings ps, String sRestorePassword, EncryptingKeyRequestController ekrc)
			throws CloudException, SessionException
	{
		BackupSet bset = profile.getBackupSet(sBackupSetId);
		if (bset == null)
		{
			throw new SessionException("No backup set '" + sBackupSetId + "' in the profile");
		}
		List<DestinationSession> sessions = new ArrayList<DestinationSession>();
		for (AbstractDestination d : bset.getDestinationList())
		{
			sessions.add(createSession(profile, d, ps, sRestorePassword, sBackupSetId, bset.getOwner(), ekrc, new BackupSetEvent(d.getID())));
		}
		return sessions;
	}
}
