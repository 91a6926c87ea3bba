/*
 * Carries one job's name and database type and acts as a one-shot latch between the spooling and
 * uploading threads. The flag is set and read under the lock, so a signal sent before await still
 * lets await return at once.
 */
package com.ixdaria.obcs;

class SpoolInstruction {
    private Object  lock;
    public boolean  signalled;
    private String  jobType;
    private String  name;
    private String  dbType;

    private final BackupSetScheduler owner;

    public SpoolInstruction(BackupSetScheduler bss, String jType, String n, String dType) {
        owner = bss;

        lock = new Object();
        signalled = false;

        jobType = jType;
        name = n;
        dbType = dType;

        // A null or empty type falls back to "DATABASE".
        if (dbType == null || "".equals(dbType))
            dbType = "DATABASE";
    }

    public void signal() {
        synchronized (lock) {
            signalled = true;
            lock.notify();
        }
    }

    public void await() throws InterruptedException {
        synchronized (lock) {
            while (!signalled)
                lock.wait();
        }
    }

    public String getDbType() {
        return(dbType);
    }

    public String getName() {
        return(name);
    }
}
