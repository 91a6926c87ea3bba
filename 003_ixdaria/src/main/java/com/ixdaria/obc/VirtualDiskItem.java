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

/**
 * One virtual disk of a VM: path, index, capacity in KB, adapter type and disk type. It can be
 * persisted and recreated on a datastore.
 */
public class VirtualDiskItem
  extends SerialNode
  implements DebugFlags, VimEnumConstants
{
  private String diskIndex;
  private String diskPath = null;
  private int index = -1;
  private long capacityKb = 0L;
  private String adapterType = null;
  private String diskType = null;

  public String getDiskType()
  {
    return this.diskType;
  }
  
  public VirtualDiskItem(ConnectionContext paramConnectionContext, String paramString1, String paramString2, int paramInt, long paramLong, String paramString3, String paramString4)
  {
    super(paramConnectionContext);
    
    this.diskIndex = paramString1;
    this.diskPath = paramString2;
    this.index = paramInt;
    this.capacityKb = paramLong;
    this.adapterType = paramString3;
    this.diskType = paramString4;
    // ".vmdk" is stripped so derived names do not carry it. For example, "disk1.vmdk" becomes
    // "disk1", which gives "disk1.cfg".
    if ((this.diskIndex != null) && (this.diskIndex.endsWith(".vmdk"))) {
      this.diskIndex = StringUtil.removeSuffix(this.diskIndex, ".vmdk");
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
    return this.diskIndex + ".cfg";
  }
  
  /**
   * Empty or null parts are skipped. For example, "disk1" with "a" and "" gives "disk1.a.vddk".
   */
  public String getVddkName(String paramString1, String paramString2)
  {
    String str = this.diskIndex;
    if ((paramString1 != null) && (!"".equals(paramString1))) {
      str = str + "." + paramString1;
    }
    if ((paramString2 != null) && (!"".equals(paramString2))) {
      str = str + "." + paramString2;
    }
    str = str + ".vddk";
    
    return str;
  }
  
  @Override
  public void write(DataOutput paramDataOutput)
  {
    // The path is stored in datastore form, and read converts it back and normalizes it. Field
    // order here and in read must match. A missing index reads as 0, not -1.
    writeString(paramDataOutput, getContext().toDatastorePath(this.diskPath));
    writeInt(paramDataOutput, this.index);
    writeLong(paramDataOutput, this.capacityKb);
    writeString(paramDataOutput, this.adapterType);
    writeString(paramDataOutput, this.diskType);
  }
  
  public void read(DataInput paramDataInput)
  {
    this.diskPath = getContext().normalizePath(getContext().fromDatastorePath(readString(paramDataInput, (String)null)));
    this.index = readInt(paramDataInput, 0);
    this.capacityKb = readLong(paramDataInput, 0L);
    this.adapterType = readString(paramDataInput, (String)null);
    this.diskType = readString(paramDataInput, (String)null);
  }
  
  /**
   * The two lists are parallel and must be the same length. The first source that occurs in the
   * path wins, and only its first occurrence is replaced. A target not starting with "/vmfs" gets
   * the given prefix. With no match the path is unchanged.
   */
  public void remapPath(String paramString, ArrayList paramArrayList1, ArrayList paramArrayList2)
  {
    String str1 = null;
    
    String str2 = getDatastorePath();
    for (int i = 0; i < paramArrayList1.size(); i++)
    {
      str1 = (String)paramArrayList1.get(i);
      if (str2.contains(str1))
      {
        String str3 = (String)paramArrayList2.get(i);
        if (!str3.startsWith("/vmfs")) {
          str3 = paramString + str3;
        }
        str2 = StringUtil.replace(str2, str1, str3, 1);
        this.diskPath = getContext().fromDatastorePath(str2);
        
        break;
      }
    }
  }
  
  public boolean exists()
  {
    return fileExists(this.diskPath);
  }
  
  @SneakyThrows
  private boolean fileExists(String paramString)
  {
    try
    {
      return getContext().getHost().exists(paramString);
    }
    catch (Exception localException)
    {
      throw localException;
    }
  }
  
  public long getCapacityKb()
  {
    return this.capacityKb;
  }
  
  /**
   * Order: delete any existing disk, create the parent folder if missing, then create the disk.
   * Every failure, including a failed task, is rethrown as VddkException carrying the message.
   */
  @SneakyThrows
  public void createDisk(ManagedEntity paramManagedEntity1, ManagedEntity paramManagedEntity2)
  {
    VMHostVCenter localVMHostVCenter = getContext().getHost();
    boolean bool;
    try
    {
      Datacenter localDatacenter = getContext().getDatacenter(paramManagedEntity1);
      VirtualDiskManager localVirtualDiskManager = getServiceInstance().getVirtualDiskManager();
      if (exists())
      {
        localVMHostVCenter.log("Delete vmdk: " + this.diskPath);
        
        Task localTask = localVirtualDiskManager.deleteVirtualDisk_Task(this.diskPath, localDatacenter);
        if (!getContext().waitForTask(localTask)) {
          throw new Exception("Delete virtual disk: " + localTask.getTaskInfo().getError().getLocalizedMessage());
        }
      }
      String str = PathUtil.getParent(this.diskPath);
      if ((!fileExists(str)) && (!localVMHostVCenter.createFolder(str))) {
        throw new Exception("Cannot create folder: " + str);
      }
      localVMHostVCenter.log("Create vmdk: " + this.diskPath + " (" + this.diskType + ")");
      
      Object localObject = new FileBackedVirtualDiskSpec();
      // A "pvscsi" adapter is requested as lsiLogic in the disk spec; other types pass through
      // unchanged.
      if ("pvscsi".equals(this.adapterType)) {
        ((FileBackedVirtualDiskSpec)localObject).setAdapterType(VirtualDiskAdapterType.lsiLogic.toString());
      } else {
        ((FileBackedVirtualDiskSpec)localObject).setAdapterType(this.adapterType);
      }
      Datastore localDatastore = localVMHostVCenter.getDatastore(this.diskPath);
      if (isNfs(localDatastore))
      {
        // Stays false unless the target is a HostSystem whose mount for this datastore reports
        // vStorageSupported. Any exception also leaves it false.
        bool = false;
        try
        {
          String str1 = localVMHostVCenter.urlToPath(localDatastore.getInfo().getUrl());
          if ((paramManagedEntity2 instanceof HostSystem))
          {
            HostFileSystemMountInfo[] arrayOfHostFileSystemMountInfo;
            if ((arrayOfHostFileSystemMountInfo = ((HostSystem)paramManagedEntity2).getHostStorageSystem().getFileSystemVolumeInfo().getMountInfo()) != null) {
              for (HostFileSystemMountInfo localHostFileSystemMountInfo : arrayOfHostFileSystemMountInfo) {
                // Mount paths are compared case-insensitively against the path derived from the
                // datastore URL.
                if (str1.compareToIgnoreCase(localHostFileSystemMountInfo.getMountInfo().getPath()) == 0)
                {
                  bool = FileSystemMountInfoVStorageSupportStatus.vStorageSupported.toString().compareToIgnoreCase(localHostFileSystemMountInfo.getVStorageSupport()) == 0;
                  
                  break;
                }
              }
            }
          }
        }
        catch (Exception localException) {}
        if (!bool) {
          localVMHostVCenter.log("Nfs without hardware acceleration support");
        }
        // Without hardware acceleration on the NFS mount, fall back to a thin disk
        ((FileBackedVirtualDiskSpec)localObject).setDiskType(bool ? this.diskType : VirtualDiskType.thin.toString());
      }
      else
      {
        ((FileBackedVirtualDiskSpec)localObject).setDiskType(this.diskType);
      }
      ((FileBackedVirtualDiskSpec)localObject).setCapacityKb(this.capacityKb);
      Task localTask = localVirtualDiskManager.createVirtualDisk_Task(this.diskPath, localDatacenter, (FileBackedVirtualDiskSpec)localObject);
      if (!getContext().waitForTask(localTask)) {
        throw new Exception("Create virtual disk: " + localTask.getTaskInfo().getError().getLocalizedMessage());
      }
    }
    catch (Exception localException)
    {
      throw new VddkException(localException.getMessage());
    }
  }
  
  /**
   * A null datastore or null type gives false. The type is matched case-insensitively against
   * "NFS".
   */
  public static boolean isNfs(Datastore paramDatastore)
  {
    String str = "Unknown";
    if (paramDatastore != null) {
      str = paramDatastore.getSummary().getType();
    }
    return (str != null) && (str.toUpperCase().equals("NFS"));
  }
}
