/*
 * Captures a server's license keys and license assignments as one inventory item and restores
 * them. serialize reads live license data into a LicenseConfigState and writes it; deserialize
 * reads it back without a license manager and adds it to loadedFields. applyToEntity adds each
 * saved key and reassigns each saved license against the connected server's instance UUID.
 * Equality rests on the checksum alone.
 */
package com.ixdaria.obc;

import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.mo.LicenseAssignmentManager;
import com.vmware.vim25.mo.LicenseManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VCenterLicensing extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterLicensing;
  private LicenseConfigState licenseData;
  private String folderPath;

  /**
   * Starts from placeholder header values (version 0, checksum 0, name "<INIT>") and sets
   * folderPath before calling init.
   */
  private VCenterLicensing(ConnectionContext context, ListPair executionContext, String folderPath) {
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = folderPath;
    init(executionContext);
  }

  VCenterLicensing(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData)
  {
    super(context, version, checksum, dataLen, name, rawData);
  }

  /**
   * Returns null rather than throwing when either context is missing; a null folderPath is allowed
   * and makes the entity key the bare name.
   */
  public static VCenterLicensing create(ConnectionContext context, ListPair executionContext, String folderPath) {
    if ((context == null) || (executionContext == null)) {
      return null;
    }
    return new VCenterLicensing(context, executionContext, folderPath);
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
    // getManagedObject returns null, so the root folder is what gets returned as the entity to
    // work from.
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity entity)
  {
    try
    {
      // Builds a second object from an export of this one and compares it through equals, that is
      // by checksum; any exception counts as a mismatch.
      ListPair exportContext = ListPair.create();
      exportTo(exportContext);
      return equals(create(getContext(), exportContext, this.folderPath));
    } catch (Exception e) {
    }
    return false;
  }

  @Override
  public ArrayList getChildren(boolean deep)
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
  public boolean applyToEntity(ManagedEntity entity, boolean updateConfig, boolean applyChange)
  {
    try
    {
      // When updateConfig is false nothing is written to the server, yet the method still returns
      // true.
      if (updateConfig) {
        LicenseManager licenseManager = getServiceInstance().getLicenseManager();
        if (licenseManager != null) {
          // Each saved key is added with its labels; an empty or absent key list skips this step,
          // but assignments are still processed.
          LicenseManagerLicenseInfo[] licenses = this.licenseData.getLicenses();
          if ((licenses != null) && (licenses.length > 0)) {
            for (LicenseManagerLicenseInfo license : licenses) {
              licenseManager.addLicense(license.getLicenseKey(), license.getLabels());
            }
          }

          LicenseAssignmentManager assignmentManager = licenseManager.getLicenseAssignmentManager();
          // Every assignment is made against the connected server's instance UUID, using each
          // saved assignment's license key and entity display name.
          String instanceUuid = getServiceInstance().getAboutInfo().getInstanceUuid();
          LicenseAssignmentManagerLicenseAssignment[] assignments = this.licenseData.getAssignments();
          if ((assignmentManager != null) && (assignments != null) && (assignments.length > 0)) {
            for (LicenseAssignmentManagerLicenseAssignment assignment : assignments)
              assignmentManager.updateAssignedLicense(instanceUuid, assignment.getAssignedLicense().getLicenseKey(), assignment.getEntityDisplayName());
          }
        }
      }
    }
    catch (Exception e)
    {
      // A failure is logged and false is returned, so the caller can tell a partial restore from
      // a full one.
      logCreateFault(e, "");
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

    // The state is rebuilt from the live license manager on each serialize, so licenseData
    // afterwards holds what was just written.
    this.licenseData = new LicenseConfigState(getContext(), getServiceInstance().getLicenseManager(), getServiceInstance().getAboutInfo().getInstanceUuid());
    this.licenseData.write(out);
  }

  @Override
  public void deserialize(DataInput in)
  {
    super.deserialize(in);

    // No license manager is passed, so the state comes only from the stream; the instance UUID is
    // still taken from the current connection.
    this.licenseData = new LicenseConfigState(getContext(), null, getServiceInstance().getAboutInfo().getInstanceUuid());
    this.licenseData.read(in);
    this.loadedFields.add(this.licenseData);

    String entityKey = getEntityKey();
    try {
      // The folder path is everything before the last slash, e.g. key "a/b/Licensing" gives "a/b";
      // with no slash substring(0, -1) throws and folderPath becomes null.
      this.folderPath = entityKey.substring(0, entityKey.lastIndexOf("/"));
    } catch (Exception e) {
      this.folderPath = null;
    }
  }

  @Override
  public boolean isContainer()
  {
    return true;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other == null) return false;
    if (!(other instanceof VCenterLicensing)) {
      return false;
    }
    VCenterLicensing otherLicensing = (VCenterLicensing)other;
    return this.checksum == otherLicensing.checksum;
  }

  @Override
  protected String computeEntityKey() {
    // With folderPath "a/b" and name "Licensing" the key is "a/b/Licensing", which deserialize
    // splits back at the last slash.
    if (this.folderPath != null) {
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
