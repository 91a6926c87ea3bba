package com.ixdaria.obc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * All state is static, so only one discovery can run at a time. A second call overwrites request,
 * responses and socket.
 */
public class AutoDiscoveryClient implements AutoDiscoveryConstants
{	
	private static boolean listening = false;  

	private static DatagramSocket socket = null;  
	private static ArrayList responses; //AutoDiscoveryResponse

	private static boolean socketClosed = false;
	
	private static AutoDiscoveryRequest request;
	
	public static Collection discover(int timeout, int broadcastPortNum, int responsePortNum, AutoDiscoveryRequest request) throws IOException
	{
		AutoDiscoveryClient.request = request;
		BroadcastSender socketSender = new BroadcastSender(broadcastPortNum);
		byte[] sendData = AutoDiscoveryClient.request.getBytes();
		
		listening = true;
		responses = new ArrayList();  
		ArrayList handlers = new ArrayList();
		// The response socket is bound before the broadcast goes out, so replies can arrive from
		// the first send.
		socket = new DatagramSocket(responsePortNum);
		socketClosed = false;
		socket.setSoTimeout(timeout);

		
		
		try
		{
			boolean requestSent = false;			
			boolean socketTimeout = false;
			// listening is never cleared here; the loop ends only on two timeouts in a row.
			while (listening)
			{
				int size = 1024;
				// A fresh buffer is used per packet because the handler thread keeps it. Datagrams
				// over 1024 bytes are truncated.
				final byte[] buffer = new byte[size];
				final DatagramPacket packet = new DatagramPacket(buffer, size);
				try
				{
					if (debug) System.out.println("Listening response from multicast port " + responsePortNum);					
					if (!requestSent)
					{
						// The broadcast is sent once, on the first pass only.
						socketSender.send("255.255.255.255", sendData);  
						if (debug) System.out.println("Sent request to " + broadcastPortNum);												
						requestSent = true;
					}
					socket.receive(packet);
					if (debug) System.out.println("[Auto Discovery Debug] packet received.");
					socketTimeout = false;
					// Each packet is handled on its own thread. Those threads add to the shared
					// list, and discover waits for them before returning a copy of it.
					Thread handler = new Thread(new AutoDiscoveryPacketHandler(packet));
					handlers.add(handler);
					handler.start();										
				} catch (SocketTimeoutException se)
				{
					// stop listening on the 2nd timeout in a row
					if (!socketTimeout) 
					{
						// A received packet resets this flag, so only back-to-back timeouts end
						// the loop.
						socketTimeout = true;
					}
					else
					{
						break;
					}				
				}	
			}
		} finally
		{
			if (socket!=null && !socketClosed)
			{
				socket.close();
				socketClosed = true;
			}
		}

		for (int i = 0; i < handlers.size(); i++)
		{
			try
			{
				((Thread) handlers.get(i)).join();
			} catch (InterruptedException ie)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}

		synchronized (responses)
		{
			return new ArrayList(responses);
		}
	}

	/**
	 * Read the byte response, check if it answers our request, then add to the response list
	 * @param data
	 * @return true if the response is valid
	 */
	private static boolean handleResponse(byte[] data)
	{
		// Before the first discover call, request is null and every packet is ignored.
		if (request != null)
		{
			AutoDiscoveryResponse response = new AutoDiscoveryResponse(data, request.getRequestId());
				if (response.isValid())
				{											
					// Duplicates, as judged by AutoDiscoveryResponse.equals, are dropped.
					synchronized (responses)
					{
						if (!responses.contains(response))
						{
							responses.add(response);	
							if (debug) System.out.println("[Auto Discovery Debug]New info received.");				
						}
					}
					return true;
				}
		}
		return false;
	}	

	static boolean handlePacket(byte[] packet)
	{
		return handleResponse(packet);	
	}
}
