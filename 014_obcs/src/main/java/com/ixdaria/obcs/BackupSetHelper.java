package com.ixdaria.obcs;

import java.util.ArrayList;

/**
 * Completes a backup set read from an account: its lists are never null.
 */
public class BackupSetHelper
{
    public static void prepare(BackupSet bset)
    {
        if (bset.getSelectedSources() == null)
            bset.setSelectedSources(new ArrayList());
        if (bset.getDeselectedSources() == null)
            bset.setDeselectedSources(new ArrayList());
        if (bset.getFilters() == null)
            bset.setFilters(new ArrayList());
    }
}
