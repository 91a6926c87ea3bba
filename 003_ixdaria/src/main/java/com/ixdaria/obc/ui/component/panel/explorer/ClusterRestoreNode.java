/*
 * Restore browser node for Hyper-V cluster backups that builds its children from RestoreFile
 * entries and arranges the resources of a cluster-resource container into a two-level tree.
 * populateChildren sends the container case to addClusterResources. That method keys resources by
 * name, marks those that a Network Name or Virtual Machine resource depends on, sorts them by
 * group and name, and attaches each dependency under its owner. Children are made by
 * createFileNode, which passes on the filter flag and this node's path.
 */
package com.ixdaria.obc.ui.component.panel.explorer;

import com.ixdaria.afc.microsoft.BackupFileClusterResource;
import com.ixdaria.obc.RestoreFile;
import com.ixdaria.obc.RestoreSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.Icon;

/**
 * This class provides the implementation of Hyper-V restore object items for Restore Tree Browser
 */
public class ClusterRestoreNode extends FileExplorerNode
{
	public ClusterRestoreNode( RestoreFile file, RestoreSet oSet, String sPath, boolean filterEnabled )
	{
		super( file, oSet, sPath );
		this.filterEnabled = filterEnabled;
		// Both constructors end here, so a node's icon and display name follow its file's extended
		// type.
		initFromRestoreFile( file );
	}

	public ClusterRestoreNode( RestoreFile file, RestoreSet oSet, Icon oIcon, String s, boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean filterEnabled )
	{
		super( file, oSet, oIcon, s, flag, flag1, flag2, flag3 );
		this.filterEnabled = filterEnabled;
		initFromRestoreFile( file );
	}

	private void initFromRestoreFile( RestoreFile file )
	{
		if ( file == null )
			return;

		String sExtType = file.getExtType();
		if ( sExtType != null )
		{
			String jobType = restoreSet != null ? restoreSet.getJobType() : "";
			Icon oIcon = JMSVMTreeRestorer.getNodeIcon( sExtType, jobType, file.getFullPath() );

			// The icon already set is kept when no type-specific icon is found.
			icon = oIcon != null ? oIcon : icon;

			// An empty display name is replaced by the exMailID. A null display name stays null,
			// because only the empty string matches.
			if ( "VM_TYPE".equals( sExtType ) )
			{
				// only display exMailID for browser node if display name is empty
				this.displayName = "".equals( file.getDisplayName() ) ? file.getExMailId() : file.getDisplayName();
			}
		}
	}

	/**
	 * The child's path is this node's full path. With filterEnabled on, only VM, server and cluster nodes are
	 * loadable.
	 */
	protected FileExplorerNode createFileNode( RestoreFile file )
	{
		String sPath = "";
		if ( userObject instanceof RestoreFile )
		{
			sPath = ( (RestoreFile) userObject ).getFullPath();
		}

		// Children of a node whose user object is not a RestoreFile get an empty path.
		ClusterRestoreNode hyperVNode = new ClusterRestoreNode( file, restoreSet, sPath, filterEnabled );
		// Without filtering, loadable is left as the new node set it.
		if ( filterEnabled )
		{
			String extType = file != null ? file.getExtType() : "";
			if ( "VM_TYPE".equals( extType ) || "SERVER_TYPE".equals( extType ) || "CLUSTER_TYPE".equals( extType ) )
			{
				hyperVNode.loadable = true;
			}
			else
			{
				hyperVNode.loadable = false;
			}
		}

		return hyperVNode;
	}

	protected void addClusterResources()
	{
		String sMainType = userObject instanceof RestoreFile ? ( (RestoreFile) userObject ).getExtType() : "";
		if ( !"VM_RESOURCE_TYPE".equals( sMainType ) )
			return;

		Collection alChildren = loadChildrenOf( (RestoreFile) userObject );

		if ( alChildren != null && alChildren.size() > 0 )
		{
			Iterator oEnum = alChildren.iterator();
			Object oSubFile;
			BackupFileClusterResource clusterResource;

			// The table is keyed by resource name, so of two resources with the same name only the
			// one listed last is kept. Entries that are not cluster resources are skipped.
			Hashtable ht = new Hashtable();
			while ( oEnum.hasNext() )
			{
				oSubFile = oEnum.next();
				if ( !( oSubFile instanceof BackupFileClusterResource ) )
					continue;

				clusterResource = (BackupFileClusterResource) oSubFile;
				ht.put( clusterResource.getName(), new ClusterResourceSortKey( clusterResource ) );
			}

			// In the first pass, every resource named as a dependency of a Network Name or Virtual
			// Machine resource is marked. Dependency names that match no listed resource are
			// ignored.
			Enumeration enumMark = ht.elements();
			while ( enumMark.hasMoreElements() )
			{
				clusterResource = ( (ClusterResourceSortKey) enumMark.nextElement() ).getResource();
				// setup the relationship in restore explorer
				String extType = clusterResource.getExtType();
				if ( "Network Name".equals( extType ) || "Virtual Machine".equals( extType ) )
				{
					ArrayList alDependencies = clusterResource.getDependencies();
					for ( int i = 0; i < alDependencies.size(); i++ )
					{
						ClusterResourceSortKey depKey = (ClusterResourceSortKey) ht.get( (String) alDependencies.get( i ) );
						if ( depKey != null )
						{
							depKey.setMarked( true );
						}
					}
				}
			}

			// Sorting the keys gives the display order: group prefix first, then name.
			Object[] osSortKey = ( new ArrayList( ht.values() ) ).toArray();
			Arrays.sort( osSortKey );

			for ( int i = 0; i < osSortKey.length; i++ )
			{
				clusterResource = ( (ClusterResourceSortKey) osSortKey[ i ] ).getResource();
				String extType = clusterResource.getExtType();

				ClusterResourceSortKey rsKey = (ClusterResourceSortKey) ht.get( clusterResource.getName() );

				// Marked configuration and IP address resources appear only under their owner.
				// Unmarked ones, and marked resources of other types, are also added at this
				// level.
				if ( rsKey.isMarked()
						&& ( "Virtual Machine Configuration".equals( extType ) || "IP Address".equals( extType ) || "IPv6 Address".equals( extType ) || "IPv6 Tunnel Address".equals( extType ) ) )
				{
					continue;
				}

				// Each resource is parented to this container's file before its node is created,
				// and each dependency is reparented to its owner.
				clusterResource.setParentRestoreFile( (RestoreFile) userObject );
				FileExplorerNode resourceNode = createFileNode( clusterResource );
				add( resourceNode );

				if ( "Network Name".equals( extType ) || "Virtual Machine".equals( extType ) )
				{
					ArrayList alDependencies = clusterResource.getDependencies();
					for ( int j = 0; j < alDependencies.size(); j++ )
					{
						ClusterResourceSortKey depKey = (ClusterResourceSortKey) ht.get( (String) alDependencies.get( j ) );
						if ( depKey != null )
						{
							BackupFileClusterResource depSubRes = depKey.getResource();
							depSubRes.setParentRestoreFile( clusterResource );
							FileExplorerNode depSubNode = createFileNode( depSubRes );

							resourceNode.add( depSubNode );

						}
					}
					// The children are already in place, so the owner node is marked as not lazy;
					// populateChildren also returns early for these types.
					resourceNode.lazy = false;
				}
			}
		}
	}

	protected void populateChildren()
	{
		// Containers build their resources themselves, Network Name and Virtual Machine nodes get
		// their children from the container, and all other types use the base population.
		String str = userObject instanceof RestoreFile ? ( (RestoreFile) userObject ).getExtType() : "";

		if ( "VM_RESOURCE_TYPE".equals( str ) )
		{
			addClusterResources();
			return;
		}
		else if ( "Network Name".equals( str ) || "Virtual Machine".equals( str ) )
		{
			// children of these resources are added by addClusterResources()
			return;
		}

		super.populateChildren();
	}
}
