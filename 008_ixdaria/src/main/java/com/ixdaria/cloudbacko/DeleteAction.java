package com.ixdaria.cloudbacko;

/** Deletes every volume on a disk. */
public class DeleteAction extends LayoutAction
{
	DeleteAction(Disk disk)
	{
		super(disk);
	}
}
