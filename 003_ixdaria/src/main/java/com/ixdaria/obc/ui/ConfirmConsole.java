package com.ixdaria.obc.ui;

import com.ixdaria.obc.ConsoleRestoreLogger;

public class ConfirmConsole
				implements ReportHandler
{

	/**
	 * Debug switch: when set, <code>getStatusCode()</code> always gives 2.
	 */
	public static final boolean enforceYesToAll =
																							"true"
																																.equalsIgnoreCase(System
																																												.getProperty("com.ixdaria.obc.ui.ConfirmConsole.DEBUG_ENFORCE_2_YES_TO_ALL"));

	/*
	 * Handles operations about input and output.<br>
	 */
	private ConsoleRestoreLogger inputHandler = null;

	/**
	 * Prompt selection.<br>
	 */
	private int answer = -1;

	/**
	 * Constructor.
	 * @param selection code.
	 * @param handler operation module.
	 */
	public ConfirmConsole(int selection, ConsoleRestoreLogger handler)
	{
		// The given selection is the answer until reportStatus() replaces it with the user's
		// choice.
		answer = selection;
		inputHandler = handler;

	} // ConfirmConsole

	/**
	 * Answer user selection.
	 * @return user selection code.
	 */
	public int getStatusCode()
	{
		// While the debug switch is on, the user's real answer is ignored.
		return enforceYesToAll ? 2 : answer;

	} // getStatusCode()

	/**
	 * Reports the status to the user, and stores the selection made.<br>
	 * @param status request status code.
	 * @param buttons list of buttons the user can choose from.
	 * @param message text message for properly handling by the invoker.
	 */
	public void reportStatus(int status, String filename1, String filename2, String buttons, String message)
	{
		// Each report overwrites the previous answer; only the latest prompt result is kept.
		answer = inputHandler.promptOverwrite(status, filename1, filename2, buttons, message);

	} // reportStatus()

} // ConfirmConsole class
