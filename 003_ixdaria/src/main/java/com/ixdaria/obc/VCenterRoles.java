/*
 * Saves and restores authorization roles as one inventory item held in a PermissionNode. serialize
 * builds a node and writes it, deserialize reads one back and adds it to loadedFields, and
 * applyToEntity resolves each saved role through the connection context and adds it through the
 * authorization manager, stopping once the context reports an abort. Equality compares checksums
 * only.
 */
package com.ixdaria.obc;

import com.vmware.vim25.AuthorizationRole;
import com.vmware.vim25.mo.AuthorizationManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VCenterRoles extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterRoles;
  private PermissionNode permissionNode;
  private String folderPath;

  private VCenterRoles(ConnectionContext context, ListPair executionContext, String folderPath) {
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = folderPath;
    init(executionContext);
  }

  VCenterRoles(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData)
  {
    super(context, version, checksum, dataLen, name, rawData);
  }

  /**
   * Gives null, not an object, if either the connection context or the execution context is null.
   */
  public static VCenterRoles create(ConnectionContext context, ListPair executionContext, String folderPath) {
    if ((context == null) || (executionContext == null)) {
      return null;
    }
    return new VCenterRoles(context, executionContext, folderPath);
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
    // The root folder is returned as the entity, since getManagedObject gives null.
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity entity)
  {
    try
    {
      // Any exception during export or creation counts as a mismatch.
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
      if (updateConfig) {
        AuthorizationManager authorizationManager = getServiceInstance().getAuthorizationManager();
        AuthorizationRole[] savedRoles = this.permissionNode.getRoles();
        // With no saved roles nothing is added and control falls through to return true.
        if (savedRoles != null) {
          for (AuthorizationRole savedRole : savedRoles) {
            // Each saved role is mapped through the context's resolveRole before PermissionNode
            // adds it.
            AuthorizationRole role = getContext().resolveRole(savedRole);
            PermissionNode.addRole(getContext(), authorizationManager, role);
            // The abort flag is checked after each add: the role just handled is logged under the
            // Roles path, the rest are skipped and false is returned.
            if (getContext().isAborted()) {
              getContext().logAction("abort", getContext().buildItemPath("Roles", role.getName()), role.getName(), null);
              return false;
            }
          }return true;
        }
      }
    }
    catch (Exception e) {
      // An exception from any step ends the loop; it is logged and true is still returned.
      logConfigFault(e, "");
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

    // A fresh node is built on each serialize, so permissionNode then holds what was written.
    this.permissionNode = new PermissionNode(getContext(), null);
    this.permissionNode.write(out);
  }

  @Override
  public void deserialize(DataInput in)
  {
    super.deserialize(in);

    this.permissionNode = new PermissionNode(getContext(), null);
    this.permissionNode.read(in);
    this.loadedFields.add(this.permissionNode);

    String entityKey = getEntityKey();
    try {
      // Key "a/b/Roles" yields folder path "a/b"; a key with no slash makes substring throw,
      // leaving folderPath null.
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
    if (!(other instanceof VCenterRoles)) {
      return false;
    }
    VCenterRoles otherRoles = (VCenterRoles)other;
    return this.checksum == otherRoles.checksum;
  }

  @Override
  protected String computeEntityKey() {
    // The inverse of the split in deserialize: path, a slash, then the name.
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
