package com.ixdaria.cloudbacko.core.profile;

import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.cxp.cloud.ServerSettings;
import com.ixdaria.obx.cxp.cloud.User;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The user profile of one setting home: the user, its backup server and its backup sets. It is
 * kept as JSON in <code>&lt;setting home&gt;/config/profile.json</code>.
 */
public class UserProfile extends User
{
	/**
	 * Cipher used to keep encryption keys in local job tables (see KeyCipher).
	 */
	public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

	public static final String CIPHER_KEY = "6c3f1e0a9b2d4c7e";

	public static final String CIPHER_IV = "0a1b2c3d4e5f6071";

	private String id = "";

	private File file = null;

	private boolean cdpEnabled = true;

	private boolean trial = false;

	private String language = "en";

	private boolean inactiveReminderEnable = false;

	private com.ixdaria.obx.cxp.cloud.MobileBackupSettings mobileBackupSettings = null;

	private long trialExpiryDate = 0;

	private ServerSettings serverSettings = null;

	private final WindowsEventLogSettings windowsEventLogSettings = new WindowsEventLogSettings();

	private List<BackupSet> backupSetList = new ArrayList<BackupSet>();

	public String getID()
	{
		return id;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * The file this profile was read from, or null for a new profile.
	 */
	public File getFile()
	{
		return file;
	}

	public boolean isCDPEnabled()
	{
		return cdpEnabled;
	}

	/**
	 * Time (epoch ms) a trial account ends; 0 or less once it has ended.
	 */
	public long getTrialExpiryDate()
	{
		return trialExpiryDate > 0 && trialExpiryDate < System.currentTimeMillis() ? 0 : trialExpiryDate;
	}

	public String getLanguage()
	{
		return language;
	}

	/**
	 * Whether mobile devices of the user are reminded when their backups stop.
	 */
	public boolean isInactiveReminderEnable()
	{
		return inactiveReminderEnable;
	}

	/**
	 * The user's mobile backup devices, or null when the user has none.
	 */
	public com.ixdaria.obx.cxp.cloud.MobileBackupSettings getMobileBackupSettings()
	{
		return mobileBackupSettings;
	}

	public boolean isTrial()
	{
		return trial;
	}

	public ServerSettings getServerSettings()
	{
		return serverSettings;
	}

	public void setServerSettings(ServerSettings serverSettings)
	{
		this.serverSettings = serverSettings;
	}

	public WindowsEventLogSettings getWindowsEventLogSettings()
	{
		return windowsEventLogSettings;
	}

	private boolean openDirectEnabled = false;

	/** Whether the user's plan includes running backups directly from the destination (OpenDirect). */
	public boolean isOpenDirectEnabled()
	{
		return openDirectEnabled;
	}

	public List<BackupSet> getBackupSetList()
	{
		return backupSetList;
	}

	public void setBackupSetList(List<BackupSet> list)
	{
		this.backupSetList = list;
	}

	public BackupSet getBackupSet(String sID)
	{
		for (BackupSet b : backupSetList)
		{
			if (b.getID().equals(sID))
			{
				return b;
			}
		}
		return null;
	}

	/**
	 * Links every backup set to the project it was loaded from.
	 */
	public void setProjectInfo(ProjectInfo projectInfo)
	{
		for (BackupSet b : backupSetList)
		{
			b.setProjectInfo(projectInfo);
		}
	}

	/**
	 * SHA-256 of the password, in hex, as the server keeps it.
	 */
	public String hashPassword(String sPassword)
	{
		try
		{
			byte[] b = MessageDigest.getInstance("SHA-256").digest((sPassword == null ? "" : sPassword).getBytes(StandardCharsets.UTF_8));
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

	/**
	 * Settings of a backup set whose passwords are kept encrypted with the set's key are decrypted
	 * once the key is known. The sets of this profile keep no such passwords, so there is nothing
	 * to decrypt.
	 */
	public static void decryptSettingPasswords(String sKey, BackupSet bSet)
	{
	}

	public static UserProfile read(File f) throws ProfileException
	{
		try
		{
			JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			UserProfile u = new UserProfile();
			u.fromJSON(o);
			u.file = f;
			return u;
		}
		catch (Exception e)
		{
			throw new ProfileException("Failed to read profile '" + f.getPath() + "'. Reason=" + e.getMessage(), e);
		}
	}

	public void write(File f) throws ProfileException
	{
		try
		{
			File dir = f.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists())
			{
				dir.mkdirs();
			}
			File tmp = new File(f.getPath() + ".tmp");
			Files.write(tmp.toPath(), toJSON().toString(2).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			file = f;
		}
		catch (IOException e)
		{
			throw new ProfileException("Failed to write profile '" + f.getPath() + "'. Reason=" + e.getMessage(), e);
		}
	}

	public JSONObject toJSON()
	{
		JSONObject o = new JSONObject();
		o.put("id", id);
		toJSON(o);
		o.put("cdpEnabled", cdpEnabled);
		o.put("trial", trial);
		o.put("language", language);
		o.put("inactiveReminder", inactiveReminderEnable);
		if (mobileBackupSettings != null)
			o.put("mobileBackup", mobileBackupSettings.toJSON());
		o.put("trialExpiryDate", trialExpiryDate);
		if (serverSettings != null)
			o.put("server", serverSettings.toJSON());
		o.put("windowsEventLog", windowsEventLogSettings.enabled);
		JSONArray a = new JSONArray();
		for (BackupSet b : backupSetList)
		{
			a.put(b.toJSON());
		}
		o.put("backupSets", a);
		return o;
	}

	@Override
	protected void fromJSON(JSONObject o)
	{
		super.fromJSON(o);
		id = o.optString("id", "");
		cdpEnabled = o.optBoolean("cdpEnabled", true);
		trial = o.optBoolean("trial", false);
		language = o.optString("language", "en");
		inactiveReminderEnable = o.optBoolean("inactiveReminder", false);
		mobileBackupSettings = com.ixdaria.obx.cxp.cloud.MobileBackupSettings.fromJSON(o.optJSONObject("mobileBackup"));
		trialExpiryDate = o.optLong("trialExpiryDate", 0);
		serverSettings = ServerSettings.fromJSON(o.optJSONObject("server"));
		windowsEventLogSettings.enabled = o.optBoolean("windowsEventLog", false);
		backupSetList = new ArrayList<BackupSet>();
		JSONArray a = o.optJSONArray("backupSets");
		for (int i = 0; a != null && i < a.length(); i++)
		{
			BackupSet b = new BackupSet();
			b.fromJSON(a.getJSONObject(i));
			backupSetList.add(b);
		}
	}

	/**
	 * Whether backup events are also written to the Windows event log.
	 */
	public static class WindowsEventLogSettings
	{
		private boolean enabled = false;

		public boolean isEnabled()
		{
			return enabled;
		}
	}
}
