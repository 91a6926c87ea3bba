/*
 * Inventory node that holds the vCenter's custom attribute definitions as pairs of name and
 * managed object type. serialize reads the definitions from the connection's custom fields manager
 * and writes them as a count followed by the pairs. deserialize rebuilds them as detached
 * definitions, which applyToEntity later passes one by one to CustomFieldItem.addField against the
 * live manager. A node counts as configured once either path has given it a definitions list.
 * Equality, which checkEntity relies on, compares only the inherited checksum.
 */
package com.ixdaria.obc;

import com.vmware.vim25.CustomFieldDef;
import com.vmware.vim25.mo.CustomFieldsManager;
import com.vmware.vim25.mo.ManagedEntity;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Backs up and restores the custom attribute definitions of the vCenter (name and the type of
 * object they apply to), read from and added back through the custom fields manager.
 */
public class CustomAttributesConfig extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterCustomAttributes;
  /**
   * Null until serialize or deserialize runs; each of them replaces the list with a fresh one
   * rather than adding to the old one.
   */
  private ArrayList definitions;
  /**
   * Prefix of the entity key; when it is null, the key is the name alone.
   */
  private String folderPath;

  private CustomAttributesConfig(ConnectionContext context, ListPair execContext, String path) {
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = path;
    init(execContext);
  }

  CustomAttributesConfig(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData) {
    super(context, version, checksum, dataLen, name, rawData);
  }

  /**
   * Returns null instead of throwing when either the connection or the execution context is
   * missing.
   */
  public static CustomAttributesConfig create(ConnectionContext context, ListPair execContext, String path) {
    if ((context == null) || (execContext == null)) {
      return null;
    }
    return new CustomAttributesConfig(context, execContext, path);
  }

  @Override
  public ObjectType getType2()
  {
    return objectType;
  }

  @Override
  public String getContainerPath()
  {
    return VSphereObjectKind.VCenterCustomAttributes.toString();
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
    // The node has no managed object of its own, so the root folder is returned as its entity.
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity entity)
  {
    // Exports this node to a new execution context, builds a second node from it and compares the
    // two by checksum; any exception on the way counts as a mismatch.
    try
    {
      ListPair execContext = ListPair.create();
      exportTo(execContext);
      return equals(create(getContext(), execContext, this.folderPath));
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

  /**
   * Adds each definition the server lacks; a name clash is settled through the connection.
   */
  @Override
  public boolean applyToEntity(ManagedEntity entity, boolean rename, boolean create)
  {
    try
    {
      // A null manager or an unloaded list makes this a no-op. The abort check runs after each
      // add, so the current definition is always finished first. Failures are logged, and the
      // result is true either way.
      CustomFieldsManager manager = getServiceInstance().getCustomFieldsManager();
      if ((manager != null) && (this.definitions != null)) {
        for (int i = 0; i < this.definitions.size(); i++) {
          CustomFieldItem.addField(getContext(), manager, (CustomFieldDef) this.definitions.get(i));
          if (getContext().isAborted()) break;
        }
      }
    }
    catch (Exception e) {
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
  public void serialize(DataOutput output)
  {
    super.serialize(output);

    // Serializing also records the definitions it sends, so a node that has been written counts as
    // configured.
    this.definitions = new ArrayList();
    CustomFieldsManager manager = getServiceInstance().getCustomFieldsManager();
    CustomFieldDef[] defs = manager != null ? manager.getField() : null;
    // With no manager, or a manager with no fields, the count is 0 and no pairs follow.
    writeCount(output, defs == null ? 0 : defs.length);
    for (int i = 0; defs != null && i < defs.length; i++) {
      writeString(output, defs[i].getName());
      writeString(output, defs[i].getManagedObjectType());
      this.definitions.add(defs[i]);
    }
  }

  @Override
  public void deserialize(DataInput input)
  {
    super.deserialize(input);

    this.definitions = new ArrayList();
    int count = readCount(input);
    for (int i = 0; i < count; i++) {
      CustomFieldDef def = new CustomFieldDef();
      def.setName(readString(input, (String)null));
      def.setManagedObjectType(readString(input, (String)null));
      this.definitions.add(def);
    }

    // The folder is the key up to its last slash, so "a/b/Attrs" gives "a/b". For a key with no
    // slash, lastIndexOf returns -1, substring throws, and the path is left null.
    String key = getEntityKey();
    try {
      this.folderPath = key.substring(0, key.lastIndexOf("/"));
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
  public boolean equals(Object o)
  {
    // Only the inherited checksum is compared; the definitions and the folder path play no part.
    if (!(o instanceof CustomAttributesConfig)) {
      return false;
    }
    return this.checksum == ((CustomAttributesConfig) o).checksum;
  }

  @Override
  protected String computeEntityKey() {
    // With folder "a/b" and name "Attrs" the key is "a/b/Attrs", which is the form that
    // deserialize splits back at the last slash.
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }

  /**
   * Configured once it holds its definitions, taken from the server or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return definitions != null;
  }
}
