/*
 * Splits a flat string map of configuration entries into four groups and rebuilds the flat form on
 * demand. Keys starting with "BSET-" become CryptoSettings keyed by backup-set name, and
 * "RUN-SCHEDULE-" keys become schedule strings under the same name. Two fixed key lists fill the
 * user and server groups, and all other keys are dropped. The menu states read the groups through
 * the getters, and toMap() writes them back for export, pairing each backup set with its schedule.
 */
package com.ixdaria.obc;

import java.util.HashMap;
import java.util.Iterator;

public class ConfigStore
{
    /**
     * Holds "ID", "PWD", "LANG" and "SAVE_PWD" under their original keys; serverConfig holds the
     * host, protocol and proxy keys the same way.
     */
    private HashMap userConfig;
    private HashMap serverConfig;
    private HashMap backupSets;
    private HashMap schedules;
    /**
     * Set as soon as any recognized key is seen; isEmpty() checks it before looking at the maps.
     */
    private boolean hasData;

    public ConfigStore()
    {
        userConfig = new HashMap(4);
        serverConfig = new HashMap(12);
        backupSets = new HashMap(10);
        schedules = new HashMap(10);
        hasData = false;
    }

    //Constructor takes a plain HashMap and separate into parts
    public ConfigStore(HashMap source)
    {
        // Starts from the empty maps of the no-argument constructor; source must not be null,
        // since isEmpty() is called on it directly.
        this();

        if(source.isEmpty())
        {
            hasData = false;
        }
        else
        {
            String currentKey = "";
            String currentValue = "";
            
            String dataKey = "";
            String dataValue = "";            
            for(Iterator iterator = source.keySet().iterator(); iterator.hasNext();)
            {
                // Keys and values are cast to String, so an entry of any other type throws
                // ClassCastException.
                currentKey = (String)iterator.next();
                currentValue = (String)source.get(currentKey);

                //Check String to see what part it belongs to
                if(currentKey.startsWith("BSET-"))
                {
                    hasData = true;
                    // "BSET-daily" gives the backup-set name "daily".
                    dataKey = currentKey.substring("BSET-".length());
                    dataValue = currentValue;

                    //formatting CryptoSettings back
                    int commaIndex1 = dataValue.indexOf(",");
                    // The value needs at least three commas, and only the first three split
                    // fields, so the key part keeps any further commas.
                    int commaIndex2 = dataValue.indexOf(",", commaIndex1 + 1);
                    int commaIndex3 = dataValue.indexOf(",", commaIndex2 + 1);

                    //Skip malformed CryptoSettings
                    if((commaIndex1 == -1) || (commaIndex2 == -1) || (commaIndex3 == -1))
                    {
                        // hasData is already set at this point, but isEmpty() still falls through
                        // to the map checks, so a source holding only skipped entries reads as
                        // empty.
                        continue;
                    }

                    // Field order is padding, algorithm, mode, key; for example "p,a,m,k1,k2"
                    // gives padding "p", algorithm "a", mode "m" and key "k1,k2".
                    String sPadding = dataValue.substring(0, commaIndex1);
                    String sAlgorithm = dataValue.substring(commaIndex1 + 1, commaIndex2);
                    String sMode = dataValue.substring(commaIndex2 + 1, commaIndex3);
                    String sKeySettings = dataValue.substring(commaIndex3 + 1);
                    CryptoSettings keySettings = new CryptoSettings(sKeySettings, sAlgorithm, sMode, sPadding);

                    backupSets.put(dataKey, keySettings);
                }
                else if(currentKey.startsWith("RUN-SCHEDULE-"))
                {
                    hasData = true;
                    // "RUN-SCHEDULE-daily" is stored under "daily", the same name a "BSET-daily"
                    // entry uses, so the two can be paired later.
                    dataKey = currentKey.substring("RUN-SCHEDULE-".length());
                    dataValue = currentValue;

                    schedules.put(dataKey, dataValue);
                }
                else if(currentKey.equals("ID") || currentKey.equals("PWD") || currentKey.equals("LANG") || currentKey.equals("SAVE_PWD"))
                {
                    hasData = true;
                    dataKey = currentKey;
                    dataValue = currentValue;

                    userConfig.put(dataKey, dataValue);
                }
                else if(currentKey.equals("HOST") || currentKey.equals("PROTOCOL") || currentKey.equals("http.proxyHost") || currentKey.equals("http.proxyPort") || currentKey.equals("https.proxyHost") || currentKey.equals("https.proxyPort") || currentKey.equals("SOCK4_HOST") || currentKey.equals("SOCK4_PORT") || currentKey.equals("SOCK5_HOST") || currentKey.equals("SOCK5_PORT") || currentKey.equals("PROXY_USERNAME") || currentKey.equals("PROXY_PASSWORD"))
                {
                    hasData = true;
                    dataKey = currentKey;
                    dataValue = currentValue;

                    serverConfig.put(dataKey, dataValue);
                }
            }
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by callers alter this store; the
     * other getters behave the same way.
     */
    public HashMap getUserConfig()
    {
        return userConfig;
    }

    public HashMap getServerConfig()
    {
        return serverConfig;
    }

    public HashMap getBackupSets()
    {
        return backupSets;
    }

    public HashMap getSchedules()
    {
        return schedules;
    }

    /**
     * True when no recognized key was read, or when all four groups are empty.
     */
    public boolean isEmpty()
    {
        if(!hasData)
        {
            return true;
        }
        else
        {
            return (userConfig.isEmpty() && serverConfig.isEmpty() && backupSets.isEmpty() && schedules.isEmpty());
        }
    }

    /**
     * Produces keys in the same format the constructor accepts, or a new empty map when isEmpty()
     * is true.
     */
    public HashMap toMap()
    {
        if(this.isEmpty())
        {
            return new HashMap();
        }
        else
        {
            HashMap result = new HashMap(30);
            String currentKey = "";
            String currentValue = "";

            //User Config
            for(Iterator iterator = userConfig.keySet().iterator(); iterator.hasNext();)
            {
                currentKey = (String)iterator.next();
                currentValue = (String)userConfig.get(currentKey);
                result.put(currentKey, currentValue);
            }

            //Server Config
            for(Iterator iterator = serverConfig.keySet().iterator(); iterator.hasNext();)
            {
                currentKey = (String)iterator.next();
                currentValue = (String)serverConfig.get(currentKey);
                result.put(currentKey, currentValue);
            }

            //Backup Set Config
            for(Iterator iterator = backupSets.keySet().iterator(); iterator.hasNext();)
            {
                currentKey = (String)iterator.next();
                CryptoSettings keySettings = (CryptoSettings)backupSets.get(currentKey);

                // Rebuilds "padding,algorithm,mode,key", the order the constructor parses.
                currentValue = keySettings.getPadding() + "," + keySettings.getAlgorithm() + "," + keySettings.getMode() + "," + keySettings.getKey();

                result.put("BSET-" + currentKey, currentValue);

                //Need to add respective Schedule Config
                String keyForSchedule = "RUN-SCHEDULE-" + currentKey;
                // Schedules are written only for names present in backupSets. A backup set with no
                // schedule gets "N", and a schedule with no matching backup set is left out.
                String valueForSchedule = (String)schedules.get(currentKey);

                if(valueForSchedule == null)
                {
                    valueForSchedule = "N";
                }
                result.put(keyForSchedule, valueForSchedule);
            }

            return result;
        }
    }
}
