/*
 * Captures vCenter server-wide advanced options and historical performance intervals as one
 * inventory object so they can be written to a stream and later pushed back to a server. serialize
 * reads the live writable options from the option manager and the intervals from the performance
 * manager, caches them in fields, then writes a count and the entries for each; deserialize reads
 * the two blocks in the same order and derives folderPath from the entity key. applyToEntity sends
 * only writable options whose server value differs, then resends every stored interval. Equality
 * rests only on the checksum, which checkEntity uses to compare an export with a copy rebuilt from
 * it.
 */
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

public class VCenterSettingsItem
  extends InventoryObject
{
  private static final ObjectType vCenterSetting = ObjectType.VCenterServerSettings;
  
  /**
   * Filled by serialize with writable options only, or by deserialize; while it stays null,
   * isConfigured reports false.
   */
  private OptionValue[] optionValues;
  
  /**
   * Filled from the performance manager in serialize or from the stream in deserialize;
   * applyToEntity resends each entry.
   */
  private PerfInterval[] perfIntervals;
  
  /**
   * Prefix of the entity key; taken from create, or after deserialize from the entity key up to
   * its last slash.
   */
  private String folderPath;
  
  private VCenterSettingsItem(ConnectionContext context, ListPair executionContext, String folderPath)
  {
    // Starts as a blank item with version 0, zero checksum and length, a placeholder name and
    // empty data, before folderPath is set and the execution context is applied.
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);
    this.folderPath = folderPath;
    init(executionContext);
  }
  
  VCenterSettingsItem(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData)
  {
    super(context, version, checksum, dataLen, name, rawData);
  }
  
  public static VCenterSettingsItem create(ConnectionContext context, ListPair executionContext, String folderPath)
  {
    // Missing contexts give null instead of an exception; a null folderPath is allowed and gives a
    // key of the bare name.
    if ((context == null) || (executionContext == null)) {
      return null;
    }
    return new VCenterSettingsItem(context, executionContext, folderPath);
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
    // No single managed entity backs these settings; findEntity supplies the root folder instead.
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
  public boolean checkEntity(ManagedEntity entity)
  {
    try
    {
      // Export the current state and compare it with a freshly imported copy
      ListPair exportContext = ListPair.create();
      exportTo(exportContext);
      
      // Comparison goes through equals, so only checksums decide; any exception during export or
      // rebuild falls through to false.
      return equals(create(getContext(), exportContext, this.folderPath));
    }
    catch (Exception e) {}
    return false;
  }
  
  @Override
  public ArrayList getChildren(boolean deep)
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
  
  @Override
  public boolean applyToEntity(ManagedEntity entity, boolean updateConfig, boolean applyChange)
  {
    try
    {
      // With updateConfig false nothing reaches the server and true is still returned.
      if (updateConfig)
      {
        OptionManager optionManager = getServiceInstance().getOptionManager();
        if ((optionManager != null) && (this.optionValues != null) && (this.optionValues.length > 0))
        {
          // Read-only keys are gathered first so such options are never sent, even when the stored
          // value differs.
          ArrayList readOnlyKeys = new ArrayList();
          for (OptionDef optionDef : optionManager.getSupportedOption()) {
            if (optionDef.getOptionType().getValueIsReadonly()) {
              readOnlyKeys.add(optionDef.getKey());
            }
          }
          ArrayList changedOptions = new ArrayList();
          for (OptionValue option : this.optionValues) {
            if ((!readOnlyKeys.contains(option.getKey())) && (needsUpdate(optionManager, option))) {
              changedOptions.add(option);
            }
          }
          if (changedOptions.size() > 0)
          {
            // All differing options go out in a single updateOptions call; none is sent when
            // nothing changed.
            optionManager.updateOptions((OptionValue[])changedOptions.toArray(new OptionValue[changedOptions.size()]));
            
            changedOptions.clear();
          }
          readOnlyKeys.clear();
        }
        PerformanceManager performanceManager = getServiceInstance().getPerformanceManager();
        if ((performanceManager != null) && (this.perfIntervals != null) && (this.perfIntervals.length > 0)) {
          // Intervals are resent one by one with no check against the server's current values.
          for (PerfInterval interval : this.perfIntervals) {
            performanceManager.updatePerfInterval(interval);
          }
        }
      }
    }
    catch (Exception e)
    {
      // Failures are only logged; the method returns true either way, so callers cannot detect
      // them from the result.
      logConfigFault(e, "");
    }
    return true;
  }
  
  private boolean needsUpdate(OptionManager optionManager, OptionValue wanted)
  {
    // Defaults to updating, so a key the server returns no values for (null or empty) is sent. For
    // example, server values ["a","a"] against wanted "a" give 2 matches of 2 and no update;
    // ["a","b"] give 1 of 2 and an update. Two nulls count as a match.
    boolean update = true;
    try
    {
      OptionValue[] currentValues;
      if (((currentValues = optionManager.queryOptions(wanted.getKey())) != null) && (currentValues.length > 0))
      {
        int currentCount = currentValues.length;
        Object wantedValue = wanted.getValue();
        int matches = 0;
        for (OptionValue current : currentValues)
        {
          Object currentValue = current.getValue();
          if ((wantedValue == null) && (currentValue == null)) {
            matches++;
          } else if ((wantedValue != null) && (currentValue != null) && (wantedValue.equals(currentValue))) {
            matches++;
          }
        }
        // Every current value already matches, so nothing to update
        if (matches >= currentCount) {
          update = false;
        }
      }
    }
    catch (Exception e)
    {
      // A failed query skips the option rather than risking an update.
      update = false;
    }
    return update;
  }
  
  @Override
  public boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public void serialize(DataOutput out)
  {
    // Layout after the base fields: option count and entries, then interval count and entries;
    // deserialize relies on this order.
    super.serialize(out);
    
    OptionManager optionManager = getServiceInstance().getOptionManager();
    if (optionManager == null)
    {
      // A missing manager writes count 0 so the reader still finds both blocks.
      writeLength(out, 0);
    }
    else
    {
      OptionValue[] settings = optionManager.getSetting();
      // When getSetting returns null, optionValues keeps whatever it held before and that is
      // written.
      if (settings != null)
      {
        ArrayList readOnlyKeys = new ArrayList();
        for (OptionDef optionDef : optionManager.getSupportedOption()) {
          if (optionDef.getOptionType().getValueIsReadonly()) {
            readOnlyKeys.add(optionDef.getKey());
          }
        }
        ArrayList writableOptions = new ArrayList();
        for (OptionValue option : settings) {
          if (!readOnlyKeys.contains(option.getKey())) {
            writableOptions.add(option);
          }
        }
        if (writableOptions.size() > 0) {
          this.optionValues = ((OptionValue[])writableOptions.toArray(new OptionValue[writableOptions.size()]));
        } else {
          this.optionValues = null;
        }
      }
      if (this.optionValues == null)
      {
        writeLength(out, 0);
      }
      else
      {
        writeLength(out, this.optionValues.length);
        for (OptionValue option : this.optionValues) {
          writeOption(out, option);
        }
      }
    }
    PerformanceManager performanceManager = getServiceInstance().getPerformanceManager();
    if (performanceManager == null)
    {
      writeLength(out, 0);
    }
    else
    {
      this.perfIntervals = performanceManager.getHistoricalInterval();
      if (this.perfIntervals == null)
      {
        writeLength(out, 0);
      }
      else
      {
        writeLength(out, this.perfIntervals.length);
        for (PerfInterval interval : this.perfIntervals) {
          writePerfInterval(out, interval);
        }
      }
    }
  }
  
  @Override
  public void deserialize(DataInput in)
  {
    super.deserialize(in);
    
    // A count of 0 leaves the field as it was, null on a freshly built item.
    int count = readLength(in);
    if (count > 0)
    {
      this.optionValues = new OptionValue[count];
      for (int i = 0; i < count; i++) {
        // Entries written as absent come back as null array elements.
        this.optionValues[i] = readOption(in, null);
      }
    }
    count = readLength(in);
    if (count > 0)
    {
      this.perfIntervals = new PerfInterval[count];
      for (int i = 0; i < count; i++) {
        this.perfIntervals[i] = readPerfInterval(in, null);
      }
    }
    String entityKey = getEntityKey();
    try
    {
      // For a key "dc/vms/settings" this gives "dc/vms"; a key without a slash makes lastIndexOf
      // return -1, substring throws, and folderPath becomes null, as it does for a null key.
      this.folderPath = entityKey.substring(0, entityKey.lastIndexOf("/"));
    }
    catch (Exception e)
    {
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
    if (other == null) {
      return false;
    }
    if (!(other instanceof VCenterSettingsItem)) {
      return false;
    }
    VCenterSettingsItem otherItem = (VCenterSettingsItem)other;
    
    // Only the checksum is compared, so two items with different folder paths but equal checksums
    // are equal.
    return this.checksum == otherItem.checksum;
  }
  
  @Override
  protected String computeEntityKey()
  {
    // For folderPath "dc/vms" and name "settings" the key is "dc/vms/settings".
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }
  
  private void writeOption(DataOutput out, OptionValue option)
  {
    if (!writePresent(out, option)) {
      return;
    }
    // Value is written before key; readOption reads them in the same order.
    writeObject(out, option.getValue());
    writeString(out, option.getKey());
  }
  
  private OptionValue readOption(DataInput in, OptionValue defaultValue)
  {
    if (!readPresent(in)) {
      return null;
    }
    OptionValue option = new OptionValue();
    // Fields are restored in the order writeOption wrote them.
    option.setValue(readObject(in, (Object)null));
    option.setKey(readString(in, (String)null));
    
    return option;
  }
  
  private void writePerfInterval(DataOutput out, PerfInterval interval)
  {
    if (!writePresent(out, interval)) {
      return;
    }
    // Field order must match readPerfInterval; level goes through writeInteger, which handles the
    // nullable Integer.
    writeInt(out, interval.getSamplingPeriod());
    writeInt(out, interval.getLength());
    writeString(out, interval.getName());
    writeInt(out, interval.getKey());
    writeBoolean(out, interval.isEnabled());
    writeInteger(out, interval.getLevel());
  }
  
  private PerfInterval readPerfInterval(DataInput in, PerfInterval defaultValue)
  {
    if (!readPresent(in)) {
      return null;
    }
    PerfInterval interval = new PerfInterval();
    interval.setSamplingPeriod(readInt(in, 0));
    interval.setLength(readInt(in, 0));
    interval.setName(readString(in, (String)null));
    interval.setKey(readInt(in, 0));
    interval.setEnabled(readBoolean(in, false));
    // Read as an Integer with a null default, so a missing level stays null rather than becoming
    // 0.
    interval.setLevel(readInteger(in, (Integer)null));
    
    return interval;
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
