package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


import stubs.obs.ObsServer;
import static com.ixdaria.obc.ObsAccount.post;

/** RunBackupSet for the application set types against the backup-server stand-in. */
class AppSetTypesTest
{
	@TempDir
	File dir;


	/** Runs RunBackupSet as a child JVM on a set of the given type and returns what it printed. */
	String runBackupSet(String type) throws Exception
	{
		return runBackupSet(type, "DATABASE", "Y\n");
	}

	/** The same with the given backup type and answers on its standard input. */
	String runBackupSet(String type, String backupType, String answers) throws Exception
	{
		ObsServer obs = new ObsServer(new File(dir, "obs"));
		int port = obs.start(0);
		try
		{
			post(port, "NewTrial", null);
			File work = new File(dir, "work");
			new File(work, "temp").mkdirs();
			post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1003\" NAME=\"App\" TYPE=\"" + type + "\" WORKING_DIR=\"" + work
				+ "\"><SEL-SOURCE>db</SEL-SOURCE></BACKUP_SET></ROOT>");
			File app = new File(dir, "app");
			app.mkdirs();
			Files.writeString(new File(app, "config.ini").toPath(), "app.system.product.name=obm\n");
			File settings = new File(dir, "settings");
			new File(settings, "config").mkdirs();
			new File(settings, "temp").mkdirs();
			Files.writeString(new File(settings, "config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
			List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "RunBackupSet",
				app.getPath(), "App", backupType, settings.getPath()));
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			p.getOutputStream().write(answers.getBytes());
			p.getOutputStream().close();
			assertTrue(p.waitFor(120, TimeUnit.SECONDS), "RunBackupSet did not end");
			return new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			obs.stop();
		}
	}

	/** Every application type's job starts from RunBackupSet and stops at its own host check with the code's message. */
	@Test
	void eachTypeReachesItsHostCheck() throws Exception
	{
		String[][] cases = { { "Microsoft SQL Server", "SQLServerExpt$UnableToLoadLibrary" }, { "Microsoft Exchange Server", "Microsoft Exchange Server cannot be found" },
			{ "Lotus Domino", "Unable to load libLotusJNI" }, { "Lotus Notes", "LotusExpt$InvalidVM" }, { "Oracle Database Server", "OracleSqlException: ORA_NOT_FOUND" },
			{ "System State", "SystemStateNotAvailable" }, { "Microsoft Windows Virtualization", "MSVMExpt$FailLoadNativeDll" },
			{ "Microsoft Windows System Backup", "BS_MSWIN_SYSTEM_OS_NOT_SUPPORTED" }, { "ShadowProtect Bare Metal", "BS_SHADOW_PROTECT_NO_PLATFORM" }, { "MySQL", "BS_MYSQL_MODULE_NOT_ENABLED" } };
		for (String[] c : cases)
		{
			String out = runBackupSet(c[0]);
			assertTrue(out.contains("Running [App]") && out.contains(c[1]), c[0] + ": " + out);
		}
	}

	/** Piped answers to the run's confirmation and then to its backup-type menu each reach their prompt. */
	@Test
	void pipedAnswersReachTheBackupTypePrompt() throws Exception
	{
		String out = runBackupSet("Oracle Database Server", "", "Y\n1\n");
		assertTrue(out.contains("Running [App]") && out.contains("ORA_NOT_FOUND"), out);
	}
}
