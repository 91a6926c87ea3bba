package com.ixdaria.obc;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Asks for an encryption key on the console: without echo when a terminal is attached, else as a
 * line of standard input.
 */
public class EncryptKeyPrompt implements KeyInput
{
	/** Standard input, for the console prompts of a run to share, so lines read ahead are not lost. */
	public static final BufferedReader STDIN = new BufferedReader(new InputStreamReader(System.in));

	private final String label;

	public EncryptKeyPrompt(String label)
	{
		this.label = label;
	}

	public String readKey() throws IOException
	{
		Console console = System.console();
		if (console != null)
		{
			char[] key = console.readPassword("%s: ", label);
			return key == null ? "" : new String(key);
		}
		System.out.print(label + ": ");
		String line = STDIN.readLine();
		if (line == null)
			throw new IOException("No input");
		return line.trim();
	}
}
