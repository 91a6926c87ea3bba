package com.ixdaria.gwsbackup;

/**
 * A row of a group in a restore tree: the group, and one member's label, name and path (empty
 * for a row that holds only the group).
 */
public class GroupTreeEntry
{
	private final String groupName;

	private final String groupPath;

	private final String displayName;

	private final String name;

	private final String fullPath;

	public GroupTreeEntry(String groupName, String groupPath, String displayName, String name, String fullPath)
	{
		this.groupName = groupName;
		this.groupPath = groupPath;
		this.displayName = displayName;
		this.name = name;
		this.fullPath = fullPath;
	}

	public org.json.JSONObject toJSON()
	{
		org.json.JSONObject o = new org.json.JSONObject();
		o.put("GroupName", groupName);
		o.put("GroupPath", groupPath);
		o.put("DisplayName", displayName);
		o.put("Name", name);
		o.put("Path", fullPath);
		return o;
	}
}
