package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ScheduledTaskInfo;
import com.vmware.vim25.ScheduledTaskSpec;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ManagedObject;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * One vCenter scheduled task: its spec (name, schedule, action, notification) and its target.
 * Layout: spec, target type, target reference. An entity target is kept as a link, so isValid is
 * false when the entity is not found on the server restored to.
 */
public class ScheduledTaskData extends VimDataNode
{
	private ScheduledTaskSpec spec;
	private ScheduledTaskTarget targetType = ScheduledTaskTarget.Unknown;
	private ManagedObjectReference target;

	public ScheduledTaskData(ConnectionContext context, ScheduledTaskInfo info)
	{
		super(context);
		if (info == null)
			return;
		spec = new ScheduledTaskSpec();
		spec.setName(info.getName());
		spec.setDescription(info.getDescription());
		spec.setEnabled(info.isEnabled());
		spec.setScheduler(info.getScheduler());
		spec.setAction(info.getAction());
		spec.setNotification(info.getNotification());
		// A task made on an object (not an entity) names that object in taskObject.
		target = info.getTaskObject() != null ? info.getTaskObject() : info.getEntity();
		if (target == null)
			targetType = ScheduledTaskTarget.Unknown;
		else if ("StorageResourceManager".equals(target.getType()))
			targetType = ScheduledTaskTarget.StorageResourceManager;
		else if (target.getType().endsWith("Profile"))
			targetType = ScheduledTaskTarget.Profile;
		else if (info.getTaskObject() == null)
			targetType = ScheduledTaskTarget.ManagedEntity;
	}

	public ScheduledTaskSpec getSpec()
	{
		return spec;
	}

	public ScheduledTaskTarget getTargetType()
	{
		return targetType;
	}

	public ManagedEntity getTargetEntity()
	{
		return target == null || target.getVal() == null ? null : MorUtil.createExactManagedEntity(getServiceInstance().getServerConnection(), target);
	}

	public ManagedObject getTargetObject()
	{
		return target == null || target.getVal() == null ? null : MorUtil.createExactManagedObject(getServiceInstance().getServerConnection(), target);
	}

	/**
	 * Same spec and target, compared on the written form.
	 */
	public boolean matches(ScheduledTaskData other)
	{
		return equalsByChecksum(other);
	}

	@Override
	public void write(DataOutput out)
	{
		writeData(out, spec);
		writeEnum(out, targetType);
		writeData(out, target);
	}

	public void read(DataInput in)
	{
		spec = (ScheduledTaskSpec) readData(in);
		short type = readOrdinal(in);
		targetType = type < 0 ? ScheduledTaskTarget.Unknown : ScheduledTaskTarget.values()[type];
		target = (ManagedObjectReference) readData(in);
	}
}
