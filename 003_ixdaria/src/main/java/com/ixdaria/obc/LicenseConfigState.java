package com.ixdaria.obc;

import com.vmware.vim25.LicenseAssignmentManagerLicenseAssignment;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.mo.LicenseAssignmentManager;
import com.vmware.vim25.mo.LicenseManager;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * The license keys a vSphere license manager holds, and the keys assigned to one entity (a host's
 * or the vCenter's id). write reads both from the manager; with no manager, or when the query
 * fails, that part is written empty. Layout: keys, then assignments.
 */
public class LicenseConfigState extends VimDataNode
{
	private LicenseManager manager;
	private String entityId;
	private LicenseManagerLicenseInfo[] licenses;
	private LicenseAssignmentManagerLicenseAssignment[] assignments;

	public LicenseConfigState(ConnectionContext context, LicenseManager manager, String entityId)
	{
		super(context);
		this.manager = manager;
		this.entityId = entityId;
	}

	public LicenseManagerLicenseInfo[] getLicenses()
	{
		return licenses;
	}

	public LicenseAssignmentManagerLicenseAssignment[] getAssignments()
	{
		return assignments;
	}

	@Override
	public void write(DataOutput out)
	{
		if (manager != null)
		{
			try
			{
				licenses = manager.getLicenses();
			}
			catch (Exception e)
			{
				licenses = null;
			}
			try
			{
				LicenseAssignmentManager assignment = manager.getLicenseAssignmentManager();
				assignments = assignment == null ? null : assignment.queryAssignedLicenses(entityId);
			}
			catch (Exception e)
			{
				assignments = null;
			}
		}
		writeData(out, licenses);
		writeData(out, assignments);
	}

	public void read(DataInput in)
	{
		licenses = (LicenseManagerLicenseInfo[]) readData(in);
		assignments = (LicenseAssignmentManagerLicenseAssignment[]) readData(in);
	}
}
