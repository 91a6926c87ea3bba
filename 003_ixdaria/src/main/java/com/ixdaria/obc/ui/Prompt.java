/*
 * Offers a choice with two follow-up inputs; ConsolePrompt returns 0 or 1 and keeps the inputs.
 */
package com.ixdaria.obc.ui;

public interface Prompt
{
	public int promptChoice(String label, String choices, String question, String firstInputPrompt, String secondInputPrompt);
	public String getFirstInput();
	public String getSecondInput();
}
