/*
 * Sends one UDP datagram per call to the fixed port: each send opens a fresh socket, enables
 * broadcast on it and sends the data.
 */
package com.ixdaria.obc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one UDP datagram to a port of a (broadcast) address.
 */
public class BroadcastSender
{
	private int port;

	public BroadcastSender(int port)
	{
		this.port = port;
	}

	public void send(String address, byte[] data) throws IOException
	{
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(address), port));
		}
		finally
		{
			// Closing in finally releases the socket even when the address lookup or the send
			// fails.
			socket.close();
		}
	}
}
