package com.ixdaria.obx.cxp.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * A backup set: what is backed up (type and selected sources), where to (destinations), when
 * (schedule, continuous settings), on which computer (owner) and how it is encrypted.
 */
public class BackupSet implements Cloneable, com.ixdaria.obx.core.BackupSetModel, com.ixdaria.obx.core.profile.BaseBackupSet
{
	protected String id = "";

	protected String name = "";

	protected String type = "FILE";

	protected String owner = "";

	protected String workingDir = "";

	protected boolean runOnServer = false;

	protected List<String> selectedSourceList = new ArrayList<String>();

	protected List<AbstractDestination> destinationList = new ArrayList<AbstractDestination>();

	protected EncryptionSettings encryptionSettings = new EncryptionSettings();

	protected ExchangeServerMailSource exchangeServerMailSource = null;

	protected AbstractSchedule scheduleSettings = new AbstractSchedule.Periodic();

	protected AbstractSchedule cdpSettings = new AbstractSchedule.Continuous();

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * The name of the computer that owns this backup set.
	 */
	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getWorkingDir()
	{
		return workingDir;
	}

	public void setWorkingDir(String workingDir)
	{
		this.workingDir = workingDir;
	}

	public boolean isRunOnServer()
	{
		return runOnServer;
	}

	public void setRunOnServer(boolean runOnServer)
	{
		this.runOnServer = runOnServer;
	}

	public List<String> getSelectedSourceList()
	{
		return selectedSourceList;
	}

	/** The selected sources by key; a changed list is stored back with setSelectedSourceKeyList. */
	public List<SelectedSource> getSelectedSourceKeyList()
	{
		List<SelectedSource> keys = new ArrayList<SelectedSource>();
		for (String s : selectedSourceList)
		{
			keys.add(new SelectedSource(s));
		}
		return keys;
	}

	public void setSelectedSourceKeyList(List<SelectedSource> keys)
	{
		List<String> list = new ArrayList<String>();
		for (SelectedSource s : keys)
		{
			list.add(s.getKey());
		}
		selectedSourceList = list;
	}

	/** The settings of the set's application (the selected files of a file set). */
	public Object getApplicationSettings()
	{
		return new FileSettings(this);
	}

	protected FilterSettings filterSettings = new FilterSettings();

	public FilterSettings getFilterSettings()
	{
		return filterSettings;
	}

	/** Which Google Workspace shortcuts (links to items of other users) a set follows. */
	public static class GwsShortcutSettings
	{
		public enum ShortcutType
		{
			DRIVE, GMAIL, CHAT
		}
	}

	/** Whether temporary (spool) files are deleted after the backup. */
	protected boolean deleteTempFile = true;

	public boolean isDeleteTempFile()
	{
		return deleteTempFile;
	}

	protected boolean uploadPermission = true;

	/** Whether files without read permission for others are still uploaded. */
	public boolean isUploadPermission()
	{
		return uploadPermission;
	}

	protected boolean retentionPolicyEnabled = false;

	public boolean isRetentionPolicyEnabled()
	{
		return retentionPolicyEnabled;
	}

	/** Only virtual machine sets can be run directly from the backup destination (OpenDirect). */
	public boolean isApplicationSupportOpenDirect()
	{
		return type != null && (type.startsWith("VMware") || type.startsWith("Hyper-V"));
	}

	protected boolean openDirectEnabled = false;

	public boolean isOpenDirectEnabled()
	{
		return openDirectEnabled;
	}

	/** Exchange mailbox sets: "EWS" reads mail through Exchange Web Services, any other value through MAPI. */
	protected String exchangeServerMailMode = "";

	/** SQL Server sets: "1" backs up through the virtual device interface, any other value by dumps. */
	protected String mssqlBackupMode = "";

	/** The version of the backed-up application (e.g. the Hyper-V server version). */
	protected String applicationVersion = "";

	public String getExchangeServerMailMode()
	{
		return exchangeServerMailMode;
	}

	public String getMSSQLBackupMode()
	{
		return mssqlBackupMode;
	}

	public String getApplicationVersion()
	{
		return applicationVersion;
	}

	/** In-file delta mode of a backup: "" uses the settings, F full, D differential, I incremental. */
	protected String deltaType = "";

	protected InFileDeltaSettings inFileDeltaSettings = new InFileDeltaSettings();

	public String getDeltaType()
	{
		return deltaType;
	}

	public void setDeltaType(String deltaType)
	{
		this.deltaType = deltaType;
	}

	public InFileDeltaSettings getInFileDeltaSettings()
	{
		return inFileDeltaSettings;
	}

	public List<AbstractDestination> getDestinationList()
	{
		return destinationList;
	}

	public DestinationSettings getDestinationSettings()
	{
		return new DestinationSettings(destinationList);
	}

	public AbstractDestination getDestination(String sID)
	{
		for (AbstractDestination d : destinationList)
		{
			if (d.getID().equals(sID))
			{
				return d;
			}
		}
		return null;
	}

	/** The Exchange mail source of an Exchange (Office 365) set; null for other sets. */
	public ExchangeServerMailSource getExchangeServerMailSource()
	{
		return exchangeServerMailSource;
	}

	@Override
	public Office365ExchangeOnlineDestination getOffice365ExchangeOnlineDestination()
	{
		return exchangeServerMailSource;
	}

	public void setExchangeServerMailSource(ExchangeServerMailSource source)
	{
		this.exchangeServerMailSource = source;
	}

	public EncryptionSettings getEncryptionSettings()
	{
		return encryptionSettings;
	}

	public AbstractSchedule getScheduleSettings()
	{
		return scheduleSettings;
	}

	public AbstractSchedule getCdpSettings()
	{
		return cdpSettings;
	}

	/**
	 * True if the scheduled backup of this set runs on the named computer.
	 */
	public boolean isScheduleRun(String sComputerName)
	{
		return scheduleSettings.isEnabled() && scheduleSettings.getComputerName().equalsIgnoreCase(sComputerName);
	}

	/**
	 * True if the continuous backup of this set runs on the named computer.
	 */
	public boolean isCdpRun(String sComputerName)
	{
		return cdpSettings.isEnabled() && cdpSettings.getComputerName().equalsIgnoreCase(sComputerName);
	}

	/**
	 * A backup set is enabled on the computer that owns it.
	 */
	public static boolean isEnable(String sOwner, String sComputerName)
	{
		return sOwner != null && sOwner.equalsIgnoreCase(sComputerName);
	}

	/**
	 * Turns enabled continuous settings into a periodic schedule with the same interval.
	 *
	 * @return true if the settings were migrated
	 */
	public boolean migrateCdpSettingsToPeriodicSchedule()
	{
		if (!cdpSettings.isEnabled())
		{
			return false;
		}
		scheduleSettings.setEnabled(true);
		scheduleSettings.setInterval(cdpSettings.getInterval() > 0 ? cdpSettings.getInterval() : 60);
		cdpSettings.setEnabled(false);
		return true;
	}

	public void setRunScheduleOnThisComputer(boolean b)
	{
		scheduleSettings.setComputerName(b ? com.ixdaria.afc.SystemInfo.getLocalhostName() : "");
	}

	/**
	 * Checks that the plain-text key of an encrypted set is known and matches the key hash kept in
	 * the profile.
	 *
	 * @param bAllowMissingKey a set whose plain-text key is not known yet passes
	 */
	public void validateEncryptionKey(boolean bAllowMissingKey) throws EncryptionKeyException
	{
		if (!encryptionSettings.isEnabled())
		{
			return;
		}
		String key = encryptionSettings.getPlainTextKey();
		if (key == null || key.isEmpty())
		{
			if (bAllowMissingKey)
			{
				return;
			}
			throw new EncryptionKeyException("Encryption key of backup set '" + name + "' (" + id + ") is not available");
		}
		String hash = encryptionSettings.getKeyHash();
		if (hash != null && !hash.equals(hashKey(key)))
		{
			throw new EncryptionKeyException("Encryption key of backup set '" + name + "' (" + id + ") is incorrect");
		}
	}

	/**
	 * SHA-256 of the key, in hex.
	 */
	public static String hashKey(String sKey)
	{
		try
		{
			byte[] b = MessageDigest.getInstance("SHA-256").digest(sKey.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : b)
			{
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	public BackupSet clone()
	{
		BackupSet b = newInstance();
		b.fromJSON(toJSON());
		b.filterSettings = filterSettings.copy();
		b.deltaType = deltaType;
		b.inFileDeltaSettings.setEnabled(inFileDeltaSettings.isEnabled());
		return b;
	}

	protected BackupSet newInstance()
	{
		return new BackupSet();
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("name", name);
		o.put("type", type);
		o.put("owner", owner);
		o.put("workingDir", workingDir);
		o.put("runOnServer", runOnServer);
		o.put("exchangeServerMailMode", exchangeServerMailMode);
		o.put("mssqlBackupMode", mssqlBackupMode);
		o.put("applicationVersion", applicationVersion);
		o.put("sources", new JSONArray(selectedSourceList));
		JSONArray a = new JSONArray();
		for (AbstractDestination d : destinationList)
		{
			a.put(d.toJSON());
		}
		o.put("destinations", a);
		if (exchangeServerMailSource != null)
		{
			o.put("exchangeServerMailSource", exchangeServerMailSource.toJSON());
		}
		o.put("encryption", encryptionSettings.toJSON());
		o.put("schedule", scheduleSettings.toJSON());
		o.put("cdp", cdpSettings.toJSON());
		return o;
	}

	public void fromJSON(JSONObject o)
	{
		id = o.optString("id", "");
		name = o.optString("name", "");
		type = o.optString("type", "FILE");
		owner = o.optString("owner", "");
		workingDir = o.optString("workingDir", "");
		runOnServer = o.optBoolean("runOnServer", false);
		exchangeServerMailMode = o.optString("exchangeServerMailMode", "");
		mssqlBackupMode = o.optString("mssqlBackupMode", "");
		applicationVersion = o.optString("applicationVersion", "");
		selectedSourceList.clear();
		JSONArray s = o.optJSONArray("sources");
		for (int i = 0; s != null && i < s.length(); i++)
		{
			selectedSourceList.add(s.getString(i));
		}
		destinationList.clear();
		JSONArray a = o.optJSONArray("destinations");
		for (int i = 0; a != null && i < a.length(); i++)
		{
			destinationList.add(AbstractDestination.create(a.getJSONObject(i)));
		}
		JSONObject m = o.optJSONObject("exchangeServerMailSource");
		exchangeServerMailSource = m == null ? null : new ExchangeServerMailSource();
		if (m != null)
		{
			exchangeServerMailSource.fromJSON(m);
		}
		encryptionSettings = new EncryptionSettings();
		encryptionSettings.fromJSON(o.optJSONObject("encryption"));
		scheduleSettings = new AbstractSchedule.Periodic();
		scheduleSettings.fromJSON(o.optJSONObject("schedule"));
		cdpSettings = new AbstractSchedule.Continuous();
		cdpSettings.fromJSON(o.optJSONObject("cdp"));
	}

	/**
	 * The plain-text key of an encrypted backup set is missing or wrong.
	 */
	public static class EncryptionKeyException extends Exception
	{
		public EncryptionKeyException(String message)
		{
			super(message);
		}
	}
}
