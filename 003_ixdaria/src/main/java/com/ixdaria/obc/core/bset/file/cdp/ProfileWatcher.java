package com.ixdaria.obc.core.bset.file.cdp;

/**
 * Watches the profile file for updates and reloads the updated profile
 *
 */
class ProfileWatcher extends Thread {
    private final UserCdpManager owner;

    /**
     * Constructor
     *
     * @param parent UserCdpManager Object
     * @param name Thread name
     */
    ProfileWatcher(UserCdpManager parent, String name) {
        super(name);
        this.owner = parent;
    }

    /**
     * Thread start point
     */
    public void run() {
        while (!this.owner.stopRequested) {

            try {
                if (owner.getProfileFile().exists()) {
                    if (owner.getLastModified() != owner.getProfileFile().lastModified()) {
                        this.owner.reloadProfile();

                        this.owner.loadTasks();

                        if (this.owner.isNeedsRestart()) {
                            owner.setNeedsRestart(false);
                        }
                    }
                } else {
                    // user profile does not exist
                    // stop the tasks
                    owner.setNeedsRestart(true);
                }
            } catch (Exception e) {
                owner.getLogger().log(owner.logPrefix() + "[erro] " + e.getMessage());
            }

            try {
                if (owner.isNeedsRestart()) {
                    owner.getSleeper().sleep(60000L);// wait longer while a restart is pending
                } else {
                    this.owner.getSleeper().sleep(5000L);
                }
            } catch (Exception e) {
            }
        }
    }
}
