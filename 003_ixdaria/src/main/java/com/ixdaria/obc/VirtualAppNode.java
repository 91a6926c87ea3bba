/*
 * Represents a vSphere virtual app as an inventory node that can be written to and read back from
 * a binary stream, found again in a live inventory, recreated, and reconfigured. serialize
 * captures the vApp's resource configuration, its vApp (OVF) configuration and its parent-folder
 * link into three child nodes, written in that order. deserialize reads them back in the same
 * order and registers each in loadedFields. isReady creates a new vApp under the resolved resource
 * pool in the recorded folder, and updateVApp then pushes the saved vApp and resource specs onto a
 * target. Lookups go through the folder link plus a search-index query by display name, and
 * equality compares checksums only.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.VAppConfigInfo;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VAppEntityConfigInfo;
import com.vmware.vim25.VAppOvfSectionInfo;
import com.vmware.vim25.VAppOvfSectionSpec;
import com.vmware.vim25.VAppProductInfo;
import com.vmware.vim25.VAppProductSpec;
import com.vmware.vim25.VAppPropertyInfo;
import com.vmware.vim25.VAppPropertySpec;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VirtualAppNode extends InventoryObject
{
    private static final ObjectType TYPE = ObjectType.VirtualApp;
    private VirtualApp vApp;
    /**
     * Set by serialize from the live vApp or by deserialize from the stream, and null until one of
     * them runs; isReady uses its spec for creation and updateVApp for the resource update.
     */
    private ResourceConfigNode configNode;
    /**
     * Supplies the saved VAppConfigSpec that updateVApp turns into a delta through copyConfigSpec.
     */
    private AppOvfConfigNode vAppConfigNode;
    /**
     * Records the parent folder; its checksum() yields the folder entity used as the search
     * parent, the creation folder and the base for inventory paths.
     */
    private ManagedEntityLink folderNode;

    private VirtualAppNode(ConnectionContext context, VirtualApp virtualapp, ListPair ctx)
    {
        // Starts with zero flags, checksum and size, a fixed initial name and empty bytes, then
        // binds the vApp before init so that init can read it.
        this(context, (short) 0, 0, 0, "<INIT>", emptyBytes);

        vApp = virtualapp;
        init(ctx);
    }

    VirtualAppNode(ConnectionContext context, short flags, int csum, int fsize, String name, byte[] bytes)
    {
        super(context, flags, csum, fsize, name, bytes);
    }

    public static VirtualAppNode create(ConnectionContext context, VirtualApp virtualapp, ListPair ctx)
    {
        // Callers must handle a null result when either the context or the vApp is missing.
        if (context == null || virtualapp == null)
            return null;

        return new VirtualAppNode(context, virtualapp, ctx);
    }

    @Override
    public ObjectType getType2()
    {
        return TYPE;
    }

    @Override
    public String getContainerPath()
    {
        return VSphereObjectKind.VApp.toString();
    }

    @Override
    public String getSearchPath()
    {
        return "VirtualApp";
    }

    @Override
    public VirtualApp getManagedObject()
    {
        return vApp;
    }

    @Override
    public VirtualApp getEntity2()
    {
        return getManagedObject();
    }

    @Override
    public ManagedEntity matchEntity(ManagedEntity existing)
    {
        // Only VirtualApp candidates can match; with no recorded folder the base match decides
        // alone.
        if (existing != null && existing instanceof VirtualApp)
        {
            if (folderNode.checksum() == null)
                return super.matchEntity(existing);

            // With a recorded folder, the base match runs only if that folder has a child named
            // after this node's display name; otherwise the result is null.
            if (applyAlarms(folderNode.checksum()) != null)
                return super.matchEntity(existing);
        }

        return null;
    }

    @Override
    protected ManagedEntity findUnclaimedEntity()
    {
        // When the base search finds nothing unclaimed, the recorded folder is searched by display
        // name instead.
        ManagedEntity entity = super.findUnclaimedEntity();
        if (entity != null)
            return entity;
        else
            return applyAlarms(folderNode.checksum());
    }

    /**
     * Looks up a child of filter named after the display name through the SearchIndex; any
     * exception yields null, so callers treat it as not found.
     */
    private ManagedEntity applyAlarms(ManagedEntity filter)
    {
        ManagedEntity result = null;

        try
        {
            result = getServiceInstance().getSearchIndex().findChild(filter, getDisplayName());
        }
        catch (Exception e)
        {
            result = null;
        }

        return result;
    }

    @Override
    public boolean checkEntity(ManagedEntity entity)
    {
        if (entity instanceof VirtualApp)
        {
            try
            {
                // A fresh ListPair receives this node's export settings so the candidate node is
                // built under the same settings, and equals then compares the two by checksum; any
                // exception during the build gives false.
                ListPair ctx = ListPair.create();

                exportTo(ctx);

                return this.equals(create(getContext(), (VirtualApp)entity, ctx));
            }
            catch (Exception e) {}
        }

        return false;
    }

    @Override
    public ArrayList getChildren(boolean recursive)
    {
        // Returns null when no vApp is bound, and also when nothing was collected.
        if (vApp == null)
            return null;

        ArrayList result = new ArrayList();

        ListPair ctx1 = ListPair.create();
        ctx1.setRecursive(recursive);
        // One context is prepared once with the include and exclude lists and shared by every
        // child built below.
        getContext().prepare(ctx1, includeList, excludeList, vApp);

        try
        {
            ResourcePool[] pools = vApp.getResourcePools();
            for (int i = 0; pools != null && i < pools.length; i++)
            {
                InventoryObject node = null;

                // Clears the name before each child so no child inherits the name left by the
                // previous one.
                ctx1.setName(null);
                // VirtualApp is a subtype of ResourcePool, so nested vApps are tested first and
                // become VirtualAppNodes; any other pool becomes a ResourcePoolNode.
                if (pools[i] instanceof VirtualApp)
                    node = create(getContext(), (VirtualApp)pools[i], ctx1);
                else
                    node = ResourcePoolNode.create(getContext(), pools[i], ctx1);

                node.collectLeaves(result, recursive);
            }

            VirtualMachine[] vms = vApp.getVMs();
            for (int i = 0; vms != null && i < vms.length; i++)
            {
                ctx1.setName(null);
                VmConfig node = VmConfig.create(getContext(), vms[i], ctx1, true);

                node.collectLeaves(result, recursive);
            }
        }
        catch (Exception e)
        {
            // Any failure logs the fault and discards the children already collected, so the
            // caller gets either a complete list or null.
            logListFault(e, "");

            result.clear();
        }

        return result.size() > 0 ? result : null;
    }

    @Override
    public boolean isReady()
    {
        ManagedEntity parent = folderNode.checksum();
        // A missing folder link is recovered first and re-read, so the new vApp is placed in the
        // recovered folder.
        if (folderNode.isMissing())
        {
            folderNode.recoverFolder();

            parent = folderNode.checksum();
        }

        ManagedEntity entity = resolveEntityRef();
        // The resolved entity must be a resource pool, and a vApp also qualifies because it is
        // one.
        if (entity != null && entity instanceof ResourcePool)
        {
            try
            {
                // Creates the vApp with the saved resource spec and an empty VAppConfigSpec; the
                // saved vApp settings are applied later by updateVApp.
                vApp = ((ResourcePool)entity).createVApp(getDisplayName(), configNode.getSpec(), new VAppConfigSpec(), (Folder)parent);
            }
            catch (Exception e)
            {
                logCreateFault(e, "");
            }

            if (vApp != null)
                return true;
        }

        return false;
    }

    public boolean updateVApp(VirtualApp target, boolean apply, boolean applyConfig)
    {
        if (target == null)
            return false;

        // The target is bound before any update runs, so it stays bound even when a later step
        // fails and false is returned.
        vApp = target;

        try
        {
            if (apply)
            {
                // Produces a delta against the target's current configuration rather than sending
                // the saved spec as it stands.
                VAppConfigSpec spec = copyConfigSpec(vAppConfigNode.getSpec(), vApp);

                // resolve each entity tag to its object reference; drop the entity config if any tag is not found
                boolean missing = false;
                // The search is scoped beneath this vApp, and for each tag a vApp match is tried
                // before a VM match.
                InventoryNavigator nav = new InventoryNavigator(vApp);

                VAppEntityConfigInfo[] entities = spec.getEntityConfig();
                if (entities != null)
                {
                    for (VAppEntityConfigInfo entity : entities)
                    {
                        ManagedEntity item = nav.searchManagedEntity("VirtualApp", entity.getTag());
                        if (item == null)
                            item = nav.searchManagedEntity("VirtualMachine", entity.getTag());

                        if (item == null)
                        {
                            missing = true;
                            break;
                        }
                        else
                            entity.setKey(item.getMOR());
                    }
                }

                // One unresolved tag drops the whole entity configuration; for example, with three
                // entities and the second not found, the loop stops and none are sent, even though
                // the first already received a key.
                if (missing)
                    spec.setEntityConfig(null);

                vApp.updateVAppConfig(spec);

                ResourceConfigSpec cfgSpec = configNode.getSpec();
                // Entity and changeVersion come from the live configuration so the resource update
                // targets this vApp and carries its current configuration version.
                cfgSpec.setEntity(vApp.getConfig().getEntity());
                cfgSpec.setChangeVersion(vApp.getConfig().getChangeVersion());

                vApp.updateConfig(getDisplayName(), cfgSpec);
            }

            // Base-class configuration runs only after both vApp updates succeed, because an
            // exception in either jumps straight to the fault path.
            if (applyConfig)
                super.applyConfig();
        }
        catch (Exception e)
        {
            logConfigFault(e, "");
            return false;
        }

        return true;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public void serialize(DataOutput out)
    {
        super.serialize(out);

        // Needs a bound vApp; all three child nodes are rebuilt from live data, and their write
        // order must match the read order in deserialize.
        configNode = new ResourceConfigNode(getContext(), vApp.getConfig());
        configNode.write(out);

        vAppConfigNode = new AppOvfConfigNode(getContext(), vApp.getVAppConfig());
        vAppConfigNode.write(out);

        folderNode = new ManagedEntityLink(getContext(), (ManagedEntity)null);

        Folder folder = null;
        try
        {
            folder = vApp.getParentFolder();
            // An exception from either the folder lookup or checkFolder makes the link record a
            // null folder, and the link is still written, which keeps the stream aligned with
            // deserialize.
            getContext().checkFolder(folder);
        }
        catch (Exception e)
        {
            folder = null;
        }

        folderNode.setEntity(folder);
        folderNode.write(out);
    }

    @Override
    public void deserialize(DataInput in)
    {
        super.deserialize(in);

        // Nodes are read in the same order serialize wrote them: resource config, vApp config,
        // then folder link.
        configNode = new ResourceConfigNode(getContext(), (ResourceConfigSpec)null);
        configNode.read(in);

        loadedFields.add(configNode);

        vAppConfigNode = new AppOvfConfigNode(getContext(), (VAppConfigInfo)null);
        vAppConfigNode.read(in);

        loadedFields.add(vAppConfigNode);

        folderNode = new ManagedEntityLink(getContext(), (ManagedEntity)null);
        folderNode.read(in);

        loadedFields.add(folderNode);
    }

    /**
     * A null VM, or a state other than on, off or suspended, maps to PowerOff.
     */
    private ConnectionState getPowerStateOf(VirtualMachine vm)
    {
        if (vm != null)
        {
            VirtualMachinePowerState state = vm.getRuntime().getPowerState();

            if (state == VirtualMachinePowerState.poweredOn)
                return ConnectionState.PowerOn;
            else if (state == VirtualMachinePowerState.poweredOff)
                return ConnectionState.PowerOff;
            else if (state == VirtualMachinePowerState.suspended)
                return ConnectionState.Suspended;
        }

        return ConnectionState.PowerOff;
    }

    /**
     * Reports Running as soon as any VM beneath rp, at any depth, is powered on; otherwise
     * Suspended if any VM is suspended, else Stopped. For example, VMs [off, suspended] plus a
     * child pool holding a powered-on VM first set Suspended, then the recursion returns Running.
     * An exception stops the scan and returns the state found so far.
     */
    private ConnectionState getPoolState(ResourcePool rp)
    {
        ConnectionState result = ConnectionState.Stopped;

        if (vApp != null)
        {
            try
            {
                VirtualMachine[] vms = rp.getVMs();
                for (int i = 0; vms != null && i < vms.length; i++)
                {
                    ConnectionState state = getPowerStateOf(vms[i]);
                    if (state == ConnectionState.PowerOn)
                        return ConnectionState.Running;
                    else if (state == ConnectionState.Suspended)
                        result = ConnectionState.Suspended;
                }

                ResourcePool[] pools = rp.getResourcePools();
                for (int i = 0; pools != null && i < pools.length; i++)
                {
                    ConnectionState state = getPoolState(pools[i]);
                    if (state == ConnectionState.Running)
                        return state;
                    else if (state == ConnectionState.Suspended)
                        result = state;
                }
            }
            catch (Exception e) {}
        }

        return result;
    }

    @Override
    public ConnectionState getDefaultMode()
    {
        return getPoolState(vApp);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == null)
            return false;

        if (!(other instanceof VirtualAppNode))
            return false;

        VirtualAppNode rhs = (VirtualAppNode) other;

        // Only checksums are compared, so nodes with different names but equal checksums are
        // equal; checkEntity relies on this.
        return this.checksum == rhs.checksum;
    }

    @Override
    public boolean existsInInventory()
    {
        boolean result = super.existsInInventory();
        // With a recorded folder, the node must also resolve at the path formed by the folder plus
        // the display name.
        if (result && folderNode.checksum() != null)
            return getContext().findEntity(folderNode.joinPath(getDisplayName())) != null;
        else
            return result;
    }

    /**
     * Builds a delta for OVF sections, products and properties: each item already on target
     * becomes a remove entry keyed by its key, then saved items overlay by position. The i-th
     * saved item turns the i-th remove into an edit with the saved info, and extra saved items are
     * appended as adds. For example, 3 existing and 2 saved give edit, edit, remove, while 1
     * existing and 3 saved give edit, add, add. An empty list yields a null array.
     */
    private VAppConfigSpec copyConfigSpec(VAppConfigSpec spec, VirtualApp target)
    {
        if (spec == null)
            return null;

        VAppConfigSpec result = new VAppConfigSpec();

        result.setAnnotation(spec.getAnnotation());

        // Entity configuration is carried over only when a target is given.
        if (target != null)
            result.setEntityConfig(spec.getEntityConfig());

        result.setInstanceUuid(spec.getInstanceUuid());
        result.setManagedBy(spec.getManagedBy());
        result.setEula(spec.getEula());
        result.setInstallBootRequired(spec.getInstallBootRequired());
        result.setInstallBootStopDelay(spec.getInstallBootStopDelay());
        result.setIpAssignment(spec.getIpAssignment());

        // Missing allocation-scheme and protocol arrays on the saved IP assignment are replaced in
        // place with one-element arrays before the spec is sent.
        if (spec.getIpAssignment().getSupportedAllocationScheme() == null)
        {
            String[] supportedAllocationSchemes = {""};
            spec.getIpAssignment().setSupportedAllocationScheme(supportedAllocationSchemes);
        }

        if (spec.getIpAssignment().getSupportedIpProtocol() == null)
        {
            String[] supportedIpProtocols = {""};
            spec.getIpAssignment().setSupportedIpProtocol(supportedIpProtocols);
        }

        result.setOvfEnvironmentTransport(spec.getOvfEnvironmentTransport());

        VAppOvfSectionSpec[] ovfSection = null;
        ArrayList list = new ArrayList();
        if (target != null && target.getVAppConfig().getOvfSection() != null)
        {
            VAppOvfSectionInfo[] ovfInfo = target.getVAppConfig().getOvfSection();
            for (int i = 0; i < ovfInfo.length; i++)
            {
                VAppOvfSectionSpec item = new VAppOvfSectionSpec();
                item.setInfo(ovfInfo[i]);
                item.setRemoveKey(ovfInfo[i].getKey());
                item.setOperation(ArrayUpdateOperation.remove);
                list.add(item);
            }
        }

        VAppOvfSectionSpec[] specElems = spec.getOvfSection();
        if (specElems != null && specElems.length > 0)
        {
            for (int i = 0; i < specElems.length; i++)
            {
                if (i < list.size())
                {
                    VAppOvfSectionSpec item = (VAppOvfSectionSpec)list.get(i);

                    item.setInfo(specElems[i].getInfo());
                    item.setOperation(ArrayUpdateOperation.edit);
                }
                else
                {
                    // Saved elements beyond the existing count are marked add in place and
                    // appended as the same objects, so the source spec is changed too.
                    specElems[i].setOperation(ArrayUpdateOperation.add);
                    list.add(specElems[i]);
                }
            }
        }

        if (list.size() > 0)
            ovfSection = (VAppOvfSectionSpec[])list.toArray(new VAppOvfSectionSpec[list.size()]);
        result.setOvfSection(ovfSection);

        VAppProductSpec[] product = null;
        list = new ArrayList();
        if (target != null && target.getVAppConfig().getProduct() != null)
        {
            VAppProductInfo[] productInfo = target.getVAppConfig().getProduct();
            for (int i = 0; i < productInfo.length; i++)
            {
                VAppProductSpec item = new VAppProductSpec();
                item.setInfo(productInfo[i]);
                item.setRemoveKey(productInfo[i].getKey());
                item.setOperation(ArrayUpdateOperation.remove);
                list.add(item);
            }
        }

        VAppProductSpec[] productElems = spec.getProduct();
        if (productElems != null && productElems.length > 0)
        {
            for (int i = 0; i < productElems.length; i++)
            {
                if (i < list.size())
                {
                    VAppProductSpec item = (VAppProductSpec)list.get(i);

                    item.setInfo(productElems[i].getInfo());
                    item.setOperation(ArrayUpdateOperation.edit);
                }
                else
                {
                    list.add(productElems[i]);
                    productElems[i].setOperation(ArrayUpdateOperation.add);
                }
            }
        }

        if (list.size() > 0)
            product = (VAppProductSpec[])list.toArray(new VAppProductSpec[list.size()]);
        result.setProduct(product);

        VAppPropertySpec[] property = null;
        list = new ArrayList();
        if (target != null && target.getVAppConfig().getProperty() != null)
        {
            VAppPropertyInfo[] info = target.getVAppConfig().getProperty();
            for (int i = 0; i < info.length; i++)
            {
                VAppPropertySpec item = new VAppPropertySpec();
                item.setInfo(info[i]);
                item.setRemoveKey(info[i].getKey());
                item.setOperation(ArrayUpdateOperation.remove);
                list.add(item);
            }
        }

        VAppPropertySpec[] propertyElems = spec.getProperty();
        if (propertyElems != null && propertyElems.length > 0)
        {
            for (int i = 0; i < propertyElems.length; i++)
            {
                if (i < list.size())
                {
                    VAppPropertySpec item = (VAppPropertySpec)list.get(i);

                    item.setInfo(propertyElems[i].getInfo());
                    item.setOperation(ArrayUpdateOperation.edit);
                }
                else
                {
                    propertyElems[i].setOperation(ArrayUpdateOperation.add);
                    list.add(propertyElems[i]);
                }
            }
        }

        if (list.size() > 0)
            property = (VAppPropertySpec[])list.toArray(new VAppPropertySpec[list.size()]);
        result.setProperty(property);

        return result;
    }

    @Override
    public boolean applyToEntity(ManagedEntity target, boolean apply, boolean applyConfig)
    {
        // The target is cast to VirtualApp, and a null target makes updateVApp return false.
        return updateVApp((VirtualApp)target, apply, applyConfig);
    }

    /**
     * Configured once it holds its resource configuration, taken from the entity or read back.
     */
    @Override
    public boolean isConfigured()
    {
        return configNode != null;
    }
}
