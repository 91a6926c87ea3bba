package com.ixdaria.obcs;

import javax.swing.Icon;

/**
 * An item of an icon list: its name, the key it stands for, its value (e.g. a source type) and
 * the icon, title and description the list shows.
 */
public class IconListItem<T>
{
	protected final String name;

	protected final String key;

	protected final T value;

	protected Icon icon = null;

	protected String title;

	protected String description = "";

	public IconListItem(String name, String key, T value)
	{
		this.name = name;
		this.key = key;
		this.value = value;
		this.title = name;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public T getValue()
	{
		return value;
	}

	public Icon getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
