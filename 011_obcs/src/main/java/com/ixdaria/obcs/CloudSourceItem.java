/*
 * List item for a cloud source whose icon is picked from its cloud type when it is built. Both
 * icons are loaded once from classpath images and shared by all instances.
 */
package com.ixdaria.obcs;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class CloudSourceItem extends IconListItem<Object>
{
	protected static final Icon fileIcon = new ImageIcon(CloudSourceItem.class.getResource("/images/cbkGo_File_icon.png"));

	protected static final Icon m365Icon = new ImageIcon(CloudSourceItem.class.getResource("/images/cbkGo_M365_icon.png"));

	public CloudSourceItem(String name, String key, String cloudType)
	{
		super(name, key, cloudType);
		// every type other than "FILE" gets the Microsoft 365 icon
		icon = "FILE".equals(cloudType) ? fileIcon : m365Icon;
	}

}
