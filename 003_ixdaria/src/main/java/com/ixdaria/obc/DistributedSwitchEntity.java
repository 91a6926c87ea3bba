/*
 * Wraps a vSphere distributed virtual switch as an inventory object that can be written to a
 * binary stream, read back, and then created or reconfigured on a server. serialize takes the
 * product version, configuration, capabilities, network resource pools and uplink portgroup
 * references from the live switch and writes them in order. deserialize reads the same records in
 * the same order and also appends them to loadedFields. isReady creates a switch in the resolved
 * folder from those records, deletes the portgroups the new switch already has, then updates, adds
 * and removes pools to match the stored ones. reconfigure pushes the stored configuration to an
 * existing switch through buildConfigSpec, which turns the live and stored host, PVLAN and VSPAN
 * entries into remove and add operations. The record fields are shared by these paths, so creation
 * and reconfiguration read whatever the last serialize or deserialize left in them.
 */
package com.ixdaria.obc;

import com.vmware.vim25.DVSCapability;
import com.vmware.vim25.DVSConfigSpec;
import com.vmware.vim25.DVSCreateSpec;
import com.vmware.vim25.DVSNetworkResourcePool;
import com.vmware.vim25.DVSNetworkResourcePoolConfigSpec;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberConfigSpec;
import com.vmware.vim25.DistributedVirtualSwitchProductSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.NotSupported;
import com.vmware.vim25.VMwareDVSConfigInfo;
import com.vmware.vim25.VMwareDVSConfigSpec;
import com.vmware.vim25.VMwareDVSPvlanConfigSpec;
import com.vmware.vim25.VMwareDVSPvlanMapEntry;
import com.vmware.vim25.VMwareDVSVspanConfigSpec;
import com.vmware.vim25.VMwareVspanSession;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class DistributedSwitchEntity extends InventoryObject
{
    private static final ObjectType DVS_TYPE = ObjectType.DistributedVirtualSwitch;
    
    /**
     * Stored switch configuration. serialize builds it from the live switch and deserialize builds
     * it from the stream; isReady and reconfigure read it, and isConfigured tests it for null.
     */
    private DvsConfigEntity configEntity;
    
    /**
     * Stored capabilities; its checksum() result is the DVSCapability placed in the create spec.
     */
    private DvsCapabilityRecord capabilityEntity;
    
    /**
     * Stored pools, matched by key against the switch's pools in isReady. It stays unchanged when
     * serialize sees no pools or deserialize reads a count of 0.
     */
    private NetworkResourcePoolEntity[] poolEntities;
    
    /**
     * Stored uplink portgroup links; reconfigure resolves them into the uplink list of the
     * reconfigure spec.
     */
    private ManagedEntityLink[] uplinkEntities;
    
    /**
     * Version string returned by getTypeLabel; null until serialize or deserialize sets it.
     */
    private String productVersion;
    
    /**
     * Live switch. isReady replaces it with the switch it creates, and reconfigure replaces it
     * with its argument.
     */
    private DistributedVirtualSwitch dvs;
    
    /**
     * Starts from placeholder header values (type 0, checksums 0, name "<INIT>") and assigns the
     * switch before calling init, so the switch is already set when init runs with the execution
     * settings.
     */
    private DistributedSwitchEntity(ConnectionContext context, DistributedVirtualSwitch dvs, ListPair execution)
    {
        this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);
        this.dvs = dvs;
        init(execution);
    }
    
    /**
     * Takes header values that were already read and leaves dvs null, so only the stored records
     * describe the switch.
     */
    DistributedSwitchEntity(ConnectionContext context, short type, int checksum, int flags, String name, byte[] meta)
    {
        super(context, type, checksum, flags, name, meta);
    }
    
    /**
     * Returns null when either the context or the switch is null, instead of building a half-set
     * object.
     */
    public static DistributedSwitchEntity create(ConnectionContext context, DistributedVirtualSwitch dvs, ListPair execution)
    {
        return (context == null || dvs == null) ? null : new DistributedSwitchEntity(context, dvs, execution);
    }
    
    @Override
    public ObjectType getType2()
    {
        return DVS_TYPE;
    }
    
    @Override
    public String getContainerPath()
    {
        return VSphereObjectKind.DistributedSwitch.toString();
    }
    
    @Override
    public String getSearchPath()
    {
        return "DistributedVirtualSwitch";
    }
    
    /** {@inheritDoc} */
    @Override
    public DistributedVirtualSwitch getManagedObject()
    {
        return dvs;
    }
    
    @Override
    public DistributedVirtualSwitch getEntity2()
    {
        return (DistributedVirtualSwitch) getManagedObject();
    }
    
    @Override
    public ManagedEntity matchEntity(ManagedEntity entity)
    {
        // Only switches reach super.matchEntity; any other entity gives null.
        if (entity != null && entity instanceof DistributedVirtualSwitch)
            return (super.matchEntity(entity));
        else
            return (null);
    }
    
    /**
     * Exports this object's settings, builds a second entity for the candidate switch with them,
     * and compares the two with equals, which looks only at checksum. A non-switch or any
     * exception gives false.
     */
    @Override
    public boolean checkEntity(ManagedEntity entity)
    {
        if (entity instanceof DistributedVirtualSwitch) {
            try {
                ListPair serviceContext = ListPair.create();
                exportTo(serviceContext);
                DistributedSwitchEntity distributedSwitch = DistributedSwitchEntity.create(getContext(), (DistributedVirtualSwitch) entity, serviceContext);
                return (this.equals(distributedSwitch));
            } catch (Exception ex) {
                return (false);
            }
        } else
            return (false);
    }
    
    @Override
    public ArrayList getChildren(boolean includeVMs)
    {
        // Null when no switch is held; it is also null when the switch has no portgroups or
        // nothing was collected.
        if (dvs == null)
            return (null);
            
        ArrayList list = new ArrayList();
        ListPair service = ListPair.create();
        // The recursive flag follows includeVMs, and the include and exclude lists are applied to
        // the same service object.
        service.setRecursive(includeVMs);
        getContext().applyFilters(service, includeList, excludeList, dvs);
        try {
            DistributedVirtualPortgroup[] groups = dvs.getPortgroup();
            if (groups != null)
                for (DistributedVirtualPortgroup child: groups) {
                    // One service object is shared by every portgroup, so its name is cleared
                    // before each portgroup is wrapped.
                    service.setName(null);
                    VdsPortGroup entity = VdsPortGroup.create(getContext(), child, service);
                    entity.collectLeaves(list, includeVMs);
                }
            else
                return (null);
        } catch (Exception ex) {
            logListFault(ex, "");
            // A failure discards the leaves gathered so far, so the method returns null rather
            // than a partial list.
            list.clear();
        }
        return (list.size() > 0 ? list : null);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean isReady()
    {
        // The resolved target must be a Folder; otherwise the method returns false without calling
        // the server.
        ManagedEntity folder = resolveEntityRef();
        if (folder == null || !(folder instanceof Folder))
            return (false);

        try {
            // create the distributed switch in the folder
            DVSConfigSpec subset = this.buildConfigSpec(configEntity.getConfigSpec(), this.dvs, false);
            subset.setName(getDisplayName());
            Task task = ((Folder) folder).createDVS_Task(this.createSpec(subset, capabilityEntity.checksum(), configEntity.getProductSpec()));
            boolean done = getContext().waitForTask(task);
            // A failed create task logs the task fault and returns false before any portgroup or
            // pool step runs.
            if (!done) {
                logCreateFault(task.getTaskInfo().error.fault, "");
                return (false);
            } else {
                ManagedObjectReference mor = (ManagedObjectReference) task.getTaskInfo().getResult();
                // The task result is turned into the new switch, so every later step acts on the
                // switch just created.
                this.dvs = (DistributedVirtualSwitch) MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), mor);
            }
            // delete default portgroups that are attached 
            DistributedVirtualPortgroup[] pgs = this.dvs.getPortgroup();
            // Each failed deletion is logged and the loop continues with the next portgroup.
            for (DistributedVirtualPortgroup pg: pgs) {
                try {
                    task = pg.destroy_Task();
                    done = getContext().waitForTask(task);
                    if (!done)
                        logCreateFault(task.getTaskInfo().error.fault, "del DistributedVirtualPortgroup: \"" + getContext().getEntityName(pg) + "\" fail");
                } catch (Exception ex) {
                    logCreateFault(ex, "del DistributedVirtualPortgroup: \"" + getContext().getEntityName(pg) + "\" fail");
                }
            }
            // manage network resource pools
            DVSNetworkResourcePool[] remote = this.dvs.getNetworkResourcePool();
            ArrayList list1 = new ArrayList();
            ArrayList list2 = new ArrayList();
            if (this.poolEntities != null && this.poolEntities.length > 0)
                for (int i = 0; i < this.poolEntities.length; i++) {
                    // A stored spec whose key matches a remote pool takes that pool's
                    // configVersion and goes to the update list; the rest go to the add list.
                    // Example: stored keys A and B, remote keys A and C: A is updated, B is added,
                    // and later C is removed.
                    DVSNetworkResourcePoolConfigSpec spec = this.poolEntities[i].checksum();
                    for (int j = 0; remote != null && j < remote.length; j++)
                        if (remote[j].getKey().equals(spec.getKey())) {
                            // pick the proper version of remote object
                            spec.setConfigVersion(remote[j].getConfigVersion());
                            list1.add(spec);
                            // Nulling spec marks it as matched so it is not also put on the add
                            // list.
                            spec = null;
                            break;
                        }
                    if (spec != null)
                        list2.add(spec);
                }
            // manage pool
            if (list1.size() > 0) {
                try {
                    this.dvs.updateNetworkResourcePool((DVSNetworkResourcePoolConfigSpec[]) list1.toArray(new DVSNetworkResourcePoolConfigSpec[list1.size()]));
                } catch (NotSupported ns) {
                    logCreateFault(ns, "update: network I/O control is not supported on the vSphere Distributed Switch");
                }
            }

            if (list2.size() > 0) {
                try {
                    this.dvs.addNetworkResourcePool((DVSNetworkResourcePoolConfigSpec[]) list2.toArray(new DVSNetworkResourcePoolConfigSpec[list2.size()]));
                } catch (NotSupported ns) {
                    logCreateFault(ns, "add: network I/O control is not supported on the vSphere Distributed Switch");
                }
            }
            
            // The list is reused for the keys to remove: remote pools whose key matches no stored
            // spec. When poolEntities is null, every remote pool is removed.
            list2 = new ArrayList();
            for (int i = 0; remote != null && i < remote.length; i++) {
                boolean same = false;
                for (int j = 0; this.poolEntities != null && j < this.poolEntities.length; j++) {
                    if (remote[i].getKey().equals(this.poolEntities[j].checksum().getKey())) {
                        same = true;
                        break;
                    }
                }
                if (!same)
                    list2.add(remote[i].getKey());
            }

            if (list2.size() > 0) {
                try {
                    this.dvs.removeNetworkResourcePool((String[]) list2.toArray(new String[list2.size()]));
                } catch (NotSupported ns) {
                    logCreateFault(ns, "del: network I/O control is not supported on the vSphere Distributed Switch");
                }
            }
        } catch (Exception ex) {
            logCreateFault(ex, "");
        }
        // True whenever a switch is held, even if a portgroup or pool step failed and was logged.
        return (this.dvs != null ? true : false);
    }

    /**
     * Returns false for a null switch, a failed reconfigure task or an exception, which is
     * logged.
     */
    public boolean reconfigure(DistributedVirtualSwitch dvs, boolean dvsUpdate, boolean baseUpdate)
    {
        if (dvs == null)
            return (false);
        // The argument replaces the held switch even when a later step fails.
        this.dvs = dvs;
        try {
            // apply the pending distributed switch settings            
            if (dvsUpdate) {
                // With copy true the spec also carries VSPAN remove and add entries and the stored
                // default port config.
                DVSConfigSpec subset = this.buildConfigSpec(configEntity.getConfigSpec(), this.dvs, true);
                subset.setName(getDisplayName());
                // Uses the version the switch reports now rather than the saved one.
                subset.setConfigVersion(this.dvs.getConfig().getConfigVersion());
                // apply the missing uplink portgroup to it
                ArrayList uplinks = new ArrayList();
                ManagedObjectReference[] refs = null;
                ManagedObjectReference ref;
                // Links without a reference are skipped. For example, three links with one
                // unresolved give two uplink references.
                if (this.uplinkEntities != null)
                    for (ManagedEntityLink link : this.uplinkEntities)
                        if ((ref = link.getReference()) != null)
                            uplinks.add(ref);
                // With no resolved uplinks refs stays null, not an empty array.
                if (uplinks.size() > 0)
                    refs = (ManagedObjectReference[]) uplinks.toArray(new ManagedObjectReference[uplinks.size()]);
                // without uplinks the default port configuration is cleared
                subset.setUplinkPortgroup(refs); 
                if (refs == null)
                    subset.setDefaultPortConfig(null);
                Task task = this.dvs.reconfigureDvs_Task(subset);
                boolean done = getContext().waitForTask(task);
                // On failure the fault is logged, false is returned and the base update is
                // skipped.
                if (!done) {
                    logConfigFault(task.getTaskInfo().error.fault, "");
                    return (false);
                }
            }
            
            // The superclass configuration runs only after the switch step has succeeded or was
            // not requested.
            if (baseUpdate)
                super.applyConfig();
        } catch (Exception ex) {
            logConfigFault(ex, "");
            return (false);
        }
        return (true);
    }
    
    @Override
    public boolean isEnabled()
    {
        return (true);
    }

    // writes the switch state
    @Override
    public void serialize(DataOutput output)
    {
        // The superclass header comes first, and the order of the records below must match
        // deserialize.
        super.serialize(output);

        // update the product version string
        productVersion = dvs.getConfig().getProductInfo().getVersion();
        writeString(output, productVersion);
        // the config entry
        configEntity = new DvsConfigEntity(getContext(), dvs.getConfig());
        configEntity.write(output);
        // the capabilities
        capabilityEntity = new DvsCapabilityRecord(getContext(), dvs.getCapability());
        capabilityEntity.write(output);
        // the management pools on the distributed virtual switch
        DVSNetworkResourcePool[] pool = dvs.getNetworkResourcePool();
        // A null pool list writes a count of 0, and poolEntities keeps its previous value.
        if (pool == null)
            writeCount(output, 0);
        else {
            writeCount(output, pool.length);
            poolEntities = new NetworkResourcePoolEntity[pool.length];
            for (int i = 0; i < pool.length; i++) {
                poolEntities[i] = new NetworkResourcePoolEntity(getContext(), pool[i]);
                poolEntities[i].write(output);
            }
        }
        // the uplink portgroup members
        ManagedObjectReference[] group = dvs.getConfig().getUplinkPortgroup();
        // Same handling for uplinks: a null array writes 0 and leaves uplinkEntities as it was.
        if (group == null)
            writeCount(output, 0);
        else {
            writeCount(output, group.length);
            uplinkEntities = new ManagedEntityLink[group.length];
            for (int i = 0; i < group.length; i++) {
                uplinkEntities[i] = new ManagedEntityLink(getContext(), group[i]);
                uplinkEntities[i].write(output);
            }
        }
    }

    // reads the switch state
    @Override
    public void deserialize(DataInput input)
    {
        // Each record read is also appended to loadedFields. A count of 0 leaves the array field
        // unchanged.
        super.deserialize(input);
        
        // Read with a null default, so the type label may be null after loading.
        productVersion = readString(input, null);
        // the configuration entry
        configEntity = new DvsConfigEntity(getContext(), null);
        configEntity.read(input);
        // The config record is appended to loadedFields after it is read.
        this.loadedFields.add(configEntity);
        // the capabilities record
        capabilityEntity = new DvsCapabilityRecord(getContext(), (DVSCapability) null);
        capabilityEntity.readCapability(input);
        this.loadedFields.add(capabilityEntity);
        // the list of network resource pools
        int count = (int) readLength(input);
        if (count > 0) {
            poolEntities = new NetworkResourcePoolEntity[count];
            for (int i = 0; i < count; i++) {
                // Each pool record is created empty, filled by readFrom and then added to
                // loadedFields.
                poolEntities[i] = new NetworkResourcePoolEntity(getContext(), (DVSNetworkResourcePool) null);
                poolEntities[i].readFrom(input);
                this.loadedFields.add(poolEntities[i]);
            }
        }
        // the list of uplink portgroups
        count = (int) readLength(input);
        if (count > 0) {
            uplinkEntities = new ManagedEntityLink[count];
            for (int i = 0; i < count; i++) {
                uplinkEntities[i] = new ManagedEntityLink(getContext(), (ManagedEntity) null);
                uplinkEntities[i].read(input);
                this.loadedFields.add(uplinkEntities[i]);
            }
        }
    }
    
    @Override
    protected ManagedEntity findUnclaimedEntity()
    {
        // Looks under the root folder for a child whose name is this object's display name.
        return (findChildEntity(getServiceInstance().getRootFolder(), getDisplayName()));
    }

    @Override
    public boolean equals(Object that)
    {
        // Equality uses only the checksum field; name, configuration and records are ignored.
        if (that == null || !(that instanceof DistributedSwitchEntity))
            return (false);
        else {
            DistributedSwitchEntity referent = (DistributedSwitchEntity) that;
            return (this.checksum == referent.checksum);
        }
    }

    @Override
    public String getTypeLabel()
    {
        return (productVersion);
    }

    // builds the distributed switch create spec
    private DVSCreateSpec createSpec(DVSConfigSpec configSpec, DVSCapability capability, DistributedVirtualSwitchProductSpec productSpec)
    {
        // Combines the capability, configuration and product spec into the argument for
        // createDVS_Task.
        DVSCreateSpec createSpec = new DVSCreateSpec();
        createSpec.setCapability(capability);
        createSpec.setConfigSpec(configSpec);
        createSpec.setProductInfo(productSpec);
        return (createSpec);
    }

    // copies the stored spec; entries present on the switch are removed and the stored ones added
    private DVSConfigSpec buildConfigSpec(DVSConfigSpec serial, DistributedVirtualSwitch dvs, boolean copy)
    {
        // Null in gives null out.
        if (serial == null)
            return (null);
        
        DVSConfigSpec builded = null;
        
        // necessary for PVLans and vspan
        if (serial instanceof VMwareDVSConfigSpec) {
            VMwareDVSConfigSpec from = (VMwareDVSConfigSpec) serial;
            builded = new VMwareDVSConfigSpec();
            VMwareDVSConfigSpec to = (VMwareDVSConfigSpec) builded;
            to.setIpfixConfig(from.getIpfixConfig()); // copy just the objects
            to.setLinkDiscoveryProtocolConfig(from.getLinkDiscoveryProtocolConfig());
            to.setMaxMtu(from.getMaxMtu());
            VMwareDVSPvlanConfigSpec[] fsp = null;
            ArrayList array = new ArrayList();
            // Remove entries are built only when the live switch reports the VMware config
            // subtype.
            if (dvs != null && dvs.getConfig() instanceof VMwareDVSConfigInfo) {
                VMwareDVSPvlanMapEntry[] map = ((VMwareDVSConfigInfo) dvs.getConfig()).getPvlanConfig();
                for (int i = 0; map != null && i < map.length; i++) {
                    VMwareDVSPvlanConfigSpec entry = new VMwareDVSPvlanConfigSpec();
                    array.add(entry);
                    entry.setPvlanEntry(map[i]);
                    // Remove entries go ahead of the add entries. For example, switch entries P1
                    // and P2 with stored P1 give remove P1, remove P2, add P1.
                    entry.setOperation("remove");
                }
            }
            VMwareDVSPvlanConfigSpec[] tsp = from.getPvlanConfigSpec();
            for (int i = 0; tsp != null && i < tsp.length; i++) {
                array.add(tsp[i]);
                tsp[i].setOperation("add");
            }
            // With no entries the PVLAN spec array stays null.
            if (array.size() > 0)
                fsp = (VMwareDVSPvlanConfigSpec[]) array.toArray(new VMwareDVSPvlanConfigSpec[array.size()]);
            to.setPvlanConfigSpec(fsp);
            // setting up vspan configuration
            VMwareDVSVspanConfigSpec[] fvs = null;
            // VSPAN sessions are rebuilt only when copy is true; otherwise the spec carries null.
            if (copy) {
                array = new ArrayList();
                if (dvs != null && dvs.getConfig() instanceof VMwareDVSConfigInfo) {
                    VMwareVspanSession[] set = ((VMwareDVSConfigInfo) dvs.getConfig()).getVspanSession();
                    for (int i = 0; set != null && i < set.length; i++) {
                        VMwareDVSVspanConfigSpec entry = new VMwareDVSVspanConfigSpec();
                        array.add(entry);
                        entry.setVspanSession(set[i]);
                        entry.setOperation("remove");
                    }
                }
                VMwareDVSVspanConfigSpec[] tvs = from.getVspanConfigSpec();
                for (int i = 0; tvs != null && i < tvs.length; i++) {
                    array.add(tvs[i]);
                    tvs[i].setOperation("add");
                }
                if (array.size() > 0)
                    fvs = (VMwareDVSVspanConfigSpec[]) array.toArray(new VMwareDVSVspanConfigSpec[array.size()]);
            }
            to.setVspanConfigSpec(fvs);
        } else
            builded = new DVSConfigSpec();
        
        // These common fields are copied for both spec types. The stored configVersion set here is
        // overridden by reconfigure.
        builded.setConfigVersion(serial.getConfigVersion());
        builded.setContact(serial.getContact());
        // The default port config is copied only for reconfiguration.
        if (copy)
            builded.setDefaultPortConfig(serial.getDefaultPortConfig());
        builded.setDescription(serial.getDescription());
        builded.setExtensionKey(serial.getExtensionKey());
        // copying the set of host member configuration spec
        DistributedVirtualSwitchHostMemberConfigSpec[] fsp = null;
        ArrayList array = new ArrayList();
        // Each live host member becomes a remove entry built from its own config. With a null dvs,
        // only the stored hosts are added.
        if (dvs != null) {
            DistributedVirtualSwitchHostMember[] map = dvs.getConfig().getHost();
            for (int i = 0; map != null && i < map.length; i++) {
                DistributedVirtualSwitchHostMemberConfigSpec entry = new DistributedVirtualSwitchHostMemberConfigSpec();
                array.add(entry);
                entry.setBacking(map[i].getConfig().getBacking());
                entry.setHost(map[i].getConfig().getHost());
                entry.setMaxProxySwitchPorts(map[i].getConfig().getMaxProxySwitchPorts());
                entry.setVendorSpecificConfig(map[i].getConfig().getVendorSpecificConfig());
                entry.setOperation("remove");
            }
        }
        DistributedVirtualSwitchHostMemberConfigSpec[] tsp = serial.getHost();
        for (int i = 0; tsp != null && i < tsp.length; i++) {
            array.add(tsp[i]);
            tsp[i].setOperation("add");
        }
        if (array.size() > 0)
            fsp = (DistributedVirtualSwitchHostMemberConfigSpec[]) array.toArray(new DistributedVirtualSwitchHostMemberConfigSpec[array.size()]);
        builded.setHost(fsp);
        builded.setMaxPorts(serial.getMaxPorts());
        builded.setName(serial.getName());
        builded.setNumStandalonePorts(serial.getNumStandalonePorts());
        builded.setPolicy(serial.getPolicy());
        builded.setSwitchIpAddress(serial.getSwitchIpAddress());
        // Always null here. reconfigure sets it afterwards, and isReady creates the switch without
        // uplinks.
        builded.setUplinkPortgroup(null);
        builded.setUplinkPortPolicy(serial.getUplinkPortPolicy());
        builded.setVendorSpecificConfig(serial.getVendorSpecificConfig());

        return (builded);
    }

    @Override
    public boolean applyToEntity(ManagedEntity entity, boolean dynamic, boolean immediate)
    {
        // dynamic selects the switch reconfiguration and immediate the base update. The cast
        // throws ClassCastException for a non-switch entity.
        return (reconfigure((DistributedVirtualSwitch) entity, dynamic, immediate));
    }

    /**
     * Configured once it holds its switch configuration, taken from the entity or read back.
     */
    @Override
    public boolean isConfigured()
    {
        return configEntity != null;
    }
}
