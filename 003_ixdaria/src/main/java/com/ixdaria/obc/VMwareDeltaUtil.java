/*
 * Static helpers for the VMware id. It is stored in the exchange mail id slot of a BackupFile3 and
 * read from the mail id of a RestoreFile2. The helpers build the id from parts with
 * VddkFileId.build, check it with VddkFileId.isValid, and read back the VM name, uuid, disk key
 * and index. buildDeltaArray turns a list of indexed delta entries into a dense array.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.VddkDeltaEntry;
import com.ixdaria.afc.vmware.vddk.VddkDeltaException;
import com.ixdaria.afc.vmware.vddk.VddkFileId;

import java.util.ArrayList;

public class VMwareDeltaUtil
{      
    private static void setVmwareId(BackupFile3 entry, String mailId)
    {
        entry.setExMailId( mailId );
    }
    
    public static String getVmwareId(BackupFile3 entry)
    {
        return entry.getExMailId();
    }

    public static String getVmwareId(RestoreFile2 entry)
    {
        return entry.getMailId();
    }

    public static boolean hasVmwareId(BackupFile3 entry)
    {
        // A null entry has no id. Otherwise, VddkFileId.isValid decides.
        return entry == null ? false : VddkFileId.isValid( getVmwareId( entry ) );
    }

    public static boolean hasVmwareId(RestoreFile2 entry)
    {
        return entry == null ? false : VddkFileId.isValid( getVmwareId( entry ) );
    }

    public static Object[] buildDeltaArray(ArrayList deltaList) throws VddkDeltaException
    {      
        // An empty list, a zero count from VddkDeltaEntry.getCount, and any slot left unfilled all
        // raise the same exception.
        if (deltaList.size() == 0)
            throw new VddkDeltaException( "VDDK delta is broken" );

        int length = VddkDeltaEntry.getCount( deltaList );
		
        if (length == 0)
            throw new VddkDeltaException( "VDDK delta is broken" );

        Object[] fileKeys = new Object[length];

        for (VddkDeltaEntry record: (ArrayList<VddkDeltaEntry>) deltaList)
        {
            // Entries with an index outside 0..length-1 are ignored, and a later entry with the
            // same index overwrites an earlier one. For example, a count of 3 with indexes 0 and 2
            // leaves slot 1 null, and the loop below throws.
            if (record.getIndex() >= 0 && record.getIndex() < fileKeys.length)
                fileKeys[record.getIndex()] = record.getValue();
        }
		
        for (Object item: fileKeys)
        {
            if (item == null)
                throw new VddkDeltaException( "VDDK delta is broken" );
        }
		
        return fileKeys;
    }

    /**
     * batchId is turned into its decimal string before the id is built. The result replaces any
     * earlier id on the entry.
     */
    public static void setVmwareIdFromParts(BackupFile3 entry, String transType, int batchId, String vmName, String uuid, String type, String rowId)
    {                
        String mailId = VddkFileId.build( transType, String.valueOf(batchId), vmName, uuid, type, rowId );
        
        setVmwareId( entry, mailId );
    }
  
    public static String getVmwareName(BackupFile3 entry)
    {        
        return VddkFileId.getVmName( getVmwareId( entry ) );
    }    
        
    public static String getVmwareUuid(BackupFile3 entry)
    {
        return VddkFileId.getVmUuid( getVmwareId( entry ) );
    }
        
    /**
     * The name a delta file of a disk is known by in a restore: its whole id.
     */
    public static String getDiskName(RestoreFile2 entry)
    {
        return getVmwareId( entry );
    }

    /**
     * The key of the disk (first part of the id) a delta file belongs to; -1 without a valid id.
     */
    public static int getDiskKey(RestoreFile2 entry)
    {
        if (!hasVmwareId( entry ))
            return -1;
        try
        {
            // The transfer-type part of the id is read as the disk key, so "2" gives 2. A
            // non-numeric part gives -1.
            return Integer.parseInt( VddkFileId.getTransferType( getVmwareId( entry ) ) );
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    /**
     * The index part is parsed as a decimal int. Entries without a valid id give -1.
     */
    public static int getVmwareIndex(RestoreFile2 entry)
    {
        if (hasVmwareId( entry ))
            return Integer.valueOf( VddkFileId.getIndex( getVmwareId( entry ) ) );        
        else
            return -1;
    }                
}
