/*
 * Pairs a source device with a target disk; getDevice returns the source disk.
 */
package com.ixdaria.cloudbacko;

public class DeviceAssignment extends Assignment<SourceDevice, Disk>
{
	DeviceAssignment(SourceDevice src, Disk dst)
	{
		super(src, dst);
	}
	
	public Disk getDevice()
	{
		return source.device;
	}
}
