package com.ixdaria.obc;

import java.util.Comparator;

/**
 * Provides a means to compare volume (*.spf) and incremental file (*.spi) names.
 *
 */
public class VolumeFileComparator implements Comparator
{
    private final ShadowProtectBackup3 spb;


    /**
     * constructor
     * @param spb <code>ShadowProtectBackup3</code> the instance that owns the files about to be compared
     */
    public VolumeFileComparator(ShadowProtectBackup3 spb) {

        this.spb = spb;
    }


    /**
     * @see java.util.Comparator#compare(Object, Object)
     */
    public int compare(Object o1, Object o2) {
        String f1 = (String) o1;
        String f2 = (String) o2;
        int d1 = ShadowProtectBackup3.depthOf(spb, f1);
        int d2 = ShadowProtectBackup3.depthOf(spb, f2);
        // Orders by depth only. Depths are small, so the subtraction cannot overflow. Equal depths
        // compare equal, and Collections.sort keeps their listing order.
        return d1 - d2;
    }
}
