/*
 * Holds one vCenter connection's shared state for the inventory configuration nodes and gives them
 * one place for naming, lookup, prompting and logging. Paths are built by walking parents up to
 * the root folder and escaping each name with encode. findEntityByPath first tries the entities
 * registered here, then the server's search index with the decoded path. Generated names, renamed
 * roles and fields, and VMs marked as managed are kept in maps for the life of the context, so
 * later nodes see earlier decisions. A conflict answered with "abort" sets the aborted flag, which
 * callers read through isAborted. Log, event and error calls go to the event listener, the console
 * when tracing, and the error handler.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.afc.util.DebugUtil;
import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The state shared by every inventory configuration node of one vCenter connection: the host,
 * the codec, the entities found or created by path, renamed roles and custom fields, and where
 * events, log lines and conflict questions go.
 *
 * Inventory paths are "/" separated entity names from the root folder, each name encoded with
 * encodeName so that a "/" or "%" inside a name stays one segment.
 */
public class ConnectionContext
{
	/**
	 * The same object is returned by getHost, getServer, getSession and getVmManager; datastore
	 * path conversion, the root folder kind and the skip and expand checks are delegated to it.
	 */
	private final VMHostVCenter host;
	/**
	 * One codec per connection, shared by all nodes through getCodec.
	 */
	private final DataCodec codec = new DataCodec();
	/**
	 * Receives info lines from log and error texts from reportError; while null, log lines reach
	 * only the console, and only when tracing.
	 */
	private GeneralEvent eventListener;
	/**
	 * Answers resolveConflict and promptChoice; while null, their defaults apply.
	 */
	private HostListener listener;
	/**
	 * Gets an ErrorDetail for each reportEvent and each reportError.
	 */
	private ErrorHandler errorHandler;
	/**
	 * Integer settings by key; a key never set yields the caller's default.
	 */
	private final Map<String, Integer> options = new HashMap<String, Integer>();
	/**
	 * Keyed by the path getInventoryPath gives without a trailing separator; findEntityByPath
	 * normalizes before looking up, so keys must already be in that form.
	 */
	private final Map<String, ManagedEntity> entities = new HashMap<String, ManagedEntity>();
	/**
	 * Old role name to the role that replaced it; read by mapRole.
	 */
	private final Map<String, AuthorizationRole> renamedRoles = new HashMap<String, AuthorizationRole>();
	/**
	 * Old field name to the definition that replaced it; read by resolveDef.
	 */
	private final Map<String, CustomFieldDef> renamedFields = new HashMap<String, CustomFieldDef>();
	/**
	 * Every name handed out by generateNewName; it is never cleared, so each call returns a name
	 * not returned before in this context.
	 */
	private final Set<String> usedNames = new HashSet<String>();
	/**
	 * Keys of VMs added with addManaged; only these count as not protected.
	 */
	private final Set<String> managedVms = new HashSet<String>();
	/**
	 * Set by setAborted or by an "abort" answer in resolveConflict.
	 */
	private boolean aborted = false;

	/**
	 * Instances are made through create.
	 */
	protected ConnectionContext(VMHostVCenter host)
	{
		this.host = host;
	}

	public static ConnectionContext create(VMHostVCenter host)
	{
		return new ConnectionContext(host);
	}

	public VMHostVCenter getHost()
	{
		return host;
	}

	public VMHostVCenter getServer()
	{
		return host;
	}

	public VMHostVCenter getSession()
	{
		return host;
	}

	public VMHostVCenter getVmManager()
	{
		return host;
	}

	public HypervisorType getServerType()
	{
		return host.getVmType();
	}

	public ServiceInstance getServiceInstance()
	{
		return host.getServiceInstance();
	}

	public DataCodec getCodec()
	{
		return codec;
	}

	/**
	 * Connected means a host is present and has a service instance.
	 */
	public boolean isConnected()
	{
		return host != null && host.getServiceInstance() != null;
	}

	public void setEventListener(GeneralEvent eventListener)
	{
		this.eventListener = eventListener;
	}

	public void setListener(HostListener listener)
	{
		this.listener = listener;
	}

	public void setOption(String key, int value)
	{
		options.put(key, Integer.valueOf(value));
	}

	/**
	 * After setOption("x", 3), getOption("x", 0) gives 3 while getOption("y", 5) gives the default
	 * 5.
	 */
	public int getOption(String key, int defaultValue)
	{
		Integer value = options.get(key);
		return value != null ? value.intValue() : defaultValue;
	}

	public boolean isAborted()
	{
		return aborted;
	}

	public void setAborted(boolean aborted)
	{
		this.aborted = aborted;
	}

	// ---- names and paths ----

	/**
	 * Escapes "%" and "/" (and the other characters a path segment cannot hold) as %XX.
	 */
	public static String encode(String name)
	{
		// A null name gives null.
		if (name == null) return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// Escaped: "%", "/", backslash and control characters below 0x20, each as two
			// lowercase hex digits, so "a/b" becomes "a%2fb" and "50%" becomes "50%25".
			if (c == '%' || c == '/' || c == '\\' || c < 0x20)
			{
				sb.append('%').append(String.format("%02x", (int) c));
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String decode(String name)
	{
		// With no "%" there is nothing to undo and the same string is returned.
		if (name == null || name.indexOf('%') < 0) return name;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			// An escape needs both hex digits inside the string; a trailing "%" or "%4" is copied
			// as it is.
			if (c == '%' && i + 2 < name.length())
			{
				try
				{
					// "a%2fb" gives "a/b"; "%zz" fails to parse and stays literal.
					sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				}
				catch (NumberFormatException e)
				{
					// not an escape: kept as it is
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String encodeName(String name)
	{
		return encode(name);
	}

	public String decodeName(String name)
	{
		return decode(name);
	}

	public static String encodeFileName(String name)
	{
		return encode(name);
	}

	/**
	 * Encodes each segment of a path, keeping the separators.
	 */
	public String encodePath(String path)
	{
		if (path == null) return null;
		// The limit of -1 keeps empty segments, so "/a//b/" splits into "", "a", "", "b", "" and
		// its separators survive.
		String[] parts = path.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0) sb.append('/');
			// A segment cannot contain "/" after the split, so only "%", backslash and control
			// characters are escaped here: "/x%y/z" becomes "/x%25y/z".
			sb.append(encode(parts[i]));
		}
		return sb.toString();
	}

	public String decodePath(String path)
	{
		if (path == null) return null;
		// Each segment is decoded on its own; a "%2f" turns back into "/", so the result can hold
		// more separators than the input had segments.
		String[] parts = path.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0) sb.append('/');
			sb.append(decode(parts[i]));
		}
		return sb.toString();
	}

	public String encodeDatastorePath(String path)
	{
		return encodePath(path);
	}

	public String decodeDatastorePath(String path)
	{
		return decodePath(path);
	}

	public String toDatastorePath(String path)
	{
		return host.toDatastorePath(path);
	}

	public String fromDatastorePath(String path)
	{
		return host.fromDatastorePath(path);
	}

	/**
	 * Folds doubled separators and drops a trailing one.
	 */
	public String normalizePath(String path)
	{
		if (path == null) return null;
		// Backslashes become separators, doubled ones are folded until none remain, then a
		// trailing one is dropped: \a\\b\ becomes "/a//b/", then "/a/b/", then "/a/b".
		String p = path.replace('\\', '/');
		while (p.indexOf("//") >= 0)
		{
			p = p.replace("//", "/");
		}
		// The length check keeps a bare "/" as the root path.
		if (p.length() > 1 && p.endsWith("/"))
		{
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	public static String combinePath(String parent, String name)
	{
		// An empty side yields the other side; a separator is added only when the parent lacks
		// one, so ("/dc", "vm") and ("/dc/", "vm") both give "/dc/vm". The name is not encoded.
		if (parent == null || parent.length() == 0) return name;
		if (name == null || name.length() == 0) return parent;
		return parent.endsWith("/") ? parent + name : parent + "/" + name;
	}

	public static String join(String parent, String name)
	{
		return combinePath(parent, name);
	}

	public static String getNameFromPath(String path)
	{
		if (path == null) return null;
		// The trailing separator is dropped, except for "/", and the last segment is decoded, so
		// "/dc/a%2fb/" gives "a/b" and "/" gives an empty name.
		String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		int pos = p.lastIndexOf('/');
		return decode(pos >= 0 ? p.substring(pos + 1) : p);
	}

	public static String extractName(String path)
	{
		if (path == null) return null;
		// The name starts after the last "/" or "]", then its extension is cut: "[ds1] vm/vm.vmx"
		// gives "vm". A leading dot, as in ".cfg", keeps the whole name.
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf(']'));
		String name = pos >= 0 ? path.substring(pos + 1).trim() : path;
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The file name under which a configuration item is kept.
	 */
	public static String resolveConfigPath(String name)
	{
		// Uses the same escaping as encode, so a name holding "/" stays one file name.
		return encode(name);
	}

	public static String formatDisplayName(String type, String name)
	{
		// ("Role", "admin") gives "Role: admin"; an empty type gives the name alone.
		return (type == null || type.length() == 0) ? name : type + ": " + name;
	}

	/**
	 * Label of an item of a category ("Roles", "Alarm" ...) in the messages.
	 */
	public String getItemLabel(String category, String name)
	{
		// ("Roles", "Admin") gives "Roles/Admin" and the name is not encoded; buildItemPath,
		// createKey, formatMessage and buildPath(category, name) all return this same string.
		return combinePath(category, name);
	}

	public String buildItemPath(String category, String name)
	{
		return getItemLabel(category, name);
	}

	public String createKey(String category, String name)
	{
		return getItemLabel(category, name);
	}

	public String formatMessage(String category, String name)
	{
		return getItemLabel(category, name);
	}

	public String buildPath(String category, String name)
	{
		return getItemLabel(category, name);
	}

	public String buildPath(String path, ManagedEntity me)
	{
		// getEntityId with false gives the path with a trailing separator, so an entity at "/DC"
		// and path "vm" give "/DC/vm".
		return combinePath(getEntityId(me, false), path);
	}

	public String getEntityName(ManagedEntity entity)
	{
		// The server name is decoded, so an escape in it shows as its character.
		return entity == null ? null : decode(entity.getName());
	}

	public String getDisplayName(ManagedEntity entity)
	{
		return getEntityName(entity);
	}

	public ManagedEntity getParentEntity(ManagedEntity entity)
	{
		if (entity == null) return null;
		// A VM with no folder parent is placed under its parent vApp; any failure reading either
		// gives null, which getInventoryPath treats as reaching the top.
		if (entity instanceof VirtualMachine)
		{
			try
			{
				ManagedEntity folder = ((VirtualMachine) entity).getParent();
				if (folder != null) return folder;
				return ((VirtualMachine) entity).getParentVApp();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return entity.getParent();
	}

	public ManagedEntity getParent(ManagedEntity entity)
	{
		return getParentEntity(entity);
	}

	/**
	 * The entity above the direct parent: the parent's parent.
	 */
	public ManagedEntity getAncestorEntity(ManagedEntity entity)
	{
		// Null when the entity or its parent has no parent.
		return getParentEntity(getParentEntity(entity));
	}

	public Folder getParentFolder(ManagedEntity entity)
	{
		// The walk starts at the parent, so a Folder yields the folder above it, not itself.
		for (ManagedEntity me = getParentEntity(entity); me != null; me = getParentEntity(me))
		{
			if (me instanceof Folder) return (Folder) me;
		}
		return null;
	}

	public Datacenter getDatacenter(ManagedEntity entity)
	{
		// The walk starts at the entity itself, so a Datacenter returns itself.
		for (ManagedEntity me = entity; me != null; me = getParentEntity(me))
		{
			if (me instanceof Datacenter) return (Datacenter) me;
		}
		return null;
	}

	public ComputeResource getComputeResource(ManagedEntity entity)
	{
		for (ManagedEntity me = entity; me != null; me = getParentEntity(me))
		{
			if (me instanceof ComputeResource) return (ComputeResource) me;
			// For a host, the direct parent is checked as well; otherwise the walk goes on upward.
			if (me instanceof HostSystem)
			{
				ManagedEntity parent = me.getParent();
				if (parent instanceof ComputeResource) return (ComputeResource) parent;
			}
		}
		return null;
	}

	/**
	 * The vApp an entity belongs to: a VM's parent vApp, or the vApp above a resource pool.
	 */
	public VirtualApp getVirtualApp(ManagedEntity entity)
	{
		ManagedEntity start = entity;
		// For a VM the walk starts at its parent vApp; a failure reading it gives null.
		if (entity instanceof VirtualMachine)
		{
			try
			{
				start = ((VirtualMachine) entity).getParentVApp();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		for (ManagedEntity me = start; me != null; me = me.getParent())
		{
			if (me instanceof VirtualApp) return (VirtualApp) me;
			// The climb passes only through resource pools; the first entity that is neither a
			// vApp nor a pool ends it with null.
			if (!(me instanceof ResourcePool)) break;
		}
		return null;
	}

	/**
	 * The inventory path of an entity from the root folder. With trailing set, the path ends
	 * with a separator so that a child name can be appended.
	 */
	public String getInventoryPath(ManagedEntity entity, boolean trailing)
	{
		if (entity == null) return null;
		StringBuilder sb = new StringBuilder();
		for (ManagedEntity me = entity; me != null; me = getParentEntity(me))
		{
			// The root folder gives no segment, so a datacenter "DC" just under it gives "/DC",
			// and the root folder itself gives "/".
			if (getParentEntity(me) == null) break; // the root folder has no segment
			// Segments are prepended because the walk runs from the entity up to the root; each
			// name is encoded, so "a/b" becomes "a%2fb".
			sb.insert(0, "/" + encode(me.getName()));
		}
		if (sb.length() == 0) sb.append('/');
		// With trailing set, "/DC" becomes "/DC/" while the root stays "/".
		if (trailing && sb.charAt(sb.length() - 1) != '/') sb.append('/');
		return sb.toString();
	}

	public String getInventoryPath(ManagedEntity entity)
	{
		return getInventoryPath(entity, false);
	}

	public String getEntityPath(ManagedEntity entity)
	{
		return getInventoryPath(entity, false);
	}

	public String getEntityPath(ManagedEntity entity, boolean trailing)
	{
		return getInventoryPath(entity, trailing);
	}

	public String getEntityId(ManagedEntity entity, boolean trailing)
	{
		// The flag is inverted: getEntityId(e, false) ends with a separator and getEntityId(e,
		// true) does not.
		return getInventoryPath(entity, !trailing);
	}

	public String getEntryPath(ManagedEntity entity)
	{
		return getInventoryPath(entity, false);
	}

	public String getDisplayPath(ManagedEntity entity)
	{
		// Segment-wise decoding, so names that held "/" show it raw.
		return decodePath(getInventoryPath(entity, false));
	}

	public String getDatastoreId(Datastore ds)
	{
		// The managed object reference value, not the datastore's name.
		return ds == null ? null : ds.getMOR().getVal();
	}

	public String getHostVersion(HostSystem host)
	{
		try
		{
			// Any failure along the chain to the version, such as a missing config, gives null.
			return host.getConfig().getProduct().getVersion();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public String getVmKey(VirtualMachine vm)
	{
		try
		{
			// The key is the VM's configuration file path; when that cannot be read, the inventory
			// path is used instead.
			return vm.getConfig().getFiles().getVmPathName();
		}
		catch (Exception e)
		{
			return getEntityPath(vm);
		}
	}

	/**
	 * The key of an entity: its inventory path.
	 */
	public String buildEntityKey(ManagedEntity entity, ArrayList includeList, ArrayList excludeList)
	{
		// The key is the inventory path without a trailing separator.
		return getInventoryPath(entity, false);
	}

	// ---- entities by path ----

	public void registerEntity(ManagedEntity entity)
	{
		// Stored under the form findEntityByPath looks up after normalizing; null is ignored.
		if (entity != null) entities.put(getInventoryPath(entity, false), entity);
	}

	public void moveEntry(String oldPath, String newPath)
	{
		// Nothing happens when oldPath is not registered; neither path is normalized.
		ManagedEntity entity = entities.remove(oldPath);
		if (entity != null) entities.put(newPath, entity);
	}

	public ManagedEntity findEntityByPath(String path)
	{
		if (path == null) return null;
		// Normalizing first lets "/DC/vm/" and "\DC\vm" hit the entry registered as "/DC/vm".
		String p = normalizePath(path);
		ManagedEntity entity = entities.get(p);
		if (entity != null) return entity;
		try
		{
			// The leading separator is dropped and segments decoded into plain names for the
			// server search; a search that finds nothing or fails gives null.
			String search = p.startsWith("/") ? p.substring(1) : p;
			return getServiceInstance().getSearchIndex().findByInventoryPath(decodePath(search));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public ManagedEntity findEntityByKey(String key)
	{
		return findEntityByPath(key);
	}

	public ManagedEntity findEntity(String path)
	{
		return findEntityByPath(path);
	}

	public ManagedEntity findNode(String vmPath)
	{
		try
		{
			// Each datacenter under the service root is tried in turn, and the first VM
			// host.findVm finds at vmPath is returned; a failure is logged at debug level and
			// gives null.
			ManagedEntity[] dcs = host.getServiceRoot().searchManagedEntities("Datacenter");
			for (int i = 0; dcs != null && i < dcs.length; i++)
			{
				VirtualMachine vm = host.findVm((Datacenter) dcs[i], vmPath);
				if (vm != null) return vm;
			}
		}
		catch (Exception e)
		{
			logDebug("findNode " + vmPath + ": " + e);
		}
		return null;
	}

	/**
	 * Finds the entity again by its path; null when it is gone (or is the root folder).
	 */
	public ManagedEntity lookupEntity(ManagedEntity entity)
	{
		// Null and the root folder give null without a lookup; otherwise the entity is looked up
		// again by its current path, preferring a registered one.
		if (entity == null || getParentEntity(entity) == null) return null;
		return findEntityByPath(getInventoryPath(entity, false));
	}

	public boolean checkEntity(ManagedEntity entity)
	{
		try
		{
			// A failure reading the name counts as not accessible, not as an exception.
			return entity != null && entity.getName() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void checkFolder(Folder folder) throws ConfigException
	{
		if (!checkEntity(folder))
		{
			// The folder must be non-null and its name readable, else this throws.
			throw new ConfigException("Folder not accessible");
		}
	}

	// ---- filters of the execution context ----

	public void applyFilters(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		// Only the two lists go into the ListPair; prepare, prepareChildren, prepareContext,
		// resolveRole and listChildren all come here.
		ctx.setLists(includeList, excludeList);
	}

	public void prepare(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		applyFilters(ctx, includeList, excludeList, entity);
	}

	public void prepareChildren(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		applyFilters(ctx, includeList, excludeList, entity);
	}

	public void prepareContext(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		applyFilters(ctx, includeList, excludeList, entity);
	}

	public void resolveRole(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		applyFilters(ctx, includeList, excludeList, entity);
	}

	public void listChildren(ListPair ctx, ArrayList includeList, ArrayList excludeList, ManagedEntity entity)
	{
		applyFilters(ctx, includeList, excludeList, entity);
	}

	// ---- tasks ----

	/**
	 * Waits for a vSphere task; true when it succeeded.
	 */
	public boolean waitForTask(Task task)
	{
		if (task == null) return false;
		try
		{
			// Blocks until the task ends; only a SUCCESS result gives true, and an exception is
			// logged as a warning with op "fault", without reaching the error handler.
			return Task.SUCCESS.equals(task.waitForTask());
		}
		catch (Exception e)
		{
			reportWarning(e, "fault", null, null, new String[] { "waitForTask" });
			return false;
		}
	}

	// ---- renames and conflicts ----

	public ConnectionContext getRestoreSettings()
	{
		// This method and the three below return this same context.
		return this;
	}

	public ConnectionContext getNameResolver()
	{
		return this;
	}

	public ConnectionContext getConflictHelper()
	{
		return this;
	}

	public ConnectionContext getClient()
	{
		return this;
	}

	/**
	 * The kind of the host's root folder.
	 */
	public String getRootName()
	{
		return host.getRootFolderId();
	}

	/**
	 * A name not used yet in this connection: the name itself, or the name with " (n)".
	 */
	public String generateNewName(String name)
	{
		// A suffix is always added, starting at " (1)": the first call for "VM" gives "VM (1)",
		// the next "VM (2)", because each result is remembered below.
		String candidate = name + " (1)";
		for (int n = 2; usedNames.contains(candidate); n++)
		{
			candidate = name + " (" + n + ")";
		}
		usedNames.add(candidate);
		return candidate;
	}

	public String getUniqueName(String name)
	{
		return generateNewName(name);
	}

	public String createUniqueName(String name)
	{
		return generateNewName(name);
	}

	public String suggestName(String name)
	{
		return generateNewName(name);
	}

	public String getNewName(String name)
	{
		return generateNewName(name);
	}

	public void registerRename(String oldName, AuthorizationRole role)
	{
		renamedRoles.put(oldName, role);
	}

	public AuthorizationRole mapRole(AuthorizationRole role)
	{
		// A role never renamed, or null, comes back unchanged.
		AuthorizationRole renamed = role == null ? null : renamedRoles.get(role.getName());
		return renamed != null ? renamed : role;
	}

	public AuthorizationRole resolveRole(AuthorizationRole role)
	{
		return mapRole(role);
	}

	public void registerRenamedField(String oldName, CustomFieldDef def)
	{
		renamedFields.put(oldName, def);
	}

	public CustomFieldDef resolveDef(CustomFieldDef def)
	{
		// A field never renamed, or null, comes back unchanged.
		CustomFieldDef renamed = def == null ? null : renamedFields.get(def.getName());
		return renamed != null ? renamed : def;
	}

	/**
	 * Items the host leaves out of its listings (with their subtree).
	 */
	public boolean isExcluded(InventoryObject item)
	{
		// Decided by the host.
		return host.isSkipped(item);
	}

	/**
	 * Items the host lists through: their children take their place.
	 */
	public boolean shouldExpand(InventoryObject item)
	{
		return host.isRootResourcePool(item);
	}

	/**
	 * A VM registered by this connection (a restored one) may be removed again; others are
	 * protected.
	 */
	public boolean isProtected(VirtualMachine vm, String key, String path)
	{
		// Only the key is consulted: protected unless it was added with addManaged and not
		// released since.
		return !managedVms.contains(key);
	}

	public boolean isManaged(VirtualMachine vm)
	{
		// Matched by getVmKey, so keys given to addManaged must be in that form to be found here.
		return managedVms.contains(getVmKey(vm));
	}

	public void addManaged(String key)
	{
		managedVms.add(key);
	}

	public void releaseManaged(VirtualMachine vm, String key, String path)
	{
		// After removal the VM counts as protected again.
		managedVms.remove(key);
	}

	/**
	 * Asks the listener how to settle a name conflict: "rename", "overwrite" or "skip". With no
	 * listener the item is renamed when allowed, else skipped.
	 */
	public String resolveConflict(String label, String name, String value, boolean canRename, String newName)
	{
		// The listener is asked with kind "conflict" and its answer is returned as it is, whatever
		// the string.
		String answer = listener != null ? listener.onPrompt("conflict", label, name, value, canRename, newName) : null;
		if (answer == null)
		{
			// With no listener or no answer: "rename" when allowed, else "skip".
			answer = canRename ? "rename" : "skip";
		}
		// The "abort" answer is still returned, so callers must check it or isAborted; the flag is
		// cleared only through setAborted.
		if ("abort".equals(answer))
		{
			aborted = true;
		}
		return answer;
	}

	public String askConflictOption(String label, String name, String value, boolean canRename, String newName)
	{
		return resolveConflict(label, name, value, canRename, newName);
	}

	public String askConflictAction(String label, String name, String value, boolean canRename, String newName)
	{
		return resolveConflict(label, name, value, canRename, newName);
	}

	public String promptAction(String label, String name, String value, boolean canRename, String newName)
	{
		return resolveConflict(label, name, value, canRename, newName);
	}

	/**
	 * Asks the listener a VM question; null (no answer) when there is no listener. With no
	 * answer the default choice is taken when useDefault is set.
	 */
	public String promptChoice(String name, String version, String value, String kind, String title, String text,
		BackupSkipResult[] choices, int defaultChoice, boolean useDefault)
	{
		String answer = listener != null ? listener.onPrompt(kind, title, name, text, false, version) : null;
		// The default applies only with useDefault and a valid index: with 3 choices,
		// defaultChoice 1 gives choices[1].getKey(), while 3 or -1 leaves null.
		if (answer == null && useDefault && choices != null && defaultChoice >= 0 && defaultChoice < choices.length)
		{
			answer = choices[defaultChoice].getKey();
		}
		return answer;
	}

	// ---- events and log ----

	/**
	 * An action on an item: op (create, rename, abort, brokenLink ...), item label, name, and the
	 * old and new value.
	 */
	public void reportEvent(String op, String label, String name, String[] args)
	{
		// Gives "op label (name) a,b", the name and args parts left out when null; the error
		// handler also gets this event, with no exception.
		log(op + " " + label + (name != null ? " (" + name + ")" : "") + (args != null ? " " + String.join(",", args) : ""));
		notifyHandler(op, null, label, name, args);
	}

	/** Errors also go to the job's error handler, when one is set. */
	public void setErrorHandler(ErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	private void notifyHandler(String op, Throwable e, String label, String name, String[] args)
	{
		if (errorHandler != null)
		{
			// A Throwable that is not an Exception goes to the handler without its exception,
			// keeping only the texts.
			errorHandler.reportError(new ErrorDetail(op, e instanceof Exception ? (Exception) e : null, label, name, args));
		}
	}

	public void logEvent(String op, String label, String name, String[] args)
	{
		reportEvent(op, label, name, args);
	}

	public void log(String op, String label, String name, String value)
	{
		reportAction(op, label, name, value);
	}

	public void reportAction(String op, String label, String name, String value)
	{
		// The name is not written; a non-null value follows " : ".
		log(op + " " + label + (value != null ? " : " + value : ""));
	}

	public void logAction(String op, String label, String name, String value)
	{
		reportAction(op, label, name, value);
	}

	public void reportResolution(String op, String label, String name, String value, String newName)
	{
		// Only op, label and the new name are written.
		log(op + " " + label + " -> " + newName);
	}

	public void logAction(String op, String label, String name, String value, String newName)
	{
		reportResolution(op, label, name, value, newName);
	}

	public void logActionWithValue(String op, String label, String name, String value, String newName)
	{
		reportResolution(op, label, name, value, newName);
	}

	public void reportChange(String op, String label, String name, String value, String newName)
	{
		reportResolution(op, label, name, value, newName);
	}

	public void reportError(Throwable e, String op, String label, String name, String[] args)
	{
		// Each error is logged, sent as an error event when a listener is set, and handed to the
		// error handler; a message-less exception shows as "label: null" in the event.
		log("[ERROR] " + op + " " + label + (args != null ? " " + String.join(",", args) : "") + ": " + e);
		if (eventListener != null)
		{
			eventListener.fireErrorEvent(label + ": " + e.getMessage());
		}
		notifyHandler(op, e, label, name, args);
	}

	/**
	 * An error with no exception behind it (an item that cannot be read, ...).
	 */
	public void reportError(String op, String label, String name, String[] args)
	{
		// Without an exception, the joined args become the event's message.
		log("[ERROR] " + op + " " + label + (args != null ? " " + String.join(",", args) : ""));
		if (eventListener != null)
		{
			eventListener.fireErrorEvent(label + (args != null ? ": " + String.join(",", args) : ""));
		}
		notifyHandler(op, null, label, name, args);
	}

	public void reportWarning(Throwable e, String op, String label, String name, String[] args)
	{
		// Warnings are only logged; they never reach the error event or the error handler.
		log("[WARN] " + op + " " + label + (args != null ? " " + String.join(",", args) : "") + ": " + e);
	}

	public void reportFault(Throwable e, String op, String label, String name, String[] args)
	{
		// reportFault, logFault, logError and reportException all end here.
		reportError(e, op, label, name, args);
	}

	public void logFault(Throwable e, String op, String label, String name, String[] args)
	{
		reportError(e, op, label, name, args);
	}

	public void logError(Throwable e, String op, String label, String name, String[] args)
	{
		reportError(e, op, label, name, args);
	}

	public void reportException(Throwable e, String op, String label, String name, String[] args)
	{
		reportError(e, op, label, name, args);
	}

	/**
	 * Log lines go to the connection's event listener, and to the console with consoleTrace.
	 */
	public void log(String message)
	{
		// The listener and the console are served independently; with neither, the line goes
		// nowhere.
		if (eventListener != null)
		{
			eventListener.fireInfoEvent(message);
		}
		if (DebugFlags.consoleTrace)
		{
			System.out.println(DebugUtil.getLogPrefix() + message);
		}
	}

	public void logInfo(String message)
	{
		log(message);
	}

	public void logDebug(String message)
	{
		// Debug lines pass through log only when DebugFlags.debugEnabled is set.
		if (DebugFlags.debugEnabled) log(message);
	}
}
