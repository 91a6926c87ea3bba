/*
 * Pairs a restore source with its storage target; the target label describes the target with its
 * own size, since no known size is passed.
 */
package com.ixdaria.cloudbacko;

public abstract class Assignment<S extends RestoreItem, T extends StorageItem>
{
	protected S source;
	protected T target;
	
	protected Assignment(S src, T dst)
	{
		source = src;
		target = dst;
	}

	protected String getSourceLabel()
	{
		return source.getLabel();
	}
	
	protected String getTargetLabel()
	{
		return BareMetalRestorePlan.describeDevice(target, null);
	}
	
	public T getTarget()
	{
		return target;
	}
}
