/*
 * Sends the backup set catalog held by the context to the server as the user's profile, then makes
 * the profile kept on this computer match it. uploadProfile returns at once when context.isReady()
 * is true. Otherwise it can reset the catalog, posts its UTF-8 XML through SetProfileRequest and
 * turns an ErrorReply into an IOException. After that it can attach the catalog to the user
 * configuration and, when not OBM, reads the server's profile back into the catalog. Finally it
 * saves and reloads the profile file, writes the list files, records the saved set and deletes the
 * offline-disabled file. run calls uploadProfile and only prints any failure.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProfileUploadTask extends BackupTask
{
	private String login;
	private String password;
	private boolean sendReport;
	private boolean refreshProfile;
	private boolean updateSettings;

	public ProfileUploadTask(AppConfig ctx, String login, String password)
	{
		// With this constructor, a report is sent, the catalog is reset and the settings are
		// updated.
		this(ctx, login, password, true, true, true);
	}

	public ProfileUploadTask(AppConfig ctx, String login, String password, boolean sendReport, boolean refreshProfile, boolean updateSettings)
	{
		super(ctx);
		this.login = login;
		this.password = password;
		this.sendReport = sendReport;
		this.refreshProfile = refreshProfile;
		this.updateSettings = updateSettings;
	}

	public void uploadProfile()
		throws IOException
	{
		if(context.isReady())
		{
			return;
		}
		
		BackupSetCatalog catalog = context.getBackupSetList();
		if(refreshProfile) {
			catalog.resetForUpload();
		}

		byte[] xml = catalog.toXmlString().getBytes("UTF8");
		SetProfileRequest request = new SetProfileRequest(context, login, password, xml, sendReport);
		BackupLogger.log("SetProfile", new StringBuffer().append("Login: ").append(login).append(", SendReport: ").append(sendReport).toString());
		
		InputStream stream = request.send();
		try {
			Reply reply = Reply.parseReply(stream);
			if((reply instanceof ErrorReply)) 
			{
				String errorMsg = reply.toString();
				// Only this error code is swapped for the localized text from obcRes; any other
				// reply text becomes the exception message as it is.
				if("EXCEED_MSEXCHANGE_QUOTA".equals(errorMsg)) {
					errorMsg = obcRes.getMessage("EXCEED_MSEXCHANGE_QUOTA");
				}
				throw new IOException(errorMsg);
			} 
		} finally {
			stream.close();
		}

		if((!context.isReady()) && (updateSettings)) {
			ServerInfo si = context.getUserConfig();
			if(si != null) {
				// The catalog is attached to the user configuration only when updateSettings is
				// set and a ServerInfo exists.
				si.setCatalog(catalog);
			}
		}

		File newProfileFile = context.getProfileFile();
	
		if(!context.isObm())
		{
			try
			{
				GetProfileRequest getProfileRequest = new GetProfileRequest(context, login, password);			
				BackupLogger.log("GetProfile", new StringBuffer().append("Login: ").append(login).toString());
        		stream = getProfileRequest.send();
        		
				// Any failure while fetching the profile back is ignored, so the catalog then
				// keeps the content that was uploaded.
				catalog.readFrom(stream);			
			}
			catch(Exception e)
			{
			}
			finally
			{
		 		// The finally closes whichever stream the variable held last.
		 		if (stream != null)
		 			stream.close();
			}
		}
		
		// Always runs, and the catalog is reloaded before the lists are written from the context.
		// the profile just sent (or fetched back) is the one kept on this computer
		catalog.saveTo(newProfileFile);
		catalog.loadFrom(newProfileFile);
		writeSourceList(context);
		writeFileList(context);
		writeFileListDetailed(context);

		// The saved backup set is replaced only after the files have been written from the
		// context.
		context.setSavedBackupSet(catalog);

		File file = context.getOfflineDisabledBsetFile();

		try {
			// A failure to delete this file is ignored, so it does not undo a profile upload that
			// has already been sent.
			if(file.exists())
				file.delete();
		} catch(Throwable e) {}
	}

	public void run()
	{
		try {
			uploadProfile();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
