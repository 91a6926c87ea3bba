package com.ixdaria.obc;

import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.mo.LicenseAssignmentManager;
import com.vmware.vim25.mo.LicenseManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Backs up and restores the vCenter license keys and their assignments as one item. It has no
 * managed entity of its own; its key sits under the optional folderPath.
 */
public class VCenterLicensing extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterLicensing;
  private LicenseConfigState licenseData;
  private String folderPath;

  private VCenterLicensing(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    this(paramBackupContext, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = paramString;
    init(paramExecutionContext);
  }

  VCenterLicensing(ConnectionContext paramBackupContext, short paramShort, int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte)
  {
    super(paramBackupContext, paramShort, paramInt1, paramInt2, paramString, paramArrayOfByte);
  }

  public static VCenterLicensing create(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    // A missing context gives null instead of an exception, so callers must check the result.
    if ((paramBackupContext == null) || (paramExecutionContext == null)) {
      return null;
    }
    VCenterLicensing localVCenterLicensing = null;
    localVCenterLicensing = new VCenterLicensing(paramBackupContext, paramExecutionContext, paramString);
    return localVCenterLicensing;
  }

  @Override
  public ObjectType getType2()
  {
    return objectType;
  }

  @Override
  public String getContainerPath()
  {
    return VCenterCategory.VCenterLicensing.toString();
  }

  @Override
  public String getSearchPath()
  {
    return "";
  }

  @Override
  public ManagedEntity getManagedObject()
  {
    return null;
  }

  @Override
  public ManagedEntity getEntity2()
  {
    return getManagedObject();
  }

  @Override
  public ManagedEntity findEntity()
  {
    // Licensing belongs to the whole server, so the root folder is returned as the entity to act
    // on.
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity paramManagedEntity)
  {
    try
    {
      // The current server state is exported into a fresh context and rebuilt. The result matches
      // the stored object only when the checksums are equal. The argument is ignored, and any
      // exception gives false.
      ListPair localExecutionContext = ListPair.create();
      exportTo(localExecutionContext);
      InventoryObject localInventoryObject = create(getContext(), localExecutionContext, this.folderPath);
      return equals(localInventoryObject);
    } catch (Exception localException) {
    }
    return false;
  }

  @Override
  public ArrayList getChildren(boolean paramBoolean)
  {
    return null;
  }

  @Override
  public boolean isSupported()
  {
    return false;
  }

  @Override
  public boolean isReady()
  {
    return true;
  }

  @Override
  public boolean applyToEntity(ManagedEntity paramManagedEntity, boolean paramBoolean1, boolean paramBoolean2)
  {
    try
    {
      // When paramBoolean1 is false nothing is written to the server, yet the method still returns
      // true.
      if (paramBoolean1) {
        LicenseManager localLicenseManager = getServiceInstance().getLicenseManager();
        if (localLicenseManager != null) {
          LicenseManagerLicenseInfo[] arrayOfLicenseManagerLicenseInfo2 = this.licenseData.getLicenses();
          if ((arrayOfLicenseManagerLicenseInfo2 != null) && (arrayOfLicenseManagerLicenseInfo2.length > 0)) {
            for (LicenseManagerLicenseInfo localLicenseManagerLicenseInfo : arrayOfLicenseManagerLicenseInfo2) {
              // Keys are added before any assignment, so every assignment names a key the server
              // already holds.
              localLicenseManager.addLicense(localLicenseManagerLicenseInfo.getLicenseKey(), localLicenseManagerLicenseInfo.getLabels());
            }
          }

          LicenseAssignmentManager localLicenseAssignmentManager = localLicenseManager.getLicenseAssignmentManager();
          // Every assignment is made against the instance UUID of the server being restored to,
          // whatever server the backup came from.
          String str = getServiceInstance().getAboutInfo().getInstanceUuid();
          LicenseAssignmentManagerLicenseAssignment[] arrayOfLicenseAssignmentManagerLicenseAssignment = this.licenseData.getAssignments();
          if ((localLicenseAssignmentManager != null) && (arrayOfLicenseAssignmentManagerLicenseAssignment != null) && (arrayOfLicenseAssignmentManagerLicenseAssignment.length > 0)) {
            for (LicenseAssignmentManagerLicenseAssignment localLicenseAssignmentManagerLicenseAssignment : arrayOfLicenseAssignmentManagerLicenseAssignment)
              localLicenseAssignmentManager.updateAssignedLicense(str, localLicenseAssignmentManagerLicenseAssignment.getAssignedLicense().getLicenseKey(), localLicenseAssignmentManagerLicenseAssignment.getEntityDisplayName());
          }
        }
      }
    }
    catch (Exception localException)
    {
      // A failure is logged and false is returned, so the caller can tell a partial restore from
      // a full one.
      logCreateFault(localException, "");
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
  public void serialize(DataOutput paramDataOutput)
  {
    super.serialize(paramDataOutput);

    // Each call reads the live license state from the server and replaces licenseData, so
    // serializing also refreshes this field.
    this.licenseData = new LicenseConfigState(getContext(), getServiceInstance().getLicenseManager(), getServiceInstance().getAboutInfo().getInstanceUuid());
    this.licenseData.write(paramDataOutput);
  }

  @Override
  public void deserialize(DataInput paramDataInput)
  {
    super.deserialize(paramDataInput);

    // No license manager is passed here; the state comes only from the stream.
    this.licenseData = new LicenseConfigState(getContext(), null, getServiceInstance().getAboutInfo().getInstanceUuid());
    this.licenseData.read(paramDataInput);
    this.loadedFields.add(this.licenseData);

    String str = getEntityKey();
    try {
      // For a key "a/b/Licensing" this gives "a/b". A key without "/" makes lastIndexOf return -1,
      // so substring throws and folderPath becomes null.
      this.folderPath = str.substring(0, str.lastIndexOf("/"));
    } catch (Exception localException) {
      this.folderPath = null;
    }
  }

  @Override
  public boolean isContainer()
  {
    return true;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if (paramObject == null) return false;
    if (!(paramObject instanceof VCenterLicensing)) {
      return false;
    }
    VCenterLicensing localVCenterLicensing = (VCenterLicensing)paramObject;
    // Equality rests only on the checksum; the license contents are not compared.
    return this.checksum == localVCenterLicensing.checksum;
  }

  @Override
  protected String computeEntityKey() {
    if (this.folderPath != null) {
      // This is the inverse of the split in deserialize: folderPath "a/b" and name "Licensing"
      // give "a/b/Licensing".
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }

  /**
   * Configured once it holds its license data, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return licenseData != null;
  }
}
