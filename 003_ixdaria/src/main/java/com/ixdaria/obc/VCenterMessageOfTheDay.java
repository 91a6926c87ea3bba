/*
 * Saves and restores the server's message of the day as one inventory item. serialize finds the
 * message among the option manager's settings under the key vpxd.motd and writes it as a string;
 * deserialize reads it back; applyToEntity sends it through the session manager. Equality compares
 * checksums only.
 */
package com.ixdaria.obc;

import com.vmware.vim25.OptionValue;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.SessionManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

public class VCenterMessageOfTheDay extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterMessageOfTheDay;
  private String message;
  private String folderPath;

  /**
   * folderPath is assigned before init runs, over placeholder header values.
   */
  private VCenterMessageOfTheDay(ConnectionContext context, ListPair executionContext, String folderPath) {
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = folderPath;
    init(executionContext);
  }

  VCenterMessageOfTheDay(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData) {
    super(context, version, checksum, dataLen, name, rawData);
  }

  public static VCenterMessageOfTheDay create(ConnectionContext context, ListPair executionContext, String folderPath) {
    if ((context == null) || (executionContext == null)) {
      return null;
    }
    return new VCenterMessageOfTheDay(context, executionContext, folderPath);
  }

  @Override
  public ObjectType getType2()
  {
    return objectType;
  }

  @Override
  public String getContainerPath()
  {
    return VCenterCategory.VCenterMessageOfTheDay.toString();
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
    // With no managed object of its own, the item answers lookups with the root folder.
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity entity)
  {
    try
    {
      // Compares with a fresh object created from an export of this one; an exception means no
      // match.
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
        SessionManager sessionManager = getServiceInstance().getSessionManager();
        // A null message, whether none was saved or none was found when saving, leaves the
        // server's message as it is.
        if ((sessionManager != null) && (this.message != null))
          sessionManager.updateServiceMessage(this.message);
      }
    }
    catch (Exception e) {
      // A failed update is logged as a configuration fault, and true is still returned.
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

    // Reset first, so a missing option manager, missing settings or no matching key write a null
    // rather than an earlier message.
    this.message = null;
    OptionManager optionManager = getServiceInstance().getOptionManager();
    if (optionManager != null) {
      OptionValue[] settings = optionManager.getSetting();
      if (settings != null) {
        for (OptionValue setting : settings) {
          // Only the first setting with this key counts; its value is turned into text with
          // toString.
          if (setting.getKey().equals("vpxd.motd")) {
            this.message = setting.getValue().toString();
            break;
          }
        }
      }
    }
    writeString(out, this.message);
  }

  @Override
  public void deserialize(DataInput in)
  {
    super.deserialize(in);

    // Reads the string serialize wrote, with null passed as the default.
    this.message = readString(in, (String)null);

    String entityKey = getEntityKey();
    try {
      // Takes the part of the entity key before the last slash as the folder path; a key without a
      // slash, or a null key, gives null.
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
    if (!(other instanceof VCenterMessageOfTheDay)) {
      return false;
    }
    VCenterMessageOfTheDay otherMessage = (VCenterMessageOfTheDay)other;
    return this.checksum == otherMessage.checksum;
  }

  @Override
  protected String computeEntityKey() {
    // A folder path of "x" and name "Motd" give the key "x/Motd"; without a path the key is the
    // name alone.
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }

  /**
   * Configured once it holds its message, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return message != null;
  }
}
