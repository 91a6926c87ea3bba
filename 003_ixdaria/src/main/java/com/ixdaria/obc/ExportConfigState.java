/*
 * Asks for a file name and writes the shared configuration to it, as a system or plain text file
 * depending on the format chosen at construction. It checks that a non-empty configuration is held
 * and asks before overwriting an existing file. It returns a done, retry or exit transition;
 * ConfigUtilityMenu sends done and retry to the main menu and exit to the read state. An
 * IOException during input ends with a null transition.
 */
package com.ixdaria.obc;

import java.io.File;
import java.io.IOException;

public class ExportConfigState
    extends State
{
    /**
     * Returned after a successful save.
     */
    public final Transition doneState = new Transition(this);
    /**
     * Returned for an empty file name, a declined overwrite or a failed save.
     */
    public final Transition retryState = new Transition(this);
    /**
     * Returned when the holder is null or its configuration is empty.
     */
    public final Transition exitState = new Transition(this);

    private static final String overwriteMessage[] =
        {
            "File exist!"
        };

    private static final String exportPrompt[] =
        {
            "Export Configuration to file"
        };

    private ConsolePrompt fileInput;
    private ConsolePrompt overwriteInput;
    /**
     * Only "EXPORT_SYS" selects system-file output; any other value writes text.
     */
    private String exportFormat;
    private ConfigStore[] configHolder;

    public ExportConfigState(ConfigStore[] configBox, String selectedExportFormat)
    {
        this.configHolder = configBox;
        this.exportFormat = selectedExportFormat;
        if("EXPORT_SYS".equals(selectedExportFormat))
        {
            fileInput = new ConsolePrompt(exportPrompt, "Enter File Name (*.sys): ");
        }
        else if("EXPORT_TXT".equals(selectedExportFormat))
        {
            fileInput = new ConsolePrompt(exportPrompt, "Enter File Name (*.txt): ");
        }
        else
        {
            // Unknown format values get the text prompt, matching the text save that execute()
            // performs for them.
            fileInput = new ConsolePrompt(exportPrompt, "Enter File Name (*.txt): ");
        }
        overwriteInput = new ConsolePrompt(overwriteMessage, "Confirm Overwrite (Y/N): ");
    }

    public Transition execute()
    {
        try
        {
            // Read on every call, since ReadConfigState may replace the holder's element between
            // runs.
            ConfigStore config = configHolder[0];
            if(config == null)
            {
                System.out.println("Current Configuration NOT Found");
                return exitState;
            }
            else if(config.isEmpty())
            {
                System.out.println("Current Configuration NOT Found");
                return exitState;
            }
            else
            {
                String fileName;
                File resultFile;
                while(true)
                {
                    fileInput.display();
                    fileName = fileInput.readInput();
                    // An empty name ends the export with retryState.
                    if("".equals(fileName))
                    {
                        System.out.println("Current Configuration NOT Found");
                        System.out.println("");
                        return retryState;
                    }
                    resultFile = new File(fileName);

                    if(resultFile.exists())
                    {
                        overwriteInput.display();
                        // Input is upper-cased first, so "y" and "Y" both confirm; anything else,
                        // including empty input, cancels the export.
                        if(!(overwriteInput.readInput().toUpperCase().equals("Y")))
                        {
                            System.out.println("No file exported");
                            System.out.println("");
                            return retryState;
                        }
                    }

                    if("EXPORT_SYS".equals(exportFormat))
                    {
                        // toMap() rebuilds the flat map at each export, so the saved file reflects
                        // the current store.
                        if(ConfigurationFile.saveAsSystemFile(config.toMap(), fileName))
                        {
                            System.out.println("Current Configuration exported as system file");
                            break;
                        }
                        else
                        {
                            System.out.println("Failed to export file to " + fileName);
                            System.out.println("Please try again or use another filename");
                            System.out.println("");
                            return retryState;
                        }
                    }
                    else
                    {
                        if(ConfigurationFile.saveAsTextFile(config.toMap(), fileName))
                        {
                            System.out.println("SUCCESS!");
                            System.out.println("Current Configuration exported as plain text file" + fileName);
                            break;
                        }
                        else
                        {
                            System.out.println("Failed to export file to " + fileName);
                            System.out.println("Please try again or use another filename");
                            System.out.println("");
                            return retryState;
                        }
                    }
                }
                // Reached only through a break after a successful save, so resultFile is set.
                System.out.println("File Path: " + resultFile.getAbsolutePath());
                System.out.println("");
                return doneState;
            }
        }
        catch(IOException e)
        {
            System.out.println("");
            System.out.println("IO Exception raised when exporting configuration to file");
            e.printStackTrace();
            System.out.println("");
            System.out.println("Exit Utility");
            // A null transition is returned after an input error.
            return null;
        }
    }
}
