package com.ixdaria.obc;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import com.ixdaria.afc.util.VolumeUtil;
import com.ixdaria.obc.core.AppConfig;

/**
 * <p>
 * The class manages the backup sets loaded from XML, keyed by backup set type.
 */
public class BackupSetManager implements BackupSetLoader
{

    /**
     * Backup sets keyed by type. A later set of the same type replaces the earlier one.
     */
    private HashMap backupSetMap;
    private AppConfig context = null;
    /**
     * Types already prepared. A type stays here even if a later load replaces its set, so that set
     * is not prepared again.
     */
    private ArrayList loadedNames;

    public BackupSetManager(AppConfig context)
    {
        backupSetMap = new HashMap();
        loadedNames = new ArrayList();
        this.context = context;
    }

    public void putBackupSets(ArrayList backupsets)
    {
        for (int i = 0; i < backupsets.size(); i++)
        {
            BackupSet bs = (BackupSet) backupsets.get(i);
            if (bs != null)
            {
                // Null entries are skipped.
                backupSetMap.put(bs.getType(), bs);
            }
        }
    }

    /**
     * Retrieve the BackupSet object of the specified backup type.
     * <br>
     * 
     * @param name the backup set type
     * @return If specified backup type set does not exist, new BackupSet object is return with its type set to the given name.
     */
    public BackupSet getBackupSet(String name)
    {
        BackupSet bs = null;
        if (backupSetMap.containsKey(name))
        {
            bs = (BackupSet) backupSetMap.get(name);
            bs.setAppConfig(context);

            //prepare the backup set only on its first request
            if (!loadedNames.contains(name))
            {
                BackupSetHelper.prepareBackupSet(bs);
                // process -allCritical
                if ("Microsoft Windows System Backup".equals(name) && bs.getOptions().contains("[-allCritical]"))
                {
                    ArrayList volumes = VolumeUtil.getVolumeList();

                    boolean cDriveFound = false;

                    if (volumes.contains("C:\\"))
                    {
                        bs.addVolume("C:\\");
                        cDriveFound = true;
                    }

                    for (int i = 0; i < volumes.size(); i++)
                    {
                        Object voln = volumes.get(i);
                        //UNC special volumes are always added.
                        //Otherwise only the first volume is added, and only if C: was not found.
                        if ((voln instanceof String) == false)
                            continue;
                        String volname = (String) voln;
                        if (volname.startsWith("\\\\?\\"))
                        {
                            bs.addVolume(volname);
                            continue;
                        }

                        if (!cDriveFound)
                        {
                            cDriveFound = true;
                            bs.addVolume(volname);
                        }
                    }
                }
                loadedNames.add(name);
            }
        }
        else
        {
            // An unknown type gets a new set that is not stored in the map, so each call returns a
            // fresh object.
            bs = new BackupSet(context);
            bs.setType(name);
        }
        return bs;
    }

    public void load(InputStream is, AppConfig ac)
            throws ConnectionException, AddOnModulesExceededException, ClientTypeIncorrectException, PasswordIncorrectException,
            ServerStoppedException, UserLockedException, UserNotExistException, UserQuotaExceededException, UserSuspendedException, IOException
    {
        // The loader is given a clone of ac rather than ac itself.
        AppConfig tmpAc = (AppConfig) ac.clone();
        DefaultBackupSetLoader dbsl = new DefaultBackupSetLoader(tmpAc, is);
        putBackupSets(dbsl.getBackupSets());
    }

}
