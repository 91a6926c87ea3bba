/*
 * A named Thread that keeps its Runnable so getTask can return it.
 */
package com.ixdaria.obcs;

public class TaskThread extends Thread {
	private Runnable task;
	
	public TaskThread(Runnable task, String name) {
		super(task, name);
		
		this.task = task;
	}
	
	public Runnable getTask() {
		return task;
	}
}
