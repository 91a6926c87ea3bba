/*
 * Describes one backup item queued for deletion: the identity fields copied from an existing item
 * plus a label and a forced flag.
 */
package com.ixdaria.obc;

class DeleteEntry extends IdentifiedBackupItem
{
	private boolean forced = false;
	private String label;

	/**
	 * Copies the item's index, target, type, full path and job name.
	 */
	public DeleteEntry(IdentifiedBackupItem item, String label, boolean forced)
	{
		this(item.getIndex(), item.getTarget(), item.getType(), item.getTargetFullPath(), item.getJobName(), label,
				forced);
	}

	public DeleteEntry(long index, String _target, String _type, String _targetFullPath, String _jobName, String label, boolean forced)
	{
		super(index, _target, _targetFullPath, _jobName, _type);
		this.forced = forced;
		this.label = label;
	}

	public boolean isForced()
	{
		return forced;
	}
}
