package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ScheduledTaskInfo;
import com.vmware.vim25.ScheduledTaskSpec;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.ScheduledTask;
import com.vmware.vim25.mo.ScheduledTaskManager;
import com.vmware.vim25.mo.StorageResourceManager;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Backs up and restores all vCenter scheduled tasks as one item. Tasks are written in name order
 * and recreated against their recorded targets.
 */
public class VCenterScheduledTasks extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterScheduledTasks;
  private ScheduledTaskData[] tasks;
  private String folderPath;

  private VCenterScheduledTasks(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    this(paramBackupContext, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = paramString;
    init(paramExecutionContext);
  }

  VCenterScheduledTasks(ConnectionContext paramBackupContext, short paramShort, int paramInt1, int paramInt2, String paramString, byte[] paramArrayOfByte)
  {
    super(paramBackupContext, paramShort, paramInt1, paramInt2, paramString, paramArrayOfByte);
  }

  public static VCenterScheduledTasks create(ConnectionContext paramBackupContext, ListPair paramExecutionContext, String paramString) {
    if ((paramBackupContext == null) || (paramExecutionContext == null)) {
      return null;
    }
    VCenterScheduledTasks localVCenterScheduledTasks = null;
    localVCenterScheduledTasks = new VCenterScheduledTasks(paramBackupContext, paramExecutionContext, paramString);
    return localVCenterScheduledTasks;
  }

  @Override
  public ObjectType getType2()
  {
    return objectType;
  }

  @Override
  public String getContainerPath()
  {
    return VCenterCategory.VCenterScheduledTasks.toString();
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
        ScheduledTaskManager localScheduledTaskManager = getServiceInstance().getScheduledTaskManager();
        if ((localScheduledTaskManager != null) && (this.tasks != null)) {
          for (ScheduledTaskData localTask : this.tasks) {
            // A task whose target could not be recorded is only logged as a broken link, and
            // nothing is created for it.
            if (!localTask.isValid())
            {
              getContext().logAction("brokenLink", getContext().buildItemPath(getName2(), localTask.getSpec().getName()), localTask.getSpec().getName(), null);
            } else {
              ScheduledTaskTarget localTarget = localTask.getTargetType();
              // Tasks of Unknown target type are skipped without a log entry.
              if (localTarget != ScheduledTaskTarget.Unknown) {
                boolean bool = true;
                ScheduledTaskSpec localScheduledTaskSpec = localTask.getSpec();
                try {
                  // The server's tasks are fetched again for each saved task, so removals made in
                  // earlier passes are seen. If this returns null, reading length throws; the
                  // fault is logged and the next saved task is tried.
                  ScheduledTask[] arrayOfScheduledTask = localScheduledTaskManager.getScheduledTasks();
                  for (int i = 0; i < arrayOfScheduledTask.length; i++) {
                    String str = localScheduledTaskSpec.getName();
                    ScheduledTaskInfo localScheduledTaskInfo1 = arrayOfScheduledTask[i].getInfo();
                    // Only the first existing task with the same name is considered; it decides
                    // the conflict.
                    if (localScheduledTaskInfo1.getName().equals(str)) {
                      ScheduledTaskData localExistingTask = new ScheduledTaskData(getContext(), localScheduledTaskInfo1);
                      // If an identical task already exists, nothing is created and no question is
                      // asked.
                      if (localTask.matches(localExistingTask))
                      {
                        // an identical task already exists
                        bool = false;
                        break;
                      }
                      // A fresh name from the conflict helper is offered as the default for
                      // renaming.
                      String str1 = getContext().getConflictHelper().getNewName(str);
                      String str2 = getContext().askConflictAction(getContext().buildItemPath(getName2(), str), str, null, true, str1);
                      if ("rename".equals(str2)) {
                        getContext().logActionWithValue("rename", getContext().buildItemPath(getName2(), str), str, null, str1);
                        // The spec is renamed in place, so the task is created under the new name.
                        localScheduledTaskSpec.setName(str1);
                        break;
                      } else if ("overwrite".equals(str2))
                      {
                        // The existing task is removed before the saved one is created in its
                        // place.
                        arrayOfScheduledTask[i].removeScheduledTask();
                        break;
                      }

                      // Any other answer leaves the existing task and creates nothing.
                      bool = false;
                      break;
                    }
                  }

                  if (bool) {
                    if (localTarget == ScheduledTaskTarget.ManagedEntity) {
                      ManagedEntity localManagedEntity1 = localTask.getTargetEntity();
                      if (localManagedEntity1 != null)
                        localScheduledTaskManager.createScheduledTask(localManagedEntity1, localScheduledTaskSpec);
                    }
                    else {
                      ManagedObject localManagedObject;
                      if (localTarget == ScheduledTaskTarget.Profile) {
                        localManagedObject = localTask.getTargetObject();
                        if (localManagedObject != null)
                          localScheduledTaskManager.createObjectScheduledTask(localManagedObject, localScheduledTaskSpec);
                      }
                      else if (localTarget == ScheduledTaskTarget.StorageResourceManager) {
                        Object localObject = null;
                        ManagedObjectReference localManagedObjectReference = getServiceInstance().getServiceContent().getStorageResourceManager();
                        if (localManagedObjectReference != null) {
                          // The storage resource manager is built from the service content
                          // reference. Without that reference, the task is dropped silently.
                          StorageResourceManager localStorageResourceManager = (StorageResourceManager)MorUtil.createExactManagedObject(getServiceInstance().getServerConnection(), localManagedObjectReference);

                          if (localStorageResourceManager != null)
                            localScheduledTaskManager.createObjectScheduledTask(localStorageResourceManager, localTask.getSpec());
                        }
                      }
                    }
                  }
                }
                catch (Exception localException1)
                {
                  // A failure here is logged per task, and the loop goes on with the next saved
                  // task.
                  logConfigFault(localException1, "");
                }
              }
            }
          }
        }
      }
    }
    catch (Exception localException) {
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
  public void serialize(DataOutput paramDataOutput) {
    super.serialize(paramDataOutput);
    // With no manager or no tasks a count of 0 is written. On reading, that count leaves tasks
    // untouched.
    ScheduledTaskManager localScheduledTaskManager = getServiceInstance().getScheduledTaskManager();
    if (localScheduledTaskManager == null) {
      writeCount(paramDataOutput, 0);
    } else {
      ScheduledTask[] arrayOfScheduledTask = localScheduledTaskManager.getScheduledTasks();
      if (arrayOfScheduledTask == null) {
        writeCount(paramDataOutput, 0);
      } else {
        ArrayList localArrayList = new ArrayList();
        for (ScheduledTask localScheduledTask : arrayOfScheduledTask) {
          localArrayList.add(localScheduledTask);
        }
        // Sorting by name keeps the stream order independent of the order the server returns
        // tasks.
        sortAlarmList(localArrayList);

        // The count must come before the records, because deserialize reads exactly this many.
        writeCount(paramDataOutput, localArrayList.size());
        this.tasks = new ScheduledTaskData[localArrayList.size()];
        for (int j = 0; j < localArrayList.size(); j++) {
          this.tasks[j] = new ScheduledTaskData(getContext(), ((ScheduledTask)localArrayList.get(j)).getInfo());
          this.tasks[j].write(paramDataOutput);
        }
      }
    }
  }

  @Override
  public void deserialize(DataInput paramDataInput) {
    super.deserialize(paramDataInput);

    // A count of 0 or less allocates nothing, so tasks keeps its current value, which is null on a
    // fresh object.
    int i = readCount(paramDataInput);
    if (i > 0) {
      this.tasks = new ScheduledTaskData[i];
      for (int j = 0; j < i; j++) {
        this.tasks[j] = new ScheduledTaskData(getContext(), (ScheduledTaskInfo)null);
        this.tasks[j].read(paramDataInput);
      }

    }

    String str = getEntityKey();
    try {
      // For "a/b/Tasks" this gives "a/b". A key with no "/" gives null.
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
    if (!(paramObject instanceof VCenterScheduledTasks)) {
      return false;
    }
    VCenterScheduledTasks localVCenterScheduledTasks = (VCenterScheduledTasks)paramObject;
    return this.checksum == localVCenterScheduledTasks.checksum;
  }

  @Override
  protected String computeEntityKey() {
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }
  /**
   * Sorts the ScheduledTask list in place by task name, using ScheduledTaskComparator.
   */
  private void sortAlarmList(ArrayList paramArrayList) {
    Collections.sort(paramArrayList, new ScheduledTaskComparator(this));
  }

  /**
   * Configured once it holds its scheduled tasks, taken from the entity or read back.
   */
  @Override
  public boolean isConfigured()
  {
    return tasks != null;
  }
}
