package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.vmware.vddk.VddkConstants;
import com.ixdaria.afc.vmware.vddk.VddkDisk;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkHelper;
import com.ixdaria.afc.vmware.vddk.VddkReadStream;
import com.ixdaria.afc.vmware.vddk.VddkReader;
import com.ixdaria.afc.vmware.vddk.VddkRestoreSession;
import com.ixdaria.afc.vmware.vddk.VddkSession;
import com.ixdaria.afc.vmware.vddk.VddkWriteStream;
import com.ixdaria.afc.vmware.vddk.VddkWriter;
import com.vmware.vim25.ElementDescription;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostVirtualSwitch;
import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.VirtualMachineConfigOption;
import com.vmware.vim25.VirtualMachineQuestionInfo;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * vCenter host connection with VDDK support.
 *
 */
@SuppressWarnings("unused")
public class VMHostVCenter extends VMHostBase
{
	private GeneralEvent backupEvent;
	protected ConnectionContext helper;
	private ArrayList<DisconnectOnCloseStream> connections = new ArrayList<DisconnectOnCloseStream>();
	private InventoryTreeBuilder browser = null;

	private VddkSession vddkSession = null;
	private boolean vddkEnabled = false;
	protected boolean vddkSupported = false;
	protected boolean vddkLicensed = false;

	private ArrayList<VddkReadStream> readStreams = new ArrayList<VddkReadStream>();
	private ArrayList<VddkWriteStream> writeStreams = new ArrayList<VddkWriteStream>();
	private Map<String, VddkReader> readers = new HashMap<String, VddkReader>();
	private Map<String, VddkWriter> writers = new HashMap<String, VddkWriter>();

	private PrintWriter logWriter = null;
	private PrintWriter errorWriter = null;
	protected String thumbprint = null;

	public static final String[] INVALID_NAME_CHARS = new String[] { ":", "#", "*", "=", "|", "?", "{", "}", "\\", "/", "\"" };

	/**
	 * Creates a connection to specified host.
	 * 
	 * @param serverUrl
	 * @param userName
	 * @param password
	 * @param sSslTrust
	 * @param backupEvent 
	 * @param hypervisorType 
	 */
	public VMHostVCenter(String serverUrl, String userName, String password, String sSslTrust, String version, BackupSetEvent backupEvent, HypervisorType hypervisorType)
	{
		super(serverUrl, userName, password, sSslTrust, version, backupEvent, hypervisorType);
	}

	/**
	 * Initializes the connection instance.
	 */
	@Override
	protected void connect() {
		try
		{
			super.connect();
			this.helper = ConnectionContext.create(this);
			this.helper.setEventListener(backupEvent);
		    logMessage("Connecting to " + serviceInstance.getAboutInfo().getName() + " " + serviceInstance.getAboutInfo().getVersion());
			thumbprint = fetchThumbprint(this.getServerUrl());
			
			// An empty or missing thumbprint aborts the connection. The same value is later passed
			// to VDDK to register VMs and open disks.
			if (thumbprint == null || thumbprint.equals(""))
			{
				throw new ConfigException("SHA1 Fingerprint is empty. ");
			}
			logMessage("Server thumbprint : " + thumbprint);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Closes the connection through the VIM api.
	 */
	@Override
	public void close() 
	{
		try
		{
			// closeStreams empties readStreams and writeStreams first, so the stream loops in
			// closeAll find nothing left. closeAll still clears the reader and writer maps and
			// ends the VDDK session.
			closeStreams();
			closeAll();
		}
		finally
		{
			// Runs even if closing streams or the session throws, so the base connection is always
			// released.
			super.close();
		}
	}
	
	/**
	 * Closes the open streams.
	 */
	protected void closeStreams()
	{
		// close connections
		for (DisconnectOnCloseStream s: connections)
		{
			try
			{
				s.close();
			}
			catch(Exception e)
			{
			}
		}
		connections.clear();
		
		// close read streams
		for (VddkReadStream s: readStreams)
		{
			try
			{
				s.close();
			}
			catch(Exception e)
			{
			}
		}
		readStreams.clear();

		// close write streams
		for (VddkWriteStream s: writeStreams)
		{
			try
			{
				s.close();
			}
			catch(Exception e)
			{
			}
		}
		writeStreams.clear();
	}

	@Override
	protected void setEventListener(String serverUrl, String credentials, GeneralEvent backupEvent)
	{
		this.backupEvent = backupEvent;
	}
	
	/**
	 * Resets connection list.
	 */
	public void resetConnections()
	{
		this.clearConnectionList();
	}

	/**
	 * Returns true if fewer than three uploads are incomplete.
	 * 
	 * @return
	 */
	public boolean isUsable()
	{
		// Counts uploads whose stream is not yet closed. Two such uploads are tolerated; three or
		// more make the connection unusable. An empty list is usable.
		int iBad = 0;
		for (int i = 0; i < this.getConnectionCount(); i++)
		{
			if(!isComplete(i)) {iBad++;}
		}
		return (iBad < 3);
	}

	/**
	 * Returns the index of the first incomplete file upload, or -1.
	 * 
	 * @return
	 */
	public int findFirstFailed()
	{
		for (int i = 0; i < this.getConnectionCount(); i++)
		{
			if(!isComplete(i))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the file name by index.
	 * 
	 * @param index
	 * @return
	 */
	public String getPath(int index)
	{
		return this.getEntryPath(index);
	}

	/**
	 * Returns the upload progress.
	 * 
	 * @param index
	 * @return
	 */
	public int getProgress(int index)
	{
		if (isComplete(index))
		{
			   return 100;
		}
		return getPercent(index);
	}

	/**
	 * Clears streams being used to upload files.
	 */
	protected void clearConnectionList()
	{
		this.connections.clear();
	}

	/**
	 * Return the number of files being uploaded.
	 * 
	 * @return
	 */
	protected int getConnectionCount()
	{
		return connections.size();
	}

	/**
	 * Indicates if the file upload has completed.
	 * 
	 * @param index
	 * @return
	 */
	protected boolean isComplete(int index)
	{
		// An index out of range counts as complete, so getProgress reports 100 for it.
		return (index < 0 || index >= connections.size()) ? true : connections.get(index).isClosed();
	}

	/**
	 * Retrieve the name associated with an upload stream.
	 * 
	 * @param index
	 * @return
	 */
	protected String getEntryPath(int index)
	{
		return (index < 0 || index >= connections.size()) ? "" : connections.get(index).getName();
	}

	/**
	 * Returns the uploaded percent of the upload stream.
	 * 
	 * @param index
	 * @return
	 */
	protected int getPercent(int index)
	{
		if (index < 0 || index >= connections.size())
		{
			return 100;
		}
		else
		{
			DisconnectOnCloseStream conn = connections.get(index);
			// Multiplies before dividing in long arithmetic, so there is no truncation to zero.
			// For example, 512 of 2048 bytes flushed gives 25.
			return (conn.getSize() > 0) ? (int)(conn.getFlushedBytes() * 100 / conn.getSize()) : 0;
		}
	}

	/**
	 * Starts one-way file upload.
	 * @param path
	 * @param size
	 * @return
	 * @throws IOException
	 */
	@Override
	protected OutputStream createOutputStream(String path, long size) throws IOException
	{
		try
		{
			HttpURLConnection conn = openConnection(toServiceUrl(path), connectTimeout, readTimeout);
			DisconnectOnCloseStream conn2 = new DisconnectOnCloseStream(conn, conn.getOutputStream(), event, size, this.resolvePath(path));
			// Tracked so that progress, completion and close can reach every upload by index.
			this.connections.add(conn2);
			return conn2;
		}
		catch(FileNotFoundException e)
		{
			// Replaces the message with one that names the requested path.
			throw new FileNotFoundException("File \"" + path + "\" does not exist");
		}
	}

	/**
	 * Returns false if uploaded file can be read in parallel with VDDK activity.
	 */
	@Override
	protected boolean isSharedAccess()
	{
		return false;
	}

	/**
	 * Returns true if remoting interface is supported.
	 */
	protected boolean isVimEnabled()
	{
		return true;
	}

	/**
	 * Returns the file size, with retries.
	 */
	@Override
	public long getSize(String path)
	{
		return getSizeWithRetry(path, false);
	}

    /**
     * Returns the file size without logging results.
     */
    public long getSizeNoLog(String path)
    {
        return getSizeWithRetry(path, true);
    }

    /**
     * Returns the file size with retries, optionally without logging results.
     */
    private long getSizeWithRetry(String path, boolean noLog)
    {
        long result;
        int attempt = 5;
        
        while (attempt > 0)
        {
			result = super.getSize(path);
			// A size of 0 is treated as failure. A genuinely empty file therefore uses all five
			// attempts and reports accessFail.
			if (result != 0)
			{
				return result;
			}
			// The logged attempt counts down from 5 to 1.
			logMessage("getSize (" + attempt + ")");
			attempt--;        
        }
        
        // In quiet mode the failure is not reported, but 0 is still returned.
        if (!noLog)
        {
			helper.reportEvent("accessFail", path, null, new String[] { "getSize" });
        }
        return 0;
    }
	
	/**
	 * Returns the free space of the datastore.
	 * 
	 * @return
	 */
	public long getFreeSpace2(Datastore ds, boolean refresh)
	{
		long result;
		try
		{
			if (refresh) ds.refreshDatastoreStorageInfo();
			result = ds.getSummary().getFreeSpace();
		}
		catch (Exception e)
		{
			result = 0;
		}
		return result;
	}
	
	/**
	 * Returns the last modified time of the file, with retries.
	 */
	@Override
	public long getLastModified(String path)
	{
		long result;
		int attempt = 5;
		
		while (attempt > 0) 
		{
			result = super.getLastModified(path);
			if (result != 0)
			{
				return result;
			}
			logMessage("getLastModified (" + attempt + ")");
			attempt--;
		}
		// Unlike getSize, this failure is always reported.
		helper.reportEvent("accessFail", path, null, new String[] { "getLastModified" });
		return 0;
	}
	

	/**
	 * Returns true if the specified path exists, with retries.
	 */
	@Override
	public boolean exists(String path)
	{
		return existsWithRetry(path, false);
	}
	
	/**
	 * Returns true if the specified path exists, without logging by retries.
	 */
	@Override
	public boolean existsQuiet(String path)
	{
		return existsWithRetry(path, true);
	}

	/**
	 * Returns true if the specified path exists, with retries, optionally without logging.
	 * 
	 */
	private boolean existsWithRetry(String path, boolean noLog)
	{
		int attempt = 5;
		Exception e1 = null;
		
		while (attempt > 0)
		{
			try
			{
				// Only exceptions are retried; a false result returns at once.
				return super.exists(path);
			}
			catch (Exception e2)
			{
				e1 = e2;
				logMessage("exists (" + attempt + ")");
			}
			attempt--;
		}
		
		// All retries have failed
		if (!noLog)
		{
			helper.reportEvent("accessFail", path, null, new String[] { "exists" });
			throw sneakyThrow(new ConfigException((e1 != null) ? e1.getMessage() : ""));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates VMWare folders.
	 */
	@Override
	public boolean mkdirs(String path)
	{
		int attempt = 5;
		Exception ex = null;
		while (attempt > 0) 
		{
			try
			{
				return super.mkdirs(path);
			}
			catch(Exception e)
			{
				ex = e;
				logMessage("mkdirs (" + attempt + ")");
				attempt--;
			}
		}
		helper.reportEvent("accessFail", path, null, new String[] { "mkdirs" });
		// After five failures, the last error's message is thrown, wrapped in ConfigException.
		throw sneakyThrow(new ConfigException((ex != null) ? ex.getMessage() : ""));
	}

	/**
	 * Deletes files in VMWare.
	 */
	@Override
	public void deleteFile(String path)
	{
		int attempt = 5;
		Exception ex = null;
		while (attempt > 0) 
		{
			try
			{
				super.deleteFile(path);
				return;
			}
			catch(Exception e)
			{
				ex = e;
				logMessage("deleteFile (" + attempt + ")");
				attempt--;
			}
		}
		helper.reportEvent("accessFail", path, null, new String[] { "deleteFile" });
		throw sneakyThrow(new ConfigException((ex != null) ? ex.getMessage() : ""));
	}

	/**
	 * Returns true if the datastore folder contains no files; throws if the check fails.
	 */
	protected boolean isEmptyDatastoreFolder(String path)
	{
		try
		{
			boolean bEmpty = true;
			
			if (debugEnabled) System.out.println(DebugUtil.getPrefix()+"[VMHostVCenter.isEmptyDatastoreFolder] sDir="+path);
			
			String sDir = resolvePath(path);
			Datastore ds = findDatastore(sDir);
			if(ds != null) {
				HostDatastoreBrowser dsBrw = ds.getBrowser();
				try {
						Task task = dsBrw.searchDatastore_Task(this.resolvePath(path), null);
						waitForTask(task);
						Object taskResult = task.getTaskInfo().getResult();
						// The method returns only when the task result is a search result. A
						// missing datastore, any other result type, or a search error all fall
						// through to the ConfigException below.
						if(taskResult instanceof HostDatastoreBrowserSearchResults) {
							HostDatastoreBrowserSearchResults aResults = (HostDatastoreBrowserSearchResults) taskResult;
							FileInfo[] fileInfo = aResults.getFile();
							bEmpty = (fileInfo == null || fileInfo.length == 0);
							return bEmpty;
						}
				} catch(Exception e) {
					// The search error is dropped here. Callers see only the generic
					// ConfigException.
					String error = e.getMessage();
				}
			}
			throw new ConfigException("Error during folder exist check from " + sDir);
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}
	
	/**
	 *  Confirm empty directory - with retries checking if folder is exist
	 * 
	 * @param path - path for check
	 * @return
	 */
	public boolean isEmptyFolderRetry(String path)
	{
		int attempt = 5;
		
		while (attempt > 0) 
		{
			try
			{
				return isEmptyDatastoreFolder(path);
			}
			catch(Exception e)
			{
				logMessage("notExists (" + attempt + ")");
				attempt--;
			}
		}
		// After five failed searches the folder is reported as empty. A missing folder therefore
		// reads the same as an empty one.
		return true;
	}
	
	/**
	 * Converts normal file path to VIM path
	 */
	@Override
	public String toDatastorePath(String path)
	{
		if(isVimEnabled() && path.startsWith("/vmfs")) {
			path = "ds://" + path;	
		}
		return path;
	}

	/**
	 * Converts a VIM path to a path that does not contain a scheme.
	 */
	public String fromDatastorePath(String path)
	{
		if(isVimEnabled() && path.startsWith("ds:///vmfs")) {
			path = path.substring("ds://".length());
		}
		return path;
	}

	/**
	 * Returns the id of the data center.
	 */
	@Override
	protected String getDatacenterId(Datacenter dc)
	{
		return this.helper.getEntityId(dc, false);
	}
	
	/**
	 * Refreshes VM inventory.
	 */
	public void refresh()
	{
		this.refreshState();
	}
	
	/**
	 * Returns an id string for a VM.
	 */
	@Override
	protected String getVmIdentifier(VirtualMachine vm)
	{
		return (vm != null) ? this.getEntryLocation(vm) : null;
	}
	
	/**
	 * Returns the UUID of a VM instance.
	 */
	@Override
	public String getVmUuid(VirtualMachine vm)
	{
		try
		{
			if (vm == null) return "";
			String uuid = getInstanceUuid2(vm, false);
			// An empty UUID triggers one reload and one more read. A failed reload gives "".
			if(uuid==null || "".equals(uuid))
			{
				try
			    {
			        // reload the VM and read the UUID again
			        vm.reload();
			        uuid = getInstanceUuid2(vm, false);
			    }
			    catch(Exception e)
			    {
			        uuid = "";
			    }
			}
			return uuid;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}		
	}

	/**
	 * Returns the instance UUID of a VM.
	 */
	private String getInstanceUuid2(VirtualMachine vm, boolean noCache)
	{
		if (this.isVimEnabled())
		{
			return vm.getConfig().getInstanceUuid();
		}
		else
		{
			return super.getVmUuid(vm);
		}
	}
	
	/**
	 * Find VM by key and dataCenter and return 
	 */
	public VirtualMachine findVm(Datacenter dc, String key) {
		try
		{
			if (this.isVimEnabled())
			{
				return this.getServiceInstance().getSearchIndex().findByDatastorePath(dc, key);
			}
			else
			{
				// Search VM in the VMWare's root folder list
				ManagedEntity[] vms = this.getServiceRoot().searchManagedEntities("VirtualMachine");
				if (vms == null)
				{
					return null;
				}
				
				for (ManagedEntity entity: vms)
				{
					try
					{
						VirtualMachine vm = (VirtualMachine)entity;
						// Matches the key against the VM's .vmx path exactly. VMs whose config
						// cannot be read are skipped.
						if (key.equals(vm.getConfig().getFiles().getVmPathName()))
						{
							return (VirtualMachine)entity;
						}
					}
					catch (Exception e)
					{
					}
				}
				return null;				
			}
		}
		catch (Exception e) { }
		return null;
	}
	
	/**
	 * Returns the name of another VM (other .vmx path) holding the given UUID, or null.
	 */
	public String findVmByUuid(String uuid, String vmPath)
	{
		try
		{
			ManagedEntity[] vms = this.getServiceRoot().searchManagedEntities("VirtualMachine");
			for (int i = 0; vms != null && i < vms.length; i++)
			{
				VirtualMachine vm = (VirtualMachine) vms[i];
				try
				{
					if (uuid.equals(getVmUuid(vm)) && !vm.getConfig().getFiles().getVmPathName().equals(vmPath))
					{
						return vm.getName();
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e) { }
		return null;
	}

	/**
	 * Validates machine type
	 */
	public boolean isConfigOptionValid(String machineType, ComputeResource cr, HostSystem host)
	{
		try
		{
			// The host is passed only when VIM is enabled. Any failure counts as invalid.
			VirtualMachineConfigOption vmcfgopt = cr.getEnvironmentBrowser().queryConfigOption(machineType, (this.isVimEnabled()) ? host : null);
			if(vmcfgopt == null){
				return false;
			}
		}
		catch (Exception e) { return false; }
		return true;
	}
	
	/**
	 * Returns the name of the vCenter instance.
	 */
	protected String getVCenterInstanceName()
	{
		try
		{
			OptionManager om = this.getServiceInstance().getOptionManager();
			if (om != null)
			{
				OptionValue[] ov = om.getSetting();
				if (ov != null)
				{
					for (OptionValue o: ov)
					{
						if (o.getKey().equals("VirtualCenter.InstanceName"))
						{
							return o.getValue().toString();
						}
					}
				}
			}
		}
		catch (Exception e) { }
		// Falls back when the option manager, its settings or the key is missing, or when the
		// lookup throws.
		return defaultInstanceName;
	}
	
	/**
	 * Returns the default root folder path.
	 */
	public String getRootFolderId()
	{
		return EntityKind.RootFolder.toString();
	}

	/**
	 * Returns true for the root resource pool.
	 */
	public boolean isRootResourcePool(InventoryObject mec)
	{
		String[] poolParents = new String[] { EntityKind.RootResourcePool.toString() };
		for (String parent: poolParents)
		{
			if (parent.equals(mec.getContainerPath()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false; no entity is skipped.
	 */
	public boolean isSkipped(InventoryObject mec)
	{
		return false;
	}
	
	
	/**
	 * Adds the parent entries of a managed entity.
	 */
	public void addParentEntries(ManagedEntity me, ArrayList<String> paths, ArrayList<String> parentIds)
	{
		if (me instanceof ComputeResource)
		{
			ComputeResource cr = (ComputeResource)me;
			// Inserts at index 0 in both lists so that paths and parentIds stay aligned by index.
			paths.add(0, this.helper.getEntityId(cr.getResourcePool(), false));
			parentIds.add(0, this.helper.getEntityId(me, false));
		}
		else if (me instanceof Datacenter)
		{
			Datacenter dc = (Datacenter)me;
			String dcId = this.helper.getEntityId(dc, false);
			// Each folder is added separately, so one failing lookup does not stop the others.
			// With all four present, the datastore folder ends up first and the host folder last.
			try
			{
				paths.add(0, this.helper.getEntityId(dc.getHostFolder(), false));
				parentIds.add(0, dcId);
			}
			catch (Exception e) { }
			try
			{
				paths.add(0, this.helper.getEntityId(dc.getVmFolder(), false));
				parentIds.add(0, dcId);
			}
			catch (Exception e) { }
			try
			{
				paths.add(0, this.helper.getEntityId(dc.getNetworkFolder(), false));
				parentIds.add(0, dcId);
			}
			catch (Exception e) { }
			try
			{
				paths.add(0, this.helper.getEntityId(dc.getDatastoreFolder(), false));
				parentIds.add(0, dcId);
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Returns parent IDs for a managed entity.
	 */
	public void addEntityParents(ManagedEntity me, ArrayList<String> paths, ArrayList<String> parentIds)
	{
		// Both calls prepend. The ancestor's entries therefore end up ahead of the direct parent's
		// in both lists.
		addParentEntries(this.helper.getParentEntity(me), paths, parentIds);
		addParentEntries(this.helper.getAncestorEntity(me), paths, parentIds);
	}
	
	/**
	 * Returns the root configuration.
	 */
	private InventoryObject loadRootEntity()
	{
		try
		{
			ListPair context = ListPair.create();
			context.setName(this.getVCenterInstanceName());
			context.setLists(null, null);
			return VCenterFolder.create(this.helper, this.helper.getServiceInstance().getRootFolder(), context, FolderType.RootFolder, false);
		}
		catch (Exception e)
		{
			this.helper.reportException(e, "fault", "vCenter", null, new String[] { "listVSphere" });
			return null;
		}
	}

	/**
	 * Returns the entities collected under the root folder, or null if there are none.
	 */
	public Collection listVSphere()
	{
		ArrayList<InventoryObject> leaves = new ArrayList<InventoryObject>();
		InventoryObject rootEntity = loadRootEntity();
		if (rootEntity != null)
		{
			rootEntity.collectLeaves(leaves, true);
		}

		// Returns null rather than an empty collection when nothing is found.
		if (leaves.size() > 0)
		{
			return leaves;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Returns a tree builder for browsing VSphere.
	 */
	public InventoryTreeBuilder getBrowser()
	{
		if (this.browser == null)
		{
			this.browser = new InventoryTreeBuilder(this, helper);
		}
		return this.browser;
	}
	

	/**
	 * Generate data path 
	 */
	public String getDatastorePath(String path, Datastore ds) {
		return this.getUrlPrefix(helper.getDatastoreId(ds)) + path;
	}
	
	

	/**
	 * Validates the location, host or cluster, resource pool, datastore and name for a VM.
	 */
	public PlacementStatus validateVmPlacement(String vm, ManagedEntity cr, ManagedEntity rp, ManagedEntity ef, ManagedEntity df, boolean alloc)
	{
		// Checks run in a fixed order and the first failure decides the status. Location comes
		// first, then host or cluster, resource pool, datastore, name, existing data, NIC and
		// existing entity.
		try
		{
			ResourcePool pool = null;
			String rootId = null;
			Folder vmFolder;
			if (cr instanceof Datacenter)
			{
				vmFolder = ((Datacenter)cr).getVmFolder();
			}
			else if (cr instanceof Folder)
			{
				vmFolder = (Folder)cr;
			}
			else
			{
				return PlacementStatus.InValidLocation;
			}
			if (!(rp instanceof HostSystem) && !(rp instanceof ComputeResource))
			{
				return PlacementStatus.InValidHostCluster;
			}
			// rootId is set only when VIM is enabled. Without it, the checks that the pool and
			// datastore share the VM folder's parent are skipped.
			if (isVimEnabled())
			{
				rootId = this.helper.getParentEntity(vmFolder).getMOR().getVal();
			}
			// When alloc is true, the resource pool is neither required nor checked, and the vApp
			// lookup below is skipped.
			if (!alloc)
			{
				if (!(ef instanceof ResourcePool))
				{
					return PlacementStatus.InValidResPool;
				}
				pool = (ResourcePool)ef;
				if (rootId != null && !this.helper.getParentEntity(pool).getMOR().getVal().equals(rootId))
				{
					return PlacementStatus.InValidTargets;
				}
			}
			if (!(df instanceof Datastore))
			{
				return PlacementStatus.InValidDatastore;
			}
			Datastore ds = (Datastore)df;
			if (rootId != null && !this.helper.getParentEntity(ds).getMOR().getVal().equals(rootId))
			{
				return PlacementStatus.InValidTargets;
			}
			// A name must be 1 to 80 characters and contain none of INVALID_NAME_CHARS.
			if (vm == null || vm.length() == 0 || vm.length() > 80)
			{
				return PlacementStatus.InValidNameLen;
			}
			for (String invalidChar: INVALID_NAME_CHARS)
			{
				if (vm.contains(invalidChar))
				{
					return PlacementStatus.InValidNameChar;
				}
			}
			String name = cleanName(vm);
			// The name must not already exist as a folder on the datastore. If the folder cannot
			// be searched after all retries, it counts as empty and this check passes.
			if (!isEmptyFolderRetry(getDatastorePath(name, ds)))
			{
				return PlacementStatus.VmExistsInDatastore;
			}
			HostSystem host;
			if (rp instanceof HostSystem)
			{
				host = (HostSystem)rp;
			}
			else
			{
				HostSystem[] hosts = ((ComputeResource)rp).getHosts();
				if (hosts.length <= 0)
				{
					return PlacementStatus.InValidHostCluster;
				}
				// For a cluster, only the first host is checked for the NIC condition.
				host = hosts[0];
			}
			if (hasVmxnet3Nic(host, ds))
			{
				return PlacementStatus.InValidNfsDatastore;
			}
			String entryName = name + getPathSeparator();
			VirtualApp vApp = null;
			String poolPath = null;
			String folderPath = null;
			if (vmFolder != null)
			{
				folderPath = this.helper.getEntityId(vmFolder, false) + entryName;
			}
			if (pool != null && !alloc)
			{
				vApp = this.helper.getVirtualApp(pool);
				poolPath = this.helper.getEntityId(pool, false) + entryName;
			}
			// Inside a vApp, the name clash is checked against the pool path rather than the VM
			// folder path.
			if (vApp != null)
			{
				if (this.helper.findEntityByPath(poolPath) != null)
				{
					return PlacementStatus.VmExistsInResPool;
				}
				return PlacementStatus.Valid;
			}
			if (this.helper.findEntityByPath(folderPath) != null)
			{
				return PlacementStatus.VmExistsInLocation;
			}
			return PlacementStatus.Valid;
		}
		catch (Exception e)
		{
			// Any lookup failure, including a null entity from getParentEntity, reports InValid
			// rather than throwing.
			return PlacementStatus.InValid;
		}
	}
	
	/**
	 * Appends the entry suffix to a VM name.
	 */
	public String appendVmSuffix(String vm)
	{
		return vm + InventoryObject.getRestoredAtSuffix();
	}
	
	/**
	 * Renames an entry and moves its stored reference.
	 */
	public void renameEntry(InventoryObject mec, String entryName)
	{
		String oldPath = mec.getRefKey();
		// The reference key is read before and after the rename, so the stored entry moves from
		// the old key to the new one.
		mec.setEntityPath(entryName);
		String newPath = mec.getRefKey();
		this.helper.moveEntry(oldPath, newPath);
	}
	
	/**
	 * Encodes a name for use in a path.
	 */
	public static String escapeName(String name)
	{
		return ConnectionContext.encode(name);
	}
	
	/**
	 * Returns the entry path of a managed entity.
	 */
	public String getEntryLocation(ManagedEntity me)
	{
		return this.helper.getEntryPath(me);
	}

	/**
	 * Builds a path relative to a managed entity.
	 */
	public String getPathFor(String path, ManagedEntity me)
	{
		return this.helper.buildPath(path, me);
	}

	/**
	 * Decodes an encoded name.
	 */
	public static String cleanName(String name)
	{
		return ConnectionContext.decode(name);
	}
	
	/**
	 * Returns the path separator.
	 */
	public String getPathSeparator()
	{
		return "/";
	}
	
	/**
	 * Restores an entity configuration and sets its parent path.
	 */
	public InventoryObject getConfigInstance(String eyecatcher, String parentPath)
	{
		try
		{
			// Returns null on any parse failure, after reporting it.
			InventoryObject mec = InventoryObject.deserializeFromString(this.helper, eyecatcher);
			if (mec != null) mec.setParentPath(parentPath);
			return mec;
		}
		catch (Exception e)
		{
			this.helper.reportException(e, "instanceFault", parentPath, null, new String[] { "getConfigInstance" });
			return null;
		}
	}

	/**
	 * Checks a managed entity.
	 */
	public boolean isEntityAccessible(ManagedEntity me)
	{
		return this.helper.checkEntity(me);
	}

	/**
	 * Returns true if connected.
	 */
	public boolean isConnected()
	{
		return this.helper.isConnected();
	}
	
	/**
	 * Sets an option value.
	 */
	public void setOption(String key, int value)
	{
		this.helper.setOption(key, value);
	}

	/**
	 * Sets the listener.
	 */
	public void setListener(HostListener listener)
	{
		this.helper.setListener(listener);
	}

	/** Sets the job's error handler: connection errors are reported to it. */
	public void setListener(ErrorHandler handler)
	{
		setErrorHandler(handler);
	}

	public void setErrorHandler(ErrorHandler handler)
	{
		this.helper.setErrorHandler(handler);
	}
	
	/**
	 * Creates a snapshot.
	 */
	public Object createSnapshot(VmConfig vmConfig, String name, String description, boolean quiesce)
	{
		boolean useQuiesce = VMHostVCenter.quiesce;
		boolean willDefault = quiesceDefault;
		// A true quiesce argument turns quiescing off. It also turns off the default unless the
		// system property SkipQuiesce is set.
		if (quiesce)
		{
			useQuiesce = false;
			if (System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipQuiesce") == null)
			{
				willDefault = false;
			}
		}
		
		// A powered-on VM with independent disks never gets a quiesced snapshot, whatever the
		// flags say.
		if (vmConfig.hasIndependentDisks() && vmConfig.isPoweredOn())
		{
			useQuiesce = false;
		}
		createSnapshotOn(vmConfig.getEntity2(), vmConfig.getResourcePoolRef(), vmConfig.getFolderRef(), name, description, useQuiesce, willDefault);
		// The new snapshot is found again by name and description, so both should identify one
		// snapshot.
		VirtualMachineSnapshot result = vmConfig.findSnapshot(name, description);
		vmConfig.setSnapshot(result);
		return result;
	}

	/**
	 * Returns true if snapshot exists.
	 */
	public boolean hasSnapshot(VmConfig vmConfig, String snapshotName)
	{
		if (snapshotsDisabled)
		{
			return false;
		}
		return (containsSnapshot(vmConfig.getEntity2(), snapshotName));
	}

	/**
	 * Removes a snapshot.
	 */
	public void removeSnapshot(VmConfig vmConfig, String snapshotName)
	{
		if (snapshotsDisabled)
		{
			return;
		}
		removeSnapshotOn(vmConfig.getEntity2(), vmConfig.getResourcePoolRef(), vmConfig.getFolderRef(), snapshotName);
		vmConfig.setSnapshot((VirtualMachineSnapshot)null);
	}

	/**
	 * Returns true if snapshot belongs to a VmConfig instance.
	 */
	public boolean hasSnapshotOf(VmConfig vmConfig)
	{
		try
		{
			return hasSnapshotOn(vmConfig.getEntity2(), vmConfig.getResourcePoolRef(), vmConfig.getFolderRef());
		}
		catch (Exception e)
		{
			// If the check fails, a snapshot is assumed to exist.
			return true;
		}
	}
	
	/**
	 * Answers any questions that delay VM startup.
	 */
	@Override
	public boolean answerQuestion(VirtualMachine vm, String name, String version)
	{
		if (vm != null)
		{
			try
			{
				VirtualMachineQuestionInfo qtn = vm.getRuntime().getQuestion();
				if (qtn != null)
				{
					String text = qtn.getText();
					// Keeps only the text after the first colon. A colon at position 0, or none at
					// all, leaves the text as it is.
					int pos = text.indexOf(":");
					if (pos > 0)
					{
						text = text.substring(pos + 1);
					}
					int defaultChoice = qtn.getChoice().getDefaultIndex();
					ElementDescription[] elements = qtn.getChoice().getChoiceInfo();
					BackupSkipResult[] checks = new BackupSkipResult[elements.length];
					for (int i = 0; i < elements.length; i++)
					{
						checks[i] = new BackupSkipResult(elements[i].getKey(), elements[i].getSummary());
					}
					String response = this.helper.promptChoice(name, version, null, "choice", "Virtual Machine Message", text, checks, defaultChoice, false);
					if (response != null)
					{
						vm.answerVM(qtn.getId(), response);
						// Returns false once the question is answered or when there is none.
						// Returns true when the prompt returned nothing or an error occurred,
						// meaning the VM is still waiting.
						return false;
					}
					else
					{
						this.helper.reportEvent("vmNotReady", name, version, new String[] { text });
					}
				}
				else
				{
					return false;
				}
			}
			catch (Exception e)
			{
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Clones a snapshot descriptor.
	 */
	protected VmConfig cloneSnapshotDescriptor(VmConfig cfg)
	{
		try
		{
			ListPair context = ListPair.create();
			cfg.exportTo(context);
			context.setRecursive(true);
			if (cfg instanceof VddkVm)
			{
				return VddkVm.create(helper, cfg.getEntity2(), context);
			}
			else
			{
				return VmConfig.create(helper, cfg.getEntity2(), context, false);
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Returns the VM configuration of the item reloaded from the inventory, or null when its VM
	 * is no longer there.
	 */
	public Object getVmByKey(InventoryObject item)
	{
		if (item instanceof VmConfig && item.findEntity() != null)
		{
			VmConfig cfg = (VmConfig)item;
			VmConfig fresh = cloneSnapshotDescriptor(cfg);
			if (fresh != null)
			{
				fresh.copyPathsFrom(cfg);
			}
			return fresh;
		}
		return null;
	}

	/**
	 * Returns a reloaded copy of a VM configuration if it differs, else null.
	 */
	public Object cloneVm(Object config)
	{
		if (config instanceof VmConfig)
		{
			VmConfig cfg = (VmConfig)config;
			VmConfig clone = cloneSnapshotDescriptor(cfg);
			// Returns null when the reload failed or nothing changed. A differing clone first
			// takes over the runtime state of the original.
			if ((clone != null) && (!cfg.equals(clone)))
			{
				clone.copyPathsFrom(cfg);
				return clone;
			}
		}
		return null;
	}

	/**
	 * Returns the name of the VM folder.
	 */
	public static String getVmFolderName()
	{
		return "VMs";
	}
	
	/**
	 * Returns the name of the VM hidden folder.
	 */
	public static String getVmHiddenFolderName()
	{
		return EntityKind.VmHiddenFolder.toString();
	}
	
	/**
	 * Returns the location of the VM folder.
	 */
	public static String getVmHiddenPath()
	{
		return ConnectionContext.join(getVmHiddenFolderName(), getVmFolderName());
	}
	
	/**
	 * Writes message to log file.
	 * @param msg
	 */
	public void logMessage(String msg) {
		helper.logInfo("[VMHostVCenter]"+msg);
	}

	/**
	 * Initializes the VDDK state.
	 */
	public void initVddk() 
	{
		if(!VddkConstants.enabled) {
			setVddkState(true); 	
		}
	}
	
	public boolean isVddkEnabled() {return vddkEnabled;}
	public boolean isVddkAvailable() {return vddkSupported;}
	public boolean isVddkLicensed() {return vddkLicensed;}
	private boolean allVddkReady() {return vddkEnabled && vddkSupported && vddkLicensed;}
	
	/**
	 * Checks all the prerequisites and initializes the VDDK session.
	 * @param enabler
	 */
	private void setVddkState(boolean enabler) 
	{
		// The non-short-circuit & means isVddkAllowed() is always evaluated, even when enabler is
		// false.
		vddkEnabled = enabler & isVddkAllowed();
		vddkSupported = isVddkCompatible();
		vddkLicensed = checkVddkLicense();
		// Must run after the three flags are set. The session is created only when all three are
		// true.
		initVddkSession();
	}
	
	/**
	 * Checks VDDK compatibility. 
	 */
	protected boolean isVddkCompatible()
	{
		return true;
	}

	/**
	 * Checks current VDDK license. 
	 * @return <code>true</code> if VDDK license is considered to be OK
	 */
	protected boolean checkVddkLicense()
	{
		if (isVimEnabled())
		{
	        String editionKey = getEditionKey2(this.getServiceInstance().getAboutInfo().getInstanceUuid());
			if (editionKey != null)
			{
				return isLicenseSupported(editionKey);
			}
		}
		logMessage("checkVddkSupportLicense [getLicenseFail]");
		return false;
	}
	
	/**
	 * Checks VM license.
	 * @param vm
	 * @return <code>true</code> if it looks like VM is using supported license key.
	 */
	public boolean checkVmVddkLicense(VirtualMachine vm)
	{
		if(isVddkLicensed()) {
	        // Also requires the vCenter license check to have passed. The VM's host is looked up
	        // by its managed object id.
	        String editionKey = getEditionKey2(vm.getRuntime().getHost().getVal());
			if (editionKey != null)
			{
				return isLicenseSupported(editionKey);
			}
			logMessage("checkVddkSupportLicense [vm getLicenseFail]");
		}
		return false;
	}
	
	/**
	 * Determines is this license is supported by VDDK. 
	 * Only ESX Basic licenses are rejected.
	 * @param editionKey VMware edition key
	 * @return <code>false</code> if it is known that VDDK does not support this license.
	 */
	protected boolean isLicenseSupported(String editionKey) {
		// A case-insensitive prefix test: any edition key starting with "esxBasic" is rejected,
		// and a null key is rejected too.
		return (editionKey != null) && !editionKey.toLowerCase().startsWith("esxBasic".toLowerCase());
	}
	
	/**
	 * Returns edition key for the instance.
	 */
	private String getEditionKey2(String instanceUUID)
	{
		if (isVimEnabled())
		{
			try
			{
				LicenseAssignmentManagerLicenseAssignment[] licenses = this.getServiceInstance().
					getLicenseManager().getLicenseAssignmentManager().queryAssignedLicenses(instanceUUID);
				if ((licenses != null) && (licenses.length > 0))
				{
					// Only the first assigned license is used. Any error gives null, which callers
					// treat as unlicensed.
					return licenses[0].getAssignedLicense().getEditionKey();
				}
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Returns VDDK session.
	 * @return
	 */
	public VddkSession getVddkSession()
	{
		return this.vddkSession;
	}

	/**
	 * Sets VDDK session.
	 */
	private void setVddkSession(VddkSession s)
	{
		this.vddkSession = s;
	}
	
	/**
	 * Writes message to the VDDK log.
	 */
	public void logVddk(String msg) 
	{
		VddkHelper.log(getVddkSession(), "[VMHostVCenter]"+msg);
	}
	
	/**
	 * Initializes VDDK session.
	 */
	private void initVddkSession() 
	{
		// Runs at most once per session. A later call leaves an existing session alone, even if
		// the flags have changed.
		if(!allVddkReady() || (getVddkSession() != null)) return;
		int major = 5;
		int minor = 0;
		String serviceVersion = serviceInstance.getAboutInfo().getVersion();
		String[]vers = StringUtil.split(serviceVersion, ".");
		// For example, "6.7.0" gives major 6 and minor 7. A version with fewer than two parts
		// keeps the default 5.0. A non-numeric part throws NumberFormatException.
		if(vers.length >= 2) {
			major = Integer.valueOf(vers[0]).intValue();
			minor = Integer.valueOf(vers[1]).intValue();
		}
		VddkLogCallback cb = new VddkLogCallback(this, helper, "vddk.debug");
		setVddkSession(VddkHelper.createSession(cb, major, minor, getConnectionKey(), getConfigDir(), getLogDir(), DebugFlags.debugEnabled || cb.isLogEnabled()));
	}
	
	/**
	 * Releases all resources for all open VDDK sessions.
	 */
	private void closeAll() 
	{
		// read
		for (VddkReadStream rs : readStreams) {
			try {
				rs.close();
			} 
			catch (Throwable t) {
				if (DebugFlags.debugEnabled) {
					t.printStackTrace();
				}
			}
		}
		readStreams.clear();
		// Clearing the maps means later open calls for these names fall back to the base class
		// instead of VDDK.
		readers.clear();
		// write
		for (VddkWriteStream ws : writeStreams) {
			try {
				ws.close();
			} 
			catch (Throwable t) {
				if (DebugFlags.debugEnabled) {
					t.printStackTrace();
				}
			}
		}
		writeStreams.clear();
		writers.clear();
		// The session is closed last, after every read and write stream on it has been closed.
		VddkSession s = getVddkSession();
		if(s != null) {
			VddkHelper.closeSession(s);
			setVddkSession(null);
		}
	}
	
	/**
	 * Returns an input stream for the specified filename.
	 */
	@Override
	public InputStream openInputStream(String fileName)
	{
		// The registered reader must match the exact file name. Each call makes a new stream,
		// tracked so that close can release it.
		VddkReader r = readers.get(fileName);
		if(r != null) {
			VddkReadStream s = r.createStream();
			readStreams.add(s);
			return s;
		}
		else {
			return super.openInputStream(fileName);
		}
	}

	/**
	 * Saves the output stream of the specified file size.
	 */
	@Override
	public OutputStream openOutputStream(String fileName, long size) throws IOException
	{
		// Same rule as openInputStream: an exact key match goes through VDDK, anything else goes
		// to the base stream.
		VddkWriter w = writers.get(fileName);
		if(w != null) {
			VddkWriteStream s = w.createStream(this);
			writeStreams.add(s);
			return s;
		}
		return super.openOutputStream(fileName, size);
	}
	
	/**
	 * Registers reader with VDDK session.
	 */
	public void registerReader(VddkReader r) 
	{
		// Ignored when VDDK is not allowed. A second registration under the same key replaces the
		// first.
		if(!isVddkAllowed()) return;
		readers.put(r.getKey(), r);
	}
	
	/**
	 * Registers writer with VDDK session.
	 */
	public void registerWriter(VddkWriter w) 
	{
		if(!isVddkAllowed()) return;
		writers.put(w.getKey(), w);
	}

	/**
	 * Checks if all of existing VDDK readers have completed. 
	 */
	public boolean closeReaders()
	{
		// The list is cleared only when every stream has finished. Otherwise it is left intact so
		// a later call can check again.
		if(readStreams.size() > 0) {
			for(VddkReadStream s : readStreams) {
				if(!s.isFinished()) {
					return false;
				}
			}
			readStreams.clear();
		}
		return true;
	}

	/**
	 * Checks if all of existing VDDK writers have completed. 
	 */
	public boolean closeWriters()
	{
		// Same rule as closeReaders, for write streams.
		if(writeStreams.size() > 0) {
			for(VddkWriteStream s : writeStreams) {
				if(!s.isFinished()) {
					return false;
				}
			}
			writeStreams.clear();
		}
		return true;
	}

	private String fetchThumbprint(String serverUrl)
	{
		String tp ="";
        HttpsURLConnection conn = null;
		try {
			URL url = new URL(serverUrl);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setHostnameVerifier(this.hostnameVerifier);
			conn.setSSLSocketFactory(this.socketFactory);
			conn.connect();
			Certificate[] certs = conn.getServerCertificates();
	        // Only the first certificate is fingerprinted. That is the peer's own certificate in
	        // the chain that HttpsURLConnection returns.
	        if (certs == null || certs.length == 0 | certs[0] == null) {
	        	throw new Exception("Failed to retrieve certificate from server. ");
	        }
	        try {
	            byte[] cert = certs[0].getEncoded();
	            String fingerprint = computeSha1Fingerprint(cert);
	            tp = fingerprint;
	        } catch (Exception e) {
	        	throw new ConfigException("Failed to convert certificate into SHA1 fingerprint. ");
	        }
		} catch (Exception e) {
			// Every failure here, including the ConfigException thrown just above, is rewrapped.
			// Only its message survives; the cause and the original type are lost.
			throw sneakyThrow(new ConfigException(e.getMessage()));
		} finally {
			// The connection exists only to read the certificate, so it is always disconnected,
			// whether or not the fingerprint was made.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return tp;
	}
	
    private String computeSha1Fingerprint(byte[] cert) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA1");
        byte[] der = md.digest(cert);
        int len = der.length;

        // Each digest byte becomes two hex characters. SHA-1 gives 20 bytes, so 40 characters. For
        // example, byte 0x3F maps to '3' then 'F'.
        char[] chars = new char[len << 1];
        char[] ALPHABET = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

        int k = 0;
        for (int i = 0; i < len; i++) {
            chars[k++] = ALPHABET[(0xF0 & der[i]) >>> 4];
            chars[k++] = ALPHABET[0x0F & der[i]];
        }
        String fingerprint = new String(chars);
        // The lookbehind on \G splits after every second character, so 40 hex characters give 20
        // pairs. Joined with colons, that is 59 characters, as in "3F:A0:...".
        String[] strs = fingerprint.toUpperCase().split("(?<=\\G.{2})");
        
        fingerprint = strs[0];
        for (int i = 1; i < strs.length; ++i) {
            fingerprint += ":" + strs[i];
        }
        return fingerprint;
    }
	
	/**
	 * Returns the connection key of the host.
	 * @return String
	 */
	private String getHostKey() {
		return this.getConnectionKey();
	}
	
	/**
	 * register Vm with VDDK
	 * @param config
	 */
	public void registerVm(VmConfig config) {
		try {
			// Failures are swallowed, so the VM may stay unregistered without notice.
			VddkHelper.registerVm(getVddkSession(), config.getEntity2().getMOR().getVal(), thumbprint, getHostKey());
		}
		catch(Exception e) {	
		}
	}

	/**
	 * unregister Vm with VDDK
	 * @param config
	 */
	public void unregisterVm(VmConfig config) {
		try {
			VddkHelper.unregisterVm(getVddkSession(), config.getEntity2().getMOR().getVal(), thumbprint, getHostKey());
		}
		catch(Exception e) {	
		}
	}
	
	/**
	 * Checks CBT and opens the VM disk through VDDK.
	 * @param config
	 */
	protected void prepareVddkBackup(VddkVm config, String conn) {
		try {
			// Changed Block Tracking must be on, and raw device mappings are rejected, before any
			// disk is opened.
			if(!config.isSupported2()) {
				throw new VddkException("Changed Block Tracking (CBT) option is not enabled");
			}
			config.validate();
			if(config.isRawDevice()) {
				throw new VddkException("Changed Block Tracking (CBT) option of VM virtual device is not enabled");
			}		    	
			// The disk is stored on the session. Without a session, setVddkDisk drops it and
			// getVddkDisk returns null.
			setVddkDisk(VddkHelper.openDisk(getVddkSession(), config.getEntity2().getMOR().getVal(), conn));
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Calls Vddk
	 * @param config
	 */
	public void prepareBackup(VddkVm config) {
		prepareVddkBackup(config, thumbprint);
	}
	
	/**
	 * Releases a virtual disk
	 * @throws VddkException
	 */
	public void releaseVddkDisk() throws VddkException 
	{
		VddkDisk d = getVddkDisk();
		// Does nothing when no disk is open. Otherwise the disk is released and then cleared from
		// the session.
		if(d != null) {
			VddkHelper.releaseDisk(getVddkSession(), d);
			setVddkDisk(null);
		}
	}		
	
	/**
	 * Returns all the information about the current VDDK disk (file) session
	 */
	public VddkDisk getVddkDisk()
	{
		return (getVddkSession() != null) ? getVddkSession().getDisk() : null;
	}

	/**
	 * Sets all the information about the current VDDK disk (file) session
	 */
	private void setVddkDisk(VddkDisk disk)
	{
		if (getVddkSession() != null) getVddkSession().setDisk(disk);
	}

	/** The host the VDDK disk access goes to. */
	public String getVddkHost()
	{
		return getHostKey();
	}

	/** The VM (snapshot) reference the open VDDK disk access was made for. */
	public String getVddkSnapshotRef()
	{
		VddkDisk d = getVddkDisk();
		return (d != null) ? d.getVmRef() : null;
	}

	/**
	 * Starts a disk restore: the restored file of its name is written onto the disk.
	 */
	public void startVddkSession(VddkRestoreSession s) throws VddkException
	{
		registerWriter(s.start(getVddkSession(), getVddkDisk()));
	}

	/** Whether every started disk restore has been written. */
	public boolean isVddkSessionDone()
	{
		return closeWriters();
	}

	/** Records a delta of the disk restore, in restore order. */
	public void registerDelta(String diskName)
	{
		logVddk("register delta " + diskName);
	}

	/** Takes an existing entity that matches the restored one in its place. */
	public boolean updateExisting(ManagedEntity me)
	{
		if (!isEntityAccessible(me)) return false;
		this.helper.registerEntity(me);
		return true;
	}

	/**
	 * Whether an existing VM runs a virtual hardware version its host does not offer, so it
	 * can't be restored over.
	 */
	public boolean isVmUnsupported(VirtualMachine vm, String entityKey, String displayName)
	{
		try
		{
			HostSystem host = new HostSystem(vm.getServerConnection(), vm.getRuntime().getHost());
			if (isVersionSupported(vm.getConfig().getVersion(), null, host)) return false;
			this.helper.reportError("vmUnsupported", entityKey, displayName, new String[] { vm.getConfig().getVersion() });
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Returns true if an ESXi 5.1 host with an NFS datastore has a vmxnet3 physical NIC on a virtual switch.
	 * @return
	 */
	public static boolean hasVmxnet3Nic(HostSystem host, Datastore ds)
	{
		try {
	    	// Only 5.1.x hosts with an NFS datastore are checked. Any error while reading host
	    	// config counts as no match.
	    	if(host.getConfig().getProduct().getVersion().startsWith("5.1.") && VirtualDiskItem.isNfs(ds)) {
	    		ArrayList<String>nics = new ArrayList<String>();
	        	for(PhysicalNic nic : host.getConfig().getNetwork().getPnic()) {
	        		if("vmxnet3".equals(nic.getDriver().toLowerCase())) {
	        			nics.add(nic.getKey());
	        		}
	        	}
	        	for(HostVirtualSwitch sw : host.getConfig().getNetwork().getVswitch()) {
	        		// Returns true only if a vmxnet3 physical NIC is actually attached to a
	        		// virtual switch.
	        		for(String key : sw.getPnic()) {
	        			if(nics.contains(key)) {
	        				return true;
	    				}
	        		}
	        	}
	    	}
		}
		catch(Exception e) {}
    	return false;
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The cast to T is erased at run time, so any Throwable, checked or not, leaves here
		// unchanged and undeclared. The method never returns; the RuntimeException return type
		// only lets callers write "throw sneakyThrow(t)" so the compiler sees that path end.
		throw (T) t;
	}

}
