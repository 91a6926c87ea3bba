package com.ixdaria.cloudbacko;

/**
 * An option handed to a virtual machine job, shown in its log as its toString.
 */
public abstract class VmOption
{
	protected VmOption()
	{
	}
}
