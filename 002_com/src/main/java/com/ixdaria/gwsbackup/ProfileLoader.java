/*
 * Keeps a project's profile in step with its file and, on request, with the backup server. The
 * timestamp field is the shared state: isModified compares it with the file, and both reload paths
 * reset it before the project is told to reload. reloadFromServer fetches the profile JSON, parses
 * it through a side file, carries over local set keys and server settings, overwrites the profile
 * file and then reloads.
 */
package com.ixdaria.gwsbackup;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.event.IGeneralEventListener;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.obx.core.profile.ProfileException;
import com.ixdaria.obx.core.profile.ProfileReadException;
import com.ixdaria.obx.core.profile.ProfileWriteException;
import com.ixdaria.obx.cxp.cloud.ServerSettings;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Loads the profile of a project: again from its file when the file changes, and from the backup
 * server (GET <code>/obs/profile?user=&amp;hash=</code>, a JSON profile) for remote profiles. A
 * profile fetched from the server keeps the local plain-text keys of its sets and is written to
 * the profile file.
 */
public class ProfileLoader
{
	private final ProjectInfo projectInfo;

	private final GeneralEvent<IGeneralEventListener> event;

	private long lastModified;

	public ProfileLoader(ProjectInfo projectInfo, GeneralEvent<IGeneralEventListener> event)
	{
		this.projectInfo = projectInfo;
		this.event = event;
		// The baseline is taken at construction, so isModified stays false until the file changes;
		// a missing file gives 0.
		this.lastModified = projectInfo.getProfileFile().lastModified();
	}

	public String getProfileName()
	{
		return projectInfo.getProfileFile().getAbsolutePath();
	}

	public long getLastModified()
	{
		return lastModified;
	}

	/**
	 * True if the profile file changed since it was last loaded.
	 */
	public boolean isModified()
	{
		// Any difference counts, so a file that is deleted (0) or set back to an older time also
		// reads as modified.
		return projectInfo.getProfileFile().lastModified() != lastModified;
	}

	public void reload() throws ProfileException
	{
		File f = projectInfo.getProfileFile();
		// The stamp is taken before reading, so a file that fails to parse is not reported as
		// modified again until it changes once more.
		lastModified = f.lastModified();
		if (f.exists())
		{
			try
			{
				// The read only checks that the file parses; its result is dropped, and a missing
				// file skips the check entirely.
				UserProfile.read(f);
			}
			catch (com.ixdaria.cloudbacko.core.profile.ProfileException e)
			{
				throw new ProfileReadException(e.getMessage(), e);
			}
		}
		projectInfo.reloadUserProfile(event, true, false);
	}

	public void reloadFromServer() throws ProfileException
	{
		UserProfile local = projectInfo.getUserProfile();
		ServerSettings ss = local.getServerSettings();
		if (ss == null || ss.getHost() == null || ss.getHost().isEmpty())
		{
			throw new ProfileException("No backup server in profile " + getProfileName());
		}

		JSONObject json;
		try
		{
			// A negative port leaves the port out of the URL; name and password hash are
			// URL-encoded as UTF-8.
			String url = (ss.isSSLEnabled() ? "https://" : "http://") + ss.getHost() + (ss.getPort() >= 0 ? ":" + ss.getPort() : "")
					+ "/obs/profile?user=" + URLEncoder.encode(local.getName(), StandardCharsets.UTF_8)
					+ "&hash=" + URLEncoder.encode(local.hashPassword(local.getPassword()), StandardCharsets.UTF_8);
			HttpURLConnection c = (HttpURLConnection) URI.create(url).toURL().openConnection();
			c.setConnectTimeout(30000);
			c.setReadTimeout(60000);
			int code = c.getResponseCode();
			// Any status other than 200, redirects included, is treated as a refusal.
			if (code != 200)
			{
				throw new ProfileException("Backup server refused profile of '" + local.getName() + "' (HTTP " + code + ")");
			}
			try (InputStream in = c.getInputStream())
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				json = new JSONObject(out.toString(StandardCharsets.UTF_8));
			}
		}
		catch (ProfileException e)
		{
			// Rethrown as is, so the refusal above is not wrapped again by the general catch
			// below.
			throw e;
		}
		catch (Exception e)
		{
			throw new ProfileException("Failed to load profile of '" + local.getName() + "' from server. Reason=" + e.getMessage(), e);
		}

		File f = projectInfo.getProfileFile();
		try
		{
			// The JSON goes to a "<profile>.server" file beside the profile because
			// UserProfile.read takes a file.
			File tmp = new File(f.getPath() + ".server");
			java.nio.file.Files.write(tmp.toPath(), json.toString(2).getBytes(StandardCharsets.UTF_8));
			UserProfile remote = UserProfile.read(tmp);
			tmp.delete();
			// keys are known on this computer only
			for (com.ixdaria.cloudbacko.core.profile.BackupSet b : remote.getBackupSetList())
			{
				com.ixdaria.cloudbacko.core.profile.BackupSet old = local.getBackupSet(b.getID());
				// A key is copied only for a set that exists locally and whose server copy has
				// none; server-sent keys win.
				if (old != null && b.getEncryptionSettings().getPlainTextKey() == null)
				{
					b.getEncryptionSettings().setPlainTextKey(old.getEncryptionSettings().getPlainTextKey());
				}
			}
			// Without this, a server reply lacking server settings would write a profile that
			// cannot reach the server again.
			if (remote.getServerSettings() == null)
			{
				remote.setServerSettings(ss);
			}
			remote.write(f);
		}
		catch (com.ixdaria.cloudbacko.core.profile.ProfileException | java.io.IOException e)
		{
			throw new ProfileWriteException(e.getMessage(), e);
		}
		// Taken after the write, so this loader's own write is not later seen as a change by
		// isModified.
		lastModified = f.lastModified();
		projectInfo.reloadUserProfile(event, true, true);
	}
}
