package com.ixdaria.obc.ui;

/**
 * Prompts user for specific information.<br>
 * Abstracts how user inputs get retrieved.<br>
 * <br>
 */
public interface PromptInput
{

	/**
	 * Asks for user-specified backup set encryption key.
	 * @return a user entered key.
	 */
	public String getPrompt();

	/**
	 * Tells user selection.<br>
	 * @return user selection code.
	 */
	public int getSelection();

	/**
	 * Asks the user for a selection about a given key.<br>
	 * @param key the selected key.
	 * @param codename the name of the backup set for this selected key.
	 */
	public void select(String key, String codename);

} // end of PromptInput interface
