/*
 * Models a vSphere host in one of two forms: a standalone ComputeResource, whose first host stands
 * in as hostSystem, or a HostSystem inside a cluster. useComputeResource picks which form drives
 * search paths, entity matching, support checks and applyToEntity. isReady adds the host under the
 * resolved parent, using credentials from setCredentials. A Folder parent gets a standalone add
 * and a cluster parent gets addHost, and each retries once with the server's SSL thumbprint.
 * serialize and deserialize exchange the entity data, product version, form flag and compute
 * resource configuration in the same order. equals compares only the inherited checksum.
 */
package com.ixdaria.obc;

import lombok.SneakyThrows;
import com.vmware.vim25.ComputeResourceConfigInfo;
import com.vmware.vim25.ComputeResourceConfigSpec;
import com.vmware.vim25.HostConnectSpec;
import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.SSLVerifyFault;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * System host entity; can represent either a ESX/ESXi host, or a Compute Resource.
 */
public class HostEntity extends InventoryObject {
    private final static ObjectType type = ObjectType.HostSystem;
    private HostSystem hostSystem;
    private ComputeResource computeResource;
    /**
     * True only when the object was built from, or added as, a ComputeResource. It chooses
     * ComputeResource over HostSystem in getSearchPath, getEntity2, matchEntity, isSupported and
     * applyToEntity.
     */
    private boolean useComputeResource;
    /**
     * Product version, captured in serialize or read back in deserialize; getTypeLabel returns it
     * and gives null before either runs.
     */
    private String version2;
    /**
     * The credentials are set only through setCredentials and used by createConnectSpec; they stay
     * null until that call.
     */
    private String userName;
    private String password;
    /**
     * Built in serialize or deserialize. isConfigured depends on it, and addStandaloneHost calls
     * configInfo.checksum(), so a standalone add needs it to be set first.
     */
    private ComputeResourceConfigItem configInfo;
    private HostConfigState connector;

    private HostEntity(ConnectionContext context, HostSystem hostSystem, ComputeResource computeResource, ListPair lists) {
        // Starts from fixed base values; the real entities and form flag are assigned afterwards,
        // and init(lists) runs only once they are in place.
        this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
        this.computeResource = computeResource;
        this.hostSystem = hostSystem;
        // When a ComputeResource is given, the hostSystem argument is replaced by that resource's
        // first host, or null if it has none.
        if (this.computeResource != null) {
            this.hostSystem = firstHost(computeResource);
            useComputeResource = true;
        } else {
            useComputeResource = false;
        }
        init(lists);
    }

    public static HostEntity createForComputeResource(ConnectionContext context, ComputeResource computeResource, ListPair lists) {
        // Null context or resource yields null instead of an exception; createForHost follows the
        // same rule.
        return context == null || computeResource == null ? null : new HostEntity(context, null, computeResource, lists);
    }

    public static HostEntity createForHost(ConnectionContext context, HostSystem hostSystem, ListPair lists) {
        return context == null || hostSystem == null ? null : new HostEntity(context, hostSystem, null, lists);
    }

    HostEntity(ConnectionContext context, short flag, int index, int level, String name, byte[] hash) {
        super(context, flag, index, level, name, hash);
    }

    @Override
    public ObjectType getType2() {
        return type;
    }

    @Override
    public String getContainerPath() {
        return VSphereObjectKind.Host.toString();
    }

    @Override
    public String getSearchPath() {
        return useComputeResource ? "ComputeResource" : "HostSystem";
    }

    @Override
    public ManagedEntity getManagedObject() {
        return hostSystem;
    }

    @Override
    public ManagedEntity getEntity2() {
        return useComputeResource ? computeResource : hostSystem;
    }

    @Override
    public ManagedEntity matchEntity(ManagedEntity entity) {
        // Delegates to the superclass only for an entity of the form this object represents; null
        // or the other form gives null.
        return useComputeResource
                ? entity != null && entity instanceof ComputeResource ? super.matchEntity(entity) : null
                : entity != null && entity instanceof HostSystem ? super.matchEntity(entity) : null;
    }

    @Override
    public boolean checkEntity(ManagedEntity entity) {
        // Builds a fresh HostEntity from the candidate, using lists exported from this object, and
        // compares the two by checksum. Any exception, or an entity that is neither kind, gives
        // false.
        try {
            ListPair lists = ListPair.create();
            exportTo(lists);
            if (entity instanceof ComputeResource) {
                return this.equals(createForComputeResource(getContext(), (ComputeResource) entity, lists));
            }
            if (entity instanceof HostSystem) {
                return this.equals(createForHost(getContext(), (HostSystem) entity, lists));
            }
        } catch (Exception fault) {
        }
        return false;
    }

    @Override
    public ArrayList getChildren(boolean enabledOnly) {
        // Without a compute resource there are no children. Any fault while walking the resource
        // pool is logged and clears the partial list, and an empty result is returned as null,
        // never as an empty list.
        if (computeResource == null) { return null; }
        ArrayList children = new ArrayList();
        ListPair lists = ListPair.create();
        lists.setRecursive(enabledOnly);
        getContext().resolveRole(lists, includeList, excludeList, computeResource);
        try {
            if (computeResource.getResourcePool() != null) {
                lists.setName(null);
                ResourcePoolNode.create(getContext(), computeResource.getResourcePool(), lists).collectLeaves(children, enabledOnly);
            }
        } catch (Exception fault) {
            logListFault(fault, "");
            children.clear();
        }
        return children.size() > 0 ? children : null;
    }

    @Override
    public boolean isSupported() {
        // A HostSystem-backed entity always reports unsupported, whatever the superclass would
        // say.
        return useComputeResource ? super.isSupported() : false;
    }

    @Override
    public boolean isReady() {
        // The target parent comes from resolveEntityRef. A parent that is neither a Folder nor a
        // cluster, or any exception during the add, gives false.
        ManagedEntity group = resolveEntityRef();
        if (group == null) { return false; }
        try {
            if (group instanceof Folder) {
                return addStandaloneHost((Folder) group);
            } else if (group instanceof ClusterComputeResource) {
                return addHostToCluster((ClusterComputeResource) group);
            }
        } catch (Exception fault) {
            logConfigFault(fault, "");
        }
        return false;
    }

    @Override
    public boolean applyToEntity(ManagedEntity entity, boolean skipReconfig, boolean skipVolatile) {
        // Rejects null and any entity whose kind does not match useComputeResource; the flag
        // itself is never changed here.
        if (entity == null) { return false; } else if (useComputeResource ? !(entity instanceof ComputeResource) : false) { return false; } else if (useComputeResource ? false : !(entity instanceof HostSystem)) { return false; }
        if (entity instanceof HostSystem) {
            hostSystem = (HostSystem) entity;
            ManagedEntity container = getContext().getParentEntity(entity);
            // A host inside a cluster leaves computeResource null. Otherwise the parent is cast to
            // ComputeResource, matching the standalone form.
            computeResource = container instanceof ClusterComputeResource ? null : (ComputeResource) container;
        } else {
            computeResource = (ComputeResource) entity;
            hostSystem = firstHost(computeResource);
        }
        getContext().logInfo("force skip reconfig");
        // reconfiguration is always skipped
        boolean reconfigure = false;
        try {
            if (reconfigure) {
                connector.setHost(hostSystem);
                connector.checksum();
            }
            // Alarms are synced only when skipVolatile is true. A failure here is logged, and the
            // method still returns true.
            if (skipVolatile) {
                super.syncAlarms(hostSystem, getEntity2());
            }
        } catch (Exception fault) {
            logConfigFault(fault, "");
        }
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void serialize(DataOutput output) {
        // The write order must match deserialize: entity data, version string, form flag, then
        // configuration. hostSystem must be non-null, because its config supplies the version.
        super.writeEntity(output, getEntity2(), hostSystem, getEntity2());
        version2 = hostSystem.getConfig().getProduct().getVersion();
        writeString(output, version2);
        writeBoolean(output, useComputeResource);
        ComputeResourceConfigInfo info = null;
        // For a cluster host computeResource is null, so the configuration item is built from null
        // info. serialize also sets version2 and configInfo on this object.
        if (computeResource != null) {
            info = computeResource.getConfigurationEx();
        }
        configInfo = new ComputeResourceConfigItem(getContext(), info);
        configInfo.write(output);
    }

    @Override
    public void deserialize(DataInput input) {
        super.deserialize(input);
        // Reads the same three items in the order serialize wrote them after the entity data. The
        // configuration item is then tracked in loadedFields.
        version2 = readString(input, (String) null);
        useComputeResource = readBoolean(input, false);
        configInfo = new ComputeResourceConfigItem(getContext(), (ComputeResourceConfigInfo) null);
        configInfo.read(input);
        loadedFields.add(configInfo);
    }

    @Override
    public ManagedEntity findUnclaimedEntity() {
        // Searches from the root folder for a child whose name equals this object's display name.
        return findChildEntity(getServiceInstance().getRootFolder(), getDisplayName());
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public ConnectionState getDefaultMode() {
        // Without a host the superclass default applies. Any runtime state other than the three
        // mapped ones becomes Unknown.
        if (hostSystem == null) { return super.getDefaultMode(); }
        HostSystemConnectionState state = hostSystem.getRuntime().getConnectionState();
        if (state == HostSystemConnectionState.connected) { return ConnectionState.Connected; }
        if (state == HostSystemConnectionState.disconnected) { return ConnectionState.Disconnected; }
        if (state == HostSystemConnectionState.notResponding) { return ConnectionState.NotResponse; }
        return ConnectionState.Unknown;
    }

    @Override
    public boolean needsSerialization() {
        // Only hosts currently connected are serialized, since serialize reads live host
        // configuration.
        return getDefaultMode() == ConnectionState.Connected;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) { return false; } else if (!(object instanceof HostEntity)) { return false; }
        HostEntity other = (HostEntity) object;
        return checksum == other.checksum;
    }

    @Override
    public String getTypeLabel() {
        return version2;
    }

    // Retries once with the server's thumbprint when the SSL certificate is not yet trusted.
    @SneakyThrows
    private boolean addStandaloneHost(Folder group) {
        // The configuration spec comes from configInfo, so a standalone add requires isConfigured
        // to be true.
        ComputeResourceConfigSpec spec = configInfo.checksum();
        HostConnectSpec connectSpec = createConnectSpec();
        boolean addConnected = true;
        boolean recover = true;
        // At most two attempts. For example, an SSLVerifyFault on the first try stores its
        // thumbprint and clears recover. A second failure of any kind is logged and returns false.
        // @SneakyThrows lets checked exceptions from the task calls escape unchecked, and isReady
        // catches them.
        do {
            Task task = group.addStandaloneHost_Task(connectSpec, spec, addConnected, null);
            if (!getContext().waitForTask(task)) {
                MethodFault fault = task.getTaskInfo().error.fault;
                if (recover && fault instanceof SSLVerifyFault) {
                    recover = false;
                    connectSpec.setSslThumbprint(((SSLVerifyFault) fault).getThumbprint());
                } else {
                    logCreateFault(fault, "standalone Host");
                    return false;
                }
            } else {
                ManagedObjectReference ref = (ManagedObjectReference) task.getTaskInfo().getResult();
                // The task result is the new standalone ComputeResource; its first host becomes
                // hostSystem, so the object now holds both entities.
                computeResource = (ComputeResource) MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), ref);
                hostSystem = firstHost(computeResource);
                break;
            }
        } while (true);
        return true;
    }

    // Retries once with the server's thumbprint when the SSL certificate is not yet trusted.
    @SneakyThrows
    private boolean addHostToCluster(ClusterComputeResource cluster) {
        HostConnectSpec connectSpec = createConnectSpec();
        boolean addConnected = true;
        boolean recover = true;
        do {
            Task task = cluster.addHost_Task(connectSpec, addConnected, null, null);
            if (!getContext().waitForTask(task)) {
                MethodFault fault = task.getTaskInfo().error.fault;
                if (recover && fault instanceof SSLVerifyFault) {
                    recover = false;
                    connectSpec.setSslThumbprint(((SSLVerifyFault) fault).getThumbprint());
                } else {
                    logCreateFault(fault, "Host");
                    return false;
                }
            } else {
                ManagedObjectReference ref = (ManagedObjectReference) task.getTaskInfo().getResult();
                hostSystem = (HostSystem) MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), ref);
                // A cluster member has no standalone compute resource of its own, so only
                // hostSystem is kept.
                computeResource = null;
                break;
            }
        } while (true);
        return true;
    }

    private HostConnectSpec createConnectSpec() {
        HostConnectSpec spec = new HostConnectSpec();
        // Force is always requested, and the host name sent is the display name.
        spec.setForce(true);
        spec.setHostName(getDisplayName());
        spec.setUserName(userName);
        spec.setPassword(password);
        return spec;
    }

    public HostSystem firstHost(ComputeResource resource) {
        if (resource == null) { return null; }
        HostSystem[] hosts = resource.getHosts();
        // A null resource, a null host array or an empty host array all give null; otherwise the
        // first host is used.
        return hosts == null || hosts.length <= 0 ? null : hosts[0];
    }

    public void setCredentials(String login, String pass) {
        userName = login;
        password = pass;
    }

    /**
     * Configured once it holds its compute resource configuration, taken from the entity or read back.
     */
    @Override
    public boolean isConfigured() {
        return configInfo != null;
    }
}
