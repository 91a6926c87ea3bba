package com.ixdaria.obc.ui;

/**
 * Whether the console jobs may ask the user; while disabled they neither print a prompt nor read
 * an answer.
 */
public class PromptSettings
{
	public static boolean disabled = false;
}
