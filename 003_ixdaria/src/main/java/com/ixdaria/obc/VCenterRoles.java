package com.ixdaria.obc;

import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.mo.AuthorizationManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Backs up and restores the vCenter authorization roles as one item hung off the root folder.
 */
public class VCenterRoles extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterRoles;
  private PermissionNode permissionNode;
  private String folderPath;

  private VCenterRoles(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    this(paramBackupContext, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = paramString;
    init(paramExecutionContext);
  }

  VCenterRoles(ConnectionContext paramBackupContext, short paramShort, int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte)
  {
    super(paramBackupContext, paramShort, paramInt1, paramInt2, paramString, paramArrayOfByte);
  }

  public static VCenterRoles create(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    if ((paramBackupContext == null) || (paramExecutionContext == null)) {
      return null;
    }
    VCenterRoles localVCenterRoles = null;
    localVCenterRoles = new VCenterRoles(paramBackupContext, paramExecutionContext, paramString);
    return localVCenterRoles;
  }

  @Override
  public ObjectType getType2()
  {
    return objectType;
  }

  @Override
  public String getContainerPath()
  {
    return VCenterCategory.VCenterRoles.toString();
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
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity paramManagedEntity)
  {
    try
    {
      ListPair localExecutionContext = ListPair.create();
      exportTo(localExecutionContext);
      // The current state is rebuilt through a fresh context and compared by checksum; any
      // exception gives false.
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
      if (paramBoolean1) {
        AuthorizationManager localAuthorizationManager = getServiceInstance().getAuthorizationManager();
        AuthorizationRole[] arrayOfAuthorizationRole1 = this.permissionNode.getRoles();
        // With no saved roles the method falls through and returns true without touching the
        // server.
        if (arrayOfAuthorizationRole1 != null) {
          for (AuthorizationRole localAuthorizationRole1 : arrayOfAuthorizationRole1) {
            // Each saved role is passed through the context's resolveRole before it is added, and
            // the resolved role is what gets named in the log.
            AuthorizationRole localAuthorizationRole2 = getContext().resolveRole(localAuthorizationRole1);
            PermissionNode.addRole(getContext(), localAuthorizationManager, localAuthorizationRole2);
            // Abort is checked after each role is added. Roles added so far stay on the server,
            // and this is the only path that returns false.
            if (getContext().isAborted()) {
              getContext().logAction("abort", getContext().buildItemPath("Roles", localAuthorizationRole2.getName()), localAuthorizationRole2.getName(), null);
              return false;
            }
          }return true;
        }
      }
    }
    catch (Exception localException) {
      // Other failures are only logged; the method still returns true.
      logConfigFault(localException, "");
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

    // A new node is built on every call and kept in permissionNode, replacing any earlier one.
    this.permissionNode = new PermissionNode(getContext(), null);
    this.permissionNode.write(paramDataOutput);
  }

  @Override
  public void deserialize(DataInput paramDataInput)
  {
    super.deserialize(paramDataInput);

    this.permissionNode = new PermissionNode(getContext(), null);
    this.permissionNode.read(paramDataInput);
    // The node read from the stream is recorded in loadedFields.
    this.loadedFields.add(this.permissionNode);

    String str = getEntityKey();
    try {
      // For "a/b/Roles" this gives "a/b". A key with no "/" gives null.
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
    if (!(paramObject instanceof VCenterRoles)) {
      return false;
    }
    VCenterRoles localVCenterRoles = (VCenterRoles)paramObject;
    return this.checksum == localVCenterRoles.checksum;
  }

  @Override
  protected String computeEntityKey() {
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }

  /**
   * Configured once it holds its permissions, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return permissionNode != null;
  }
}
