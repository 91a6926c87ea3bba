package com.ixdaria.obc;

import com.vmware.vim25.OptionValue;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.SessionManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Backs up and restores the vCenter message of the day, read from the "vpxd.motd" option and
 * written back through the session manager.
 */
public class VCenterMessageOfTheDay extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterMessageOfTheDay;
  private String message;
  private String folderPath;

  private VCenterMessageOfTheDay(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    this(paramBackupContext, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = paramString;
    init(paramExecutionContext);
  }

  VCenterMessageOfTheDay(ConnectionContext paramBackupContext, short paramShort, int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte) {
    super(paramBackupContext, paramShort, paramInt1, paramInt2, paramString, paramArrayOfByte);
  }

  public static VCenterMessageOfTheDay create(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    if ((paramBackupContext == null) || (paramExecutionContext == null)) {
      return null;
    }
    VCenterMessageOfTheDay localVCenterMessageOfTheDay = null;
    localVCenterMessageOfTheDay = new VCenterMessageOfTheDay(paramBackupContext, paramExecutionContext, paramString);
    return localVCenterMessageOfTheDay;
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
    return getServiceInstance().getRootFolder();
  }

  @Override
  public boolean checkEntity(ManagedEntity paramManagedEntity)
  {
    try
    {
      ListPair localExecutionContext = ListPair.create();
      exportTo(localExecutionContext);
      // The current state is rebuilt through a fresh context. The result matches only on equal
      // checksums, and any exception gives false.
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
        SessionManager localSessionManager = getServiceInstance().getSessionManager();
        // A null message means none was found at backup time, so the server's current message is
        // left as it is.
        if ((localSessionManager != null) && (this.message != null))
          localSessionManager.updateServiceMessage(this.message);
      }
    }
    catch (Exception localException) {
      // A failure is only logged; the method still returns true.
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

    // The field is cleared first, so a server without the option writes null rather than a message
    // left from an earlier call.
    this.message = null;
    OptionManager localOptionManager = getServiceInstance().getOptionManager();
    if (localOptionManager != null) {
      OptionValue[] arrayOfOptionValue = localOptionManager.getSetting();
      if (arrayOfOptionValue != null) {
        for (OptionValue localOptionValue : arrayOfOptionValue) {
          // The first setting keyed "vpxd.motd" wins, and its value is stored as text through
          // toString().
          if (localOptionValue.getKey().equals("vpxd.motd")) {
            this.message = localOptionValue.getValue().toString();
            break;
          }
        }
      }
    }
    // Null is written when nothing was found. On reading, null is also the default.
    writeString(paramDataOutput, this.message);
  }

  @Override
  public void deserialize(DataInput paramDataInput)
  {
    super.deserialize(paramDataInput);

    this.message = readString(paramDataInput, (String)null);

    String str = getEntityKey();
    try {
      // For a key "a/b/Motd" this gives "a/b". A key with no "/" throws, and folderPath becomes
      // null.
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
    if (!(paramObject instanceof VCenterMessageOfTheDay)) {
      return false;
    }
    VCenterMessageOfTheDay localVCenterMessageOfTheDay = (VCenterMessageOfTheDay)paramObject;
    // Equality rests only on the checksum, not on the message text.
    return this.checksum == localVCenterMessageOfTheDay.checksum;
  }

  @Override
  protected String computeEntityKey() {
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
