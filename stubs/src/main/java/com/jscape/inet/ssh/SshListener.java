/*
 * Stand-in for the commercial jscape SSH library: receives what the remote shell sends.
 */
package com.jscape.inet.ssh;

import java.util.EventListener;

public interface SshListener extends EventListener
{
	void connected(SshConnectedEvent event);

	void dataReceived(SshDataReceivedEvent event);

	void disconnected(SshDisconnectedEvent event);
}
