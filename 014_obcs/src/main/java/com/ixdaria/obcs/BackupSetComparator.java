package com.ixdaria.obcs;

import java.util.Comparator;

/**
 * Orders the backup sets of an account by name.
 */
class BackupSetComparator implements Comparator
{
    private final UserAccount owner;

    BackupSetComparator(UserAccount owner)
    {
        this.owner = owner;
    }

    public int compare(Object o1, Object o2)
    {
        return String.valueOf(((BackupSet) o1).getName()).compareTo(String.valueOf(((BackupSet) o2).getName()));
    }
}
