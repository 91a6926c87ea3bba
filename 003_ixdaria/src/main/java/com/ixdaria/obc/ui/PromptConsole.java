package com.ixdaria.obc.ui;

import com.ixdaria.obc.ConsoleRestoreLogger;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

/**
 * Prompts user for more information.<br>
 * Abstracts how user inputs get retrieved.<br>
 * <br>
 */
public class PromptConsole
				implements PromptInput
{

	/**
	 * String resources for labeling GUI items.
	 */
	protected static ObcRes obcRes = AppConfig.getObcRes();

	/*
	 * Retry selection for a set restore key.<br>
	 */
	private int selection = 1;

	/**
	 * Handles operations about input and output.<br>
	 */
	private ConsoleRestoreLogger settings;

	/**
	 * Accepts a class instance implementing operation interface here.<br>
	 * @param mod a class instance implementing operation interface.
	 */
	public PromptConsole(ConsoleRestoreLogger mod)
	{
		settings = mod;

	} // PromptConsole

	/**
	 * Asks for user-specified restore encryption key.
	 * @return a user entered key.
	 */
	public String getPrompt()
	{
		// The key comes from the console logger, not from this class.
		return settings.requestEncryptingKey();

	} // getPrompt()

	/**
	 * Tells user selection.<br>
	 * @return user selection code.
	 */
	public int getSelection()
	{
		return selection;

	} // getSelection()

	/**
	 * Tells user decision.
	 */
	public void select(String selectedKey, String backupSetName)
	{
		// The retry choice replaces any earlier selection.
		selection = settings.promptKeyRetry(selectedKey, backupSetName);

	} // select

} // end of PromptConsole class
