/*
 * Shows the five-item main menu and turns the chosen number into one of five transitions,
 * prompting again after any other input. An IOException while reading prints its stack trace and
 * ends with a null transition.
 */
package com.ixdaria.obc;

import java.io.IOException;

public class MainMenuState
    extends State
{
    /**
     * Transitions for options 1 to 5 in order; ConfigUtilityMenu maps each one to its target
     * state.
     */
    public final Transition readState = new Transition(this);
    public final Transition writeSysState = new Transition(this);
    public final Transition writeTxtState = new Transition(this);
    public final Transition listState = new Transition(this);
    public final Transition quitState = new Transition(this);
    private static final String menuLines[] =
        {
            "Main Menu:", "----------", " (1). Read Configuration From File", " (2). Write Configuration To Sys File",
            " (3). Write Configuration To Txt File", " (4). List Current Configuration", " (5). Quit"
        };

    private ConsolePrompt choiceInput = new ConsolePrompt(menuLines, "Your Choice: ");

    public MainMenuState()
    {
    }

    public Transition execute()
    {
        try
        {
            while(true)
            {
                choiceInput.display();
                String choice = choiceInput.readInput();
                System.out.println("");
                // Matching is by exact string, so only "1" to "5" are accepted.
                if("1".equals(choice))
                {
                    return readState;
                }
                else if("2".equals(choice))
                {
                    return writeSysState;
                }
                else if("3".equals(choice))
                {
                    return writeTxtState;
                }
                else if("4".equals(choice))
                {
                    return listState;
                }
                else if("5".equals(choice))
                {
                    // Only the quit choice prints an exit message; ConfigUtilityMenu maps its
                    // transition to no following state.
                    System.out.println("Exit Utility");
                    System.out.println("");
                    return quitState;
                }

                // Reached for any other input, including empty input, after which the loop shows
                // the menu again.
                System.out.println("Invalid Choice. Please make another selection");
                System.out.println("");
            }
        }
        catch(IOException e)
        {
            System.out.println("");
            e.printStackTrace();
            System.out.println("");
            return null;
        }
    }
}
