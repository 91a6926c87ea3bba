package com.ixdaria.obc;

/**
 * Receives the questions a vCenter connection asks while it restores inventory: name conflicts
 * and VM questions. Returns the chosen answer, or null to take the default.
 */
public interface HostListener
{
	public String onPrompt(String kind, String label, String name, String value, boolean canRename, String newName);
}
