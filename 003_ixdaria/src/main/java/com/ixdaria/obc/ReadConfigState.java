/*
 * Prompts for a configuration file, loads it through ConfigurationFile.load, and stores the result
 * in the shared holder only when it contains at least one recognized entry. Every outcome returns
 * loadedState or failedState, both of which ConfigUtilityMenu routes back to the main menu, except
 * an IOException, which returns null.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

public class ReadConfigState
    extends State
{
    public final Transition loadedState = new Transition(this);
    public final Transition failedState = new Transition(this);
    private ConfigStore[] configHolder;
    private static final String readPrompt[] =
        {
            "Read in Configuration from file"
        };

    private ConsolePrompt fileInput;

    public ReadConfigState(ConfigStore[] configBox)
    {
        this.configHolder = configBox;
        fileInput = new ConsolePrompt(readPrompt, "Enter File Name (*.sys or *.txt): ");
    }

    public Transition execute()
    {
        try
        {
            fileInput.display();
            String fileName = fileInput.readInput();
            System.out.println("");

            // An empty name fails without touching the file system.
            if("".equals(fileName))
            {
                System.out.println("File name or path NOT provided");
                System.out.println("");
                return failedState;
            }
            else
            {
                File file = new File(fileName);
                // Existence is checked first, so a missing file gives a message instead of a load
                // attempt.
                if(file.exists())
                {
                    ConfigStore config = new ConfigStore(ConfigurationFile.load(fileName));
                    // A file with none of the keys that ConfigStore recognizes leaves the
                    // previously held configuration in place.
                    if(config.isEmpty())
                    {
                        System.out.println("Specified file contain no related information.");
                        System.out.println("Skipped importing from " + fileName);
                        System.out.println("");
                        return failedState;
                    }
                    else
                    {
                        // Replacing the array element makes the new configuration visible to every
                        // state that shares the holder.
                        configHolder[0] = config;
                        System.out.println("Read in succesfully from " + fileName);
                        System.out.println("");
                        return loadedState;
                    }
                }
                else
                {
                    System.out.println("File does not exist");
                    System.out.println("Please provide the correct name or path");
                    System.out.println("");
                    return failedState;
                }
            }
        }
        catch(IOException e)
        {
            System.out.println("IO Exception raised when reading configuration from file");
            e.printStackTrace();
            System.out.println("");
            System.out.println("Exit Utility");
            return null;
        }
    }
}
