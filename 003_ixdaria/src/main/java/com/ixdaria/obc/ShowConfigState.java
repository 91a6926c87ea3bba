/*
 * Prints the shared configuration as a report with user, server and backup-set sections, each
 * skipped when empty. Each backup set is listed with its crypto fields and its schedule. A missing
 * or empty configuration prints a not-found message and returns failState, which ConfigUtilityMenu
 * routes to the read state; otherwise execute() returns doneState.
 */
package com.ixdaria.obc;

import java.util.HashMap;
import java.util.Iterator;

public class ShowConfigState
    extends State
{
    public final Transition doneState = new Transition(this);
    public final Transition failState = new Transition(this);
    private ConfigStore[] configHolder;

    public ShowConfigState(ConfigStore[] configBox)
    {
        this.configHolder = configBox;
    }

    public Transition execute()
    {

        //Check if Configuration has been loaded
        ConfigStore config = configHolder[0];
        // Null means nothing has been read yet, as when the menu started without an argument.
        if(config == null)
        {
            System.out.println("Current Configuration NOT Found");
            System.out.println("");
            return failState;
        }
        else if(config.isEmpty())
        {
            System.out.println("Current Configuration NOT Found");
            System.out.println("");
            return failState;
        }

        printConfig();
        return doneState;
    }

    /**
     * Reads the holder again; execute() has already checked that it is non-null and non-empty.
     */
    private void printConfig()
    {
        ConfigStore config = configHolder[0];
        HashMap userConfig = config.getUserConfig();
        HashMap serverConfig = config.getServerConfig();
        HashMap backupSets = config.getBackupSets();
        HashMap schedules = config.getSchedules();

        System.out.println("Current Configuration");
        if(!userConfig.isEmpty())
        {
            Iterator iterator = null;
            String currentKey = "";
            String currentValue = "";

            //print user config
            iterator = userConfig.keySet().iterator();
            System.out.println("User Config");

            while(iterator.hasNext())
            {
                // Entries print in HashMap iteration order, which need not match the order in the
                // file.
                currentKey = (String)iterator.next();
                currentValue = (String)userConfig.get(currentKey);

                System.out.println("- " + currentKey + "=" + currentValue);
            }
            System.out.println("");
        }
        if(!serverConfig.isEmpty())
        {
            Iterator iterator = null;
            String currentKey = "";
            String currentValue = "";

            //print server config
            iterator = serverConfig.keySet().iterator();
            System.out.println("Server Config");
            while(iterator.hasNext())
            {
                currentKey = (String)iterator.next();
                currentValue = (String)serverConfig.get(currentKey);
                System.out.println("- " + currentKey + "=" + currentValue);
            }
            System.out.println("");
        }
        if(!backupSets.isEmpty())
        {
            Iterator iterator = null;
            String currentKey = "";
            String currentScheduledStatus = "";
            CryptoSettings currentValue = null;

            //print backup set config
            iterator = backupSets.keySet().iterator();
            System.out.println("Backup Set Config");

            // Backup sets are numbered from 1 because index is pre-incremented.
            int index = 0;

            while(iterator.hasNext())
            {
                currentKey = (String)iterator.next();
                currentValue = (CryptoSettings)backupSets.get(currentKey);
                // Looked up by backup-set name. When no schedule entry exists the line prints
                // "null", because concatenating a null reference produces that text. Schedules
                // without a matching backup set are never printed.
                currentScheduledStatus = (String)schedules.get(currentKey);

                System.out.println(String.valueOf(++index) + ")Backup Set:" + currentKey);
                System.out.println("- Padding   :" + currentValue.getPadding());
                System.out.println("- Algorithm :" + currentValue.getAlgorithm());
                System.out.println("- Mode      :" + currentValue.getMode());
                System.out.println("- Key       :" + currentValue.getKey());
                System.out.println("- Scheduled :" + currentScheduledStatus);
                System.out.println("");
            }
        }
        System.out.println("End of report");
        System.out.println("");
    }
}
