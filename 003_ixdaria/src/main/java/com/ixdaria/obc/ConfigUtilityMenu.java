/*
 * Builds the console configuration utility as a state machine. A main menu branches to reading a
 * file, exporting as a system or text file, and listing the configuration, and each of those
 * states leads back to the menu or to the read state. All states share one configuration through a
 * one-element array.
 */
package com.ixdaria.obc;

public class ConfigUtilityMenu
    extends StateMachine
{
    /**
     * One-element holder passed by reference to every state, so a configuration that
     * ReadConfigState stores is seen by the export and list states.
     */
    private ConfigStore[] configHolder = new ConfigStore[1];

    public ConfigUtilityMenu(ConfigStore config)
    {
        configHolder[0] = config;

        MainMenuState menu = new MainMenuState();
        ReadConfigState read = new ReadConfigState(configHolder);
        ExportConfigState txtWrite = new ExportConfigState(configHolder, "EXPORT_TXT");
        ExportConfigState sysWrite = new ExportConfigState(configHolder, "EXPORT_SYS");
        ShowConfigState list = new ShowConfigState(configHolder);

        //Transitions from MainMenu
        menu.addTransition(menu.readState, read);
        menu.addTransition(menu.writeSysState, sysWrite);
        menu.addTransition(menu.writeTxtState, txtWrite);
        menu.addTransition(menu.listState, list);
        // The quit transition maps to no following state.
        menu.addTransition(menu.quitState, null);

        //Transitions from ReadConfig
        read.addTransition(read.loadedState, menu);
        read.addTransition(read.failedState, menu);

        //Transitions from ExportConfigState
        sysWrite.addTransition(sysWrite.doneState, menu);
        sysWrite.addTransition(sysWrite.retryState, menu);
        // Exporting with no configuration held goes to the read state rather than back to the
        // menu.
        sysWrite.addTransition(sysWrite.exitState, read);
        txtWrite.addTransition(txtWrite.doneState, menu);
        txtWrite.addTransition(txtWrite.retryState, menu);
        txtWrite.addTransition(txtWrite.exitState, read);

        //Transitions from ListState
        list.addTransition(list.doneState, menu);
        list.addTransition(list.failState, read);

        setInitialState(menu);
    }

    /**
     * java com.ixdaria.obc.ConfigUtilityMenu [CONFIG_DIR | FILE.sys | FILE.txt]: the menu over
     * the configuration read from the argument, or over none until one is read in.
     */
    public static void main(String[] args) throws Exception
    {
        // With no argument the menu starts with a null configuration, which the list and export
        // states report as not found.
        ConfigStore config = (args.length > 0) ? new ConfigStore(ConfigurationFile.load(args[0])) : null;
        new ConfigUtilityMenu(config).run();
    }
}
