/*
 * Static helpers for VMware backup sets: a type check, an error message prefixed with the VM's
 * name, an optional override of a backup-set entry read from a JVM system property, and start-up
 * of the VDDK library.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.vmware.vddk.VddkLibrary;
import com.ixdaria.obc.core.AppConfig;

public class VMwareUtil
{
    /**
     * Read once when the class loads, so later changes to the system property are not seen.
     */
    private final static String restoreAltProperty = System.getProperty("com.ixdaria.obc.core.bset.vm.vmware.vsphere.restorealt");

    public static boolean isVMwareType(String type, String note)
    {
        try {
            // Both checks must pass. Any exception, including one from VMHost.isRunnableType,
            // counts as not VMware.
            if (!"VMware Virtualization".equals(type))
                return false;

            if (!VMHost.isRunnableType(note))
                return false;

            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    public static String buildErrorMessage(String displayName, String vmxName, String msg)
    {
        String vmName = "";

        // The display name wins, and the vmx name is added in parentheses only when both are set
        // and differ. For example, "Web1" and "web1.vmx" give "Web1 (web1.vmx)", while equal names
        // give just "Web1".
        if (displayName != null && !"".equals(displayName)) {
            vmName += displayName;

            if (vmxName != null && !"".equals(vmxName) && !displayName.equals(vmxName))
                vmName += " (" + vmxName + ")";
        }
        else if (vmxName != null && !"".equals(vmxName))
            vmName += vmxName;

        // With no name at all, msg is returned unchanged. Otherwise a localized VIRTUAL_MACHINE
        // label, the name and two CRLF pairs come before it.
        if (!"".equals(vmName))
            vmName = AppConfig.getObcRes().getMessage("VIRTUAL_MACHINE") + ": " + vmName + "\r\n\r\n";

        return vmName + msg;
    }

    public static BackupSetEntry applyAltVersion(BackupSetEntry backupSetEntry)
    {
        BackupSetEntry gbiEntry = null;

        String restoreAltValue = restoreAltProperty;

        if (restoreAltValue != null && !"".equals(restoreAltValue)) {
            // The property is split on commas into host, username, password, port and SDK URL.
            // Fewer than five fields leave the entry unchanged.
            String[] vals = StringUtil.split(restoreAltValue, ",");
 
            if (vals.length >= 5)
            {
                String host = vals[0];
                String username = vals[1];
                String password = vals[2];
                String port = vals[3];
                String sdkUrl = vals[4];
                String value = backupSetEntry.getNote();

                // An optional sixth field replaces the note. A value containing "esxi" in any case
                // picks the ESXi version string, and any other value picks the vCenter one.
                if (vals.length >= 6)
                    value = vals[5].toLowerCase().contains("esxi") ? "APPVERSION_ESXI_V2" : "APPVERSION_VCENTER_V2";

                // A new entry is built that keeps the original's id, type, platform and key, while
                // the original is left as it was.
                gbiEntry = new BackupSetEntry(backupSetEntry.getId(), backupSetEntry.getType(), backupSetEntry.getPlatform(), value, backupSetEntry.getKey());
                gbiEntry.setExtra(new BackupSetExtra(host, username, password, port, sdkUrl));
            }
        }

        if (gbiEntry == null)
            gbiEntry = backupSetEntry;

        return gbiEntry;
    }

    public static void initVddk()
    {
        VddkLibrary.init();
    }
}
