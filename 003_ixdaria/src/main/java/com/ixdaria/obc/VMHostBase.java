/*
 * Lets the backup code use a vSphere host as a file store and snapshot target. connect() opens a
 * ServiceInstance, which stays open until close() or cleanup(). Later calls go through it,
 * including inventory searches, datastore file tasks and snapshots. toServiceUrl turns datastore
 * paths "[ds] dir/file" into HTTP file URLs, and openRequest sends each request with the
 * web-service session cookie, so file access uses the same login. Many failures are logged and
 * turned into false, 0 or null; others are passed out unchecked through rethrow.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.VirtualMachineConfigOptionDescriptor;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * A host reached through the vSphere web service: the login (one ServiceInstance per
 * connection), datastore files over the host's HTTP file access ("/folder/PATH?dcPath=&dsName="
 * with the session cookie), and VM snapshots. Datastore paths have the form "[datastore] path".
 */
public abstract class VMHostBase extends VMHost
{
	/**
	 * Debug output of logDebug follows the shared DebugFlags switch, copied once when the class
	 * loads.
	 */
	public static final boolean debugEnabled = DebugFlags.debugEnabled;

	/**
	 * Set by connect() and cleared by close(); it is null before the first login and after logout,
	 * and calls that use it then fail.
	 */
	protected ServiceInstance serviceInstance;
	protected VirtualMachine vm;
	protected String version;

	protected String serverName;
	protected String loginUser;
	protected String loginPassword;

	/**
	 * Timeouts in milliseconds for the HTTP file requests: 60 s to connect and 10 min per read,
	 * unless the system properties give other values.
	 */
	protected int connectTimeout = Integer.getInteger("com.ixdaria.obc.VMHostBase.connectTimeout", 60000).intValue();
	protected int readTimeout = Integer.getInteger("com.ixdaria.obc.VMHostBase.readTimeout", 600000).intValue();
	/**
	 * Chunk size of uploads in openConnection: 64 KiB.
	 */
	protected int bufferSize = 65536;
	protected SSLSocketFactory socketFactory;
	protected HostnameVerifier hostnameVerifier;

	/**
	 * True when -Dcom.ixdaria.afc.vmware.VMHost.SkipSnapshot is "true" in any letter case.
	 */
	protected boolean snapshotsDisabled = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipSnapshot"));
	protected boolean quiesceDefault = VMHost.quiesce;
	/**
	 * Datacenter name put into file URLs when a datastore has no Datacenter among its parents.
	 */
	protected String defaultInstanceName = "ha-datacenter";

	protected VMHostBase(String serverName, String userName, String password, String port, String sshPort,
			BackupSetEvent event, HypervisorType vmType)
	{
		super(serverName, userName, password, port, sshPort, event, vmType);
		this.serverName = serverName;
		this.loginUser = userName;
		this.loginPassword = password;
		this.userName = userName;
		// The TLS socket factory and host name check must exist before openRequest makes any https
		// request.
		initTrust();
	}

	/**
	 * Hosts answer with self-signed certificates; their thumbprint is checked by the caller.
	 */
	private void initTrust()
	{
		try
		{
			TrustManager[] trustAll = new TrustManager[] { new X509TrustManager()
			{
				public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
				public void checkClientTrusted(X509Certificate[] certs, String authType) { }
				public void checkServerTrusted(X509Certificate[] certs, String authType) { }
			} };
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAll, new java.security.SecureRandom());
			socketFactory = sc.getSocketFactory();
			hostnameVerifier = (host, session) -> true;
		}
		catch (Exception e)
		{
			socketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		}
	}

	/**
	 * The URL of the web service: the host name as given when it is a URL, else https on the
	 * port of the set.
	 */
	public String getServerUrl()
	{
		if (serverName.startsWith("http://") || serverName.startsWith("https://"))
		{
			return serverName.endsWith("/sdk") ? serverName : serverName + "/sdk";
		}
		return "https://" + serverName + ":" + port + "/sdk";
	}

	protected String getBaseUrl()
	{
		String url = getServerUrl();
		return url.substring(0, url.length() - "/sdk".length());
	}

	/**
	 * Logs in. A refused login gives "Invalid user name or password".
	 */
	@Override
	protected void connect() throws ConfigException
	{
		try
		{
			serviceInstance = new ServiceInstance(new URL(getServerUrl()), loginUser, loginPassword, true);
			// Read right after login, so version and hostName describe the host this instance is
			// connected to.
			version = serviceInstance.getAboutInfo().getVersion();
			hostName = serviceInstance.getAboutInfo().getFullName();
		}
		catch (InvalidLogin e)
		{
			// Thrown as it is: the callers tell a refused login by its type.
			hostName = "Invalid user name or password";
			throw rethrow(e);
		}
		catch (Exception e)
		{
			// hostName keeps the failure text so callers can show why the host was not reached.
			hostName = e.getMessage() != null ? e.getMessage() : e.toString();
			throw new ConfigException("[VMHost.connect] Unable to connect to " + getServerUrl() + ": " + hostName);
		}
	}

	/**
	 * Keeps the login: VMHost.open checks the host on it, and the job then works with it (its
	 * snapshots, files and disks); close() (cleanup) ends it.
	 */
	@Override
	protected void disconnect()
	{
	}

	public void close()
	{
		if (serviceInstance != null)
		{
			try
			{
				// Logout errors are ignored so the instance is always dropped; afterwards
				// getServiceInstance gives null and reconnect() logs in anew.
				serviceInstance.getServerConnection().logout();
			}
			catch (Exception e)
			{
				// the session is gone already
			}
			serviceInstance = null;
		}
	}

	public ServiceInstance getServiceInstance()
	{
		return serviceInstance;
	}

	public InventoryNavigator getServiceRoot()
	{
		// Builds a new navigator from the root folder on each call; it needs a live login from
		// connect().
		return new InventoryNavigator(serviceInstance.getRootFolder());
	}

	public InventoryNavigator getInventoryNavigator()
	{
		return getServiceRoot();
	}

	public void refreshState()
	{
		try
		{
			// Reloads the cached state of the current VM; a failure is only logged and the old
			// state stays.
			if (vm != null) vm.reload();
		}
		catch (Exception e)
		{
			logDebug("refreshState: " + e);
		}
	}

	/**
	 * A plain ESX or ESXi host (not a vCenter); the subclasses for those types say so.
	 */
	protected boolean isEsx()
	{
		// False here, so useScpTransfer is false unless a subclass reports an ESX or ESXi host.
		return false;
	}

	protected boolean isEsxi()
	{
		return false;
	}

	protected boolean isVimEnabled()
	{
		return true;
	}

	/**
	 * Files are copied over SSH only where the host type asks for it (-D...VMHost.useScp=true).
	 */
	protected boolean useScpTransfer()
	{
		// Both must hold: an ESX or ESXi host type and the system property set to "true".
		return (isEsx() || isEsxi()) && "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.useScp"));
	}

	protected boolean isSharedAccess()
	{
		return true;
	}

	/**
	 * Disks are labelled by their device key (controller and unit) instead of their name, with
	 * -Dcom.ixdaria.afc.vmware.VMHost.useDeviceKeyLabel=true.
	 */
	public boolean useDeviceKeyLabel()
	{
		return "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.useDeviceKeyLabel"));
	}

	/**
	 * The disk library runs on 64-bit Windows and Linux.
	 */
	public boolean isOsSupported()
	{
		String os = System.getProperty("os.name", "").toLowerCase();
		String arch = System.getProperty("os.arch", "");
		// Example: "Windows Server" on "amd64" gives true; "Linux" on "x86" gives false, as does
		// any other operating system.
		return (os.startsWith("windows") || os.startsWith("linux")) && arch.contains("64");
	}

	protected boolean isVddkAllowed()
	{
		// The disk library is used unless -Dcom.ixdaria.afc.vmware.VMHost.SkipVddk=true is set.
		return !"true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.vmware.VMHost.SkipVddk"));
	}

	/**
	 * The key of this connection for the disk library: host and user.
	 */
	protected String getConnectionKey()
	{
		// Example: server "esx1", port "443" and user "root" give "esx1:443/root".
		return serverName + ":" + port + "/" + loginUser;
	}

	protected String getConfigDir()
	{
		return System.getProperty("java.io.tmpdir");
	}

	protected String getLogDir()
	{
		return System.getProperty("java.io.tmpdir") + File.separator + "vddk-log";
	}

	// ---- datastore paths and file access ----

	/**
	 * "[ds] dir/file" gives "dir/file".
	 */
	public String resolvePath(String path)
	{
		if (path == null) return null;
		String p = path.trim();
		// Example: "[ds1] dir\vm.vmx" gives "dir/vm.vmx"; a path without a leading "[...]" keeps
		// its text and only has backslashes turned into slashes.
		int end = p.indexOf(']');
		if (p.startsWith("[") && end > 0)
		{
			p = p.substring(end + 1).trim();
		}
		return p.replace('\\', '/');
	}

	protected String getDatastoreName(String path)
	{
		if (path == null) return null;
		String p = path.trim();
		int end = p.indexOf(']');
		// Example: "[ds1] dir/vm.vmx" gives "ds1"; without a leading bracketed name the result is
		// null.
		return (p.startsWith("[") && end > 0) ? p.substring(1, end) : null;
	}

	public String getUrlPrefix(String datastoreId)
	{
		return "[" + datastoreId + "] ";
	}

	public String toDatastorePath(String path)
	{
		return path;
	}

	public Datastore findDatastore(String path)
	{
		String name = getDatastoreName(path);
		try
		{
			ManagedEntity[] list = getServiceRoot().searchManagedEntities("Datastore");
			for (int i = 0; list != null && i < list.length; i++)
			{
				// With no datastore name in the path, the first datastore of the search is
				// returned; a failed search gives null.
				if (name == null || list[i].getName().equals(name)) return (Datastore) list[i];
			}
		}
		catch (Exception e)
		{
			logDebug("findDatastore " + path + ": " + e);
		}
		return null;
	}

	protected Datacenter getDatacenterOf(ManagedEntity entity)
	{
		// Walks the parents up from the entity; null when none of them is a Datacenter.
		for (ManagedEntity me = entity; me != null; me = me.getParent())
		{
			if (me instanceof Datacenter) return (Datacenter) me;
		}
		return null;
	}

	protected String getDatacenterId(Datacenter dc)
	{
		return dc == null ? defaultInstanceName : dc.getName();
	}

	/**
	 * The file URL of a datastore path.
	 */
	protected String toServiceUrl(String path) throws IOException
	{
		Datastore ds = findDatastore(path);
		if (ds == null)
		{
			throw new IOException("Datastore of \"" + path + "\" not found");
		}
		String rel = resolvePath(path);
		StringBuilder sb = new StringBuilder(getBaseUrl()).append("/folder");
		for (String part : rel.split("/"))
		{
			// URLEncoder writes spaces as "+", which would stay a plus in a path, so they become
			// "%20"; empty segments from doubled slashes are dropped.
			if (part.length() > 0) sb.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
		}
		sb.append("?dcPath=").append(URLEncoder.encode(getDatacenterId(getDatacenterOf(ds)), "UTF-8"));
		sb.append("&dsName=").append(URLEncoder.encode(ds.getName(), "UTF-8"));
		return sb.toString();
	}

	private HttpURLConnection openRequest(String url, String method) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Only https connections take the socket factory and host name check built in initTrust.
		if (conn instanceof HttpsURLConnection)
		{
			((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
			((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
		}
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod(method);
		if (serviceInstance != null)
		{
			// The session cookie of the web-service login lets the HTTP file access run under that
			// same login.
			String cookie = serviceInstance.getServerConnection().getVimService().getWsc().getCookie();
			if (cookie != null) conn.setRequestProperty("Cookie", cookie);
		}
		return conn;
	}

	/**
	 * Opens an upload (PUT) to a file URL.
	 */
	protected HttpURLConnection openConnection(String url, int connectTimeout, int readTimeout) throws IOException
	{
		// openRequest's default timeouts are replaced by the ones the caller gives.
		HttpURLConnection conn = openRequest(url, "PUT");
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setDoOutput(true);
		// Chunked streaming sends the body in 64 KiB pieces as it is written, instead of holding
		// the whole file in memory to learn its length.
		conn.setChunkedStreamingMode(bufferSize);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		return conn;
	}

	private HttpURLConnection head(String path) throws IOException
	{
		HttpURLConnection conn = openRequest(toServiceUrl(path), "HEAD");
		// Reading the response code sends the request, so the caller can look at the status and
		// headers at once.
		conn.getResponseCode();
		return conn;
	}

	/**
	 * The size of a datastore file; 0 when it cannot be read.
	 */
	public long getSize(String path)
	{
		try
		{
			HttpURLConnection conn = head(path);
			try
			{
				// Any status other than 200 counts as size 0, the same as a failed request.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : 0;
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			logDebug("getSize " + path + ": " + e);
			return 0;
		}
	}

	public long getLastModified(String path)
	{
		try
		{
			HttpURLConnection conn = head(path);
			try
			{
				// getLastModified gives the Last-Modified header in milliseconds, or 0 when the
				// reply has none; other statuses give 0 too.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getLastModified() : 0;
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			logDebug("getLastModified " + path + ": " + e);
			return 0;
		}
	}

	public boolean exists(String path)
	{
		try
		{
			HttpURLConnection conn = head(path);
			try
			{
				// Only 200 counts as present; any other status or a failed request gives false.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			}
			finally
			{
				conn.disconnect();
			}
		}
		catch (IOException e)
		{
			return false;
		}
	}

	public boolean existsQuiet(String path)
	{
		return exists(path);
	}

	/**
	 * A VM question that holds up a snapshot or power-on; a host that asks none answers false
	 * (nothing is waiting).
	 */
	public boolean answerQuestion(VirtualMachine vm, String name, String version)
	{
		return false;
	}

	public boolean createFolder(String path)
	{
		return mkdirs(path);
	}

	public Datastore getDatastore(String path)
	{
		return findDatastore(path);
	}

	/**
	 * The local path of a datastore URL: "ds:///vmfs/volumes/x/" gives "/vmfs/volumes/x".
	 */
	public String urlToPath(String url)
	{
		if (url == null) return null;
		String p = url;
		int scheme = p.indexOf("://");
		if (scheme >= 0) p = p.substring(scheme + 3);
		while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	public void log(String msg)
	{
		// Goes to the backup set's log when an event is set, and to debug output either way.
		if (event != null) event.fireLogInfoEvent(msg);
		logDebug(msg);
	}

	public boolean mkdirs(String path)
	{
		try
		{
			Datastore ds = findDatastore(path);
			// The path is rebuilt from the datastore's own name; the last argument creates missing
			// parent folders too.
			serviceInstance.getFileManager().makeDirectory("[" + ds.getName() + "] " + resolvePath(path), getDatacenterOf(ds), true);
			return true;
		}
		catch (Exception e)
		{
			// Any failure, including a datastore not found, falls back to whether the path exists
			// now, so an existing folder counts as success.
			return exists(path);
		}
	}

	public void deleteFile(String path)
	{
		try
		{
			Datastore ds = findDatastore(path);
			// Waits for the delete task; a failed task or error is only logged, which is why
			// deletePath checks afterwards whether the file is gone.
			waitForTask(serviceInstance.getFileManager().deleteDatastoreFile_Task("[" + ds.getName() + "] " + resolvePath(path), getDatacenterOf(ds)));
		}
		catch (Exception e)
		{
			logDebug("deleteFile " + path + ": " + e);
		}
	}

	public InputStream openInputStream(String path)
	{
		try
		{
			HttpURLConnection conn = openRequest(toServiceUrl(path), "GET");
			int code = conn.getResponseCode();
			// A non-200 reply closes the connection and becomes an IOException, which rethrow
			// passes out although the method declares no checked exception.
			if (code != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				throw new IOException("File \"" + path + "\" can not be read: HTTP " + code);
			}
			return conn.getInputStream();
		}
		catch (IOException e)
		{
			throw rethrow(e);
		}
	}

	protected OutputStream createOutputStream(String path, long size) throws IOException
	{
		HttpURLConnection conn = openConnection(toServiceUrl(path), connectTimeout, readTimeout);
		// The stream gets the connection, the event, the expected size and the path without its
		// datastore prefix.
		return new DisconnectOnCloseStream(conn, conn.getOutputStream(), event, size, resolvePath(path));
	}

	public OutputStream openOutputStream(String path, long size) throws IOException
	{
		return createOutputStream(path, size);
	}

	// ---- VMs and snapshots ----

	protected String getVmIdentifier(VirtualMachine vm)
	{
		try
		{
			// The configuration path "[ds] dir/name.vmx" identifies the VM; null when the VM is
			// null or its config can't be read.
			return vm == null ? null : vm.getConfig().getFiles().getVmPathName();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getVmUuid(VirtualMachine vm)
	{
		try
		{
			return vm == null ? "" : vm.getConfig().getUuid();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Finds a VM by its datastore path ("[ds] dir/name.vmx") in every datacenter.
	 */
	public VirtualMachine findVmByPath(String vmxPath)
	{
		try
		{
			// Each datacenter's search index is asked in turn; the first match wins, and any
			// failure ends the search with null.
			ManagedEntity[] dcs = getServiceRoot().searchManagedEntities("Datacenter");
			for (int i = 0; dcs != null && i < dcs.length; i++)
			{
				VirtualMachine found = serviceInstance.getSearchIndex().findByDatastorePath((Datacenter) dcs[i], vmxPath);
				if (found != null) return found;
			}
		}
		catch (Exception e)
		{
			logDebug("findVmByPath " + vmxPath + ": " + e);
		}
		return null;
	}

	public boolean waitForTask(Task task)
	{
		if (task == null) return false;
		try
		{
			// Blocks until the task ends; only the success state gives true, while null tasks and
			// errors give false.
			return Task.SUCCESS.equals(task.waitForTask());
		}
		catch (Exception e)
		{
			logDebug("waitForTask: " + e);
			return false;
		}
	}

	protected VirtualMachineSnapshot findSnapshotOn(VirtualMachine vm, String name)
	{
		try
		{
			if (vm == null || vm.getSnapshot() == null) return null;
			// findTree searches depth first, each node before its children; a null name takes the
			// first root snapshot.
			VirtualMachineSnapshotTree tree = findTree(vm.getSnapshot().getRootSnapshotList(), name);
			return tree == null ? null : new VirtualMachineSnapshot(vm.getServerConnection(), tree.getSnapshot());
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static VirtualMachineSnapshotTree findTree(VirtualMachineSnapshotTree[] list, String name)
	{
		for (int i = 0; list != null && i < list.length; i++)
		{
			if (name == null || name.equals(list[i].getName())) return list[i];
			VirtualMachineSnapshotTree found = findTree(list[i].getChildSnapshotList(), name);
			if (found != null) return found;
		}
		return null;
	}

	public boolean containsSnapshot(VirtualMachine vm, String name)
	{
		return findSnapshotOn(vm, name) != null;
	}

	/**
	 * Takes a snapshot of the VM; a failed snapshot task fails the backup.
	 */
	protected void createSnapshotOn(VirtualMachine vm, ManagedEntityLink pool, ManagedEntityLink folder, String name,
			String description, boolean quiesce, boolean memory)
	{
		try
		{
			// The vSphere call takes memory before quiesce, the reverse of this method's
			// parameters, so they are swapped here.
			Task task = vm.createSnapshot_Task(name, description, memory, quiesce);
			if (!waitForTask(task))
			{
				// The task's error text, when it has one, says why the host refused the snapshot.
				throw new ConfigException("Failed to create snapshot \"" + name + "\" of " + vm.getName() + ": "
					+ (task.getTaskInfo().getError() != null ? task.getTaskInfo().getError().getLocalizedMessage() : ""));
			}
		}
		catch (Exception e)
		{
			// rethrow passes the ConfigException above, or any other failure, out unchanged
			// without a throws clause.
			throw rethrow(e);
		}
	}

	protected void removeSnapshotOn(VirtualMachine vm, ManagedEntityLink pool, ManagedEntityLink folder, String name)
	{
		VirtualMachineSnapshot snapshot = findSnapshotOn(vm, name);
		// A VM without this snapshot is left as it is, so a second removal does nothing.
		if (snapshot == null) return;
		try
		{
			// The true argument makes the host remove the snapshot's child snapshots too.
			if (!waitForTask(snapshot.removeSnapshot_Task(true)))
			{
				throw new ConfigException("Failed to remove snapshot \"" + name + "\" of " + vm.getName());
			}
		}
		catch (Exception e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Powers the VM off at once; a failed task throws.
	 */
	public void powerOff(VirtualMachine vm, ManagedEntityLink pool, ManagedEntityLink folder) throws ConfigException
	{
		try
		{
			if (!waitForTask(vm.powerOffVM_Task())) throw new ConfigException("Failed to power off " + vm.getName());
		}
		catch (ConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new ConfigException("Failed to power off " + vm.getName() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Takes the VM out of the inventory; its files stay on the datastore.
	 */
	public void removeFromInventory(VirtualMachine vm) throws ConfigException
	{
		try
		{
			vm.unregisterVM();
		}
		catch (Exception e)
		{
			throw new ConfigException("Failed to remove " + vm.getName() + " from the inventory: " + e.getMessage(), e);
		}
	}

	/**
	 * Logs in again, as after the login was changed.
	 */
	public void reconnect() throws ConfigException
	{
		// close() comes first so the old session is logged out before the new login replaces it.
		close();
		connect();
	}

	protected boolean hasSnapshotOn(VirtualMachine vm, ManagedEntityLink pool, ManagedEntityLink folder)
	{
		try
		{
			return vm != null && vm.getSnapshot() != null && vm.getSnapshot().getRootSnapshotList() != null;
		}
		catch (Exception e)
		{
			// When the snapshot state can't be read, the VM counts as having snapshots.
			return true;
		}
	}

	/**
	 * The file URL of a VM's configuration file.
	 */
	public String getConfigUrl(String vmName, String vmPath)
	{
		try
		{
			// A VM path whose datastore can't be found gives null.
			return toServiceUrl(vmPath);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Registers a VM's configuration file in a folder, in a pool and on a host.
	 */
	public boolean registerVm(String vmPath, String name, Folder folder, boolean template, ResourcePool pool, HostSystem host)
	{
		try
		{
			// A template is registered without a resource pool; the result is whether the register
			// task succeeded.
			return waitForTask(folder.registerVM_Task(vmPath, name, template, template ? null : pool, host));
		}
		catch (Exception e)
		{
			logDebug("registerVm " + vmPath + ": " + e);
			return false;
		}
	}

	/**
	 * Takes a restored VM out of the inventory again; its files stay.
	 */
	public boolean removeVm(VmConfig config)
	{
		try
		{
			// Only the VM entity the restore config holds is unregistered; without one nothing is
			// done.
			VirtualMachine target = config.getEntity2();
			if (target == null) return false;
			target.unregisterVM();
			return true;
		}
		catch (Exception e)
		{
			logDebug("removeVm: " + e);
			return false;
		}
	}

	/**
	 * "/vmfs/volumes/NAME/dir/file" under the datastore's own volume path; other paths stay.
	 */
	public String resolveVolumePath(String path)
	{
		try
		{
			ManagedEntity[] list = getServiceRoot().searchManagedEntities("Datastore");
			for (int i = 0; list != null && i < list.length; i++)
			{
				String prefix = "/vmfs/volumes/" + list[i].getName() + "/";
				if (path.startsWith(prefix))
				{
					return urlToPath(((Datastore) list[i]).getInfo().getUrl()) + "/" + path.substring(prefix.length());
				}
			}
		}
		catch (Exception e)
		{
			logDebug("resolveVolumePath " + path + ": " + e);
		}
		return path;
	}

	/**
	 * Whether a host runs VMs of a virtual hardware version ("vmx-13"): its compute resource
	 * lists the versions it offers. When that can't be read, the version is taken as supported.
	 */
	public boolean isVersionSupported(String vmVersion, String hostVersion, HostSystem host)
	{
		try
		{
			// The host's parent is taken as its compute resource, whose environment browser lists
			// the hardware versions VMs can use there.
			ComputeResource cr = (ComputeResource) host.getParent();
			VirtualMachineConfigOptionDescriptor[] options = cr.getEnvironmentBrowser().queryConfigOptionDescriptor();
			if (options == null || vmVersion == null) return true;
			for (int i = 0; i < options.length; i++)
			{
				// Example: "vmx-13" is supported when an option has that key and createSupported
				// is true or unset; an explicit FALSE rules it out.
				if (vmVersion.equals(options[i].getKey()) && !Boolean.FALSE.equals(options[i].getCreateSupported())) return true;
			}
			return false;
		}
		catch (Exception e)
		{
			return true;
		}
	}

	// ---- the file-level calls of VMHost, on datastore paths ----

	@Override
	public String getFlag(String key)
	{
		// Example: getFlag("useScp") reads -Dcom.ixdaria.afc.vmware.VMHost.useScp.
		return System.getProperty("com.ixdaria.afc.vmware.VMHost." + key);
	}

	@Override
	public String getVmName(String path)
	{
		VirtualMachine found = findVmByPath(path);
		// The inventory name when the path belongs to a registered VM, else a name
		// ConnectionContext takes from the path.
		return found != null ? found.getName() : ConnectionContext.extractName(path);
	}

	public String getVmName(VirtualMachine vm)
	{
		return vm == null ? null : ConnectionContext.decode(vm.getName());
	}

	@Override
	protected void setEventListener(String path, String relPath, GeneralEvent event)
	{
	}

	@Override
	public boolean isInstalled(String relPath)
	{
		return exists(relPath);
	}

	@Override
	public long getFileSize(String relPath)
	{
		return getSize(relPath);
	}

	@Override
	public long getFileSizeOnDisk(String relPath)
	{
		return getSize(relPath);
	}

	@Override
	public boolean isDirectoryPath(String relPath)
	{
		// Only a trailing slash marks a folder; the host is not asked.
		return relPath != null && relPath.endsWith("/");
	}

	@Override
	public void deletePath(String relPath) throws ConfigException
	{
		// deleteFile logs failures without throwing, so the file still being there is what signals
		// a failed delete.
		deleteFile(relPath);
		if (exists(relPath))
		{
			throw new ConfigException("Failed to delete \"" + relPath + "\"");
		}
	}

	@Override
	public void setSize(String relPath, long size)
	{
	}

	@Override
	public InputStream openInput(String relPath)
	{
		return openInputStream(relPath);
	}

	@Override
	public void copyFile(String srcRelPath, String dstRelPath)
	{
		try
		{
			Datastore src = findDatastore(srcRelPath);
			Datastore dst = findDatastore(dstRelPath);
			// Each side's datacenter comes from its datastore; the paths go to the copy task as
			// given, and the last argument overwrites an existing target.
			if (!waitForTask(serviceInstance.getFileManager().copyDatastoreFile_Task(srcRelPath, getDatacenterOf(src), dstRelPath, getDatacenterOf(dst), true)))
			{
				throw new IOException("Failed to copy \"" + srcRelPath + "\" to \"" + dstRelPath + "\"");
			}
		}
		catch (Exception e)
		{
			throw rethrow(e);
		}
	}

	@Override
	public OutputStream openOutput(String relPath, long size) throws IOException
	{
		return openOutputStream(relPath, size);
	}

	@Override
	public void cleanup()
	{
		// Ends the login kept open since connect().
		close();
	}

	@Override
	public void createSnapshot(Snapshot snapshot, String name, String description, boolean memory, boolean quiesce) throws ConfigException
	{
		// The VM is found by its configuration path, which is the Snapshot's name; quiesce and
		// memory enter createSnapshotOn in its own order.
		createSnapshotOn(findVmByPath(snapshot.getName()), null, null, name, description, quiesce, memory);
	}

	@Override
	public void removeSnapshot(Snapshot snapshot, String name) throws ConfigException
	{
		removeSnapshotOn(findVmByPath(snapshot.getName()), null, null, name);
	}

	@Override
	public void removeSnapshotFor(String relPath) throws ConfigException
	{
		removeSnapshotOn(findVmByPath(relPath), null, null, getBackupSnapshotName());
	}

	@Override
	public void removeSnapshot(Snapshot snapshot) throws ConfigException
	{
		removeSnapshot(snapshot, getBackupSnapshotName());
	}

	@Override
	public boolean hasSnapshot(Snapshot snapshot) throws ConfigException
	{
		return containsSnapshot(findVmByPath(snapshot.getName()), getBackupSnapshotName());
	}

	@Override
	public boolean isPoweredOn(Snapshot snapshot) throws ConfigException
	{
		return isPoweredOn(findVmByPath(snapshot.getName()));
	}

	public boolean isPoweredOn(VirtualMachine vm)
	{
		// A VM not found, or one without runtime info, counts as powered off.
		return vm != null && vm.getRuntime() != null && vm.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn;
	}

	@Override
	public void createSnapshot(Snapshot snapshot) throws ConfigException
	{
		// Uses the backup snapshot name and description with the memory and quiesce choices of
		// VMHost.
		createSnapshot(snapshot, getBackupSnapshotName(), getBackupSnapshotDescription(), dumpMemory, quiesce);
	}

	@Override
	public void takeSnapshot(Snapshot snapshot) throws ConfigException
	{
		createSnapshot(snapshot);
	}

	protected void logDebug(String msg)
	{
		// Printed to standard output with the shared debug prefix, only when debugging is on.
		if (debugEnabled) System.out.println(DebugUtil.getPrefix() + "[VMHostBase] " + msg);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
	{
		throw (T) t;
	}
}
