/*
 * Holds a backup job's timestamp and session id and works as a one-shot gate: one thread calls
 * signal when its step is done, and other threads block in await until then.
 */
package com.ixdaria.obcs;

class BackupInstruction {
	private Object lock;
	public boolean signaled;
    private final BackupSetScheduler owner; 
	private String jobType;
	private String timestamp;
	private String sessionId;
	
	public BackupInstruction(BackupSetScheduler owner, String jobType, String timestamp, String sessionId) {
		this.owner = owner; // init owner
		lock = new Object();
		signaled = false;
		this.jobType = jobType;
		this.timestamp = timestamp;
		this.sessionId = sessionId;
	}
	
	public void signal() {
		synchronized (lock) {
			signaled = true;
			lock.notify();
		}
	}
	
	public void await() throws InterruptedException {
		synchronized (lock) {
			// Looping on the flag lets await return at once if signal came first, and it also
			// guards against spurious wakeups.
			while (!signaled) {
				lock.wait();
			}
		}
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
}
