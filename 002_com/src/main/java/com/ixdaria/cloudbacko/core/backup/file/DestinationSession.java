package com.ixdaria.cloudbacko.core.backup.file;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.CloudOptions;
import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.cloudbacko.core.profile.BackupSet;
import com.ixdaria.core.UserProfile;
import com.ixdaria.obx.cxp.cloud.AbstractDestination;
import com.ixdaria.obx.cxp.cloud.EncryptionSettings;
import com.ixdaria.obx.cxp.cloud.ProxySettings;
import com.ixdaria.obx.ui.EncryptingKeyRequestController;

/**
 * A session on one destination of a backup set of a user profile: the set as the session uses it
 * (see {@link #prepareBackupSet}), with its encryption key known and checked, the destination,
 * the proxy and options of the connection, and the owner the job runs for.
 */
public class DestinationSession
{
	private final AbstractDestination destination;

	private final ProxySettings proxySettings;

	private final CloudOptions options;

	private final String owner;

	private final BackupSetEvent event;

	private final String encryptionKey;

	private final BackupSet backupSet;

	/**
	 * @param sRestorePassword the encryption key given for the job; when empty, the key the set
	 *                         holds, else the key the controller was given (OK pressed)
	 * @param sBackupJob       the backup job the session reads ("": the latest)
	 */
	public DestinationSession(UserProfile profile, AbstractDestination destination, ProxySettings ps, String sRestorePassword, String sBackupSetId, BackupSetEvent event, String sBackupJob, CloudOptions options, String sOwner, EncryptingKeyRequestController ekrc)
			throws CloudException, SessionException
	{
		BackupSet bset = profile.getBackupSet(sBackupSetId);
		if (bset == null)
		{
			throw new SessionException("No backup set '" + sBackupSetId + "' in the profile");
		}
		if (destination == null || bset.getDestination(destination.getID()) == null)
		{
			throw new CloudException("Destination '" + (destination == null ? null : destination.getID()) + "' is not a destination of backup set '" + bset.getName() + "'");
		}
		this.destination = destination;
		this.proxySettings = ps;
		this.options = options;
		this.owner = sOwner;
		this.event = event;
		this.encryptionKey = getKey(bset, sRestorePassword, ekrc);
		this.backupSet = prepareBackupSet(bset);
	}

	private static String getKey(BackupSet bset, String sRestorePassword, EncryptingKeyRequestController ekrc) throws SessionException
	{
		EncryptionSettings es = bset.getEncryptionSettings();
		if (!es.isEnabled())
		{
			return null;
		}
		String key = sRestorePassword != null && !sRestorePassword.isEmpty() ? sRestorePassword : es.getPlainTextKey();
		if ((key == null || key.isEmpty()) && ekrc != null && ekrc.getOption() == EncryptingKeyRequestController.OPTION.OK)
		{
			key = ekrc.getEncryptingKey();
		}
		if (key == null || key.isEmpty())
		{
			throw new SessionException("The encryption key of backup set '" + bset.getName() + "' is not available");
		}
		if (es.getKeyHash() != null && !es.getKeyHash().equals(BackupSet.hashKey(key)))
		{
			throw new SessionException("The encryption key of backup set '" + bset.getName() + "' is incorrect");
		}
		return key;
	}

	/** The set the session works on, made from the profile's set; by default the profile's set itself. */
	protected BackupSet prepareBackupSet(BackupSet bset)
	{
		return bset;
	}

	public BackupSet getBackupSet()
	{
		return backupSet;
	}

	public AbstractDestination getDestination()
	{
		return destination;
	}

	/** The set's checked encryption key; null when the set is not encrypted. */
	public String getEncryptionKey()
	{
		return encryptionKey;
	}

	public ProxySettings getProxySettings()
	{
		return proxySettings;
	}

	public CloudOptions getOptions()
	{
		return options;
	}

	public String getOwner()
	{
		return owner;
	}

	public BackupSetEvent getEvent()
	{
		return event;
	}
}
