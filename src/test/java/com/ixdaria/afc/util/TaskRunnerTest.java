package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

class TaskRunnerTest
{
	/** One worker runs the tasks in the order added; queued ones are listed until they have run. */
	@Test
	void runsQueuedTasksInOrder() throws Exception
	{
		TaskRunner runner = new TaskRunner("test", 1);
		CountDownLatch gate = new CountDownLatch(1);
		List<Integer> done = Collections.synchronizedList(new ArrayList<>());
		runner.addTask(() -> {
			try
			{
				gate.await();
			}
			catch (InterruptedException e)
			{
				throw new RuntimeException(e);
			}
			done.add(0);
		}, "first");
		Runnable second = () -> done.add(1);
		Runnable third = () -> done.add(2);
		runner.addTask(second, "second");
		runner.addTask(third, "third");
		while (runner.getActiveCount() == 0)
			Thread.sleep(5);
		assertEquals(3, runner.getTasks().size());
		assertEquals(second, runner.getTasks().get(0));
		gate.countDown();
		runner.shutdown(true, false);
		assertEquals(List.of(0, 1, 2), done);
		assertEquals(0, runner.getActiveCount());
	}
}
