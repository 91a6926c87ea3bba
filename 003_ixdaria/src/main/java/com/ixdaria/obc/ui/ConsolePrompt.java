package com.ixdaria.obc.ui;

import com.ixdaria.obc.EncryptKeyPrompt;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;

/**
 * Prompts on the console for a choice and, if chosen, reads two further inputs.
 */
public class ConsolePrompt implements Prompt
{

	public static final String lineSeparator = System.getProperty("line.separator");

	protected static ObcRes resources = AppConfig.getObcRes();

	/** One reader over System.in for every call, so answers piped ahead for a later prompt are kept. */
	private static final BufferedReader STDIN = EncryptKeyPrompt.STDIN;

	private String firstInput;
	private String secondInput;

	public int promptChoice(String label, String choices, String question, String firstInputPrompt, String secondInputPrompt)
	{
		BufferedReader stdin = STDIN;
		while (true)
		{
			try
			{
				System.out.println(lineSeparator + lineSeparator + label);
				System.out.println(choices);
				System.out.print(question + " >>");
				String response = stdin.readLine();
				if (response == null) return 0; // end of input: as "a"

				// Only "a" (returns 0) and "c" (returns 1) are accepted, ignoring case and
				// surrounding spaces. Any other answer shows the prompt again. The two inputs are
				// set only on "c", so after "a" they keep their earlier values.
				if (response.trim().toLowerCase().equals("a")) return 0;
				else if (response.trim().toLowerCase().equals("c"))
				{
					System.out.print(firstInputPrompt + " >>");
					firstInput = stdin.readLine();
					System.out.print(secondInputPrompt + " >>");
					secondInput = stdin.readLine();
					return 1;
				}
			}
			catch (Throwable t)
			{
				return 0; // input unreadable: as end of input
			}
		}
	}

	public String getFirstInput()
	{
		return firstInput;
	}

	public String getSecondInput()
	{
		return secondInput;
	}
}
