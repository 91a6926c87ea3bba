package com.ixdaria.obcs;

import com.ixdaria.afc.util.HashUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents the BackupSet configuration file (Profile.sys). It loads a copy of this file
 * from the backup server into local so that the schedulers can obtain the configuration parameters from
 * here.
 */
public class LocalProfile {
	/**
	 * Resolved under the settings dir, so on Unix it reads config/Profile.sys.
	 */
	private static final String PROFILE_PATH = new StringBuffer().append("config").append(File.separator)
		.append("Profile.sys").toString();

	private AppEnvironment projectInfo = null;
	private LogWriter logger = null;
	private File profileFile = null;
	/**
	 * Holds the file's modification time at the last successful load, not the clock time, so
	 * isProfileChanged compares like values.
	 */
	private long lastLoadTime = 0L;

	/**
	 * Constructs the profile object using the specified parameters.
	 *
     * @param projectInfo
     *            The environment object for the current application.
     * @param logger
     * 			  The character output stream to the log file 
	 */
	public LocalProfile(AppEnvironment projectInfo, LogWriter logger) {
		this.projectInfo = projectInfo;
		this.logger = logger;
		profileFile = new File(projectInfo.getSettingsDir(), PROFILE_PATH);
	}

	/**
	 * Returns the last modified time of the profile.
	 */
	public long getLastModified() {
		return profileFile.lastModified();
	}

	/**
	 * Returns the last load time of the profile.
	 */
	public long getLastLoadTime() {
		return lastLoadTime;
	}

	/**
	 * Checks if the profile has been changed.
	 */
	public boolean isProfileChanged() {
		// File.lastModified returns 0 for a missing file, so a missing profile never counts as
		// changed. Before any load, an existing file always does.
		return getLastModified() > lastLoadTime;
	}

	private void loadConfigFromLocal() throws ConfigFileException {
		String method = "LocalProfile.loadConfigFromLocal";

		try {
			String message = "Loading configuration file ...";
			logInfo(message, method);
			// Init server configuration
			projectInfo.getServerConfigFile().load();
			logInfo(new StringBuffer().append(message).append(" Completed").toString(), method);
		} catch (Throwable e) {
			String errMsg = "Error loading configuration file. Reason='";
			if (projectInfo == null) {
				errMsg = new StringBuffer().append(errMsg).append("ProjectInfo is null").toString();
			} else {
				errMsg = new StringBuffer().append(errMsg).append(e.getMessage()).toString();
			}
			errMsg = new StringBuffer().append(errMsg).append("'").toString();
			throw new ConfigFileException(errMsg);
		}
	}

	/**
	 * this load configuration from local profile and not from server
	 */
	public void loadFromLocal() throws Exception {
		// Server settings load first; a failure there stops before the profile file is opened.
		loadConfigFromLocal();

		String method = "LocalProfile.loadFromLocal";
		String message = "Loading profile from profile.sys ...";
		logInfo(message, method);
		// Opened outside the try, so a missing file raises the stream's own exception rather than
		// the wrapped one.
		InputStream istream = new ProfileInputStream(new FileInputStream(profileFile));

		try {
			projectInfo.getProfile().load(istream);
		} catch (Throwable t) {
			String errMsg = new StringBuffer().append("Error loading profile from profile.sys. Reason='")
				.append(t.getMessage())
				.append("'")
				.toString();

			throw new Exception(errMsg);
		} finally {
			try {
				istream.close();
			} catch (IOException ioe) {
				// ignore
			}
		}

		// Reached only after a successful load.
		lastLoadTime = profileFile.lastModified();

		logInfo(new StringBuffer().append(message).append(" Completed").toString(), method);
	}

	/**
	 * Synchronized so login and profile fetches do not interleave. ServerException passes through
	 * unchanged. Any other failure is rewrapped with host, login name and a hash of the password.
	 */
	private synchronized void loadFromServer(ProfileLoader la) throws Exception {
		loadConfigFromLocal();

		String method = "LocalProfile.loadFromServer";
		String message = "Loading profile from server ...";
		logInfo(message, method);

		try {
			la.load();
		} catch (ServerException ha) {
			throw ha;
		} catch (Throwable e) {
			if(LogSettings.debug) {
				logError(ExceptionUtil.getStackTrace(e), method);
			}

			String errMsg = new StringBuffer().append("Error loading profile from server. Reason='")
					.append(e.getMessage()).append("'").toString();

			ServerConfigFile server = projectInfo.getServerConfigFile();

			if (server != null) {
				errMsg = new StringBuffer().append(errMsg).append(" Backup Server='").append(server.getHost())
					.append("'").append(" Login Name='").append(server.getId()).append("'")
					.append(" Hashed Password='").append(HashUtil.hash(server.getPassword())).append("'")
					.toString();
			}
			throw new Exception(errMsg);
		}

		UserProfile profile = projectInfo.getProfile();

		// A profile whose id and name both equal USER-REMOVED means the account is gone;
		// lastLoadTime then stays unchanged.
		if ((profile != null) && ("USER-REMOVED".equals(profile.getUserId()))
				&& ("USER-REMOVED".equals(profile.getUserName()))) {
			throw new UserNotFoundException("User does not exist.");
		}
		
		lastLoadTime = profileFile.lastModified();

		logInfo(new StringBuffer().append(message).append(" Completed").toString(), method);
	}

	/**
	 * Loads the BackupSet configuration file from the backup server and stores in local. The schedulers can 
	 * then read the BackupSet configuration from here.
	 */
	public void loadProfileFromServer() throws Exception {
		String method = "LocalProfile.loadFromServer";
		String message = "Loading profile...";
		logInfo(message, method);
		loadFromServer(new ProfileLoader(projectInfo));
		logInfo(new StringBuffer().append(message).append(" Completed").toString(), method);
	}

	public void loginToServer() throws Exception {
		String method = "LocalProfile.loginToServer";
		String message = "Logging in to server...";
		logInfo(message, method);
		loadFromServer(new ServerLogin(projectInfo));
		logInfo(new StringBuffer().append(message).append(" Completed").toString(), method);
	}

	/**
	 * In debug mode the message is prefixed with "thread@hash [key] ". With no logger the message
	 * is dropped.
	 */
	private void logInfo(String message, String key) {
		String logKey = "";
		
		if (LogSettings.debug) {
			logKey = new StringBuffer().append(Thread.currentThread().getName()).append("@")
			.append(Thread.currentThread().hashCode()).append(" [").append(key).append("] ").toString();
		}

		if (logger != null) {
			logger.info(new StringBuffer().append(logKey).append(message).toString());
		}
	}

	private void logError(String message, String key) {
		String logKey = "";
		
		if (LogSettings.debug) {
			logKey = new StringBuffer().append(Thread.currentThread().getName()).append("@")
			.append(Thread.currentThread().hashCode()).append(" [").append(key).append("] ").toString();
		}
		
		if (logger != null) {
			logger.error(new StringBuffer().append(logKey).append(message).toString());
		}
	}
}
