/*
 * Saves and restores the server's scheduled tasks as one inventory item. serialize takes the task
 * manager's tasks, sorts them by name, writes a count and then one ScheduledTaskData per task;
 * deserialize reads the same count and records. applyToEntity replays each saved task: invalid
 * ones are logged as broken links, a same-named identical task is left alone, and any other name
 * clash is settled by the context's conflict answer of rename, overwrite or skip. New tasks are
 * created on a managed entity, a profile object or the storage resource manager, by saved target
 * type.
 */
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

public class VCenterScheduledTasks extends InventoryObject
{
  private static final ObjectType objectType = ObjectType.VCenterScheduledTasks;
  /**
   * Null until serialize or deserialize fills it; deserialize does not set it when the count is 0,
   * so isConfigured can then be false.
   */
  private ScheduledTaskData[] tasks;
  private String folderPath;

  private VCenterScheduledTasks(ConnectionContext context, ListPair executionContext, String folderPath) {
    this(context, (short)0, 0, 0, "<INIT>", emptyBytes);

    this.folderPath = folderPath;
    init(executionContext);
  }

  VCenterScheduledTasks(ConnectionContext context, short version, int checksum, int dataLen, String name, byte[] rawData)
  {
    super(context, version, checksum, dataLen, name, rawData);
  }

  public static VCenterScheduledTasks create(ConnectionContext context, ListPair executionContext, String folderPath) {
    if ((context == null) || (executionContext == null)) {
      return null;
    }
    return new VCenterScheduledTasks(context, executionContext, folderPath);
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
  public boolean checkEntity(ManagedEntity entity)
  {
    try
    {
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
        ScheduledTaskManager taskManager = getServiceInstance().getScheduledTaskManager();
        if ((taskManager != null) && (this.tasks != null)) {
          for (ScheduledTaskData savedTask : this.tasks) {
            // Invalid entries are logged as brokenLink under this item's path and never created.
            if (!savedTask.isValid())
            {
              getContext().logAction("brokenLink", getContext().buildItemPath(getName2(), savedTask.getSpec().getName()), savedTask.getSpec().getName(), null);
            } else {
              ScheduledTaskTarget targetType = savedTask.getTargetType();
              // Unknown target types are passed over with nothing logged.
              if (targetType != ScheduledTaskTarget.Unknown) {
                boolean shouldCreate = true;
                ScheduledTaskSpec spec = savedTask.getSpec();
                try {
                  // The server's list is fetched afresh for each saved task, so tasks created,
                  // renamed or removed earlier in this loop are seen.
                  ScheduledTask[] serverTasks = taskManager.getScheduledTasks();
                  for (int i = 0; i < serverTasks.length; i++) {
                    String taskName = spec.getName();
                    ScheduledTaskInfo existingInfo = serverTasks[i].getInfo();
                    // Only the first server task with the same name is handled; each branch below
                    // breaks out of the loop.
                    if (existingInfo.getName().equals(taskName)) {
                      ScheduledTaskData existingTask = new ScheduledTaskData(getContext(), existingInfo);
                      if (savedTask.matches(existingTask))
                      {
                        // an identical task already exists
                        shouldCreate = false;
                        break;
                      }
                      // A new name is proposed by the conflict helper and offered to the context
                      // together with the clashing item's path.
                      String newName = getContext().getConflictHelper().getNewName(taskName);
                      String action = getContext().askConflictAction(getContext().buildItemPath(getName2(), taskName), taskName, null, true, newName);
                      // On rename the spec takes the new name and creation goes ahead under it.
                      if ("rename".equals(action)) {
                        getContext().logActionWithValue("rename", getContext().buildItemPath(getName2(), taskName), taskName, null, newName);
                        spec.setName(newName);
                        break;
                      } else if ("overwrite".equals(action))
                      {
                        // On overwrite the server's task is removed and shouldCreate stays true,
                        // so the saved task is created in its place.
                        serverTasks[i].removeScheduledTask();
                        break;
                      }

                      // Any other answer keeps the server's task and skips creation.
                      shouldCreate = false;
                      break;
                    }
                  }

                  if (shouldCreate) {
                    // A null target entity or object creates nothing and logs nothing.
                    if (targetType == ScheduledTaskTarget.ManagedEntity) {
                      ManagedEntity targetEntity = savedTask.getTargetEntity();
                      if (targetEntity != null)
                        taskManager.createScheduledTask(targetEntity, spec);
                    }
                    else {
                      ManagedObject targetObject;
                      if (targetType == ScheduledTaskTarget.Profile) {
                        targetObject = savedTask.getTargetObject();
                        if (targetObject != null)
                          taskManager.createObjectScheduledTask(targetObject, spec);
                      }
                      else if (targetType == ScheduledTaskTarget.StorageResourceManager) {
                        // For this target the manager comes from the service content, not from the
                        // saved data; a missing reference skips creation.
                        ManagedObjectReference storageManagerRef = getServiceInstance().getServiceContent().getStorageResourceManager();
                        if (storageManagerRef != null) {
                          StorageResourceManager storageManager = (StorageResourceManager)MorUtil.createExactManagedObject(getServiceInstance().getServerConnection(), storageManagerRef);

                          if (storageManager != null)
                            taskManager.createObjectScheduledTask(storageManager, savedTask.getSpec());
                        }
                      }
                    }
                  }
                }
                catch (Exception e)
                {
                  // A failure for one task is logged and the loop moves on to the next saved task.
                  logConfigFault(e, "");
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Failures outside the per-task handling are logged too; every path through the method
      // returns true.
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
  public void serialize(DataOutput out) {
    super.serialize(out);
    ScheduledTaskManager taskManager = getServiceInstance().getScheduledTaskManager();
    // A missing task manager or task list writes a count of 0 and leaves tasks as it was.
    if (taskManager == null) {
      writeCount(out, 0);
    } else {
      ScheduledTask[] serverTasks = taskManager.getScheduledTasks();
      if (serverTasks == null) {
        writeCount(out, 0);
      } else {
        // The tasks are copied into a list and sorted by name, so the written order follows task
        // names, not the order the server returns.
        ArrayList sortedTasks = new ArrayList();
        for (ScheduledTask task : serverTasks) {
          sortedTasks.add(task);
        }
        sortTaskList(sortedTasks);

        writeCount(out, sortedTasks.size());
        // tasks is rebuilt in step with the output, so afterwards it holds exactly the written
        // tasks in sorted order.
        this.tasks = new ScheduledTaskData[sortedTasks.size()];
        for (int j = 0; j < sortedTasks.size(); j++) {
          this.tasks[j] = new ScheduledTaskData(getContext(), ((ScheduledTask)sortedTasks.get(j)).getInfo());
          this.tasks[j].write(out);
        }
      }
    }
  }

  @Override
  public void deserialize(DataInput in) {
    super.deserialize(in);

    int count = readCount(in);
    // A count of 0 or less reads no records.
    if (count > 0) {
      this.tasks = new ScheduledTaskData[count];
      for (int j = 0; j < count; j++) {
        // Each record starts with null info and is filled from the stream, in the order serialize
        // wrote them.
        this.tasks[j] = new ScheduledTaskData(getContext(), (ScheduledTaskInfo)null);
        this.tasks[j].read(in);
      }

    }

    String entityKey = getEntityKey();
    try {
      // Key "a/b/Tasks" gives folder path "a/b"; a key with no slash or a null key gives null.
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
    if (!(other instanceof VCenterScheduledTasks)) {
      return false;
    }
    VCenterScheduledTasks otherTasks = (VCenterScheduledTasks)other;
    return this.checksum == otherTasks.checksum;
  }

  @Override
  protected String computeEntityKey() {
    // Rebuilds the key as folder path, slash, name, the form deserialize splits apart.
    if (this.folderPath != null) {
      return this.folderPath + "/" + getName2();
    }
    return getName2();
  }
  /**
   * Sorts the list in place by task name; unreadable or non-task entries compare as equal.
   */
  private void sortTaskList(ArrayList taskList) {
    Collections.sort(taskList, new ScheduledTaskComparator(this));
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
