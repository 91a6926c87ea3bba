/*
 * Runs once per received datagram on its own thread, handing the packet's whole buffer to the
 * discovery client and printing any exception.
 */
package com.ixdaria.obc;

import java.net.DatagramPacket;

public class AutoDiscoveryPacketHandler implements Runnable
{
	private DatagramPacket packet;
	
	public AutoDiscoveryPacketHandler(DatagramPacket packet)
	{
		this.packet = packet;
	}
	public void run() 
	{
		try
		{
			AutoDiscoveryClient.handlePacket(packet.getData());	
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
