/*
 * Holds an on/off flag and a label for fast backup; the flag is fixed at construction because only
 * the label has a setter.
 */
package com.ixdaria.obc;

public class FastBackup
{
	private boolean enabled;
	private String label;

	public FastBackup()
	{
		this(false, "");
	}

	public FastBackup(boolean enabled, String label)
	{
		this.enabled = enabled;
		this.label = label;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String toString()
	{
		return "Fast Backup";
	}

	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof FastBackup)
		{
			FastBackup fb = (FastBackup)obj;
			// Calls equals on this object's label, so a null label throws NullPointerException
			// here.
			return (enabled == fb.isEnabled()
				&& label.equals(fb.getLabel()));
		}
		return false;
	}

	public Object clone()
	{
		return new FastBackup(enabled, label);
	}
}
