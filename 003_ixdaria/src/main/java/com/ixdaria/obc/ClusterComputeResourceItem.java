/*
 * Represents a vSphere cluster in an inventory tree. It snapshots the cluster's extended
 * configuration into a ClusterConfig when serializing, restores it when deserializing, and later
 * uses it to create or reconfigure a cluster. A live item is built through create from a
 * ClusterComputeResource; a stored one comes through the package constructor with resource left
 * null. resource is filled in when isReady creates the cluster under a resolved parent Folder, or
 * when applyConfig receives an existing cluster. Matching compares the inherited checksum field,
 * and the children are the cluster's hosts and its root resource pool, collected as leaves.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ClusterConfigInfoEx;
import com.vmware.vim25.ClusterConfigSpecEx;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class ClusterComputeResourceItem extends InventoryObject {
    private static final ObjectType TYPE = ObjectType.ClusterComputeRes;

    private ClusterComputeResource resource;
    private ClusterConfig config;


    /**
     * Starts from placeholder identity values (version 0, ids 0, name "<INIT>", emptyBytes key).
     * It then binds the live entity before init(ec) runs.
     */
    private ClusterComputeResourceItem(ConnectionContext context, ClusterComputeResource source, ListPair ec) {
        this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
        this.resource = source;
        init(ec);
    }

    ClusterComputeResourceItem(ConnectionContext context, short version, int id, int parent, String cName, byte[] key) {
        super(context, version, id, parent, cName, key);
    }

    /**
     * Returns null instead of throwing when the context or source is missing.
     */
    public static ClusterComputeResourceItem create(ConnectionContext context, ClusterComputeResource source, ListPair ec) {
        if (context == null || source == null) {
            return null;
        }
        return new ClusterComputeResourceItem(context, source, ec);
    }

    @Override
    public ObjectType getType2() {
        return TYPE;
    }

    @Override
    public String getContainerPath() {
        return VSphereObjectKind.Cluster.toString();
    }

    @Override
    public String getSearchPath() {
        return "ClusterComputeResource";
    }

    @Override
    public ClusterComputeResource getManagedObject() {
        return resource;
    }

    @Override
    public ClusterComputeResource getEntity2() {
        return getManagedObject();
    }

    @Override
    public ManagedEntity matchEntity(ManagedEntity entity) {
        // Rejects any entity that is not a cluster before the inherited comparison runs.
        if (entity == null || !(entity instanceof ClusterComputeResource))
            return null;

        return super.matchEntity(entity);
    }

    @Override
    public boolean checkEntity(ManagedEntity entity) {
        if (entity instanceof ClusterComputeResource == false) {
            return false;
        }

        // Exports this item's list settings into a new ListPair and builds a live item from the
        // candidate with them. It then compares checksums through equals, and any exception along
        // the way counts as no match.
        try {
            ListPair ec = ListPair.create();
            exportTo(ec);

            InventoryObject newCR = ClusterComputeResourceItem.create(getContext(), (ClusterComputeResource) entity, ec);
            return equals(newCR);
        } catch (Exception e) {
            // any failure counts as no match
        }

        return false;
    }

    @Override
    public ArrayList getChildren(boolean recursive) {
        if (resource == null) {
            return null;
        }

        ArrayList result = new ArrayList();

        // Children are collected hosts first, then the root resource pool. The name in ec is
        // cleared before each one.
        ListPair ec = ListPair.create();
        ec.setRecursive(recursive);
        getContext().prepareChildren(ec, includeList, excludeList, resource);

        try {
            HostSystem[] hosts = resource.getHosts();
            for (int i = 0; hosts != null && i < hosts.length; i++) {
                ec.setName(null);
                HostEntity.createForHost(getContext(), hosts[i], ec).collectLeaves(result, recursive);
            }

            if (resource.getResourcePool() != null) {
                ec.setName(null);
                ResourcePoolNode.create(getContext(), resource.getResourcePool(), ec).collectLeaves(result, recursive);
            }
        } catch (Exception e) {
            // On any failure the partial list is cleared, so the method returns null rather than a
            // partial result.
            logListFault(e, "");
            result.clear();
        }

        return result.size() > 0 ? result : null;
    }

    @Override
    public boolean isReady() {
        // The parent reference must resolve to a Folder. config must already hold a spec, normally
        // from deserialize.
        ManagedEntity entity = resolveEntityRef();
        if (entity == null || !(entity instanceof Folder)) {
            return false;
        }

        try {
            // Creates the cluster with only the DAS, DPM and DRS settings, SPBM and swap
            // placement. Per-VM and per-host specs, groups and rules are left for a later full
            // apply through applyConfig.
            resource = ((Folder) entity).createClusterEx(getDisplayName(), copyConfigSpec(config.getSpec(), false));
        } catch (Exception e) {
            logCreateFault(e, "");
        }

        return resource != null;
    }

    public boolean applyConfig(ClusterComputeResource source, boolean doFullApply, boolean applyCommon) {
        if (source == null) {
            return false;
        }

        // Binds the target before anything can fail, so resource refers to it even when the method
        // returns false.
        this.resource = source;

        try {
            if (doFullApply) {
                Task task = resource.reconfigureComputeResource_Task(config.getSpec(), false);
                // A task that does not succeed is logged with the fault from its task info, and
                // common settings are then skipped.
                if (getContext().waitForTask(task) == false) {
                    logConfigFault(task.getTaskInfo().error.fault, "");
                    return false;
                }
            }

            if (applyCommon) {
                super.applyConfig();
            }
        } catch (Exception e) {
            logConfigFault(e, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void serialize(DataOutput dos) {
        super.serialize(dos);

        // The configuration is read from the live cluster at the time of the call, so resource
        // must be set. The snapshot is also kept in config.
        config = new ClusterConfig(getContext(), (ClusterConfigInfoEx) resource.getConfigurationEx());
        config.write(dos);
    }

    /**
     * Every call appends the freshly read config to loadedFields, so a second call adds a second
     * entry.
     */
    @Override
    public void deserialize(DataInput dis) {
        super.deserialize(dis);

        config = new ClusterConfig(getContext(), (ClusterConfigInfoEx) null);
        config.read(dis);

        loadedFields.add(config);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof ClusterComputeResourceItem)) {
            return false;
        }

        ClusterComputeResourceItem cmpPool = (ClusterComputeResourceItem) other;
        // Equality depends only on the checksum fields, not on name, id or configuration.
        return checksum == cmpPool.checksum;
    }

    /**
     * Always copies DAS, DPM and DRS, SPBM and swap placement. doFullApply adds the DPM host, DAS
     * VM and DRS VM specs, the group spec and the rules spec.
     */
    protected ClusterConfigSpecEx copyConfigSpec(ClusterConfigSpecEx source, boolean doFullApply) {
        ClusterConfigSpecEx result = new ClusterConfigSpecEx();

        result.setDasConfig(source.getDasConfig());
        result.setDpmConfig(source.getDpmConfig());
        result.setDrsConfig(source.getDrsConfig());

        if (doFullApply) {
            result.setDpmHostConfigSpec(source.getDpmHostConfigSpec());
            result.setDasVmConfigSpec(source.getDasVmConfigSpec());
            result.setDrsVmConfigSpec(source.getDrsVmConfigSpec());
            result.setGroupSpec(source.getGroupSpec());
            result.setRulesSpec(source.getRulesSpec());
        }

        result.setSpbmEnabled(source.getSpbmEnabled());
        result.setVmSwapPlacement(source.getVmSwapPlacement());

        return result;
    }

    @Override
    public boolean applyToEntity(ManagedEntity target, boolean doFullApply, boolean applyCommon) {
        return applyConfig((ClusterComputeResource) target, doFullApply, applyCommon);
    }

    /**
     * Configured once it holds its cluster configuration, taken from the entity or read back.
     */
    @Override
    public boolean isConfigured() {
        return config != null;
    }
}
