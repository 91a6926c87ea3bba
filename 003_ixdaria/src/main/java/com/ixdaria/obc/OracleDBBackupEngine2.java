package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.TimestampUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.BackupLogger;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BFILE;

/**
 * <b>A module to backup Oracle databases.</b><br />
 */
public class OracleDBBackupEngine2
{
	///
	/// Constants
	///

	// Display debug messages
	private static final boolean DEBUG =
	    (BackupLogger.debug || "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.bset.oracledb.debug")));

	// determine whether we use Java or native command to copy file
	private static final boolean nativeCopy = (Platform.IS_UNIX && !Platform.IS_MAC);

	///
	/// Class fields
	///
	private static final ObcRes resource = AppConfig.getObcRes();

	///
	/// Instance fields
	///

	private boolean backupStarted = false;

	// Database connection
	private Connection connection = null;

	private boolean cancelled = false;

	// Backup Parameters
	private String sid = "";
	private String host = "";
	private String backupDir = "";
	private String bfileDir = "";

	private long dbTime = 0;
	private String osName = "";

	private BackupSetEvent event = new BackupSetEvent();

	// Thread used to execute any native OS command and wait IO connection
	private Thread copyThread = new Thread();

	// Process to execute native OS command
	private Process process = null;

	private AppConfig backupSet;

	protected TimestampUtil util = new TimestampUtil();

	private long backupTime;
	
	private int oracleVersion = 0;

	///
	/// Constructors
	///
	private BackupSetListener listener = new ProcessStopListener(this);

	/**
	 * Create a Oracle backup object
	 *
	 * @param appConfig object
	 * @param host, String value either an IP or host name.
	 * @param port, String value.
	 * @param sid value.
	 * @param user name value.
	 * @param password value.
	 * @param backupDir path to save the backup files value.
	 * @param backupTime time appended to the backup file names.
	 */
	public OracleDBBackupEngine2(AppConfig appConfig, String host, String port, String sid, String user,
	    String password, String backupDir, long backupTime)
	    throws IOException, SQLException
	{
		// This builds a thin URL such as "jdbc:oracle:thin:@db1:1521:ORCL".
		this(appConfig,
		    "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid,
		    user,
		    password,
		    backupDir);
		this.host = host;
		this.sid = sid;
		this.backupTime = backupTime;
		// This runs last, after the connection exists. Until it returns, oracleVersion is 0.
		boolean ok = false;
		try
		{
			this.oracleVersion = getOracleVersion();
			ok = true;
		}
		finally
		{
			if (!ok)
				closeQuietly();
		}
	}

	/** The time appended to the backup file names from now on. */
	public void setRollForward(long backupTime)
	{
		this.backupTime = backupTime;
	}

	/**
	 * Create a Oracle backup object connected to the given JDBC url
	 *
	 * @param url value.
	 * @param user name value.
	 * @param password value.
	 * @param backupDir path to save the backup files value.
	 */
	private OracleDBBackupEngine2(AppConfig appConfig, String url, String user, String password, String backupDir)
	    throws SQLException
	{
		backupSet = appConfig;

		try
		{
			// Connect to the database
			Class.forName("oracle.jdbc.driver.OracleDriver");

			Properties props = new Properties();
			props.put("user", user);
			props.put("password", password);
			connection = DriverManager.getConnection(url, props);
		}
		catch (Exception e)
		{
			// Any connection failure, including a missing driver class, is reported as
			// OracleSqlException carrying only the original message.
			String msg = resource.getMessage("ORA_NOT_FOUND", url, user, e.getMessage());
			throw new OracleSqlException(msg);
		}

		this.backupDir = backupDir;

		boolean ok = false;
		try
		{
			// check if archive log mode is on
			checkArchiveLogMode();

			// This snapshot of the database time is the reference point for removeArchiveLogs.
			dbTime = getDbSysdate();
			ok = true;
		}
		finally
		{
			if (!ok)
				closeQuietly();
		}
	}

	protected void attachListener(BackupSetEvent event)
	{
		// This replaces the event source, so detachListener removes the listener from the event
		// set here.
		this.event = event;
		this.event.addListener(listener);
	}

	protected void detachListener()
	{
		event.removeListener(listener);
	}

	///
	/// Action methods
	///

	/**
	 * Creates the Java source and the PL/SQL package used for the backup in the database, and
	 * reads the operating system name of the database server.
	 */
	public void initialize() throws SQLException
	{
		String s = resource.getMessage("ORA_INIT_MODULE");

		event.fireLogInfoEvent(s);
		event.fireLogLocalInfoEvent(s);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = s;
		fse.path = "";
		fse.status = -1;
		event.fireLogBackupEvent(fse);

		// The order is required. The package body binds to the Java source, and getDatabaseOS
		// calls a package function, so each step needs the one before it.
		createJavaSource();
		createPackage();
		osName = getDatabaseOS();
	}

	/**
	 * Cleanup all Oracle objects created by initialize ()
	 */
	public void cleanupOracleObjects()
	{
		// Each drop swallows SQLException, so cleanup goes on when an object was never created.
		dropJavaSource();
		dropPackage();
		dropBfileDirectory();
	}

	/**
	 * Cleanup and close database connection
	 */
	public void close() throws SQLException
	{
		if (connection != null && !connection.isClosed())
			connection.close();
	}

	private void closeQuietly()
	{
		try
		{
			close();
		}
		catch (SQLException e)
		{
		}
	}

	protected void finalize() throws Throwable
	{
		super.finalize();
		// The connection is closed here if close() was never called.
		close();
	}

	/**
	 * Backup the required Archived Logs in the Oracle instance backup path.
	 * <ol>
	 * <li>Execute "alter system archive log current".</li>
	 * <li>Query to get a list of archive logs newer than the last backed up one.</li>
	 * <li>Copy the logs that are not yet in the backup directory.</li>
	 * <li>Save the name of the last backed up log.</li>
	 * </ol>
	 */
	public void backupArchivedLogs()
	    throws FileNotFoundException, SQLException
	{

		if (cancelled)
			throw new StopByUserException();

		ServerInfo conf = backupSet.getUserConfig();
		String lastLog;

		// 1. Get the last log backed up
		lastLog = conf.getLastBackupArchivedLog();

		if (DEBUG)
		{
			System.out.println("[backupArchivedLogs] Last Backup Archived Log: " + lastLog);
		} // end of if (DEBUG)

		// Execute "alter system archive log current"
		switchLogfile();

		// 2. Query to get a list of archive logs
		ArrayList vArchivedLog = getArchivedLogNames(lastLog);

		for (Iterator i = vArchivedLog.iterator(); i.hasNext();)
		{
		    backupStarted = true;

			if (cancelled)
				throw new StopByUserException();

			String srcFile = (String) i.next();
			// Null or empty names from the query are skipped.
			if (srcFile == null || "".equals(srcFile))
				continue;

			srcFile = FileUtil.normalizePath(srcFile); // change separator if source is UNIX and backup on Windows
			String sSrcFileName = FileUtil.getFileName(srcFile);
			String srcDir = FileUtil.getParent(srcFile);

			if (DEBUG)
			{
				System.out.println("[backupArchivedLogs] Source Dir: " + srcDir);
			} // end of if (DEBUG)

			String destDir = resolveLocalPath(srcDir);

			if (DEBUG)
			{
				System.out.println("[backupArchivedLogs] Destination Dir: " + destDir);
			} // end of if (DEBUG);

			String destFile = destDir + File.separator + sSrcFileName;

			// 3. Check if the file already on the backup directory
			File fDestFile = new File(destDir, sSrcFileName);
			// A log whose plain name already exists in the destination directory is skipped and
			// does not advance lastLog.
			if (fDestFile.exists()) // if the file exists then check next one
				continue;

			// Backup it if not on the backup directory
			String sMsg = resource.getMessage("ORA_BACKING_UP_ARCHIVED_LOG_NEW", srcFile);
			String sGerMsg = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + destFile + "\"");

			String s = sMsg;
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = s;
			fse.path = destFile;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);

			String destFileName = appendTimestamp(sSrcFileName, backupTime);

			if (isOnLocalhost())
			{
				if (DEBUG)
				{
					System.out.println("[backupArchivedLogs] Oracle On Localhost");
				} // end of if (DEBUG)

				copyDBFileNative(srcFile, destDir + File.separator + destFileName);
			}
			else
			{
				if (DEBUG)
				{
					System.out.println("[backupArchivedLogs] Oracle not On Localhost");
				} // end of if (DEBUG)

				transferBFile(srcDir, sSrcFileName, destDir, destFileName);
			}

			// 6. Update the last backup path
			lastLog = sSrcFileName;
		} // end of for (Iterator i = vFileName.iterator(); i.hasNext();)

		// 7. Save the last backed up log
		if (lastLog != null)
		{
			conf.setLastBackupArchivedLog(lastLog);
			conf.save();
		} // end of if (lastLog!=null)
	}

	/**
	 * Backup the controlfiles in the Oracle backup path.
	 * <ol>
	 * <li>Get the controlfile name.</li>
	 * <li>Execute "alter database backup controlfile to "path+name".</li>
	 * <li>Transfer the backup and copy it for the other controlfiles.</li>
	 * </ol>
	 */
	public void backupControlFile()
	    throws FileNotFoundException, java.io.IOException, SQLException
	{
		if (cancelled)
			throw new StopByUserException();

		// Execute "alter system archive log current"
		switchLogfile();

		ArrayList vCtlFiles = getControlfileNames();
		Iterator itCtlFile = vCtlFiles.iterator();
		// With no control file there is nothing to back up, and no temporary file is created on
		// the server.
		if (!itCtlFile.hasNext()) // there must be at least one control file
			return;

		// Step 1: backup control file to the source server
		// Get the controlfile name
		String srcFile = (String) itCtlFile.next();
		srcFile = FileUtil.normalizePath(srcFile); // handle the case that source is UNIX and backup on Windows
		String sSrcPath = FileUtil.getParent(srcFile);
		// The separator is chosen from the parent path. A parent without "/" is treated as
		// Windows, so "C:\ora" becomes "C:\ora\".
		if (sSrcPath.indexOf("/") == -1) // char is used to separate directories in a pathname
			sSrcPath += "\\";
		else
			sSrcPath += "/";
		// The backup copy is written next to the first control file, e.g. "control01.ctl" becomes
		// "control01.ctl.tmp.bak". REUSE lets it overwrite a leftover copy from an earlier run.
		String sTempSrcFileName = FileUtil.getFileName(srcFile) + ".tmp.bak";
		String sTempSrcFilePath = sSrcPath + sTempSrcFileName;
		execute("ALTER DATABASE BACKUP CONTROLFILE TO '" + sTempSrcFilePath + "' REUSE");

		try
		{
			String destFile = resolveLocalPath(sSrcPath) + File.separator + FileUtil.getFileName(srcFile);

			String sMsg = resource.getMessage("ORA_BACKING_UP_CONTROL_FILE_NEW");
			String sGerMsg = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + destFile + "\"");
			event.fireLogInfoEvent(sGerMsg);
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = destFile;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);

			String sDesFileName = appendTimestamp(FileUtil.getFileName(srcFile), backupTime);

			// Step 2: copy from the source server to the local server
			transferBFile(sSrcPath, sTempSrcFileName, resolveLocalPath(sSrcPath), sDesFileName);
			File srcFile2 = new File(resolveLocalPath(sSrcPath), sDesFileName);

			// The remaining control files are not read from the server. Each is a local copy of
			// the one transferred backup, placed at its own resolved path.
			while (itCtlFile.hasNext())
			{
				String destFile2 = resolveLocalPath(FileUtil.normalizePath((String) itCtlFile.next()));
				String destFilePath = new File(destFile2).getAbsolutePath();

				String sGerMsg2 = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + destFilePath + "\"");
				fse.message = sMsg;
				fse.path = destFilePath;
				fse.status = -1;
				event.fireLogBackupEvent(fse);
				event.fireLogLocalInfoEvent(sGerMsg2);
				event.fireLogInfoEvent(sGerMsg2);
				event.fireLogServerInfoEvent(sGerMsg2);

				// The timestamp is appended to the whole local path, not to the file name alone.
				destFilePath = appendTimestamp(destFilePath, backupTime);

				// copy the transferred control file for the other control files
				FileUtil.copyFile(srcFile2, new File(destFilePath), nativeCopy);
			} // end of while (itCtlFile.hasNext())
		}
		finally
		{
			// The temporary backup on the server is removed even when the transfer fails or is
			// cancelled.
			deleteRemoteFile(sTempSrcFilePath);
		}
	}

	/**
	 * Creates the local counterparts of the database dump directories.
	 */
	public void backupDumpDirs()
	    throws SQLException
	{

		if (cancelled)
			throw new StopByUserException();

		// Only empty local directories are created for these parameters, with the timestamp
		// appended to each directory name. No files in them are copied.
		String sql = "" + "SELECT NAME, VALUE "
		    + "FROM V$PARAMETER "
		    + "WHERE  NAME in ('audit_file_dest', 'background_dump_dest', 'core_dump_dest', "
		    + "'db_recovery_file_dest', 'user_dump_dest')";

		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
			if (DEBUG)
			{
				System.out.println("[backupDumpDirs] execute Query SQL STATEMENT: " + sql);
			} // end of if (DEBUG);

			ResultSet rs = ps.executeQuery();
			try
			{
				while (rs.next())
				{
					String sName = rs.getString(1);
					String sLogDir = rs.getString(2);

					if (DEBUG)
					{
						System.out.println("[backupDumpDirs] Query Result: sName=" + sName + ",sLogDir=" + sLogDir);
					} // end of if (DEBUG);

					if (sLogDir == null || "".equals(sLogDir))
						continue;

					// A value that normalizePath rejects is skipped, and is reported only in debug
					// output.
					try
					{
						sLogDir = FileUtil.normalizePath(sLogDir);
					}
					catch (Exception e)
					{
						if (DEBUG)
						{
							System.out.println("[backupDumpDirs] Error: " + e.getMessage());
						} // end of if (DEBUG)

						continue;
					} // end of try-catch

					// Check if directory exists
					String sDestDir = resolveLocalPath(sLogDir);
					String sMsg = resource.getMessage("ORA_CREATING_DUMP_DIR", sName, sDestDir);
					event.fireLogInfoEvent(sMsg);
					FileStatusEvent fse = new FileStatusEvent();
					fse.message = sMsg;
					fse.path = "";
					fse.status = -1;
					event.fireLogBackupEvent(fse);
					event.fireLogLocalInfoEvent(sMsg);
					event.fireLogServerInfoEvent(sMsg);

					File d = new File(appendTimestamp(sDestDir, backupTime));
					if (d.exists())
					{
						// An existing directory only has its modification time refreshed.
						d.setLastModified(System.currentTimeMillis());
						continue;
					}

					// A failure to create the directory is logged and does not stop the backup.
					if (!d.mkdirs())
					{
						sMsg = resource.getMessage("ORA_CANNOT_CREATE_DUMP_DIR", sName, sDestDir);
						fse.message = sMsg;
						fse.path = "";
						fse.status = -1;
						event.fireLogBackupEvent(fse);
						event.fireLogErrorEvent(sMsg);
					} // end of if (! d.mkdirs())
				} // end of while (rs.next());
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Backs up the parameter file and, except on Oracle 8, the SPFile.
	 */
	public void backupParamFile()
	    throws IOException, SQLException
	{
		if (cancelled)
			throw new StopByUserException();

		// Backup param file
		writeInitFile();

		// Backup SPFile
		if(oracleVersion == 8)
		{
			// On release 8 the SPFile step is skipped and only logged.
			String msg = resource.getMessage("ORA_SKIP_SPFILE_BACKUP");
			event.fireLogInfoEvent(msg);
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = msg;
			fse.path = "";
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(msg);
		}
		else
		{
			backupSPFile();
		}
	}

	/**
	 * Backs up the SPFile if the database uses one.
	 */
	private void backupSPFile()
		throws IOException, SQLException
	{
		if (cancelled)
			throw new StopByUserException();

		// Step 1: get SPFile path from database
		String sSPFilePath = null;
		String sql = "" + "SELECT VALUE FROM V$PARAMETER " + "WHERE NAME='spfile'";

		PreparedStatement ps = connection.prepareStatement(sql);
		if (DEBUG)
		{
			System.out.println("[backupSPFile] execute Query SQL STATEMENT: " + sql);
		} // end of if (DEBUG);

		try
		{
			ResultSet rs = ps.executeQuery();
			try
			{
				// If several rows come back, the last one wins. A null or empty value means no
				// SPFile is in use.
				while (rs.next())
				{
					sSPFilePath = rs.getString(1);

					if (DEBUG)
					{
						System.out.println("[backupSPFile] Query Result: " + sSPFilePath);
					} // end of if (DEBUG);
				} // end of while (rs.next())
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}

		// Step 2: replace sub string in sSPFilePath
		if (sSPFilePath != null && !"".equals(sSPFilePath))
		{
			// '?' at the start stands for ORACLE_HOME and '@' for the SID. The
			// environment-variable forms are expanded the same way.
			if (sSPFilePath.startsWith("?"))
				sSPFilePath = StringUtil.replace(sSPFilePath, "?", getOracleHome());
			if (sSPFilePath.indexOf("@") != -1)
				sSPFilePath = StringUtil.replace(sSPFilePath, "@", this.sid);
			if (sSPFilePath.indexOf("%ORACLE_HOME%") != -1)
				sSPFilePath = StringUtil.replace(sSPFilePath, "%ORACLE_HOME%", getOracleHome());
			if (sSPFilePath.indexOf("$ORACLE_HOME") != -1)
				sSPFilePath = StringUtil.replace(sSPFilePath, "$ORACLE_HOME", getOracleHome());
			if (sSPFilePath.indexOf("%ORACLE_SID%") != -1)
				sSPFilePath = StringUtil.replace(sSPFilePath, "%ORACLE_SID%", this.sid);
			if (sSPFilePath.indexOf("$ORACLE_SID") != -1)
				sSPFilePath = StringUtil.replace(sSPFilePath, "$ORACLE_SID", this.sid);

			// Step 3: copy file from database to the backup server
			sSPFilePath = FileUtil.normalizePath(sSPFilePath);
			String sSPFileName = FileUtil.getFileName(sSPFilePath);

			// On the local host the file is copied to its resolved path plus the timestamp.
			// Otherwise it goes through BFILE to the matching local directory.
			if (isOnLocalhost())
			{
				copyDBFileNative(sSPFilePath, appendTimestamp(resolveLocalPath(sSPFilePath), backupTime));
			}
			else
			{
				String spFileNameOnServer = appendTimestamp(sSPFileName, backupTime);
				transferBFile(FileUtil.getParent(sSPFilePath), sSPFileName, FileUtil.getParent(resolveLocalPath(sSPFilePath)),
				    spFileNameOnServer);
			}

			String sMsg = resource.getMessage("ORA_BACKING_UP_SPFILE_NEW");
			String sGerMsg = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + sSPFilePath + "\"");
			event.fireLogInfoEvent(sGerMsg);
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = sSPFilePath;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);
		}
		else
		{
			String sMsg = resource.getMessage("ORA_SPFILE_NOT_USED");
			event.fireLogInfoEvent(sMsg);
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = "";
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sMsg);
		}
	}

	/**
	 * Backs up the init####.ora file, or builds it from V$PARAMETER if it does not exist on the
	 * database server.
	 */
	private void writeInitFile()
	    throws IOException, SQLException
	{
		if (cancelled)
			throw new StopByUserException();

		// get init####.ora file path (and file)
		String sOracleHome = getOracleHome(); // get ORACLE_HOME
		// The parameter file lives under "database" on Windows servers and under "dbs" on others.
		// For example "/u01/oracle" with SID "ORCL" gives "/u01/oracle/dbs/initORCL.ora".
		boolean bOracleOnWindos = getDatabaseOS().startsWith("Windows");// get OraclePlatform
		// The separator is taken from the server's ORACLE_HOME string, not from the local
		// platform.
		String sRemoteSeparator = Character.toString(FileUtil.getSeparatorChar(sOracleHome));
		String sPFileParentPath = sOracleHome + sRemoteSeparator + (bOracleOnWindos ? "database" : "dbs");

		if (DEBUG)
		{
			System.out.println("[backupPFile] sPFileParentPath: '" + sPFileParentPath + "'");
		} // end of if (DEBUG)

		sPFileParentPath = FileUtil.normalizePath(sPFileParentPath); // change separator if source is UNIX and backup on Windows
		String sPFilePath =
		    sPFileParentPath + sRemoteSeparator + "init" + sid + ".ora";
		if (DEBUG)
		{
			System.out.println("[backupPFile] sPFilePath: '" + sPFilePath + "'");
		} // end of if (DEBUG)

		String sPFileName = FileUtil.getFileName(sPFilePath);
		String destPFilePath = resolveLocalPath(sPFilePath);
		File fInit = new File(destPFilePath);

		if (fileExists2(sPFilePath))
		{
			if (DEBUG)
			{
				System.out.println("[backupPFile] '" + sPFilePath + "' exists on server.");
			} // end of if (DEBUG)

			String destFileName = appendTimestamp(sPFileName, backupTime);
			transferBFile(FileUtil.getParent(sPFilePath), sPFileName, FileUtil.getParent(destPFilePath), destFileName);

			String sMsg = resource.getMessage("ORA_BACKING_UP_PFILE_1_NEW");
			String sGerMsg = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + sPFilePath + "\"");
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = sPFilePath;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);
		}
		else
		{
			// build init####.ora file
			String sDefReturnValue_TYPE_STRING = "2";
			ArrayList vNameAndValue = new ArrayList(200);

			// create init####.ora
			String sMsg = resource.getMessage("ORA_BACKING_UP_PFILE_NEW");
			String sGerMsg = resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + sPFilePath + "\"");
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = sPFilePath;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);

			String sql = "" + "SELECT NAME, TYPE, VALUE, ISDEFAULT "
			    + "FROM V$PARAMETER "
			    + "ORDER BY NAME";

			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				ps = connection.prepareStatement(sql);
				if (DEBUG)
				{
					System.out.println("[backupPFile] execute Query SQL STATEMENT: " + sql);
				} // end of if (DEBUG);

				rs = ps.executeQuery();
				while (rs.next())
				{
					String sName = rs.getString(1);
					String sType = rs.getString(2);
					String sValue = rs.getString(3);
					String sIsDefault = rs.getString(4);

					// Default values and null values are left out of the generated file.
					if ("TRUE".equals(sIsDefault) || sValue == null)
						continue;

					// A string-typed value (TYPE 2) that lists several items is wrapped in
					// parentheses, e.g. "control_files = (a.ctl, b.ctl)".
					if (sDefReturnValue_TYPE_STRING.equals(sType) && sValue.indexOf(",") != -1)
						sValue = "(" + sValue + ")";

					String sNameValue = sName + " = " + sValue;
					vNameAndValue.add(sNameValue);

					if (DEBUG)
					{
						System.out.println("[backupPFile] Query Result: " + sNameValue);
					} // end of if (DEBUG);
				} // end of while (rs.next())
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}

			// write the result into file
			File tempdir = fInit.getParentFile();

			// create directory if it is not exists
			if (tempdir != null && !tempdir.exists())
			{
				FileUtil.mkdirs(tempdir, true);
			} // end of if (!tempdir.exists())

			// The rebuilt file exists only in the local backup directory, under the timestamped
			// name. Nothing is written on the server.
			String localDest = appendTimestamp(fInit.getAbsolutePath(), backupTime);
			BufferedWriter bw = new BufferedWriter(new FileWriter(localDest));
			try
			{
				for (int k = 0; k < vNameAndValue.size(); k++)
				{
					bw.write((String) vNameAndValue.get(k));
					bw.newLine();
				} // end of for (int k=0; k<vNameAndValue.size(); k++)
			}
			finally
			{
				bw.close();
			}
		} // end of if ( fileExists ( sPFilePath ) )
	}

	/**
	 * Remove the archived logs that are older than a specific number of days.
	 *
	 * @param days value of how many days backwards are allowed to keep.
	 */
	public void removeArchiveLogs(int days)
	    throws SQLException
	{
		if (cancelled)
			throw new StopByUserException();

		// A negative day count disables removal. Zero removes every archived log older than
		// dbTime.
		if (days < 0)
			return;

		String sMsg = resource.getMessage("ORA_REMOVING_ARCHIVE_LOGS", Integer.toString(days));
		event.fireLogInfoEvent(sMsg);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = sMsg;
		fse.path = "";
		fse.status = -1;
		event.fireLogBackupEvent(fse);
		event.fireLogLocalInfoEvent(sMsg);
		event.fireLogServerInfoEvent(sMsg);

		// The cutoff uses the database clock read at construction, because the helper compares it
		// with file times on the database server. The long literal keeps the product out of int
		// range: 30 days is 2,592,000,000 ms. For 7 days the cutoff is dbTime - 604,800,000.
		callRemoveArchiveLogFiles(dbTime - (86400000L * (long) days));
	}

	/**
	 * Get the names of the database tablespaces.
	 *
	 * @param dirEntry container to list, or null for the current one.
	 */
	public ArrayList getTablespaceNames(OracleDirEntry dirEntry)
	    throws SQLException
	{
		ArrayList l = new ArrayList();
		
		String sql = null;
		PreparedStatement ps = null;
		
		String containerID = "";
		String containerName = "";
		if(dirEntry != null)
    {
    	containerID = dirEntry.getName();
    	containerName = dirEntry.getDefaultPath();
    }

		// On release 12 and later, tablespaces are filtered by container. An empty container id
		// means the session's current container.
		if (oracleVersion >= 12)
		{
		  if(containerID == null || "".equals(containerID))
		  {
		  	containerID = getContainerId();
		  }
		  
			sql = "SELECT NAME FROM V$TABLESPACE WHERE CON_ID = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1, containerID);
		}
		else
		{
		  // Before release 12 the container id is always "0".
		  containerID = getContainerId();
			sql = "SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES";
			ps = connection.prepareStatement(sql);
		}

		if (DEBUG)
		{
			System.out.println("[getTablespaceNames] execute Query SQL STATEMENT: " + sql);
		} // end of if (DEBUG);

		ResultSet rs = ps.executeQuery();
		try
		{
			while (rs.next())
			{
				String sName = rs.getString(1);
				l.add(new OracleBackupItem(containerID, containerName, sName));

				if (DEBUG)
				{
					System.out.println("[getTablespaceNames] Query Result: " + sName);
				} // end of if (DEBUG)
			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		
		return l;
	}
	
	public ArrayList getContainerDBs(OracleDirEntry dirEntry) throws SQLException
	{
		// This returns null before release 12, and also when a container other than the current
		// one is requested. So only the current container lists its pluggable databases.
		if(oracleVersion < 12)
		{
			return null;
		}
		
		String containerID = "";
		String containerName = "";
		if(dirEntry != null)
    {
    	containerID = dirEntry.getName();
    	containerName = dirEntry.getDefaultPath();
    }
		
		String currentContainerID = getContainerId();
		
		if(containerID == null || "".equals(containerID))
	  {
	  	containerID = currentContainerID;
	  }
		
		if(!currentContainerID.equals(containerID))
		{
			return null;
		}
		
		ArrayList dirList = new ArrayList();

		String sql = "SELECT CON_ID, NAME FROM V$PDBS";
		PreparedStatement ps = connection.prepareStatement(sql);
		
		if (DEBUG)
		{
			System.out.println("[getTablespaceNames] execute Query SQL STATEMENT: " + sql);
		} // end of if (DEBUG);

		ResultSet rs = ps.executeQuery();
		try
		{
			while (rs.next())
			{
				String conID = rs.getString(1);
				String sName = rs.getString(2);
				
				// The current container's own row is left out of the list.
				if(!containerID.equals(conID))
				{
					dirList.add(new OracleDirEntry(conID, containerName, sName));

					if (DEBUG)
					{
						System.out.println("[getContainerDBs] Query Result: " + conID + " - " + sName);
					} // end of if (DEBUG)
				}
			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		
		return dirList;
	}

	///
	/// Utility methods
	///

	/**
	 * <b>Remove archive log files on the database server that are older than the given time.</b><br />
	 *
	 * @param lNumberOfDays time in milliseconds; older archive log files are deleted.
	 */
	private void callRemoveArchiveLogFiles(long lNumberOfDays)
	    throws SQLException
	{
		PreparedStatement cs =
		    connection.prepareStatement("CALL IxdariaOracleBackup.removeArchiveLogFiles(?)");
		try
		{
			cs.setLong(1, lNumberOfDays);
			cs.executeUpdate();
		}
		finally
		{
			cs.close();
		}
	}

	/**
	 * <b>Back up a tablespace.</b><br />
	 * <br />
	 * Temporary tablespaces are skipped, online tablespaces are backed up in backup mode.<br />
	 *
	 * @param dirEntry container of the tablespace, or null.
	 * @param dirItem tablespace to back up.
	 */
	@SneakyThrows
	protected void backupTablespace(OracleDirEntry dirEntry, OracleBackupItem dirItem)
	{
		String sTablespaceName = dirItem.getDefaultPath();

		// 1. Show "Processing ..." messages
		String sMsg = resource.getMessage("ORA_BEGIN_BACKING_UP_TABLESPACE", sTablespaceName);
		event.fireLogInfoEvent(sMsg);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = sMsg;
		fse.path = "";
		fse.status = -1;
		event.fireLogBackupEvent(fse);
		event.fireLogLocalInfoEvent(sMsg);
		event.fireLogServerInfoEvent(sMsg);

		try
		{

			if (cancelled)
				throw new StopByUserException();

			String svn = null;

			// 2. Check for illegal conditions
			// 2.1 Check if the container exists
			if(dirEntry != null && !tablespaceExists(dirEntry))
  		{
  			sMsg = "Error: Container '" + dirEntry.getDefaultPath() + "' does not exist!";
				throw new Exception(sMsg);
  		}
			
			// 2.2 Check if the tablespace exists
			if (!tablespaceExists(dirItem))
			{
				sMsg = "Error: Tablespace '" + sTablespaceName + "' does not exist!";
				throw new Exception(sMsg);
			} // end of if (!tablespaceExists(sTablespaceName))

			// 2.3 Check if the tablespace is TEMPORARY, a TEMPORARY
			// does not need backup
			if (isTempTablespace(dirItem))
			{
				// This call always throws, so neither backup branch below runs for a temporary
				// tablespace.
				skipTempTablespace(sTablespaceName);
			} // end of if (isTempTablespace(name))
			// 2.4 Check if need to call online backup method
			else if (isOnlineForBackup(dirEntry, dirItem))
			{
				try
				{
					// The current container name is saved before switching so that finally can
					// restore it. For a null dirEntry svn stays null, and switchContainer ignores
					// null.
					if(dirEntry != null)
					{
						svn = getContainerName();
						switchContainer(dirEntry.getLeafName());
					}
					// 3. Call backupOnlineTablespace method
					backupOnlineTablespace(dirItem);
				}
				finally
				{
					//restore
					switchContainer(svn);
				}

			} // end of if (isOnline(name))
			else
			{

				// 3.1 The tablespace is not online for backup,
				// back up the datafiles of the tablespace
				backupDatafiles(dirItem);
			} // end of if (isOnline(name) == false)
		}
		catch (OracleSqlErrorException e)
		{
			// OracleSqlErrorException only signals a skipped temporary tablespace, and its
			// messages were already fired. The finally block still fires the "done" message.
			return; // No need to throw this exception as ORA_SKIP_TEMP_TABLESPACE has already been
			        // fired
		}
		finally
		{
			// 4. Show "Done ..." message
			String msg = resource.getMessage("ORA_END_BACKING_UP_TABLESPACE", sTablespaceName);
			event.fireLogInfoEvent(msg);
			fse.message = msg;
			fse.path = "";
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(msg);
			event.fireLogServerInfoEvent(msg);
		} // end of try
	}

	/**
	 * Fires the event to indicate that the temporay tablespace is skipped
	 *
	 * @param tablespace value.
	 */
	protected void skipTempTablespace(String tablespace)
	    throws OracleSqlErrorException
	{
		String sMsg = resource.getMessage("ORA_SKIP_TEMP_TABLESPACE", tablespace);
		event.fireLogInfoEvent(sMsg);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = sMsg;
		fse.path = "";
		fse.status = -1;
		event.fireLogBackupEvent(fse);
		event.fireLogLocalInfoEvent(sMsg);
		event.fireLogServerInfoEvent(sMsg);
		
		throw new OracleSqlErrorException(sMsg);
	}

	protected void switchContainer(String containerName) throws SQLException
	{
		// A null or empty name leaves the session's container unchanged.
		if(containerName == null || "".equals(containerName))
		{
			return;
		}
	
    String alterContainerSQL = "ALTER SESSION SET CONTAINER = " + containerName;
    execute(alterContainerSQL);
	}
	
	/**
	 * Puts a tablespace into backup mode
	 *
	 * @param dirItem tablespace.
	 */
	protected void beginTablespaceBackup(OracleBackupItem dirItem)
	    throws SQLException
	{
		String sql = "ALTER TABLESPACE " + dirItem.getLeafName() + " BEGIN BACKUP";
		
		try
		{
			execute(sql);
		}
		catch (SQLException e)
		{
			final String BACKUP_ALREADY_STARTED_ERROR = "ORA-01146";
			final String CAN_NOT_BACKUP_TEMP_TABLESPACE_ERROR = "ORA-03217";

			// The error named by this constant is treated as success. The datafiles are still
			// copied and END BACKUP still follows.
			if (e.getMessage().toUpperCase().startsWith(BACKUP_ALREADY_STARTED_ERROR))
			{
				return;
			}
			else if (e.getMessage().toUpperCase().startsWith(CAN_NOT_BACKUP_TEMP_TABLESPACE_ERROR))
			{
				// skipTempTablespace always throws. This happens before backupOnlineTablespace
				// enters its try, so END BACKUP is not issued, and backupTablespace catches the
				// exception.
				skipTempTablespace(dirItem.getDefaultPath());
			}
			else
			{
				throw e;
			}
		}
	}

	protected void endTablespaceBackup(OracleBackupItem dirItem)
	    throws SQLException
	{
		execute("ALTER TABLESPACE " + dirItem.getLeafName() + " END BACKUP");
	}

	/**
	 * Backs up the datafiles of a tablespace while it is in backup mode.
	 */
	protected void backupOnlineTablespace(OracleBackupItem dirItem)
	    throws FileNotFoundException, SQLException
	{

		// 3.1 Backup the tablespace files
		beginTablespaceBackup(dirItem);
		// END BACKUP runs in finally, so a copy failure or a cancel does not leave the tablespace
		// in backup mode.
		try
		{
			backupDatafiles(dirItem);
		}
		finally
		{
			endTablespaceBackup(dirItem);
		}
	}

	/**
	 * Copies the datafiles of a tablespace to the backup directory.
	 */
	protected void backupDatafiles(OracleBackupItem dirItem)
	    throws FileNotFoundException, SQLException
	{
		ArrayList vFiles = getFileNames(dirItem);
		Iterator itFiles = vFiles.iterator();
		while (itFiles.hasNext())
		{
			if (cancelled)
				throw new StopByUserException();

			String srcFile = (String) itFiles.next();

			if (srcFile == null || "".equals(srcFile))
				continue;

			srcFile = FileUtil.normalizePath(srcFile); // change separator if source is
			// UNIX and backup on Windows
			String sSrcFileName = FileUtil.getFileName(srcFile);
			String sSrcPath = FileUtil.getParent(srcFile);

			String sDestDir = resolveLocalPath(sSrcPath);
			String destFilePath = sDestDir + File.separator + sSrcFileName;

			String sMsg = resource.getMessage("ORA_BACKING_UP_DATAFILE_NEW", srcFile);
			String sGerMsg =
			    resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + destFilePath + "\"");
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = destFilePath;
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalInfoEvent(sGerMsg);
			event.fireLogInfoEvent(sGerMsg);
			event.fireLogServerInfoEvent(sGerMsg);

			transferBFile(sSrcPath, sSrcFileName, sDestDir, appendTimestamp(sSrcFileName, backupTime));
		} // end of while (itFiles.hasNext())
	}

	/**
	 * <b>Check to make sure the database is running in ARCHIVE LOG mode.</b><br />
	 * <br />
	 * This check will make sure to do archive log backup only if the archive log mode is set.<br />
	 */
	private void checkArchiveLogMode()
	    throws SQLException
	{
		// Check whether the database is running in ARCHIVE LOG mode
		String sql = "SELECT LOG_MODE FROM SYS.V_$DATABASE";
		PreparedStatement cs = null;
		ResultSet rs = null;
		try
		{
			cs = connection.prepareStatement(sql);
			rs = cs.executeQuery();

			String logMode = ""; // "" means NOARCHMODE, "ARCHIVELOG" means ARCHMODE
			if (rs.next())
			{
				logMode = rs.getString(1);
			}
			// If no row comes back, logMode stays "", which counts as not archiving.
			if (!"ARCHIVELOG".equals(logMode.toUpperCase()))
			{
				throw new OracleNotArchivedException();
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (cs != null)
				cs.close();
		}
	}

	/**
	 * Points the BFILEDIR directory object to the given path.
	 */
	protected void createBfileDirectory(String path)
	    throws SQLException
	{
		execute("CREATE OR REPLACE DIRECTORY BFILEDIR AS '" + path + "'");
	}

	/**
	 * Drops the BFILEDIR directory object, ignoring errors.
	 */
	protected void dropBfileDirectory()
	{
		// Clearing bfileDir makes the next transferBFile create the directory object again.
		bfileDir = "";
		String sql = "DROP DIRECTORY BFILEDIR";
		try
		{
			execute(sql);
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Compiles the Java helper class used by the PL/SQL package in the database.
	 */
	protected void createJavaSource()
	    throws SQLException
	{
		// This Java text is compiled in the database JVM and runs on the database server with that
		// server's file access. It sits inside an EXECUTE IMMEDIATE '...' literal, so it must not
		// contain a single quote. It uses double-quoted strings only.
		String cmd = "BEGIN   EXECUTE IMMEDIATE   'CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED \"IxdariaOracleBackupJava\" AS    import java.io.*;    import java.sql.*;    import oracle.jdbc.driver.*;    public class IxdariaOracleBackupJava {      public static long getFileLastModified(String sFile) {        if(sFile==null) return 0;        return new File(sFile).lastModified();      }      public static String getOSName() {        return System.getProperty(\"os.name\");      }      public static void copyFileNative(String sSrc, String sDest) {        try {          File fSrc = new File(sSrc);           if(!fSrc.exists()) return;           File fDest = new File(sDest);           File fDestParent = new File(fDest.getParent());           if(fDestParent==null) return;          if(!fDestParent.exists()) fDestParent.mkdirs();          String sOS = getOSName();          boolean bIsWindows = sOS.startsWith(\"Windows\");          String[] asWinExeCmd = {\"cmd.exe\", \"/C\", \"copy\", \"/Y\", sSrc, sDest};          String[] asUnixExeCmd = {\"cp\", \"-f\", sSrc, sDest};          Process p = (bIsWindows)                       ? Runtime.getRuntime().exec(asWinExeCmd)                       : Runtime.getRuntime().exec(asUnixExeCmd);          p.waitFor();        } catch(Exception e) { e.printStackTrace();}      }      public static void copyFile(String sSrc, String sDest) {        if(sSrc==null || sDest==null) return ;        try {          final int BUFFER_SIZE = 8192;           File fSrc = new File(sSrc);           if(!fSrc.exists()) return;           File fDest = new File(sDest);           File fDestParent = new File(fDest.getParent());           if(fDestParent==null) return;          if(!fDestParent.exists()) fDestParent.mkdirs();          InputStream is = new BufferedInputStream(new FileInputStream(fSrc), BUFFER_SIZE);         try {              OutputStream os = new BufferedOutputStream(new FileOutputStream(fDest), BUFFER_SIZE);              try {                  int iRead;                  byte[] abBuffer = new byte[BUFFER_SIZE];                  while((iRead=is.read(abBuffer))!=-1) {                      os.write(abBuffer, 0, iRead);                   }              } finally { os.close(); }          } finally { is.close(); }        } catch(IOException e) { e.printStackTrace(); }      }      public static int fileExists(String sFile) {        if(sFile==null) return 0;        return (new File(sFile).exists()) ? 1 : 0 ;      }      public static void deleteFile(String sFile) {        if(sFile==null) return;        new File(sFile).delete();      }      public static void removeArchiveLogFiles(long lTimeMillis) {        String sSQL = \"SELECT NAME FROM V$ARCHIVED_LOG\";        try {          Connection conn = new OracleDriver().defaultConnection();          PreparedStatement pst = conn.prepareStatement(sSQL);          ResultSet rs = pst.executeQuery();          try {            while(rs.next()) {              try {                File f = new File(rs.getString(1));                if (!f.exists()) { continue; }                if (f.lastModified()<lTimeMillis) {                  f.delete();                }              } catch(Exception e) { e.printStackTrace(); }            }          }          finally {            rs.close();            pst.close();          }        } catch (Exception e) { e.printStackTrace(); }      }    };'; END;";

		execute(cmd);
	}

	/**
	 * Drops the Java helper class, ignoring errors.
	 */
	protected void dropJavaSource()
	{
		String cmd = "DROP JAVA SOURCE " + "\"" + "IxdariaOracleBackupJava" + "\"";
		try
		{
			execute(cmd);
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Creates the PL/SQL package wrapping the Java helper methods.
	 */
	protected void createPackage()
	    throws SQLException
	{
		String cmd = "";

		cmd += "CREATE OR REPLACE PACKAGE IxdariaOracleBackup AS ";
		cmd += "  FUNCTION getFileLastModified(vFile VARCHAR2) RETURN NUMBER; ";
		cmd += "  FUNCTION fileExists(vFile VARCHAR2) RETURN NUMBER; ";
		cmd += "  FUNCTION getOSName RETURN VARCHAR2; ";
		cmd += "  PROCEDURE copyFileNative(vSrc VARCHAR2, vDest VARCHAR2); ";
		cmd += "  PROCEDURE copyFile(vSrc VARCHAR2, vDest VARCHAR2); ";
		cmd += "  PROCEDURE deleteFile(vFile VARCHAR2); ";
		cmd += "  PROCEDURE removeArchiveLogFiles(nTimeInMillis NUMBER); ";
		cmd += "  FUNCTION newBFile(vFile IN VARCHAR2) RETURN BFILE; ";
		// This declares fileExists free of database and package state reads and writes. That lets
		// the archived-log queries call it inside their WHERE clauses.
		cmd += "  PRAGMA RESTRICT_REFERENCES(fileExists, WNDS, WNPS, RNDS, RNPS); ";
		cmd += "END IxdariaOracleBackup;";
		execute(cmd);

		cmd = "";
		cmd += "CREATE OR REPLACE PACKAGE BODY IxdariaOracleBackup AS ";
		cmd += "  FUNCTION getFileLastModified(vFile VARCHAR2) RETURN NUMBER ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.getFileLastModified(java.lang.String) return long'; ";
		cmd += "  FUNCTION fileExists(vFile VARCHAR2) RETURN NUMBER ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.fileExists(java.lang.String) return int'; ";
		cmd += "  FUNCTION getOSName RETURN VARCHAR2 ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.getOSName() return java.lang.String'; ";
		cmd += "  PROCEDURE copyFileNative(vSrc VARCHAR2, vDest VARCHAR2) ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.copyFileNative(java.lang.String,java.lang.String)'; ";
		cmd += "  PROCEDURE copyFile(vSrc VARCHAR2, vDest VARCHAR2) ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.copyFile(java.lang.String,java.lang.String)'; ";
		cmd += "  PROCEDURE deleteFile(vFile VARCHAR2) ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.deleteFile(java.lang.String)'; ";
		cmd += "  PROCEDURE removeArchiveLogFiles(nTimeInMillis NUMBER) ";
		cmd += "AS LANGUAGE JAVA ";
		cmd += "  NAME 'IxdariaOracleBackupJava.removeArchiveLogFiles(long)'; ";
		cmd += "  FUNCTION newBFile(vFile IN VARCHAR2) RETURN BFILE ";
		cmd += "  AS ";
		// newBFile only binds a name inside BFILEDIR. createBfileDirectory must point BFILEDIR at
		// the source directory before this locator means anything. An open locator is closed
		// before it is returned.
		cmd += "   f BFILE := BFILENAME('BFILEDIR', vFile); ";
		cmd += "  BEGIN ";
		cmd += "   IF(DBMS_LOB.ISOPEN(f)=1) THEN ";
		cmd += "      DBMS_LOB.CLOSE(f); ";
		cmd += "   END IF; ";
		cmd += "    return f; ";
		cmd += "  END; ";
		cmd += "END IxdariaOracleBackup;";
		execute(cmd);
	}

	/**
	 * Drops the PL/SQL package, ignoring errors.
	 */
	protected void dropPackage()
	{
		String sql = "DROP PACKAGE IxdariaOracleBackup";
		try
		{
			execute(sql);
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Switch the logfile
	 * <p>
	 * This routine will execute "alter system archive log current" and will wait until the new
	 * archive log is generated.
	 */
	protected void switchLogfile()
	    throws SQLException
	{
		// The timestamp comes from the database clock, since it is compared with COMPLETION_TIME.
		// It is taken before the switch, so the newly archived log is later than it.
		long cpTime = getDbSysdate();// get current date

		String sql = "ALTER SYSTEM ARCHIVE LOG CURRENT";
		if (DEBUG)
		{
			System.out.println("[switchLogfile] execute Update SQL STATEMENT: " + sql);
		} // end of if (DEBUG);

		execute(sql);

		sql = "SELECT MAX(COMPLETION_TIME) FROM V$ARCHIVED_LOG";
		PreparedStatement ps = null;
		ResultSet rs = null;
		// This polls up to 5 times, one second apart, until the newest archived log completes
		// after cpTime. After about 5 seconds it returns without error either way.
		for (int k = 0; k < 5; k++)
		{
			try
			{
				ps = connection.prepareStatement(sql);
				if (DEBUG)
				{
					System.out.println("[switchLogfile] execute Query SQL STATEMENT: " + sql);
				} // end of if (DEBUG);

				rs = ps.executeQuery();
				while (rs.next())
				{

					Timestamp ts = rs.getTimestamp(1);
					if (ts.getTime() <= cpTime)
					{
						try
						{
							Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
						continue;
					} // end of if (ts.getTime() <= cpTime)
					return;
				} // end of while (rs.next())
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
		} // end of for (int k=0; k<5; k++)
	}

	/**
	 * Executes an SQL statement that returns no result set.
	 *
	 * @param sql statement to execute.
	 */
	public void execute(String sql)
	    throws SQLException
	{
		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
			ps.executeUpdate();
		}
		finally
		{
			if (ps != null)
				ps.close();
		}
	}

	///
	/// Utility methods
	///

	/**
	 * <b>Remove a file on the database server.</b><br />
	 *
	 * @param path value.
	 */
	protected void deleteRemoteFile(String path)
	    throws SQLException
	{
		PreparedStatement cs = connection.prepareStatement("CALL IxdariaOracleBackup.deleteFile(?)");
		try
		{
			cs.setString(1, path);
			cs.executeUpdate();
		}
		finally
		{
			cs.close();
		}
	}

	/**
	 * <b>Transfer a DB file using BFILE and put result to local directory.</b><br />
	 * <br />
	 * If the database runs on the local host, the file is copied with a native command.<br />
	 *
	 * @param vnSrcDir value
	 * @param vnSrcFile value
	 * @param sDestDir value
	 * @param sDestFile value
	 */
	@SneakyThrows
	protected void transferBFile(String vnSrcDir, String vnSrcFile, String sDestDir,
	    String sDestFile)
	{
		if (DEBUG)
		{
			System.out.println("[transferBFile] From \"" + vnSrcDir + File.separator + vnSrcFile
			    + "\" to \"" + sDestDir + File.separator + sDestFile + "\"");
		} // end of if (DEBUG)

		// copy file locally when oracle is on local
		if (isOnLocalhost())
		{
			copyDBFileNative(new File(vnSrcDir, vnSrcFile).getAbsolutePath(),
			    new File(sDestDir, sDestFile).getAbsolutePath());
			return;
		}// end of if (isOnLocalhost())

		final int BUFFER_SIZE = 8192;

		if (cancelled)
			throw new StopByUserException();

		// BFILEDIR is a single database directory object, so it is re-pointed only when the source
		// directory differs from the one it last pointed at. bfileDir caches that path and is ""
		// when the object does not exist.
		if (!bfileDir.equals(vnSrcDir))
		{
			createBfileDirectory(vnSrcDir);
			bfileDir = vnSrcDir;
		} // end of if (! vsn.equals(vnSrcDir))

		oracle.sql.BFILE bfile = getBFile(vnSrcFile);
		// A missing source file is thrown as FileNotFoundException. @SneakyThrows lets it through
		// undeclared.
		if (bfile == null || !bfile.fileExists())
		{
			throw new FileNotFoundException(
			    "[OracleDBBackupEngine.transferBFile]"
			        + " Dir='" + vnSrcDir
			        + "' file='" + vnSrcFile
			        + "' does not exist on database server");
		}

		bfile.openFile();
		if (DEBUG)
		{
			System.out.println("[transferBFile] '" + bfile.getName()
			    + "' opened successfully");
		} // end of if (DEBUG);
		try
		{
			InputStream is =
			    new BufferedInputStream(bfile.getBinaryStream(), BUFFER_SIZE);

			try
			{
				File fDestDir = new File(sDestDir);
				if (!fDestDir.exists())
				    FileUtil.mkdirs(fDestDir, true);

				File f = new File(fDestDir, sDestFile);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(f), BUFFER_SIZE);
				try
				{
					int iRead;
					byte[] abBuffer = new byte[BUFFER_SIZE];

					while ((iRead = is.read(abBuffer)) != -1)
					{
						// Cancellation is checked after each 8 KB chunk.
						if (cancelled)
							throw new StopByUserException();
						os.write(abBuffer, 0, iRead);
					}
				}
				finally
				{
					os.close();
					// On cancel the partial local file is removed.
					if (cancelled)
					{
						f.delete();
						throw new StopByUserException();
					}// end of if (cancelled)
				}

				// Check if the file has been moved to the backup directory
				if (!f.exists())
				{
					String s = "[OracleDBBackupEngine.transferBFile] '" + f.getPath()
					    + "' not found after copying";
					FileStatusEvent fse = new FileStatusEvent();
					fse.message = s;
					fse.path = "";
					fse.status = -1;
					event.fireLogBackupEvent(fse);
					event.fireLogErrorEvent(s);
				}
			}
			finally
			{
				is.close();
			}
		}
		finally
		{
			// The BFILE is closed even when the copy fails.
			if (bfile != null)
				bfile.closeFile();
		}
	}

	/**
	 * <b>Get a BFILE in the BFILEDIR directory using the PL/SQL package.</b><br />
	 *
	 * @param name value.
	 */
	@SneakyThrows
	public BFILE getBFile(String name)
	{
		String callableStatementCommand =
		    "{ ? = call IxdariaOracleBackup.newBFile(?) }";
		oracle.jdbc.OracleCallableStatement stmt =
		    (oracle.jdbc.OracleCallableStatement) connection
		        .prepareCall(callableStatementCommand);
		try
		{
			// The function result comes back as an Oracle BFILE locator, so the out parameter must
			// use the BFILE type.
			stmt.registerOutParameter(1, oracle.jdbc.OracleTypes.BFILE);
			stmt.setString(2, name);

			stmt.executeUpdate();
			return stmt.getBFILE(1);
		}
		finally
		{
			stmt.close();
		}
	}

	/**
	 * <b>Resolve the local backup path of a database path.</b><br />
	 * <br />
	 * A Windows drive prefix is escaped (i.e. D:\ -> _D_\, C:\ -> _C_\, ...)<br />
	 *
	 * @param dir value.
	 * @return String that represents the absolute local path.
	 */
	protected String resolveLocalPath(String dir)
	{
		if (!dir.startsWith("/") && dir.length() >= 3 && dir.indexOf(":\\") == 1)
		{
			String drive = dir.substring(0, 1);
			dir = "_" + drive + "_" + dir.substring(2);
		}
		// An absolute child such as "/u01/arch" is still placed under backupDir by File(parent,
		// child), so "/bk" with "/u01/arch" gives "/bk/u01/arch".
		return new File(backupDir, dir).getAbsolutePath();
	}

	/**
	 * Get the names of all archived logs that exist on the database server.
	 *
	 * @return ArrayList list of archive logs.
	 * @exception SQLException if the query fails
	 */
	protected ArrayList queryArchivedLogs()
	    throws SQLException
	{
		String sSql = "SELECT NAME FROM V$ARCHIVED_LOG"
		    + " WHERE IxdariaOracleBackup.fileExists(NAME)=1";

		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList v = new ArrayList();
		try
		{
			ps = connection.prepareStatement(sSql);
			// A larger fetch size cuts round trips when many archived logs are listed.
			ps.setFetchSize(1000);
			rs = ps.executeQuery();
			while (rs.next())
				v.add(rs.getString(1));
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		return v;
	}

	/**
	 * Get the list of archive logs completed after the given log.
	 *
	 * @param lastLog name value.
	 * @return ArrayList list of archive logs.
	 */
	protected ArrayList getArchivedLogNames(String lastLog)
	    throws SQLException
	{
		// With no saved log, as on a first run, every archived log that still exists is returned.
		if (lastLog == null)
		{
			return queryArchivedLogs();
		} // end of if (sLastLog==null)

		// lastLog holds only a file name, so LIKE '%' + name matches the full path that ends with
		// it. When nothing matches, NVL falls back to 1970 and every archived log still on disk is
		// returned. The fileExists filter drops logs already deleted on the server.
		String sSql = "SELECT NAME FROM V$ARCHIVED_LOG"
		    + " WHERE IxdariaOracleBackup.fileExists(NAME)=1"
		    + " AND COMPLETION_TIME > NVL((SELECT MAX(COMPLETION_TIME) FROM V$ARCHIVED_LOG WHERE NAME LIKE ?)"
		    + ", TO_DATE('1970-01-01','YYYY-MM-DD'))";

		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList v = new ArrayList();
		try
		{
			ps = connection.prepareStatement(sSql);
			ps.setFetchSize(1000);
			ps.setString(1, "%" + lastLog);
			if (DEBUG)
			{
				System.out.println("[getArchivedLogNames] execute Query SQL STATEMENT: " + sSql);
			} // end of if (DEBUG);

			rs = ps.executeQuery();
			while (rs.next())
			{
				v.add(rs.getString(1));

				if (DEBUG)
				{
					System.out.println("[getArchivedLogNames] Query Result: " + rs.getString(1));
				} // end of if (DEBUG);
			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		return v;
	}

	/**
	 * Get the list of controlfile names.
	 *
	 * @return ArrayList list of controlfile names.
	 */
	protected ArrayList getControlfileNames()
	    throws SQLException
	{
		String sql = "" + "SELECT NAME FROM V$CONTROLFILE";

		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList v = new ArrayList();
		try
		{
			ps = connection.prepareStatement(sql);
			if (DEBUG)
			{
				System.out.println("[getControlfileNames] execute Query SQL STATEMENT: " + sql);
			} // end of if (DEBUG);

			rs = ps.executeQuery();
			while (rs.next())
			{
				v.add(rs.getString(1));

				if (DEBUG)
				{
					System.out.println("[getControlfileNames] Query Result: " + rs.getString(1));
				} // end of if (DEBUG);
			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		return v;
	}
	
	public Map getDataFileMap() throws SQLException
	{
		HashMap list = new HashMap(50);
		
		String sql = "";
    PreparedStatement ps = null;
    ResultSet rs = null;
		try
		{
			if (oracleVersion >= 12)
			{
			    sql = "SELECT T.NAME, F.NAME FROM V$TABLESPACE T, V$DATAFILE F WHERE T.TS# = F.TS# AND T.CON_ID = F.CON_ID";
			}
			else
			{
				sql = "SELECT TABLESPACE_NAME, FILE_NAME FROM SYS.DBA_DATA_FILES ";
			}
			
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while (rs.next())
			{
				String leafName = rs.getString(1);
				String filePath = rs.getString(2);
				
				// The map is keyed by datafile path. If two rows share a path, the later row
				// replaces the earlier one.
				list.put(filePath, leafName);
			}
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		
		return list;
	}

	/**
	 * Get the list of datafile names of a tablespace.
	 *
	 * @return ArrayList list of datafile names.
	 */
	protected ArrayList getFileNames(OracleBackupItem dirItem)
	    throws SQLException
	{
		ArrayList v = new ArrayList();
		
		String sql = "";
    PreparedStatement ps = null;
    ResultSet rs = null;
		try
		{
			if (oracleVersion >= 12)
			{
			    sql = "SELECT DF.NAME FROM V$TABLESPACE DT, V$DATAFILE DF WHERE DT.TS# = DF.TS# AND DT.CON_ID = DF.CON_ID AND DT.NAME = ? AND DT.CON_ID = ?";
			    ps = connection.prepareStatement(sql);
			    ps.setString(1, dirItem.getLeafName());
			    ps.setString(2, dirItem.getName());
			}
			else
			{
				sql = "SELECT FILE_NAME FROM SYS.DBA_DATA_FILES WHERE TABLESPACE_NAME = ?";
				ps = connection.prepareStatement(sql);
			  ps.setString(1, dirItem.getLeafName());
			}
			
			if (DEBUG)
			{
				System.out.println("[getFileNames] execute Query SQL STATEMENT: " + sql);
			} // end of if (DEBUG)

			rs = ps.executeQuery();
			while (rs.next())
			{
				v.add(rs.getString(1));

				if (DEBUG)
				{
					System.out.println("[getFileNames] Query Result: " + rs.getString(1));
				} // end of if (DEBUG);
			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		return v;
	}

	/**
	 * <b>Get SYSDATE from Oracle database.</b><br />
	 */
	protected long getDbSysdate()
	    throws SQLException
	{
		String sql = "" + "SELECT SYSDATE FROM SYS.DUAL ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(sql);
			rs = ps.executeQuery();

			if (rs.next())
			{
				return rs.getTimestamp(1).getTime();
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		} // end of if (rs.next())
		// Reached only when the query returns no row.
		throw new SQLException("Unable to get Oracle SYSDATE");
	}

	/**
	 * Returns the operating system name of the database server.
	 */
	@SneakyThrows
	private String getDatabaseOS()
	{
		oracle.jdbc.OracleCallableStatement stmt;
		String callableStatementCommand = "{ ? = call IxdariaOracleBackup.getOSName() }";
		stmt = (oracle.jdbc.OracleCallableStatement) connection.prepareCall(callableStatementCommand);
		if (DEBUG)
		{
			System.out.println("[getDatabaseOS] executeUpdate: " + callableStatementCommand);
		} // end of if (DEBUG);
		try
		{
			stmt.registerOutParameter(1, oracle.jdbc.OracleTypes.VARCHAR);
			stmt.executeUpdate();
			if (DEBUG)
			{
				System.out.println("[getDatabaseOS] Result: "
				    + stmt.getString(1));
			} // end of if (DEBUG);
			return stmt.getString(1);
		}
		finally
		{
			stmt.close();
		}
	}
	
	protected String getContainerId() throws SQLException
	{
		// Before release 12 the id is always "0".
		String containerID = "0";

		if (oracleVersion < 12)
		{
			return containerID;
		}

		PreparedStatement ps = connection.prepareStatement("SELECT SYS_CONTEXT ('USERENV', 'CON_ID') FROM DUAL");

		ResultSet rs = null;
		try
		{
			rs = ps.executeQuery();

			if (rs.next())
			{
				containerID = rs.getString(1);
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		} // end of if (rs.next())
		
		return containerID;
	}
	
	protected String getContainerName() throws SQLException
	{
		// Before release 12 this returns "", which switchContainer ignores.
		String containerName = "";

		if (oracleVersion < 12)
		{
			return containerName;
		}

		PreparedStatement ps = connection.prepareStatement("SELECT SYS_CONTEXT ('USERENV', 'CON_NAME') FROM DUAL");

		ResultSet rs = null;
		try
		{
			rs = ps.executeQuery();

			if (rs.next())
			{
				containerName = rs.getString(1);
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		} // end of if (rs.next())
		
		return containerName;
	}
	
	///
	/// Utility methods
	///
	protected boolean isTempTablespace(OracleBackupItem dirItem) throws SQLException
	{

		String sql;
		PreparedStatement ps;
		
		ResultSet rs = null;
		String name = "";

		if(oracleVersion >= 12)
		{
			// On release 12 and later, a container entry is never treated as temporary.
			if(dirItem instanceof OracleDirEntry)
				return false;
			sql = "SELECT T.NAME FROM V$TABLESPACE T, V$TEMPFILE F WHERE T.TS# = F.TS# AND T.CON_ID = F.CON_ID AND T.NAME = ? AND T.CON_ID = ?";
			ps = connection.prepareStatement(sql);
			
			ps.setString(1, dirItem.getLeafName());
			ps.setString(2, dirItem.getName());
		}
		else
		{
			sql = "SELECT T.NAME FROM V$TABLESPACE T, V$TEMPFILE F WHERE T.TS# = F.TS# AND T.NAME = ?";
			ps = connection.prepareStatement(sql);
			
			ps.setString(1, dirItem.getLeafName());
		}

		try
		{
			rs = ps.executeQuery();
			if (rs.next())
			{
				name = rs.getString(1);
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		
		return !"".equals(name);
	}

	/**
	 * Check if the tablespace (or container) exists
	 *
	 * @param dirItem tablespace or container.
	 * @return boolean value
	 */
	protected boolean tablespaceExists(OracleBackupItem dirItem)
	    throws SQLException
	{

		PreparedStatement ps = null;
		String name = "";
		ResultSet rs = null;
		
		String sql = "" ;
		
		try
		{
			if(oracleVersion >= 12)
			{
				if(dirItem instanceof OracleDirEntry)
				{
					// On release 12 and later, a container entry is looked up among the pluggable
					// databases, not the tablespaces.
					ps = connection.prepareStatement("SELECT NAME FROM V$PDBS WHERE NAME = ?");
					ps.setString(1, dirItem.getLeafName());
				}
				else
				{
					ps = connection.prepareStatement("SELECT NAME FROM V$TABLESPACE DT WHERE NAME = ? AND CON_ID = ?");
					ps.setString(1, dirItem.getLeafName());
					ps.setString(2, dirItem.getName());
				}
			}
			else
			{
		    ps = connection.prepareStatement( "SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?");
		    ps.setString(1, dirItem.getLeafName());
			}
		    
			rs = ps.executeQuery();
			if (rs.next())
			{
				name = rs.getString(1);
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		
		return !"".equals(name);
	}

	/**
	 * Check if the tablespace (and its container) is online for backup
	 *
	 * @param dirEntry container, or null.
	 * @param dirItem tablespace.
	 * @return boolean value.
	 */
	protected boolean isOnlineForBackup(OracleDirEntry dirEntry, OracleBackupItem dirItem)
	    throws SQLException
	{
		if (dirEntry != null)
		{
			// Backup mode is used only when both the container and the tablespace are online.
			// Otherwise backupDatafiles copies the files without backup mode.
			return isOnline(dirEntry) && isOnline(dirItem);
		} else
		{
			return isOnline(dirItem);
		}
	}

	/**
	 * Check if the tablespace (or container) is online
	 *
	 * @param dirItem tablespace or container.
	 * @return boolean value.
	 */
	protected boolean isOnline(OracleBackupItem dirItem)
	    throws SQLException
	{
		String[] status;
		PreparedStatement ps = null;

		String sql = "";
		String tablespaceStatus = "";

		ResultSet rs = null;
		try
		{
			if (oracleVersion >= 12)
			{
				if (dirItem instanceof OracleDirEntry)
				{
					// A pluggable database counts as online when open READ WRITE or MIGRATE. A
					// tablespace counts as online only when its status is ONLINE.
					status = new String[] { "READ WRITE", "MIGRATE" };
					ps = connection.prepareStatement("SELECT OPEN_MODE FROM V$PDBS WHERE NAME = ?");

					ps.setString(1, dirItem.getLeafName());
				} else
				{
					status = new String[] { "ONLINE" };
					sql = "SELECT STATUS, CON_ID FROM SYS.CDB_TABLESPACES WHERE TABLESPACE_NAME = ? AND CON_ID = ?";
					ps = connection.prepareStatement(sql);

					ps.setString(1, dirItem.getLeafName());
					ps.setString(2, dirItem.getName());
				}
			} else
			{
				status = new String[] { "ONLINE" };
				sql = "SELECT STATUS FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?";
				ps = connection.prepareStatement(sql);

				ps.setString(1, dirItem.getLeafName());
			}
			rs = ps.executeQuery();
			if (rs.next())
			{
				// The status is upper-cased before comparison. With no row the status stays "" and
				// the result is false.
				tablespaceStatus = rs.getString(1).toUpperCase();
			}
		} // end of try
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		for (String st : status)
		{
			if (st.equals(tablespaceStatus))
				return true;
		}

		return false;
	}

	// This method checks whether sHost represents 'localhost'
	private boolean isOnLocalhost()
	{
		if ("".equals(host) || "127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host))
		{
			return true;
		}
		try
		{
			// Get IP of specified host
			String ipOfHost = InetAddress.getByName(host).getHostAddress();
			String ipOfLocalhost = InetAddress.getLocalHost().getHostAddress();

			if (ipOfLocalhost != null && ipOfLocalhost.equals(ipOfHost))
				return true;
			else
				return false;
		}
		catch (UnknownHostException e)
		{
			return false;
		}
	}

	// this method copy DB file using native command
	@SneakyThrows
	private synchronized void copyDBFileNative(String srcFileFullName,
	    String destFileFullName)
	{
		File destFile = new File(destFileFullName);
		File destDir = destFile.getParentFile();

		if (DEBUG)
		{
			System.out.println("[copyDBFileNative] From \"" + srcFileFullName + "\" to \""
			    + destFileFullName + "\"");
		} // end of if (DEBUG)

		// create directory if it is not exists
		if (destDir != null && !destDir.exists())
		{
			FileUtil.mkdirs(destDir, true);
		} // end of if (!destDir.exists())

		try
		{
			// The copy runs on its own thread and is joined, so the method blocks until it ends.
			// Exceptions from starting or joining are ignored.
			copyThread = new NativeFileCopier(this, srcFileFullName, destDir, destFileFullName,
			    destFile);

			copyThread.start();
			copyThread.join();
		}
		catch (Exception e)
		{
		}// end of try-catch

		// remove file if user has cancelled
		if (cancelled)
		{
			synchronized (process)
			{
				// On cancel the destination file is removed.
				destFile.delete();
			} // end of synchronized (process)
			throw new StopByUserException();
		} // end of if (cancelled)

		// delay and then check the backuped file
		new SleepTimer().sleep(500L);// delay 500ms

		// Check if the file has been moved to the backup directory
		if (!destFile.exists())
		{
			String sMsg =
			    "[OracleDBBackupEngine.copyDBFileNative] '" + destFileFullName + "' not found after copying";
			event.fireLogErrorEvent(sMsg);
			FileStatusEvent fse = new FileStatusEvent();
			fse.message = sMsg;
			fse.path = "";
			fse.status = -1;
			event.fireLogBackupEvent(fse);
			event.fireLogLocalErrorEvent(sMsg);
		} // end of if (!destFile.exists())
	}

	/**
	 * <b>Check if a file exists in the database server.</b><br />
	 * <br />
	 *
	 * @param sFile value
	 */
	private boolean fileExists2(String sFile)
	    throws SQLException
	{
		String sSql = "{ ? = call IxdariaOracleBackup.fileExists(?) }";
		CallableStatement cs = connection.prepareCall(sSql);
		try
		{
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.setString(2, sFile);
			cs.executeUpdate();

			int r = cs.getInt(1);
			// The helper returns 1 when the file exists and 0 otherwise, including for a null
			// name.
			return (1 == r);
		}
		finally
		{
			cs.close();
		}
	}

	/**
	 * <b>Generate a Control File Trace.</b><br>
	 * <br>
	 * This will generate a file describing how the control files can be rebuilt, and save the file to
	 * the user data dump directory. The directory is set by "user_dump_dest".<br>
	 * <br>
	 *
	 * @param sFileName name of the trace file.
	 * @return File trace file
	 */
	private File genControlFileTrace(String sFileName)
	    throws IOException, SQLException
	{

		// Get dump path
		String sLogDir = null;
		try
		{
			String sql = "SELECT VALUE FROM V$PARAMETER WHERE NAME='user_dump_dest'";
			PreparedStatement ps = null;
			ResultSet rs = null;
			try
			{
				ps = connection.prepareStatement(sql);
				rs = ps.executeQuery();

				if (rs.next())
					sLogDir = rs.getString(1);
			}
			finally
			{
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
		}
		catch (Exception e)
		{
		}

		// If the dump directory query fails or returns nothing, ORACLE_HOME is used instead.
		if (sLogDir == null || "".equals(sLogDir)) // use $ORACLE_HOME instead of trace directory
		{
			sLogDir = getOracleHome();
		}

		if (sLogDir != null && !"".equals(sLogDir) && sFileName != null && !"".equals(sFileName))
		{
			// Any older trace with the same name is removed first. Null is returned only when the
			// file name is empty.
			File traceFile = new File(sLogDir, sFileName);
			// Delete an old trace file if it exists
			if (FileUtil.exists(traceFile))
				FileUtil.delete(traceFile);

			execute("ALTER DATABASE BACKUP CONTROLFILE TO TRACE AS '"
			    + traceFile.getAbsolutePath() + "' RESETLOGS");

			return traceFile;
		}
		else
		{
			return null;
		}

	}

	/**
	 * Generate a script to recreate the temporary files
	 */
	public void generateTempFileScript()
	    throws IOException, SQLException
	{

		String filename = "addTempFile.sql";
		
		// Release 12 and later build the script from a control file trace. Earlier releases build
		// it from the DBA views.
		if(oracleVersion >= 12)
		{
			genTmpFileScriptFromTrace(filename);
		}
		else
		{
			genTmpFileScriptFromView(filename);
		}

	}

	/**
	 * Generate a script to recreate the temporary files from a control file trace
	 *
	 * @param filename name of the script.
	 */
	private void genTmpFileScriptFromTrace(String filename)
	    throws IOException, SQLException
	{

		if (cancelled)
		{
			throw new StopByUserException();
		} // end of if (cancelled)

		File fLocalFile = new File(backupDir, filename);
		String sMsg = resource.getMessage("ORA_ADD_TEMP_FILE_NEW");
		String sGerMsg =
		    resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + fLocalFile.getAbsolutePath() + "\"");
		event.fireLogInfoEvent(sGerMsg);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = sMsg;
		fse.path = fLocalFile.getAbsolutePath();
		fse.status = -1;
		event.fireLogBackupEvent(fse);
		event.fireLogLocalInfoEvent(sGerMsg);
		event.fireLogServerInfoEvent(sGerMsg);

		// Generate a file describing how the control files can be rebuilt, and save the file to the
		// user data dump directory. The directory is set by "user_dump_dest"
		File traceFile = genControlFileTrace(filename);
		if (traceFile == null)
		{
			throw new IOException(
			    "[OracleDBBackupEngine.genTmpFileScript] Unable to create trace file");
		} // end of if (traceFile==null)

		File tempdir = fLocalFile.getParentFile();

		// create directory if it is not exists
		if (tempdir != null && !FileUtil.exists(tempdir))
		{
			FileUtil.mkdirs(tempdir, true);
		} // end of if (!tmpdir.exists())

		String logFileName = appendTimestamp(fLocalFile.getAbsolutePath(), backupTime);

		BufferedReader in = null;
		BufferedWriter out = null;
		// On a remote host the trace is on the database server, so a local copy of it is read.
		File localTrace = traceFile;
		try
		{
			if (!isOnLocalhost())
			{
				localTrace = new File(fLocalFile.getAbsolutePath() + ".trc");
				transferBFile(traceFile.getAbsoluteFile().getParent(), traceFile.getName(),
				    localTrace.getParent(), localTrace.getName());
			}
			in = new BufferedReader(new InputStreamReader(new FileInputStream(localTrace)));
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFileName)));

			/*
			 * Reads the generated trace file line by line. A line starting with ALTER and containing
			 * ADD TEMPFILE starts the write mode, in which each line is written to the script. The
			 * next comment line ends the copying.
			 */

			String inputInfo = "";
			int level = 0;
			while ((inputInfo = in.readLine()) != null)
			{
				if (level == 0) // Find mode
				{
					if (inputInfo.toUpperCase().startsWith("ALTER")
					    && inputInfo.toUpperCase().contains("ADD TEMPFILE"))
					{
						// The ALTER line that switches to write mode is itself written, because
						// the level check below runs on the same pass.
						level = 1;
					}// end of if (inputInfomation.toUpperCase().startsWith("ALTER"))
				}
				else if (level == 1) // Write mode
				{
					// Stop when reached the comment line
					if (inputInfo.toUpperCase().startsWith("--"))
					{
						// The first line starting with "--" ends the copy and is not written.
						break;
					} // end of if (inputInfomation.toUpperCase().startsWith("--"))
				}
				if (level != 0)
				{
					out.write(inputInfo + "\n");
				}// end of if (level!=0)
			} // end of while ((inputInfomation =in.readLine())!=null)
		}
		finally
		{
			if (in != null)
				in.close();
			if (out != null)
				out.close();

			// remove trace file
			FileUtil.delete(localTrace);
			if (localTrace != traceFile)
				deleteRemoteFile(traceFile.getAbsolutePath());
		}
	}

	// For below Oracle 12c
	private void genTmpFileScriptFromView(String filename)
	    throws IOException, SQLException
	{

		if (cancelled)
		{
			throw new StopByUserException();
		} // end of if (cancelled)

		final String SQL = " SELECT t.TABLESPACE_NAME, f.FILE_NAME"
		    + "       , t.INITIAL_EXTENT, t.NEXT_EXTENT"
		    + "       , f.BYTES, f.MAXBYTES, f.AUTOEXTENSIBLE"
		    + "  FROM DBA_TABLESPACES t, DBA_TEMP_FILES f"
		    + "  WHERE t.TABLESPACE_NAME=f.TABLESPACE_NAME"
		    + "    AND t.CONTENTS='TEMPORARY'";

		ArrayList v = new ArrayList(10);

		File fLocalFile = new File(backupDir, filename);
		String sMsg = resource.getMessage("ORA_ADD_TEMP_FILE_NEW");
		String sGerMsg =
		    resource.getMessage("BS_GENERAL_MSG", sMsg, "\"" + fLocalFile.getAbsolutePath() + "\"");
		event.fireLogInfoEvent(sGerMsg);
		FileStatusEvent fse = new FileStatusEvent();
		fse.message = sMsg;
		fse.path = fLocalFile.getAbsolutePath();
		fse.status = -1;
		event.fireLogBackupEvent(fse);
		event.fireLogLocalInfoEvent(sGerMsg);
		event.fireLogServerInfoEvent(sGerMsg);

		final String strFMT = "ALTER TABLESPACE {0} ADD TEMPFILE ''{1}'' SIZE {2} REUSE"
		    + " AUTOEXTEND {3};";

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = connection.prepareStatement(SQL);
			if (DEBUG)
			{
				System.out.println("[genTmpFileScript] execute Query SQL STATEMENT: " + SQL);
			} // end of if (DEBUG);

			rs = ps.executeQuery();
			while (rs.next())
			{
				String sTablespaceName = rs.getString(1);
				String sFileName = rs.getString(2);
				long nInitExt = rs.getLong(3);
				long nNextExt = rs.getLong(4);
				long nBytes = rs.getLong(5);
				long nMaxBytes = rs.getLong(6);
				boolean isAutoExtendable = "YES".equals(rs.getString(7));

				// Numbers are passed as strings so that MessageFormat does not insert grouping
				// separators, such as 104,857,600. The doubled quotes in strFMT produce single
				// quotes around the file name. A line reads, for example: "ALTER TABLESPACE TEMP
				// ADD TEMPFILE '/u01/temp01.dbf' SIZE 104857600 REUSE AUTOEXTEND ON NEXT 655360
				// MAXSIZE 34359721984;".
				String s = MessageFormat.format(strFMT, sTablespaceName, sFileName, Long
				    .toString(nBytes), isAutoExtendable ? "ON NEXT " + Long
				    .toString(nNextExt) + ((nMaxBytes > 0) //
				    ? " MAXSIZE " + Long.toString(nMaxBytes) : "") : "OFF");

				v.add(s);

				if (DEBUG)
				{
					System.out.println("[genTmpFileScript] Query Result: " + s);
				} // end of if (DEBUG)

			} // end of while (rs.next())
		}
		finally
		{
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}

		File tempdir = fLocalFile.getParentFile();

		// create directory if it is not exists
		if (tempdir != null && !tempdir.exists())
		{
			FileUtil.mkdirs(tempdir, true);
		} // end of if (!tempdir.exists())

		String logFileName = appendTimestamp(fLocalFile.getAbsolutePath(), backupTime);
		BufferedWriter bw = new BufferedWriter(new FileWriter(logFileName));
		try
		{
			for (int k = 0; k < v.size(); k++)
			{
				bw.write((String) v.get(k));
				bw.newLine();
			}
		}
		finally
		{
			bw.close();
		}
	}
	
	private int getOracleVersion()
    throws IOException, SQLException
	{
		if (cancelled)
		{
			throw new StopByUserException();
		}

		String oracleVersion = null;
		String sql = "SELECT BANNER FROM V$VERSION WHERE BANNER like '%Oracle%'";
		PreparedStatement ps = connection.prepareStatement(sql);
		try
		{
			ResultSet rs = ps.executeQuery();
			try
			{
				// If several banner rows contain "Oracle", the last one is used.
				while (rs.next())
				{
					oracleVersion = rs.getString(1);
				} // end of while (rs.next())
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}
			
		if (oracleVersion == null || "".equals(oracleVersion))
		{
			throw new IOException("[OracleDBBackupEngine.getOracleVersion] Unable to run " + sql);
		}
		
		// Only banners naming 8i to 12c are accepted, and the first match in this order wins. Any
		// other banner throws ORA_VERSION_NOT_SUPPORTED, and the constructor fails with it.
		if(oracleVersion.indexOf("8i") != -1)
		{
			return 8;
		}
		else if(oracleVersion.indexOf("9i") != -1)
		{
			return 9;
		}
		else if(oracleVersion.indexOf("10g") != -1)
		{
			return 10;
		}
		else if(oracleVersion.indexOf("11g") != -1)
		{
			return 11;
		}
		else if(oracleVersion.indexOf("12c") != -1)
		{
			return 12;
		}
		else
		{
			String msg = resource.getMessage("ORA_VERSION_NOT_SUPPORTED", oracleVersion);
			throw new IOException(msg);
		}
	}

	/**
	 * Returns ORACLE_HOME, derived from the location of the DBMS_SUMADV_LIB library.
	 */
	private String getOracleHome()
	    throws IOException, SQLException
	{
		if (cancelled)
		{
			throw new StopByUserException();
		} // end of if (cancelled)

		String oracleHome = null;
		String sql = "SELECT file_spec FROM DBA_LIBRARIES WHERE library_name = 'DBMS_SUMADV_LIB'";
		PreparedStatement ps = connection.prepareStatement(sql);
		if (DEBUG)
		{
			System.out.println("[getOracleHome] execute Query SQL STATEMENT: " + sql);
		} // end of if (DEBUG);
		try
		{
			ResultSet rs = ps.executeQuery();
			try
			{
				while (rs.next())
				{
					oracleHome = rs.getString(1);
					if (DEBUG)
					{
						System.out.println("[getOracleHome] Query Result: " + oracleHome);
					} // end of if (DEBUG);
				} // end of while (rs.next())
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}
		// An empty or missing library path stops the backup with an IOException.
		if (oracleHome == null || "".equals(oracleHome))
		{
			throw new IOException("[OracleDBBackupEngine.getOracleHome] Unable to run " + sql);
		} // end of if (sOracleHome==null || "".equals(sOracleHome))
		// ORACLE_HOME is taken to be two levels above the library file, so "<home>/lib/file.so"
		// gives "<home>". If several rows come back, the last one wins.
		oracleHome = FileUtil.getParent(oracleHome);
		oracleHome = FileUtil.getParent(oracleHome);
		return oracleHome;
	}

	// Appends the formatted backup time to the given path
	public String appendTimestamp(String path, long timestamp)
	{
		String datePatternPart = util.format(timestamp);
		
		StringBuffer logFileName = new StringBuffer();
		logFileName.append(path).append(datePatternPart);
		
		return logFileName.toString();		
	}
	
	public void cleanBackupDir(long backupTime)
	{
		File tempBackupDir = new File (backupDir);		
		util.cleanDir(tempBackupDir, true);
	}

	///
	/// Accessors for the helper classes of this package
	///

	static ObcRes getRes()
	{
		return getResource();
	}

	static ObcRes getResource()
	{
		return resource;
	}

	static boolean setCancelled(OracleDBBackupEngine2 engine, boolean cancelled)
	{
		// The passed value is returned so the caller can use it directly.
		engine.cancelled = cancelled;
		return cancelled;
	}

	static Thread getCopyThread(OracleDBBackupEngine2 engine)
	{
		return engine.copyThread;
	}

	static Process getProcess(OracleDBBackupEngine2 engine)
	{
		return engine.process;
	}

	static boolean isDebug()
	{
		return DEBUG;
	}

	static Process setProcess(OracleDBBackupEngine2 engine, Process process)
	{
		engine.process = process;
		return process;
	}

	static BackupSetEvent getEvent(OracleDBBackupEngine2 engine)
	{
		return engine.event;
	}
}
