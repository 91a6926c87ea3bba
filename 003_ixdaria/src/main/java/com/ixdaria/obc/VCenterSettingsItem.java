package com.ixdaria.obc;

import com.vmware.vim25.OptionDef;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.PerfInterval;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.OptionManager;
import com.vmware.vim25.mo.PerformanceManager;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;

/**
 * Holds vCenter-wide settings: option values and historical performance intervals. It has no
 * managed entity of its own, since getEntity returns null, and findEntity resolves to the root
 * folder.
 */
public class VCenterSettingsItem
  extends InventoryObject
{
  private static final ObjectType vCenterSetting = ObjectType.VCenterServerSettings;
  
  private OptionValue[] optionValues;
  
  private PerfInterval[] perfIntervals;
  
  private String folderPath;
  
  private VCenterSettingsItem(ConnectionContext paramConnectionContext, ListPair paramExecutionContext, String paramString)
  {
    this(paramConnectionContext, (short)0, 0, 0, "<INIT>", emptyBytes);
    this.folderPath = paramString;
    init(paramExecutionContext);
  }
  
  VCenterSettingsItem(ConnectionContext paramConnectionContext, short paramShort, int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte)
  {
    super(paramConnectionContext, paramShort, paramInt1, paramInt2, paramString, paramArrayOfByte);
  }
  
  /**
   * Returns null when either context is missing. A null folder path is allowed, and then the
   * entity key is the bare name.
   */
  public static VCenterSettingsItem create(ConnectionContext paramConnectionContext, ListPair paramExecutionContext, String paramString)
  {
    if ((paramConnectionContext == null) || (paramExecutionContext == null)) {
      return null;
    }
    return new VCenterSettingsItem(paramConnectionContext, paramExecutionContext, paramString);
  }
  
  @Override
  public ObjectType getType2()
  {
    return vCenterSetting;
  }
  
  @Override
  public String getContainerPath()
  {
    return VSphereObjectKind.VCenterServerSettings.toString();
  }
  
  @Override
  public String getSearchPath()
  {
    return "";
  }
  
  @Override
  public ManagedEntity getEntity2()
  {
    return null;
  }
  
  @Override
  public ManagedEntity getManagedObject()
  {
    return getEntity2();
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
      // Export the current state and compare it with a freshly imported copy
      ListPair localExecutionContext = ListPair.create();
      exportTo(localExecutionContext);
      
      // Round trip: the exported state is re-imported into a new item under the same folder path,
      // and the two are compared by checksum only. Any exception counts as a mismatch.
      return equals(create(getContext(), localExecutionContext, this.folderPath));
    }
    catch (Exception localException) {}
    return false;
  }
  
  @Override
  public ArrayList getChildren(boolean paramBoolean)
  {
    return null;
  }
  
  @Override
  public boolean hasChildren()
  {
    return false;
  }
  
  @Override
  public boolean isReady()
  {
    return true;
  }
  
  /**
   * Does nothing unless the first flag is set. Read-only options and options already at the wanted
   * value are left out, and the rest go to the server in one batch. Failures are logged and the
   * result is always true.
   */
  @Override
  public boolean applyToEntity(ManagedEntity paramManagedEntity, boolean paramBoolean1, boolean paramBoolean2)
  {
    try
    {
      if (paramBoolean1)
      {
        OptionManager localOptionManager = getServiceInstance().getOptionManager();
        if ((localOptionManager != null) && (this.optionValues != null) && (this.optionValues.length > 0))
        {
          ArrayList localArrayList1 = new ArrayList();
          // Read-only keys come from the server's supported-option list, so stored values for them
          // are never sent back.
          for (OptionDef localOptionDef : localOptionManager.getSupportedOption()) {
            if (localOptionDef.getOptionType().getValueIsReadonly()) {
              localArrayList1.add(localOptionDef.getKey());
            }
          }
          ArrayList localArrayList2 = new ArrayList();
          for (OptionValue localOptionValue : this.optionValues) {
            if ((!localArrayList1.contains(localOptionValue.getKey())) && (needsUpdate(localOptionManager, localOptionValue))) {
              localArrayList2.add(localOptionValue);
            }
          }
          if (localArrayList2.size() > 0)
          {
            localOptionManager.updateOptions((OptionValue[])localArrayList2.toArray(new OptionValue[localArrayList2.size()]));
            
            localArrayList2.clear();
          }
          localArrayList1.clear();
        }
        PerformanceManager localPerformanceManager = getServiceInstance().getPerformanceManager();
        if ((localPerformanceManager != null) && (this.perfIntervals != null) && (this.perfIntervals.length > 0)) {
          // Intervals are updated one call each. An exception stops the remaining ones and goes to
          // the log.
          for (PerfInterval localPerfInterval : this.perfIntervals) {
            localPerformanceManager.updatePerfInterval(localPerfInterval);
          }
        }
      }
    }
    catch (Exception localException)
    {
      logConfigFault(localException, "");
    }
    return true;
  }
  
  /**
   * True when the query returns null or nothing. It turns false only if every returned value
   * equals the wanted value, with null matching null. For example, 2 returned values with 1 match
   * gives 1 < 2, so an update is needed. A failed query yields false, so that option is skipped
   * rather than sent.
   */
  private boolean needsUpdate(OptionManager paramOptionManager, OptionValue paramOptionValue)
  {
    boolean bool = true;
    try
    {
      OptionValue[] arrayOfOptionValue;
      if (((arrayOfOptionValue = paramOptionManager.queryOptions(paramOptionValue.getKey())) != null) && (arrayOfOptionValue.length > 0))
      {
        int j = arrayOfOptionValue.length;
        Object localObject1 = paramOptionValue.getValue();
        int k = 0;
        for (OptionValue localOptionValue : arrayOfOptionValue)
        {
          Object localObject2 = localOptionValue.getValue();
          if ((localObject1 == null) && (localObject2 == null)) {
            k++;
          } else if ((localObject1 != null) && (localObject2 != null) && (localObject1.equals(localObject2))) {
            k++;
          }
        }
        // Every current value already matches, so nothing to update
        if (k >= j) {
          bool = false;
        }
      }
    }
    catch (Exception localException)
    {
      bool = false;
    }
    return bool;
  }
  
  @Override
  public boolean isEnabled()
  {
    return true;
  }
  
  /**
   * Refreshes optionValues and perfIntervals from the live server before writing, so the fields
   * change as a side effect. Layout: option count, then options, then interval count, then
   * intervals. A missing manager writes count 0.
   */
  @Override
  public void serialize(DataOutput paramDataOutput)
  {
    super.serialize(paramDataOutput);
    
    OptionManager localOptionManager = getServiceInstance().getOptionManager();
    if (localOptionManager == null)
    {
      writeLength(paramDataOutput, 0);
    }
    else
    {
      OptionValue[] arrayOfOptionValue = localOptionManager.getSetting();
      if (arrayOfOptionValue != null)
      {
        ArrayList localArrayList1 = new ArrayList();
        for (OptionDef localOptionDef : localOptionManager.getSupportedOption()) {
          if (localOptionDef.getOptionType().getValueIsReadonly()) {
            localArrayList1.add(localOptionDef.getKey());
          }
        }
        // Read-only options are dropped here too. If none remain, the field becomes null and count
        // 0 is written.
        ArrayList localArrayList2 = new ArrayList();
        for (OptionValue localOptionValue : arrayOfOptionValue) {
          if (!localArrayList1.contains(localOptionValue.getKey())) {
            localArrayList2.add(localOptionValue);
          }
        }
        if (localArrayList2.size() > 0) {
          this.optionValues = ((OptionValue[])localArrayList2.toArray(new OptionValue[localArrayList2.size()]));
        } else {
          this.optionValues = null;
        }
      }
      if (this.optionValues == null)
      {
        writeLength(paramDataOutput, 0);
      }
      else
      {
        writeLength(paramDataOutput, this.optionValues.length);
        for (OptionValue localOptionValue : this.optionValues) {
          writeOption(paramDataOutput, localOptionValue);
        }
      }
    }
    PerformanceManager localPerformanceManager = getServiceInstance().getPerformanceManager();
    if (localPerformanceManager == null)
    {
      writeLength(paramDataOutput, 0);
    }
    else
    {
      this.perfIntervals = localPerformanceManager.getHistoricalInterval();
      if (this.perfIntervals == null)
      {
        writeLength(paramDataOutput, 0);
      }
      else
      {
        writeLength(paramDataOutput, this.perfIntervals.length);
        for (PerfInterval localPerfInterval : this.perfIntervals) {
          writePerfInterval(paramDataOutput, localPerfInterval);
        }
      }
    }
  }
  
  /**
   * Must read in exactly the order serialize writes. A zero count leaves the matching array as it
   * was.
   */
  @Override
  public void deserialize(DataInput paramDataInput)
  {
    super.deserialize(paramDataInput);
    
    int j = readLength(paramDataInput);
    if (j > 0)
    {
      this.optionValues = new OptionValue[j];
      for (int k = 0; k < j; k++) {
        this.optionValues[k] = readOption(paramDataInput, null);
      }
    }
    j = readLength(paramDataInput);
    if (j > 0)
    {
      this.perfIntervals = new PerfInterval[j];
      for (int k = 0; k < j; k++) {
        this.perfIntervals[k] = readPerfInterval(paramDataInput, null);
      }
    }
    String str = getEntityKey();
    try
    {
      // Inverse of computeEntityKey: "dc/folder/Name" gives "dc/folder". With no "/" the index is
      // -1, substring throws, and the folder path becomes null.
      this.folderPath = str.substring(0, str.lastIndexOf("/"));
    }
    catch (Exception localException)
    {
      this.folderPath = null;
    }
  }
  
  @Override
  public boolean isContainer()
  {
    return true;
  }
  
  /**
   * Equality rests on the checksum alone; the option and interval arrays are not compared.
   */
  @Override
  public boolean equals(Object paramObject)
  {
    if (paramObject == null) {
      return false;
    }
    if (!(paramObject instanceof VCenterSettingsItem)) {
      return false;
    }
    VCenterSettingsItem localVCenterSettingsItem = (VCenterSettingsItem)paramObject;
    
    return this.checksum == localVCenterSettingsItem.checksum;
  }
  
  /**
   * For example, folder "dc/folder" and name "Name" give "dc/folder/Name".
   */
  @Override
  protected String computeEntityKey()
  {
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }
  
  /**
   * A presence flag comes first, and a null option writes only that flag. Then value, then key;
   * readOption reads them back in the same order.
   */
  private void writeOption(DataOutput paramDataOutput, OptionValue paramOptionValue)
  {
    if (!writePresent(paramDataOutput, paramOptionValue)) {
      return;
    }
    writeObject(paramDataOutput, paramOptionValue.getValue());
    writeString(paramDataOutput, paramOptionValue.getKey());
  }
  
  private OptionValue readOption(DataInput paramDataInput, OptionValue paramOptionValue)
  {
    if (!readPresent(paramDataInput)) {
      return null;
    }
    OptionValue localOptionValue = new OptionValue();
    localOptionValue.setValue(readObject(paramDataInput, (Object)null));
    localOptionValue.setKey(readString(paramDataInput, (String)null));
    
    return localOptionValue;
  }
  
  /**
   * Field order is sampling period, length, name, key, enabled, level. Level is written as a
   * nullable Integer, and readPerfInterval mirrors this order.
   */
  private void writePerfInterval(DataOutput paramDataOutput, PerfInterval paramPerfInterval)
  {
    if (!writePresent(paramDataOutput, paramPerfInterval)) {
      return;
    }
    writeInt(paramDataOutput, paramPerfInterval.getSamplingPeriod());
    writeInt(paramDataOutput, paramPerfInterval.getLength());
    writeString(paramDataOutput, paramPerfInterval.getName());
    writeInt(paramDataOutput, paramPerfInterval.getKey());
    writeBoolean(paramDataOutput, paramPerfInterval.isEnabled());
    writeInteger(paramDataOutput, paramPerfInterval.getLevel());
  }
  
  private PerfInterval readPerfInterval(DataInput paramDataInput, PerfInterval paramPerfInterval)
  {
    if (!readPresent(paramDataInput)) {
      return null;
    }
    PerfInterval localPerfInterval = new PerfInterval();
    localPerfInterval.setSamplingPeriod(readInt(paramDataInput, 0));
    localPerfInterval.setLength(readInt(paramDataInput, 0));
    localPerfInterval.setName(readString(paramDataInput, (String)null));
    localPerfInterval.setKey(readInt(paramDataInput, 0));
    localPerfInterval.setEnabled(readBoolean(paramDataInput, false));
    localPerfInterval.setLevel(readInteger(paramDataInput, (Integer)null));
    
    return localPerfInterval;
  }

  /**
   * Configured once it holds its option values, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return optionValues != null;
  }
}
