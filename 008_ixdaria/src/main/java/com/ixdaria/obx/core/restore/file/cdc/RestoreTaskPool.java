package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.util.QueueTask;
import com.ixdaria.afc.util.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/** The pool, shared by the local file sets, that runs their per-file block restore tasks; a task's cleanup runs when it ends. */
class RestoreTaskPool
{
	private static final TaskRunner runner = new TaskRunner("RestoreTaskPool", LocalRestoreFileSetV2.defaultTaskCount());
	private static final List<QueueTask> tasks = new ArrayList<QueueTask>();

	static void submit(final QueueTask task, String name)
	{
		synchronized (tasks)
		{
			tasks.add(task);
		}
		runner.submit(new Runnable()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				finally
				{
					synchronized (tasks)
					{
						tasks.remove(task);
					}
					task.cleanup();
				}
			}
		}, name);
	}

	/** Whether no task is queued or running. */
	static boolean isIdle()
	{
		return runner.getActiveCount() == 0;
	}

	/** Cancels the queued and running tasks and waits until they have ended. */
	static void stopTasks(Object owner) throws InterruptedException
	{
		synchronized (tasks)
		{
			for (QueueTask t : tasks)
				t.cancel();
		}
		runner.waitFor(owner);
	}
}
