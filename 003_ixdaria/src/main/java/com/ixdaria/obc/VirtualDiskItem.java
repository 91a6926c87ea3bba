/*
 * Describes one virtual disk, with a name stripped of its .vmdk suffix, path, index, capacity in
 * KB, adapter type and disk type, and can persist, relocate and recreate it. write stores the path
 * in datastore form and read converts it back and normalizes it, with the same field order.
 * remapPath rewrites the path for a new storage location, and createDisk deletes any existing file
 * at the path, ensures the parent folder exists and creates the disk through the vSphere virtual
 * disk manager. Naming helpers build config and .vddk file names from the stripped name.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.vmware.vim25.FileBackedVirtualDiskSpec;
import com.vmware.vim25.FileSystemMountInfoVStorageSupportStatus;
import com.vmware.vim25.HostFileSystemMountInfo;
import com.vmware.vim25.VirtualDiskAdapterType;
import com.vmware.vim25.VirtualDiskType;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualDiskManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

import lombok.SneakyThrows;

public class VirtualDiskItem
  extends SerialNode
  implements DebugFlags, VimEnumConstants
{
  private String diskName;
  private String diskPath = null;
  private int index = -1;
  private long capacityKb = 0L;
  private String adapterType = null;
  private String diskType = null;

  public String getDiskType()
  {
    return this.diskType;
  }
  
  public VirtualDiskItem(ConnectionContext context, String diskName, String diskPath, int index, long capacityKb, String adapterType, String diskType)
  {
    super(context);
    
    this.diskName = diskName;
    this.diskPath = diskPath;
    this.index = index;
    this.capacityKb = capacityKb;
    this.adapterType = adapterType;
    this.diskType = diskType;
    // "disk1.vmdk" becomes "disk1", so getConfigFileName yields "disk1.cfg" rather than
    // "disk1.vmdk.cfg".
    if ((this.diskName != null) && (this.diskName.endsWith(".vmdk"))) {
      this.diskName = StringUtil.removeSuffix(this.diskName, ".vmdk");
    }
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public String getDiskPath()
  {
    return this.diskPath;
  }
  
  public String getDatastorePath()
  {
    return getContext().toDatastorePath(this.diskPath);
  }
  
  public String getConfigPath()
  {
    return ConnectionContext.resolveConfigPath(getConfigFileName());
  }
  
  public String getConfigFileName()
  {
    return this.diskName + ".cfg";
  }
  
  public String getVddkName(String firstPart, String secondPart)
  {
    // For diskName "disk1", parts "a" and "" give "disk1.a.vddk"; null or empty parts add no dot.
    String vddkName = this.diskName;
    if ((firstPart != null) && (!"".equals(firstPart))) {
      vddkName = vddkName + "." + firstPart;
    }
    if ((secondPart != null) && (!"".equals(secondPart))) {
      vddkName = vddkName + "." + secondPart;
    }
    vddkName = vddkName + ".vddk";
    
    return vddkName;
  }
  
  @Override
  public void write(DataOutput out)
  {
    // Order must match read; diskName is not written, so a read item keeps the name it was
    // constructed with.
    writeString(out, getContext().toDatastorePath(this.diskPath));
    writeInt(out, this.index);
    writeLong(out, this.capacityKb);
    writeString(out, this.adapterType);
    writeString(out, this.diskType);
  }
  
  public void read(DataInput in)
  {
    // Reverses write: the datastore-form path is converted back and normalized.
    this.diskPath = getContext().normalizePath(getContext().fromDatastorePath(readString(in, (String)null)));
    this.index = readInt(in, 0);
    this.capacityKb = readLong(in, 0L);
    this.adapterType = readString(in, (String)null);
    this.diskType = readString(in, (String)null);
  }
  
  public void remapPath(String prefix, ArrayList sources, ArrayList targets)
  {
    String source = null;
    
    String datastorePath = getDatastorePath();
    // sources and targets are parallel lists; the first source found in the datastore path wins
    // and only its first occurrence is replaced. With no match the path is left unchanged.
    for (int i = 0; i < sources.size(); i++)
    {
      source = (String)sources.get(i);
      if (datastorePath.contains(source))
      {
        String target = (String)targets.get(i);
        // Targets not starting with "/vmfs" get the prefix, e.g. prefix "p" and target "ds2" give
        // "pds2".
        if (!target.startsWith("/vmfs")) {
          target = prefix + target;
        }
        datastorePath = StringUtil.replace(datastorePath, source, target, 1);
        this.diskPath = getContext().fromDatastorePath(datastorePath);
        
        break;
      }
    }
  }
  
  public boolean exists()
  {
    return fileExists(this.diskPath);
  }
  
  /**
   * SneakyThrows lets checked exceptions from the host lookup escape without being declared.
   */
  @SneakyThrows
  private boolean fileExists(String path)
  {
    try
    {
      return getContext().getHost().exists(path);
    }
    catch (Exception e)
    {
      throw e;
    }
  }
  
  public long getCapacityKb()
  {
    return this.capacityKb;
  }
  
  @SneakyThrows
  public void createDisk(ManagedEntity datacenterEntity, ManagedEntity hostEntity)
  {
    VMHostVCenter host = getContext().getHost();
    boolean hardwareAccelerated;
    try
    {
      Datacenter datacenter = getContext().getDatacenter(datacenterEntity);
      VirtualDiskManager diskManager = getServiceInstance().getVirtualDiskManager();
      // An existing disk is deleted first so creation starts clean; a failed delete task aborts
      // with the task's error message.
      if (exists())
      {
        host.log("Delete vmdk: " + this.diskPath);
        
        Task task = diskManager.deleteVirtualDisk_Task(this.diskPath, datacenter);
        if (!getContext().waitForTask(task)) {
          throw new Exception("Delete virtual disk: " + task.getTaskInfo().getError().getLocalizedMessage());
        }
      }
      String parentFolder = PathUtil.getParent(this.diskPath);
      // The folder is created only when missing; failure to create it aborts.
      if ((!fileExists(parentFolder)) && (!host.createFolder(parentFolder))) {
        throw new Exception("Cannot create folder: " + parentFolder);
      }
      host.log("Create vmdk: " + this.diskPath + " (" + this.diskType + ")");
      
      FileBackedVirtualDiskSpec spec = new FileBackedVirtualDiskSpec();
      // The adapter type "pvscsi" is replaced by lsiLogic in the spec; every other adapter string
      // is passed through unchanged.
      if ("pvscsi".equals(this.adapterType)) {
        spec.setAdapterType(VirtualDiskAdapterType.lsiLogic.toString());
      } else {
        spec.setAdapterType(this.adapterType);
      }
      Datastore datastore = host.getDatastore(this.diskPath);
      if (isNfs(datastore))
      {
        // Starts false, so any exception while looking up mount info, or no matching mount, leads
        // to a thin disk.
        hardwareAccelerated = false;
        try
        {
          String mountPath = host.urlToPath(datastore.getInfo().getUrl());
          if ((hostEntity instanceof HostSystem))
          {
            HostFileSystemMountInfo[] mountInfos;
            if ((mountInfos = ((HostSystem)hostEntity).getHostStorageSystem().getFileSystemVolumeInfo().getMountInfo()) != null) {
              for (HostFileSystemMountInfo mountInfo : mountInfos) {
                // The mount is matched case-insensitively against the local path of the datastore
                // URL; the first match decides.
                if (mountPath.compareToIgnoreCase(mountInfo.getMountInfo().getPath()) == 0)
                {
                  hardwareAccelerated = FileSystemMountInfoVStorageSupportStatus.vStorageSupported.toString().compareToIgnoreCase(mountInfo.getVStorageSupport()) == 0;
                  
                  break;
                }
              }
            }
          }
        }
        catch (Exception e) {}
        if (!hardwareAccelerated) {
          host.log("Nfs without hardware acceleration support");
        }
        // Without hardware acceleration on the NFS mount, fall back to a thin disk
        spec.setDiskType(hardwareAccelerated ? this.diskType : VirtualDiskType.thin.toString());
      }
      else
      {
        spec.setDiskType(this.diskType);
      }
      spec.setCapacityKb(this.capacityKb);
      Task task = diskManager.createVirtualDisk_Task(this.diskPath, datacenter, spec);
      if (!getContext().waitForTask(task)) {
        throw new Exception("Create virtual disk: " + task.getTaskInfo().getError().getLocalizedMessage());
      }
    }
    catch (Exception e)
    {
      // Every failure, including task errors, is rethrown as a VddkException carrying only the
      // message.
      throw new VddkException(e.getMessage());
    }
  }
  
  public static boolean isNfs(Datastore datastore)
  {
    // A null datastore keeps "Unknown" and gives false; a null summary type also gives false; the
    // check ignores case.
    String type = "Unknown";
    if (datastore != null) {
      type = datastore.getSummary().getType();
    }
    return (type != null) && (type.toUpperCase().equals("NFS"));
  }
}
