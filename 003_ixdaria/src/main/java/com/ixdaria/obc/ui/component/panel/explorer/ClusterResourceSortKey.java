/*
 * Builds a string sort key for a cluster resource so that an array of keys sorts by resource type
 * group first and by name within a group. It also carries a mark flag that the restore node sets
 * and reads. The key is the type's one-character order prefix followed by the name, compared as
 * plain strings.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.BackupFileClusterResource;

/**
 * Sort key of a cluster resource: an order prefix chosen by the resource type, followed by the resource name.
 */
public class ClusterResourceSortKey implements Comparable
{
	/**
	 * Each prefix is one character, so string comparison orders the groups by prefix before any
	 * character of the name is looked at.
	 */
	private static String networkNameOrder = "0";
	private static String dhcpOrder = "1";
	private static String dtcOrder = "2";
	private static String msmqOrder = "3";
	private static String printSpoolerOrder = "4";
	private static String winsOrder = "5";
	private static String vmConfigOrder = "6";
	private static String diskOrder = "7";
	private static String nfsOrder = "8";
	private static String otherOrder = "9";

	BackupFileClusterResource resource = null;

	/**
	 * Starts false and changes only through setMarked.
	 */
	private boolean marked = false;

	public ClusterResourceSortKey( BackupFileClusterResource resource )
	{
		this.resource = resource;
	}

	/**
	 * A null resource, or an argument that is not a key, compares as the empty string, which sorts
	 * before any nonempty key. Example: "0Cluster Name" sorts before "7Disk 1" because '0' comes
	 * before '7'.
	 */
	public int compareTo( Object o )
	{
		String sortKey = resource != null ? sortKey() : "";
		String targetSortKey = o instanceof ClusterResourceSortKey ? ( (ClusterResourceSortKey) o ).sortKey() : "";

		return sortKey.compareTo( targetSortKey );
	}

	public BackupFileClusterResource getResource()
	{
		return resource;
	}

	/**
	 * The type is matched exactly and case-sensitively, and an unknown or null type falls into the
	 * last group. Example: type "Physical Disk" with name "Disk Q" gives "7Disk Q". A null name is
	 * appended as the text "null".
	 */
	private String sortKey()
	{
		if ( resource == null )
			return "";

		final String resourceExtType = resource.getExtType();
		final String resourceName = resource.getName();

		if ( "Network Name".equals( resourceExtType ) )
		{
			return new StringBuffer( networkNameOrder ).append( resourceName ).toString();
		}
		else if ( "DHCP Service".equals( resourceExtType ) )
		{
			return new StringBuffer( dhcpOrder ).append( resourceName ).toString();
		}
		else if ( "Distributed Transaction Coordinator".equals( resourceExtType ) )
		{
			return new StringBuffer( dtcOrder ).append( resourceName ).toString();
		}
		else if ( "Message Queuing".equals( resourceExtType ) || "MSMQ".equals( resourceExtType ) || "Message Queue Triggers".equals( resourceExtType ) || "MSMQTriggers".equals( resourceExtType ) )
		{
			return new StringBuffer( msmqOrder ).append( resourceName ).toString();
		}
		else if ( "Print Spooler".equals( resourceExtType ) )
		{
			return new StringBuffer( printSpoolerOrder ).append( resourceName ).toString();
		}
		else if ( "WINS Service".equals( resourceExtType ) )
		{
			return new StringBuffer( winsOrder ).append( resourceName ).toString();
		}
		else if ( "Virtual Machine".equals( resourceExtType ) || "Virtual Machine Configuration".equals( resourceExtType ) )
		{
			return new StringBuffer( vmConfigOrder ).append( resourceName ).toString();
		}
		else if ( "Physical Disk".equals( resourceExtType ) )
		{
			return new StringBuffer( diskOrder ).append( resourceName ).toString();
		}
		else if ( "NFS Share".equals( resourceExtType ) )
		{
			return new StringBuffer( nfsOrder ).append( resourceName ).toString();
		}

		return new StringBuffer( otherOrder ).append( resourceName ).toString();
	}

	public boolean isMarked()
	{
		return marked;
	}

	public void setMarked( boolean marked )
	{
		this.marked = marked;
	}
}
