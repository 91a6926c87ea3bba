package com.ixdaria.obc;

import com.ixdaria.afc.util.NamedTask;
import com.ixdaria.afc.util.Task;

/**
 * A task that restores a named file for a given timestamp.
 */
public class RestoreTask implements NamedTask, RestoreSettings
{
	private String name;

	private VMHost worker;

	private long timestamp;

	/**
	 * Constructs a new restore task.
	 * @param name the restore file name.
	 * @param timestamp the timestamp of the archive date
	 * @param worker a VMHost for performing the actual restore.
	 */
	public RestoreTask(String name, long timestamp, VMHost worker)
	{
		this.name = name;
		this.worker = worker;
		this.timestamp = timestamp;
	}

	/**
	 * Tells whether the given task is a named restore task with the same name.
	 */
	public boolean matches(Task task)
	{
		// The cast below requires each of these four task types to implement NamedTask; a task of
		// any other type never matches.
		if (task instanceof RestoreFileTask2
				|| task instanceof RestoreTask
				|| task instanceof DeltaMergeTask
				|| task instanceof DirectRestoreTask)
		{
			String taskRestoreName = "";
			taskRestoreName = ((NamedTask)task).getName();
			// Names match only when exactly equal, case included.
			return (taskRestoreName.equals(this.name));
		}
		else
		{
			return false;
		}
	}

	/**
     * Cancel TaskRunner task.
     */
    public void cancel()
    {}

	/**
     * Runs the restore; a failure is rethrown as an unchecked exception.
     */
    public void run()
    {
    	try
    	{
    		// The timestamp chooses which archived version of the named file is restored.
    		this.worker.restore(this.name, this.timestamp);
    	}
    	catch (Exception e)
    	{
    		throw new RuntimeException("Restore of " + this.name + " failed", e);
    	}
    }
    
    public String getName()
    {
    	return this.name;
    }
}
