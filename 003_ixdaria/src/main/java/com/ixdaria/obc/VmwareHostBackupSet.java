/*
 * Adds nothing to VMHostVCenter; its package-private constructor passes every argument straight
 * through.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;

public class VmwareHostBackupSet extends VMHostVCenter {
  VmwareHostBackupSet(final String hostName, final String username, final String password, String vmid, String name, BackupSetEvent evl, HypervisorType vmtype) {
    super(hostName, username, password, vmid, name, evl, vmtype);
  }
}
