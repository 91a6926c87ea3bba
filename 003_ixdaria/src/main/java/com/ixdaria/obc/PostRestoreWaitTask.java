/*
 * Lets a caller block until the file restore task for one exact path has finished. accepts()
 * matches only a RestoreFileTask2 with the same path, run() just sets a flag, and waitUntilDone()
 * polls every 100 ms until that flag is set or the request stops.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.PathTask;
import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.Task;

public class PostRestoreWaitTask implements PathTask, RestoreSettings
{
	private final RequestTask context;
	
	private java.lang.String path;

	/**
	 * Volatile so the polling thread sees the write made by run().
	 */
	private volatile boolean done;

	public PostRestoreWaitTask(RequestTask context, java.lang.String path)
	{
	    this.context = context;
	    
		this.path = path;
		
		this.done = false;
	}

	public boolean accepts(Task task)
	{
		if (task instanceof RestoreFileTask2)
		{
			java.lang.String pathToResolve = "";
			pathToResolve = ((RestoreFileTask2) task).getPath();

			return path.equals(pathToResolve);
		}
		else
			return false;
	}

    public void reset()
    {
    }

    public void run()
    {
		done = true;
    }

    public java.lang.String getPath()
    {
        return path;
    }

    // blocks until run() has been called or the request is stopped
    public boolean waitUntilDone()
    {
    	while (!context.stopped && !done)
    	{
    		(new SleepTimer()).sleep(100L);
    	}
    	
        // False means the request stopped before run() was called.
        return done;
    }
}
