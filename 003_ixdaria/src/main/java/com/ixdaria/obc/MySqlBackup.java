/*
 * Backs up MySQL databases by running the external mysqldump tool once per selected database and
 * writing each dump to a .sql file under the working directory. backup() registers an abort
 * listener, lists the databases over JDBC, and dumps each database whose
 * MySQL-plus-separator-plus-name source is selected. It then warns about selected sources that
 * matched no dump. connect() keeps one connection and caches the server version, and that version
 * decides how the password is passed and whether routines are dumped. The aborted flag is static,
 * so it is shared by all instances.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetListener;
import com.ixdaria.afc.event.FileStatusEvent;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class MySqlBackup {
	private static final ObcRes res = com.ixdaria.obc.core.AppConfig.getObcRes();

	/**
	 * Any of the four MySqlBackupListener handlers sets this to true. backupDatabase checks it
	 * before each database, so a dump already running finishes but later databases are skipped.
	 */
	protected static boolean aborted = false;

	/**
	 * Holds the open JDBC connection, or null. While it is non-null, connect() returns false and
	 * does not reconnect.
	 */
	protected Connection connection = null;

	protected java.lang.String host = "127.0.0.1";

	protected java.lang.String port = "";

	protected java.lang.String user = "";

	protected java.lang.String password = "";

	/**
	 * Holds the result of SELECT VERSION(), filled on the first successful connect. It stays null
	 * if that query fails or returns no row, and it is kept across disconnects.
	 */
	protected String version = null;

	protected String workingDir = "";

	protected FileUtil fileUtil = new FileUtil();

	/**
	 * Passed to fileUtil.resolvePath when the dump file path is resolved.
	 */
	protected long timeout;

	protected BackupSet backupSet;

	protected com.ixdaria.afc.event.BackupSetEvent event;

	private AppConfig appConfig;

	/**
	 * The listener is bound to this instance; backup() adds it to the event for the length of one
	 * run.
	 */
	private BackupSetListener listener = new MySqlBackupListener(this);

	public MySqlBackup(String port, String user, String pwd, java.lang.String workingDir, long timeout, BackupSet bSet, com.ixdaria.afc.event.BackupSetEvent event, AppConfig appCfg) {
		this.workingDir = workingDir;
		this.timeout = timeout;
		this.backupSet = bSet;
		this.event = event;

		if (port == null)
			port = "";

		if (!"".equals(port)) {
			// The parse only validates the port. A non-numeric port throws NumberFormatException
			// out of the constructor, while the original string is what gets stored.
			Integer.parseInt(port);
			this.port = port;
		}

		host = bSet.getHost();

		// A password is kept only together with a non-empty user. A password given with a null or
		// empty user is dropped, and the field stays empty.
		if ((user != null && !"".equals(user))) {
			this.user = user;

			if ((pwd != null && !"".equals(pwd))) {
				this.password = pwd;
			}
		}

		this.appConfig = appCfg;
	}

	/**
	 * @return List of names (CharSequence) of known databases.
	 */
	public ArrayList listDatabases() throws SQLException {
		// Collects the first column of every SHOW DATABASES row, in the order the server returns
		// them.
		Collection<String> ret = new ArrayList();

		// Starts as true so that the outer finally still calls disconnect() if connect() throws;
		// disconnect() does nothing when no connection is held.
		boolean isConnected = true;

		try {
			// connect() returns false when a connection was already open, and in that case this
			// method leaves that connection open afterwards.
			isConnected = connect();

			PreparedStatement stmt = connection.prepareStatement("SHOW DATABASES");
			ResultSet result = stmt.executeQuery();
			try {
				while (result.next()) {
					ret.add(result.getString(1));
				}
			}
			finally {
				if (result != null) {
					try {
						result.close();
					}
					catch (SQLException e) {
					}
					result = null;
				}
				if (stmt != null) {
					try {
						stmt.close();
					}
					catch (SQLException e) {
					}
					stmt = null;
				}
			}
		}
		finally {
			if (isConnected) {
				disconnect();
			}
		}

		// The cast holds because ret was created as an ArrayList.
		return (ArrayList) ret;
	}

	/**
	 * @return The MySQL version
	 */
	private String queryVersion() {
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			// Returns the first column of the first row. It returns null when there is no row or
			// when any SQLException occurs, and the statement and result are closed on every path.
			stmt = connection.prepareStatement("SELECT VERSION()");

			result = stmt.executeQuery();
			String ret = null;
			if (result.next()) {
				ret = result.getString(1);
			}
			else {
				return null;
			}
			return ret;
		}
		catch (SQLException e) {
			return null;
		}
		finally {
			if (result != null) {
				try {
					result.close();
				}
				catch (SQLException e) {
				}
				result = null;
			}
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException e) {
				}
				stmt = null;
			}
		}
	}

	/**
	 * @return true if the running mysql version is at least the given input
	 *         version; false otherwise.
	 */
	private boolean isVersionAtLeast(String versionStr) {

		String actualVersion = this.version != null ? this.version.trim() : null;
		// Drops everything after the first hyphen before comparing, so a version such as
		// 5.7.30-log is compared as 5.7.30.
		actualVersion = StringUtil.split(actualVersion, "-")[0];

		return com.ixdaria.ani.util.VersionUtil.isAtLeast(actualVersion, versionStr);
	}

	public static void deleteDirectory(String dir) {
		// A null or empty path returns at once, so it never reaches deleteDir.
		if ((dir == null) || "".equals(dir)) {
			return;
		}

		File dirFile = new File(dir);

		FileUtil fileUtil = new FileUtil();

		fileUtil.deleteDir(dirFile, true);
	}

	public void backup() {
		// Without both a backup set and an event, nothing is logged or dumped.
		if (backupSet == null || event == null)
			return;

		// Registered only for this run; the finally removes the listener whether the run succeeds
		// or fails.
		event.addListener(listener);

		try {
			String total = res.getMessage("BS_USING_WORKING_DIR");

			//
			// Backup the databases.
			//
			if (event != null) {
				event.fireLogInfoEvent(res.getMessage("BS_GENERAL_MSG", total, workingDir));
				FileStatusEvent srce = new FileStatusEvent();
				srce.title = total;
				srce.detail = workingDir;
				srce.progress = -1;
				event.fireLogBackupEvent(srce);

				event.fireLogLocalInfoEvent(res.getMessage("BS_GENERAL_MSG", total, workingDir));
				event.fireLogServerInfoEvent(res.getMessage("BS_GENERAL_MSG", total, workingDir));
			}

			Collection<String> dbList = listDatabases();

			ArrayList<String> progress = new ArrayList<String>();
			// progress starts as every configured backup source. backupDatabase removes each
			// source it attempts to dump, so the entries left over are sources that match no
			// listed database or were skipped because of an abort.
			progress.addAll(backupSet.getBackupSources());
			for (String dbName : dbList)
				backupDatabase(dbName, progress);

			//
			// Notify not-found backupSetItems
			//
			String item;
			for (int i = 0; i < progress.size(); i++) {
				item = (String) progress.get(i);
				// The top-level MySQL entry is never warned about. Any other leftover, for example
				// a source for a database named sales when no such database was listed, gets a
				// BS_SRC_PATH_DOES_NOT_EXIST warning.
				if (!item.equals("MySQL")) {
					if (event != null) {
						event.fireLogWarnEvent(res.getMessage("BS_SRC_PATH_DOES_NOT_EXIST", item));
					}
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a connection failure rethrown by connect(), is logged as an
			// error and ends the run; no exception leaves backup().
			String ret = e.getMessage();
			if (event != null) {
				event.fireLogErrorEvent(ret);
				event.fireLogLocalErrorEvent(ret);
			}
			return;
		}
		finally {
			event.removeListener(this.listener);
		}
	}

	private void backupDatabase(String dbName, ArrayList progress) {
		if (aborted) {
			return;
		}

		if ((dbName == null) || "".equals(dbName)) {
			return;
		}

		// Builds the source key as MySQL, the platform separator and the database name, which is
		// the form used by the backup set's source selection and by the progress list.
		String databaseItemName = new StringBuffer("MySQL").append(File.separator).append(dbName).toString();
		if (!backupSet.isSourceSelected(databaseItemName)) {
			return;
		}

		/*
		 * Run mysqldump
		 */
		String dumpFilePath = getDumpFilePath(dbName);
		dumpDatabase(dbName, dumpFilePath);

		// Removed after every dump attempt whatever its outcome, because dumpDatabase reports
		// failures through events and returns normally.
		progress.remove(databaseItemName);
	}

	private void dumpDatabase(String dbName, String dumpFilePath) {
		// A null or empty resolved path skips this database without any log entry.
		String localDumpPath = fileUtil.resolvePath(dumpFilePath, this.timeout);

		if ((dbName == null) || (localDumpPath == null) || "".equals(dbName) || "".equals(localDumpPath)) {
			return;
		}

		String err;

		String cmd = "mysqldump";

		File mysqldump = new File(backupSet.getDumpToolDir());

		String mysqlDumpCmd = "";
		// The configured tool path may name a directory or the executable itself. A directory gets
		// the platform's executable name appended: mysqldump.exe on Windows, mysqldump.NLM on
		// NetWare, and plain mysqldump elsewhere.
		if (mysqldump.isDirectory()) {
			if (Platform.isWindows)
				mysqldump = new File(mysqldump, new StringBuffer(cmd).append(".exe").toString());
			else if (Platform.isNetWare)
				mysqldump = new File(mysqldump, new StringBuffer(cmd).append(".NLM").toString());
			else
				mysqldump = new File(mysqldump, cmd);
		}

		// A missing tool logs an error and skips only this database; the loop in backup() goes on
		// with the next one.
		if (!mysqldump.exists()) {
			err = res.getMessage("BS_MYSQL_MYSQLDUMP_NOT_FOUND", mysqldump.getPath());
			if (event != null) {
				event.fireLogErrorEvent(err);
				event.fireLogLocalErrorEvent(err);
			}
			return;
		}

		File dumpFile = new File(localDumpPath);
		File parentDir = dumpFile.getParentFile();
		// Creates the missing parent directories, such as the MySQL folder under the working
		// directory, before mysqldump writes its result file.
		if (!parentDir.exists()) {
			com.ixdaria.afc.util.FileSystemUtil.mkdirs(parentDir, true);
		}

		// The spool listener is attached to the command event source that is handed to
		// ProcessRunner, and it is detached again in the finally.
		DbSpoolListener spoolListener = new DbSpoolListener(this, dbName, dumpFile);

		String total = res.getMessage("BS_MYSQL_BACKUP_DATABASE_START");

		String progress = res.getMessage("BS_GENERAL_LOCAL_COPY", dbName, dumpFilePath);

		if (event != null) {
			event.fireLogInfoEvent(res.getMessage("BS_GENERAL_MSG", total, progress));
			event.fireLogLocalInfoEvent(res.getMessage("BS_GENERAL_MSG", total, progress));

			FileStatusEvent srce = new FileStatusEvent();
			srce.title = total;
			srce.detail = progress;
			srce.progress = -1;
			event.fireLogBackupEvent(srce);

			event.fireLogServerInfoEvent(res.getMessage("BS_GENERAL_MSG", total, progress));
		}

		// Stays null unless an options file is written, so the finally deletes only a file that
		// this call created.
		File defaultFile = null;
		//
		// We catch everything here.
		//
		CommandEventSource evntSrce = new CommandEventSource();
		evntSrce.addListener(spoolListener);
		try {
			ArrayList cmdArray = new ArrayList();

			cmdArray.add(mysqldump.getPath());

			if (!"".equals(this.password)) {
				// From server version 5.6.0 on, the password is written to an options file named
				// mysqldump-<backup set id>.opt next to the profile file and passed with
				// --defaults-extra-file. Older servers get the password on the command line.
				if (isVersionAtLeast("5.6.0")) {
					/* Write the MySQL password to the defaults file. */
					File profileFile = appConfig.getProfileFile();
					File baseDir = profileFile.getParentFile();
					defaultFile = new File(baseDir, new StringBuffer("mysqldump-").append(backupSet.getId()).append(".opt").toString());

					BufferedWriter out = new BufferedWriter(new FileWriter(defaultFile));
					try {
						out.write("[Client]");
						out.newLine();
						out.write("password=");
						out.write(this.password);
						out.newLine();
					}
					finally {
						out.close();
					}
					// The path is made absolute because mysqldump runs with Platform.workDir as
					// its working directory.
					defaultFile = defaultFile.getAbsoluteFile();

					String defaultFileArg = new StringBuffer("--defaults-extra-file=").append(defaultFile).toString();

					cmdArray.add(defaultFileArg);
				} else {
					String pwd = this.password;
					// On Windows, backslashes are doubled, then double quotes are doubled, then
					// each colon is wrapped in quotes, and the whole option is enclosed in quotes.
					// For example, a:b becomes "--password=a":"b". Quotes are doubled before the
					// colons are wrapped; otherwise the quotes added around each colon would be
					// doubled too.
					if (Platform.isWindows) {
						/*
						 * Escape the password for the Windows command line.
						 */
						if (pwd.indexOf('\\') != -1)
							pwd = StringUtil.replace(pwd, "\\", "\\\\");
						if (pwd.indexOf('"') != -1)
							pwd = StringUtil.replace(pwd, "\"", "\"\"");
						if (pwd.indexOf(':') != -1)
							pwd = StringUtil.replace(pwd, ":", "\":\"");

						cmdArray.add(new StringBuffer("\"--password=").append(pwd).append("\"").toString());
					} else
						cmdArray.add(new StringBuffer("--password=").append(pwd).toString());
				}
			}
			// The result file is the resolved local path, not the unresolved dumpFilePath.
			cmdArray.add(new StringBuffer("--result-file=").append(dumpFile).toString());

			// Port and user are passed only when they are non-empty, while --host is always
			// passed.
			if (!"".equals(port))
				cmdArray.add(new StringBuffer("--port=").append(port).toString());
			if (!"".equals(this.user))
				cmdArray.add(new StringBuffer("--user=").append(this.user).toString());
			cmdArray.add(new StringBuffer("--host=").append(this.host).toString());

			// --opt, --quote-names and --allow-keywords are always passed; --routines is added
			// only for servers at version 5.0.13 or later.
			cmdArray.add("--opt");
			cmdArray.add("--quote-names");
			cmdArray.add("--allow-keywords");
			if (isVersionAtLeast("5.0.13")) {
				cmdArray.add("--routines");
			}
			// The database name must be the last argument, after all the options.
			cmdArray.add(dbName);

			String[] mysql_args = toStringArray(cmdArray);

			File starDir = new File(Platform.workDir);
			ProcessRunner.execute(mysql_args, null, starDir, evntSrce);
		}
		catch (Exception e) {
			// Any exception from writing the options file or from running the process is logged,
			// and only this database is skipped.
			err = e.getMessage();
			if (event != null) {
				event.fireLogErrorEvent(err);
				event.fireLogLocalErrorEvent(err);
			}
			return;
		}
		finally {
			// Runs on every path, including the early return from the catch: it deletes the
			// options file, detaches the listener and logs BS_END.
			if (defaultFile != null)
				defaultFile.delete();
			evntSrce.removeListener(spoolListener);

			progress = res.getMessage("BS_END");
			if (event != null) {
				event.fireLogInfoEvent(progress);
				event.fireLogLocalInfoEvent(progress);

				FileStatusEvent srce = new FileStatusEvent();
				srce.title = progress;
				srce.detail = "";
				srce.progress = -1;
				event.fireLogBackupEvent(srce);

				event.fireLogServerInfoEvent(progress);
			}
		}
	}

	/**
	 * @return MySQL installation path
	 */
	public String getBaseDir() {
		try {
			// Returns the second column (the value) of SHOW VARIABLES LIKE 'basedir'. If there is
			// no row, it raises an Exception carrying BS_MYSQL_BASEDIR_NOT_FOUND.
			String basedir = "";

			/*
			 * Run list DB query
			 */
			PreparedStatement stmt = null;
			boolean isConnected = true;
			ResultSet result = null;

			try {
				isConnected = connect();
				stmt = connection.prepareStatement("SHOW VARIABLES LIKE 'basedir'");
				result = stmt.executeQuery();

				try {
					if (result.first()) {
						basedir = result.getString(2);
					}
					else {
						String msg = res.getMessage("BS_MYSQL_BASEDIR_NOT_FOUND");
						throw new Exception(msg);

					}
				}
				finally {
					if (result != null) {
						try {
							result.close();
						}
						catch (SQLException e) {
						}
						result = null;
					}
					if (stmt != null) {
						try {
							stmt.close();
						}
						catch (SQLException e) {
						}
						stmt = null;
					}
				}
			}
			finally {
				if (isConnected) {
					disconnect();
				}
			}

			return basedir;
		}
		catch (Throwable t) {
			// Checked exceptions, including SQLException and the not-found Exception, are rethrown
			// unchanged even though the method declares none.
			throw sneakyThrow(t);
		}
	}

	private static String[] toStringArray(ArrayList list) {
		// A null or empty list gives a zero-length array instead of failing.
		if (list == null || list.size() <= 0)
			return new String[0];

		String[] strArr = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
			strArr[i] = (String) list.get(i);

		return strArr;
	}

	/**
	 * @return File path of dump file
	 */
	private String getDumpFilePath(String dbName) {
		if (dbName == null)
			return null;

		// The trailing separator is stripped so that exactly one separator is joined. For example,
		// working dir /tmp/w/ and database sales give /tmp/w/MySQL/sales.sql.
		String dbDirPath = com.ixdaria.afc.util.StringUtil.removeTrailing(workingDir, File.separator);

		return dbDirPath + File.separator + "MySQL" + File.separator + dbName + ".sql";
	}

	public boolean connect() {
		try {
			// An existing connection is reused; the false result tells callers not to disconnect
			// it.
			if (this.connection != null)
				return false;
			try {
				String jdbcDriver = "com.mysql.jdbc.Driver";

				String url = new StringBuffer("jdbc:mysql://").append(this.host).append("".equals(this.port) ? "" : (":" + this.port)).append("/").toString();

				Class.forName(jdbcDriver).newInstance();

				this.connection = DriverManager.getConnection(url, this.user, this.password);

				// The version is queried once per instance, on the first successful connect.
				if (this.version == null)
					this.version = queryVersion();

				return true;
			}
			catch (java.sql.SQLException s) {
				String errMessage = s.getMessage();
				String endLine = System.getProperty("line.separator");
				// Only the first line of the driver message, split on the platform line separator,
				// is put into the BS_MYSQL_NOT_STARTED error.
				int errorEndIndex = errMessage.indexOf(endLine);
				if (errorEndIndex != -1) {
					errMessage = errMessage.substring(0, errorEndIndex);
				}

				String err = res.getMessage("BS_MYSQL_NOT_STARTED", errMessage);

				throw new Exception(err);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void disconnect() {
		if (this.connection != null) {
			try {
				this.connection.close();
			}
			catch (SQLException e1) {
			}
			finally {
				// The field is cleared even if close fails, so the next connect() opens a fresh
				// connection.
				this.connection = null;
			}
		}
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so the original throwable propagates as it is. The
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
