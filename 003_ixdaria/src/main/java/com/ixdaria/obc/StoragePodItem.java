/*
 * Wraps a vSphere datastore cluster (StoragePod) as an inventory object that can be captured,
 * serialized, compared and rebuilt. Serializing writes the base fields and then the live storage
 * DRS settings read from the pod. Deserializing reads those settings back into drsConfig. To
 * rebuild, isReady creates a pod under the resolved Folder, and configure then sends a filtered
 * copy of the DRS spec through a StorageResourceManager task and can also apply the base config.
 * getChildren lists the pod's datastores as DatastoreItem leaves, and items compare equal by
 * checksum alone.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.ClusterAffinityRuleSpec;
import com.vmware.vim25.ClusterAntiAffinityRuleSpec;
import com.vmware.vim25.ClusterRuleInfo;
import com.vmware.vim25.ClusterRuleSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.StorageDrsConfigInfo;
import com.vmware.vim25.StorageDrsConfigSpec;
import com.vmware.vim25.StorageDrsPodConfigSpec;
import com.vmware.vim25.StorageDrsVmConfigSpec;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.StoragePod;
import com.vmware.vim25.mo.StorageResourceManager;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class StoragePodItem extends InventoryObject
{
  final private static ObjectType TYPE = ObjectType.StoragePod;
  private StoragePod pod;
  /**
   * Holds the storage DRS settings. serialize sets it from the pod and deserialize sets it from
   * the stream; it stays null until one of them runs, which is what isConfigured reports.
   */
  private DrsConfigItem drsConfig;

  private StoragePodItem(ConnectionContext context, StoragePod pod, ListPair xctx)
  {
    // Starts the base object with fixed initial values; pod is assigned before init(xctx) runs.
    this(context, (short) 0, 0, 0, "<INIT>", InventoryObject.emptyBytes);

    this.pod = pod;

    init(xctx);
  }

  StoragePodItem(ConnectionContext context, short accessMethod, int checksum, int selectOrder, String GUID, byte[] data)
  {
    super(context, accessMethod, checksum, selectOrder, GUID, data);
  }

  public static StoragePodItem create(ConnectionContext context, StoragePod pod, ListPair xctx)
  {
    // Returns null instead of throwing when context or pod is missing, so callers must check the
    // result.
    if(context==null || pod==null) return null;

    return new StoragePodItem(context, pod, xctx);
  }

  @Override
  public ObjectType getType2()
  {
    return TYPE;
  }

  @Override
  public String getContainerPath()
  {
    return VSphereObjectKind.DatastoreCluster.toString();
  }

  @Override
  public ManagedEntity matchEntity(ManagedEntity entity)
  {
    // Only StoragePod entities reach the base matcher; any other entity yields null.
    if(entity==null || !(entity instanceof StoragePod)) return null;

    return super.matchEntity(entity);
  }

  @Override
  public boolean checkEntity(ManagedEntity entity)
  {
    if(!(entity instanceof StoragePod)) return false;

    try
    {
      // Builds a second item from the entity, using a context exported from this item, and
      // compares the two by checksum; any exception counts as a mismatch.
      ListPair xctx = ListPair.create();
      exportTo(xctx);
      return equals(create(getContext(), (StoragePod) entity, xctx));
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  @Override
  public boolean isReady()
  {
    ManagedEntity entity = resolveEntityRef();

    // The parent reference must resolve to a Folder, and the pod is created there under the
    // display name. A creation failure is logged rather than thrown, so readiness depends only on
    // pod being non-null afterwards.
    if(entity==null || !(entity instanceof Folder)) return false;

    try
    {
      pod = ((Folder) entity).createStoragePod(getDisplayName());
    }
    catch (Exception ex)
    {
      logCreateFault(ex, "");
    }

    if(pod==null) return false;

    return true;
  }

  @Override
  public String getSearchPath()
  {
    return "StoragePod";
  }

  public boolean configure(StoragePod entity, boolean storageDrs, boolean podConfig)
  {
    if(entity==null) return false;

    pod = entity;

    try
    {
      if(storageDrs)
      {
        // If the service content has no storage manager, or the manager object cannot be built,
        // the DRS step is skipped without error and podConfig still runs.
        ManagedObjectReference sdrsmref = getServiceInstance().getServiceContent().getStorageResourceManager();

        if (sdrsmref != null)
        {
          StorageResourceManager storMgr = null;

          try
          {
            storMgr =(StorageResourceManager) MorUtil.createExactManagedObject(getServiceInstance().getServerConnection(), sdrsmref);
          }
          catch(Exception ex)
          {
            storMgr = null;
          }

          if(storMgr!=null)
          {
            // drsConfig must already be set; a null value throws, the catch below logs it, and the
            // method returns false. The spec is copied first so VM entries become edits and rules
            // become adds.
            Task task = storMgr.configureStorageDrsForPod_Task(pod, copyConfigSpec(drsConfig.toConfigSpec()), false);

            // A failed DRS task returns false and skips the pod config below. Exceptions are
            // caught and logged, and the method then returns false.
            if(!getContext().waitForTask(task))
            {
              logConfigFault(task.getTaskInfo().error.fault, "");
              return false;
            }
          }
        }
      }

      // The base config runs only after the DRS step has succeeded or been skipped.
      if(podConfig) super.applyConfig();
    }
    catch(Exception ex)
    {
      logConfigFault(ex, "");
      return false;
    }

    return true;
  }

  @Override
  public boolean applyToEntity(ManagedEntity entity, boolean storageDrs, boolean podConfig)
  {
    // The cast throws for non-StoragePod entities before configure runs; a null entity passes the
    // cast and configure returns false.
    return configure((StoragePod) entity, storageDrs, podConfig);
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
    // Reads the live DRS config from pod, so pod must be set. This replaces drsConfig but does not
    // add it to loadedFields.
    StorageDrsConfigInfo drsConfigInfo = pod.getPodStorageDrsEntry().getStorageDrsConfig();
    drsConfig = new DrsConfigItem(getContext(), drsConfigInfo);
    // Written after the base fields, which is the same order deserialize reads them in.
    drsConfig.write(out);
  }

  @Override
  public void deserialize(DataInput in)
  {
    super.deserialize(in);
    // A null info gives an empty item that read then fills from the stream.
    drsConfig = new DrsConfigItem(getContext(), (StorageDrsConfigInfo) null);
    drsConfig.read(in);
    // Only the deserialized DRS config is added to loadedFields.
    loadedFields.add(drsConfig);
  }

  @Override
  public boolean equals(Object o)
  {
    if(o==null) return false;
    if(!(o instanceof StoragePodItem)) return false;

    StoragePodItem item = (StoragePodItem) o;

    // Equality ignores GUID and pod; two items with the same checksum are equal.
    return checksum==item.checksum;
  }

  @Override
  public StoragePod getManagedObject()
  {
    return pod;
  }

  @Override
  public StoragePod getEntity2()
  {
    return getManagedObject();
  }

  @Override
  public ArrayList getChildren(boolean subtree)
  {
    // A missing pod gives null rather than an empty list, the same result as when no datastore
    // leaves are collected.
    if(pod==null) return null;

    ArrayList children = new ArrayList();
    ListPair xctx = ListPair.create();
    xctx.setRecursive(subtree);

    // Applies the include and exclude filters, scoped to this pod, to the context shared by every
    // child.
    getContext().applyFilters(xctx, includeList, excludeList, pod);

    try
    {
      ManagedEntity[] entities = pod.getChildEntity();
  
      if(entities==null) return null;
  
      for(int i=0; i<entities.length; i++)
      {
        if(entities[i] instanceof Datastore)
        {
          // Clears the name in the shared context before each datastore is wrapped.
          xctx.setName(null);
          Datastore dstore = (Datastore) entities[i];
          DatastoreItem obj = DatastoreItem.create(getContext(), dstore, xctx);
          obj.collectLeaves(children, subtree);
        }
        else
        {
          // Children that are not datastores are logged and skipped.
          logListFault((Exception) null, "unknown: " + getContext().getEntityName(entities[i]) + " (" + entities[i].getClass().toString() + ")");
        }
      }
    }
    catch (Exception ex)
    {
      logListFault(ex, "");
      // On a listing error, partial results are dropped, so the caller gets null.
      children.clear();
    }

    if(children.size()>0) return children;

    return null;
  }

  /**
   * Builds a new spec with a copied pod part and only the VM entries whose vm is set. For example,
   * three entries with one null vm give an array of two, and if no entry is kept the array is
   * null.
   */
  private StorageDrsConfigSpec copyConfigSpec(StorageDrsConfigSpec in)
  {
    if(in==null) return null;

    StorageDrsConfigSpec out = new StorageDrsConfigSpec();

    out.setPodConfigSpec(copyPodConfigSpec(in.getPodConfigSpec()));

    StorageDrsVmConfigSpec[] outvm = null;
    StorageDrsVmConfigSpec[] invm = in.getVmConfigSpec();
    ArrayList list = new ArrayList();

    for(int i=0; invm!=null && i<invm.length; i++)
    {
      if(invm[i].getInfo().getVm()!=null)
      {
        // The input entries are changed in place and reused, not cloned.
        invm[i].setOperation(ArrayUpdateOperation.edit);
        list.add(invm[i]);
      }
    }

    if(list.size()>0)
    {
      outvm = new StorageDrsVmConfigSpec[list.size()];
      outvm = (StorageDrsVmConfigSpec[]) list.toArray(outvm);
    }

    out.setVmConfigSpec(outvm);

    return out;
  }

  /**
   * Copies the fields one by one; nested objects such as the load balance configs and options are
   * shared by reference, not copied.
   */
  private StorageDrsPodConfigSpec copyPodConfigSpec(StorageDrsPodConfigSpec in)
  {
    if(in==null) return null;

    StorageDrsPodConfigSpec out = new StorageDrsPodConfigSpec();

    out.setDefaultIntraVmAffinity(in.getDefaultIntraVmAffinity());
    out.setDefaultVmBehavior(in.getDefaultVmBehavior());
    out.setEnabled(in.getEnabled());
    out.setIoLoadBalanceConfig(in.getIoLoadBalanceConfig());
    out.setIoLoadBalanceEnabled(in.getIoLoadBalanceEnabled());
    out.setLoadBalanceInterval(in.getLoadBalanceInterval());
    out.setOption(in.getOption());

    ClusterRuleSpec[] outrule = null;
    ClusterRuleSpec[] inrule = in.getRule();
    ArrayList list = new ArrayList();

    for(int i=0; inrule!=null && i<inrule.length; i++)
    {
      ClusterRuleInfo info = inrule[i].getInfo();
      ManagedObjectReference[] vm = null;

      // Only affinity and anti-affinity rules have their VM lists checked; any other rule type is
      // always kept.
      if(info instanceof ClusterAffinityRuleSpec)
      {
        vm = ((ClusterAffinityRuleSpec) info).getVm();
      }
      else if(info instanceof ClusterAntiAffinityRuleSpec)
      {
        vm = ((ClusterAntiAffinityRuleSpec) info).getVm();
      }

      // skip affinity/anti-affinity rules that hold a null vm reference
      boolean hasNull = false;

      if(vm!=null)
      {
        for(ManagedObjectReference u:vm)
        {
          if(u==null)
          {
            hasNull = true;
            break;
          }
        }
      }

      if(!hasNull)
      {
        // Rules that are kept are marked as adds. For example, rules A(vm1, vm2) and B(vm1, null)
        // yield only A.
        inrule[i].setOperation(ArrayUpdateOperation.add);
        list.add(inrule[i]);
      }
    }

    if(list.size()>0)
    {
      outrule = new ClusterRuleSpec[list.size()];
      outrule = (ClusterRuleSpec[]) list.toArray(outrule);
    }

    out.setRule(outrule);
    out.setSpaceLoadBalanceConfig(in.getSpaceLoadBalanceConfig());

    return out;
  }

  /**
   * Configured once it holds its storage DRS configuration, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return drsConfig != null;
  }
}
