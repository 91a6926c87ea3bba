package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.afc.util.StringUtil;

import stubs.obs.ObsServer;
import stubs.vsphere.VSphereServer;

/** The VMware jobs (RunBackupSet, Restore) against the vCenter and backup-server stand-ins. */
class VmwareJobsTest
{
	@TempDir
	File dir;

	private ObsServer obs;
	private VSphereServer vc;
	private int port;
	private int vcPort;

	@BeforeEach
	void start() throws Exception
	{
		File inv = new File(dir, "vc");
		inv.mkdirs();
		Files.writeString(new File(inv, "vcenter.properties").toPath(), "user=admin\npassword=secret\n");
		Files.writeString(new File(inv, "inventory.txt").toPath(), String.join("\n",
			"Folder group-d1 - Datacenters",
			"Datacenter datacenter-2 group-d1 DC1 vmFolder=group-v3 hostFolder=group-h4 datastoreFolder=group-s5 networkFolder=group-n6",
			"Folder group-v3 datacenter-2 vm", "Folder group-h4 datacenter-2 host", "Folder group-s5 datacenter-2 datastore",
			"Folder group-n6 datacenter-2 network",
			"ComputeResource domain-s7 group-h4 esx1 resourcePool=resgroup-8 host=host-9,",
			"HostSystem host-9 domain-s7 esx1.local",
			"ResourcePool resgroup-8 domain-s7 Resources vm=vm-10,",
			"VirtualMachine vm-10 group-v3 web01 vmPathName=[ds1]%20web01/web01.vmx resourcePool=resgroup-8 host=host-9"));
		vc = new VSphereServer(inv);
		vcPort = vc.start(0);
		obs = new ObsServer(new File(dir, "obs"));
		port = obs.start(0);
		ObsAccount.post(port, "NewTrial", null);
		new File(dir, "app").mkdirs();
		Files.writeString(new File(dir, "app/config.ini").toPath(), "app.system.product.name=obm\n");
		new File(dir, "settings/config").mkdirs();
		new File(dir, "settings/temp").mkdirs();
		new File(dir, "tmp").mkdirs();
		Files.writeString(new File(dir, "settings/config/config.sys").toPath(), "PROTOCOL=http\nHOST=127.0.0.1:" + port + "\nID=alice\nPWD=pw\n");
	}

	@AfterEach
	void stop()
	{
		obs.stop();
		vc.stop();
	}

	private void profile(String password) throws Exception
	{
		File work = new File(dir, "work");
		new File(work, "temp").mkdirs();
		ObsAccount.post(port, "SetProfile", "<ROOT><USER LANGUAGE=\"en\"/><BACKUP_SET ID=\"1005\" NAME=\"VMs\" TYPE=\"VMware Virtualization\" WORKING_DIR=\""
			+ work + "\"><SEL-SOURCE>/DC1/vm/web01</SEL-SOURCE><VMware type=\"VMware vCenter\" host=\"127.0.0.1\" port=\"" + vcPort
			+ "\" sshport=\"\" username=\"admin\" password=\"" + StringUtil.encode(password) + "\"/></BACKUP_SET></ROOT>");
	}

	/** Runs a program of the client as a child JVM with the given answers and returns what it printed. */
	private String run(String answers, String... args) throws Exception
	{
		File log = new File(dir, "out.log");
		// the VDDK stand-in's disks and the VDDK config and log folders go to the system temp folder: it is dir/tmp
		List<String> cmd = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "--add-opens", "java.base/java.lang=ALL-UNNAMED",
			"-Djava.io.tmpdir=" + new File(dir, "tmp"), "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		p.getOutputStream().write(answers.getBytes());
		p.getOutputStream().close();
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly().waitFor();
		String text = Files.readString(log.toPath(), StandardCharsets.UTF_8);
		assertTrue(ended, text);
		return text;
	}

	/**
	 * RunBackupSet on a VMware set: the job logs its start at the server and opens the vCenter; the
	 * server grants no VMware licence, so the job stops at its licence check with no file sent.
	 */
	@Test
	void backupOfAVm() throws Exception
	{
		profile("secret");
		String out = run("Y\n", "RunBackupSet", new File(dir, "app").getPath(), "VMs", "", new File(dir, "settings").getPath());
		assertTrue(out.contains("Running [VMs]") && out.contains("VMware vCenter Server 6.7.0") && out.contains("BACKUP_SKIPPED"), out);
		List<String> jobs = obs.getStore().jobs("alice", "1005");
		assertEquals(1, jobs.size(), out);
		assertTrue(obs.getStore().job("alice", "1005", jobs.get(0)).containsKey("start"), out);
		assertTrue(obs.getStore().files("alice", "1005", jobs.get(0)).isEmpty(), out);
	}

	/** Restore of the set logs in to the set's vCenter for the VMware restore and finds no VM backed up. */
	@Test
	void restoreOfAVm() throws Exception
	{
		profile("secret");
		String out = run("", "Restore", "-AppHome=" + new File(dir, "app"), "-SettingHome=" + new File(dir, "settings"), "-backupset=VMs", "-from=/DC1/vm/web01", "-all");
		assertTrue(out.contains("NO_FILE_FOUND_CMD") && out.contains("RESTORE_STOP"), out);
	}

	/** A wrong vCenter password stops the backup with the refused login; the restore asks for another login, and stops when aborted. */
	@Test
	void wrongVCenterPassword() throws Exception
	{
		profile("wrong");
		String out = run("Y\n", "RunBackupSet", new File(dir, "app").getPath(), "VMs", "", new File(dir, "settings").getPath());
		assertTrue(out.contains("Fail to produce VMHost") && out.contains("incorrect user name or password"), out);
		out = run("a\n", "Restore", "-AppHome=" + new File(dir, "app"), "-SettingHome=" + new File(dir, "settings"), "-backupset=VMs", "-from=/DC1/vm/web01", "-all");
		assertTrue(out.contains("VMWARE_LOGIN_FAILED_TITLE") && out.contains("RESTORE_STOP_BY_USER") && out.contains("USER_INTERRUPTED"), out);
	}
}
