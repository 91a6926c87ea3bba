/*
 * A PairEntry that also carries a backup type and a FileBSetValidator, and that orders entries
 * first by the numeric value of their job key and then by type. checkDeltaPath builds these
 * entries for full and delta files, and newInstance yields an empty entry tied to the same
 * validator.
 */
package com.ixdaria.obc;

import java.util.Collection;

class DeltaEntry extends PairEntry
{
    /**
     * Defaults to "" for entries built with the one-argument constructor.
     */
    private String backupType = "";
    final FileBSetValidator validator;

    public DeltaEntry(FileBSetValidator validator)
    {
        super();
        this.validator = validator;
    }

    public DeltaEntry(FileBSetValidator validator, JobKey curId, JobKey linkId, DeltaEntry prev, Collection c, boolean link, String type)
    {
        super(curId, linkId, prev, c, link);
        this.validator = validator;
        this.backupType = type;
    }

    @Override
    public PairEntry newInstance()
    {
        return new DeltaEntry(validator);
    }

    public String getBackupType()
    {
        return backupType;
    }

    /**
     * An argument that is not a DeltaEntry, null included, sorts first; o1 is checked before o2,
     * so two non-entries give -1. Both job keys must be JobId or the cast throws
     * ClassCastException. Equal jobs compare by type string; otherwise the larger job wins, e.g.
     * jobs 7 and 3 give 10, jobs 3 and 7 give -10.
     */
    public int compareEntries(Object o1, Object o2)
    {
        DeltaEntry deltaEntry1 = null;
        DeltaEntry deltaEntry2 = null;
        if (o1 instanceof DeltaEntry)
        {
            deltaEntry1 = (DeltaEntry) o1;
        }
        if (o2 instanceof DeltaEntry)
        {
            deltaEntry2 = (DeltaEntry) o2;
        }

        if (deltaEntry1 == null)
        {
            return -1;
        }
        if (deltaEntry2 == null)
        {
            return 1;
        }
        long backupJob1 = ((JobId) deltaEntry1.getJobKey()).getValue();
        long backupJob2 = ((JobId) deltaEntry2.getJobKey()).getValue();
        String type1 = deltaEntry1.getBackupType();
        String type2 = deltaEntry2.getBackupType();

        if (backupJob1 == backupJob2)
        {
            if (type1.equals(type2))
            {
                return 0;
            }
            else
            {
                return type1.compareTo(type2);
            }
        }

        if (backupJob1 > backupJob2)
        {
            return 10;
        }
        return -10;
    }

    @Override
    public int hashCode()
    {
        // Hashes only the job key, so entries of one job with different types share a hash while
        // compareEntries keeps them apart.
        return getJobKey().hashCode();
    }

    public int compareTo(Object o)
    {
        return this.compareEntries(this, o);
    }
}
