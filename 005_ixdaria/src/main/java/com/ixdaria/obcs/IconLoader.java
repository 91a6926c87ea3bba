package com.ixdaria.obcs;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path.
 */
public class IconLoader
{
	/**
	 * The icon at a class path resource, e.g. "/images/system/node_ex_db.gif".
	 *
	 * @throws IllegalArgumentException when there is no such resource
	 */
	public static Icon getIcon(String path)
	{
		URL url = IconLoader.class.getResource(path);
		if (url == null)
		{
			throw new IllegalArgumentException("No icon '" + path + "'");
		}
		return new ImageIcon(url);
	}
}
