/*
 * Holds an enabled switch with a label and a value string, both empty by default, with field-wise
 * equality and a copying clone.
 */
package com.ixdaria.obcs;

public class LabeledFlag
{
	private boolean enabled = false;
	private String label = "";
	private String value = "";

	public LabeledFlag()
	{
	}

	public LabeledFlag(boolean enabled, String label, String value)
	{
		this.enabled = enabled;
		this.label = label;
		this.value = value;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}

	public Object clone()
	{
		return new LabeledFlag(enabled, label, value);
	}

	public boolean equals(Object obj)
	{
		if ((obj == null) || !(obj instanceof LabeledFlag))
		{
			return false;
		}
		LabeledFlag flag = (LabeledFlag)obj;
		// Strings are compared with equals, so a null label or value set through the setters or
		// constructor makes this throw NullPointerException.
		return ((enabled == flag.isEnabled()) && label.equals(flag.getLabel()) && value.equals(flag.getValue()));
	}

}
