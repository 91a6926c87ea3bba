/*
 * Abstract base for a connection to a VMware host of one HypervisorType, leaving the file, stream
 * and snapshot operations to subclasses. The constructor validates the host, port and SSH port,
 * and open picks the subclass by type. open then checks the host while it is connected and runs
 * init, which clears the snapshot list, registers the event listener and removes the listed
 * snapshots. The backup snapshot helpers take and remove a snapshot under one fixed name, and
 * three system properties read at class load switch off snapshot removal, memory dumps and
 * quiescing.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class VMHost implements ConfigItem
{
	
	/**
	 * True only when the property is "true" in any case; backupSnapshot then leaves the backup
	 * snapshot in place.
	 */
	public static boolean skipRemoveSnapshot = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipRemoveSnapshot"));
	protected final Object lock = new Object();
	/**
	 * Defaults to true; setting SkipDumpMemory to "true" in any case turns memory dumps off for
	 * takeBackupSnapshot.
	 */
	public static boolean dumpMemory = !"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipDumpMemory"));
	/**
	 * Passed to createSnapshot as the quiesce flag; it is final, so only the property at class
	 * load decides it.
	 */
	public static final boolean quiesce = !"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipQuiesce"));
	
	/**
	 * hostName is what getHostInfo and getErrorMessage return, and userName is what isReady checks
	 * against the type; both start empty.
	 */
	protected String hostName           = "";
	protected String userName           = "";
	
	protected String host;
	protected String vmPath;
	protected String vmName;     
	protected String port;
	protected int    sshPort;
	
	/**
	 * getSnapshotMap returns this map itself, so callers share it.
	 */
	protected Map snapshotMap = new HashMap(32);
	protected Map snapshotNames = new HashMap(32);
	
	/**
	 * Snapshots this host tracks: findSnapshot searches the list and cleanupSnapshots removes each
	 * entry's snapshot. getSnapshots and getSnapshotList return the list itself.
	 */
	protected ArrayList snapshots = new ArrayList(128);
	protected BackupSetEvent event;
	
	protected HypervisorType vmType;

	// Default port per HypervisorType, in its order: the web service of vCenter/ESX (443) and
	// Server 2 (8333), the authentication port of the local products (902; Workstation 8: 443).
	protected static final String[] DEFAULT_PORTS = { "443", "443", "443", "443", "8333", "902", "902", "443", "902", "902", "902" };
	
	public abstract String getFlag(String key);
	public abstract String getVmName(String path);
	protected abstract void setEventListener(String path, String relPath, GeneralEvent event);
	protected abstract void connect() throws ConfigException;
	protected abstract void disconnect();
	public abstract boolean isInstalled(String relPath);
	public abstract long getFileSize(String relPath);
	public abstract long getFileSizeOnDisk(String relPath);
	public abstract boolean isDirectoryPath(String relPath);
	public abstract void deletePath(String relPath) throws ConfigException;
	public abstract void setSize(String relPath, long size);
	public abstract InputStream openInput(String relPath);
	
	public abstract void copyFile(String srcRelPath, String dstRelPath);
	public abstract OutputStream openOutput(String relPath, long size) throws IOException;
	public abstract void cleanup();

	/**
	 * Ends the restore of a VM file (RestoreTask): the file gets back the modification time it had
	 * when it was backed up. Only a file this machine reaches by its path has one to set.
	 */
	public void restore(String relPath, long lastModified)
	{
		File file = new File(relPath);
		if (file.isFile())
			file.setLastModified(lastModified);
	}
	
	public abstract void createSnapshot(Snapshot snapshot, String name, String description, boolean memory, boolean quiesce) throws ConfigException;
    public abstract void removeSnapshot(Snapshot snapshot, String name) throws ConfigException;
    public abstract void removeSnapshotFor(String relPath) throws ConfigException;
    public abstract void removeSnapshot(Snapshot snapshot) throws ConfigException;
    public abstract boolean hasSnapshot(Snapshot snapshot) throws ConfigException;

    public abstract boolean isPoweredOn(Snapshot snapshot) throws ConfigException;

    public abstract void createSnapshot(Snapshot snapshot) throws ConfigException;    
    public abstract void takeSnapshot(Snapshot snapshot) throws ConfigException;
    
	protected VMHost(String host, String vmPath, String user, String port, String sshPort,
			BackupSetEvent event, HypervisorType vmType)
	{
		// validateHost throws for a null or empty host before any other field is set.
		this.host    = validateHost(host);
		this.vmPath  = vmPath;
		// The user argument is stored in vmName, which getHostUser returns.
		this.vmName  = user;      

		this.sshPort = validateSshPort(sshPort);
		// Runs after validateSshPort, so an invalid SSH port is reported before an invalid port.
		this.port = validatePort(port, vmType);
		
		this.event   = event;
		this.vmType = vmType;
	}
	
	/**
	 * Fails first if the hypervisor is not installed locally, then picks the implementation by
	 * type. The host is connected to check readiness; its disconnect before init keeps a vSphere
	 * host's login for the job (see VMHostBase.disconnect).
	 */
	@SneakyThrows
	static public final VMHost open(String host, String vmPath, String user, String port, String SSHport,
			BackupSetEvent event, HypervisorType vmType)
	{
		VMHost vmHost;
		
		if (!vmType.isInstalledLocally(host))
			throw new ConfigException(vmType.getDisplayName() + " is not installed locally");

		// Types not named in this chain fall through to VMHostWorkstation.
		if (vmType == HypervisorType.VM_SERVER1|| vmType == HypervisorType.VM_PLAYER)
			vmHost = new VMHostWorkstation(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_WORKSTATION || vmType == HypervisorType.VM_FUSION)
			vmHost = new VMHostWorkstation(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_SERVER2)
			vmHost = new VMHostServer2(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_WORKSTATION8)
			vmHost = new VMHostWorkstation(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_VCENTER)
			vmHost = new VMHostVCenter(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_FUSION5)
			vmHost = new VMHostWorkstation(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_ESX_V2 || vmType == HypervisorType.VM_ESXI_V2)
			vmHost = new VmwareVcenterBackupSet(host, vmPath, user, port, SSHport, event, vmType);
		else if (vmType == HypervisorType.VM_VCENTER_V2)
			vmHost = new VmwareHostBackupSet(host, vmPath, user, port, SSHport, event, vmType);
		else
			vmHost = new VMHostWorkstation(host, vmPath, user, port, SSHport, event, vmType);

		vmHost.connect();
		// When the host is not ready, cleanup runs and the text from getErrorMessage becomes the
		// HostException; disconnect and init are skipped.
		if(!vmHost.isReady())
		{
			String message = vmHost.getErrorMessage();
			vmHost.cleanup();
			throw new HostException(message);
		}
		vmHost.disconnect();
		vmHost.init();
		
		return vmHost;
	}

	/**
	 * Opens the host a restore goes to, named by its URL (https://host[:port]/sdk) or, without
	 * one, by the hypervisor's name, logged in as user. The data center is found by the host
	 * itself.
	 */
	static public VMHost connect(String url, String user, String password, String dataCenter, String hypervisorName,
			BackupSetEvent event, HypervisorType vmType) throws ConfigException
	{
		String host = hypervisorName;
		String port = "";
		if (url != null && url.length() > 0)
		{
			try
			{
				java.net.URI uri = new java.net.URI(url.indexOf("://") < 0 ? "https://" + url : url);
				host = uri.getHost();
				port = uri.getPort() < 0 ? "" : Integer.toString(uri.getPort());
			}
			catch (java.net.URISyntaxException e)
			{
				throw new ConfigException("Invalid VMware URL '" + url + "'", e);
			}
		}
		try
		{
			return open(host, user, password, port, "", event, vmType);
		}
		catch (Exception e)
		{
			// a refused login, for which the restore asks for another one
			if (e instanceof com.vmware.vim25.InvalidLogin)
				throw new ConfigException(e.getMessage(), e);
			throw e;
		}
	}

	public void backupSnapshot(Snapshot snapshot) throws ConfigException 
	{
		if (VMHost.skipRemoveSnapshot) return;

		removeSnapshot(snapshot, getBackupSnapshotName());
	}

	public String getErrorMessage()
	{
		return hostName;
	}

	/**
	 * The product line of the host ("VMware Workstation 6.0.0 build-45731", the vCenter's full
	 * name), which connect keeps in hostName.
	 */
	public String getHostInfo()
	{
		return hostName;
	}

	public String getHostName()
	{
		return host;
	}
	
	public String getHostAddress()
	{
		return vmPath;
	}
	
	public String getHostUser()
	{
		return vmName;
	}

	private void init()
	{
		// Clears the list first, then hands the path and vmName to setEventListener;
		// cleanupSnapshots runs last over whatever the list holds.
		snapshots.clear();
		setEventListener(vmPath, vmName, event);
		cleanupSnapshots();
		
	}
	
	public ArrayList getSnapshots()
	{
		return snapshots;
	}
	
	/**
	 * Linear search for the first snapshot whose name equals relPath exactly; returns null when
	 * none matches, and entries with a null name never match.
	 */
	public Snapshot findSnapshot(String relPath)
	{
        Snapshot snapshot;
        String snapshotName;
        for(int i = 0; i < snapshots.size(); ++i)
        {
            snapshot = (Snapshot) snapshots.get(i);
            snapshotName = snapshot.getName();
            if(snapshotName != null && snapshotName.equals(relPath))
            {
                return snapshot;
            }
        }

        return null;
	}
	
	public HypervisorType getVmType()
	{
		return vmType;
	}
	
	public boolean isTypeSupported()
	{
		return isTypeInstalled(getVmType());
	}
	
	static public boolean isTypeInstalled(HypervisorType type)
	{
		if (type == null) return false;
		
		return type.isValid();
	}
	
	static public boolean isVmNodeType(String typeString)
	{
		// True for "VMFOLDER_NODE" and for the string forms of the Vm and VddkVm kinds; false for
		// null.
		return typeString != null && ("VMFOLDER_NODE".equals(typeString) || VSphereObjectKind.Vm.toString().equals(typeString) || VSphereObjectKind.VddkVm.toString().equals(typeString));
	}
	
	private boolean isReady()
	{
		return getVmType().accepts(userName);
	}
	
	public boolean isSupported()
	{
		return getRunnable(getVmType());
	}
	
	static public boolean getRunnable(HypervisorType type)
	{
		if (type == null) return false;
		
		return type.isRunnable();
	}
	
	static public boolean isRunnableType(String typeString)
	{
		try {
			if(typeString == null) return false;
			
			// fromName throws ConfigException for an unknown name, which is reported here as not
			// runnable.
			HypervisorType type= HypervisorType.fromName(typeString);
			
			return getRunnable(type);
		} catch (ConfigException e) {
			return false;
		}
	}

	public void cleanupSnapshots()
	{
        Snapshot snapshot;
        for(int i = 0; i < snapshots.size(); ++i)
        {
            snapshot = (Snapshot) snapshots.get(i);
            try
            {
                // A ConfigException on one snapshot is only printed when debugging, and the loop
                // goes on; other exceptions stop it. The list itself is not emptied.
                snapshot.remove();
            }
            catch(ConfigException ce)
            {
                if(debugEnabled) { System.out.println(ce.getMessage()); }
            }
        }
	}
	
	public String getBackupSnapshotName()
	{
		// takeBackupSnapshot and backupSnapshot share this fixed name, so the removal finds the
		// snapshot the backup took.
		return "__snapshot_for_backup__";
	}
	
	public String getBackupSnapshotDescription()
	{
		// The description carries the current time formatted by dateFormat.
		return "Snapshot taken for backup " + dateFormat.format(Calendar.getInstance().getTime());
	}
	
	public void takeBackupSnapshot(Snapshot snapshot) throws ConfigException
	{
		createSnapshot(snapshot, getBackupSnapshotName(), getBackupSnapshotDescription(), VMHost.dumpMemory, VMHost.quiesce);
	}
	
	public Map getSnapshotMap() {
	    return snapshotMap;
	}
	
	protected String findVmwareLine(String[] cmd, String cwd) throws IOException, InterruptedException
	{
		String vmwareLine = "";
		
		// Runs cmd in cwd and scans the collected lines for the first one starting with "VMware";
		// returns "" when none matches.
		PathCollector runner = ProcessRunner.execute(cmd, null, new File(cwd), false);
		Iterator iter = runner.getIncludedPaths().iterator();
		while(iter.hasNext())
		{
			String line = (String) iter.next();
			if(line.startsWith("VMware"))
			{
				vmwareLine = line;
				break;
			}
		}
		
		return vmwareLine;
	}
	
	@SneakyThrows
	private String validateHost(String s)
	{
        if(s == null || "".equals(s))
        {
            throw new ConfigException("Invalid VMware VMHost '" + s + "'");
        }
        return s;
	}
	
	@SneakyThrows
	private String validatePort(String p, HypervisorType vmType)
	{
		// A blank port takes DEFAULT_PORTS at the type's ordinal, so that array must keep the
		// enum's order and length. A non-blank port only has to parse as an int: "8443" is kept as
		// the string "8443", and "abc" throws.
		if (p == null || "".equals(p.trim())) return DEFAULT_PORTS[vmType.ordinal()];
		
		try 
		{
			Integer.parseInt(p);
		}
		catch(NumberFormatException nfe)
		{
			throw new ConfigException("Invalid VMware Port '" + p + "'");
		}
		return p;
	}
	
	@SneakyThrows
	private int validateSshPort(String p)
	{
		// Blank means the SSH default 22; anything else must parse as an int, and no range is
		// checked.
		if (p == null || "".equals(p.trim())) return 22;
		
		int port;
		try 
		{
			port = Integer.parseInt(p);
		}
		catch(NumberFormatException nfe)
		{
			throw new ConfigException("Invalid VMware SSH Port '" + p + "'");
		}
		return port;
	}
	
	public Collection getSnapshotList() {
		return snapshots;
	}

	public String getSnapshotPath(Snapshot snapshot) {
		// Returns the separator alone for every snapshot unless a subclass overrides it.
		return getPathSeparator();
	}
	
	public String getPathSeparator() {
		return File.separator;
	}
	
	public String normalizePath(String path) {
		// A path like dir\disk.vmdk becomes dir/disk.vmdk.
		return com.ixdaria.afc.util.StringUtil.replaceAll(path, "\\", "/");
	}
	
	

	public boolean isException(Exception e) 
	{
		// Any non-null exception counts.
		return e != null;
	}
	
	public String resolveName(String path, String label) 
	{
		return null;
	}

	public void onSnapshot(Snapshot snapshot) 
	{
		
	}

	/**
	 * Null when the configuration file of the VM with this uuid can be read on the host, else
	 * why not.
	 */
	public String checkAccess(String uuid, String relPath)
	{
		return isInstalled(relPath) ? null : "Cannot access " + relPath + " (" + uuid + ")";
	}

	/**
	 * Fails when the VM cannot be backed up as listed: it reported an error, or its configuration
	 * file is gone from the host.
	 */
	public void prepareVm(VirtualMachine vm) throws ConfigException
	{
		if (!vm.isReady())
			throw new ConfigException(vm.getErrorMessage());
		if (!isInstalled(vm.getVmPath()))
			throw new ConfigException("Cannot access " + vm.getVmPath());
	}
}
