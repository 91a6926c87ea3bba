/*
 * Gathers shell output into a buffer that SecshConnection.exec reads, and wakes exec when the
 * command's end marker arrives or the session drops. Its synchronized methods hold the same
 * monitor that exec waits on, so notifyAll reaches that wait.
 */
package com.ixdaria.obc;

import com.jscape.inet.ssh.SshConnectedEvent;
import com.jscape.inet.ssh.SshDataReceivedEvent;
import com.jscape.inet.ssh.SshDisconnectedEvent;
import com.jscape.inet.ssh.SshListener;

class SecshListener implements SshListener {
	final SecshConnection owner;
	volatile StringBuffer buffer;

	SecshListener(SecshConnection owner) {
		this.owner = owner;
		this.buffer = new StringBuffer(4096);
	}

	public synchronized void dataReceived(SshDataReceivedEvent e) {
		// once the footer was received, further data is ignored; the indicator is shared with the connection
		if (owner.footerReceived) {
			return;
		}

		String sString = e.getData();

		if (sString == null)
			return;

		if (sString.charAt(0) == '\r') // drop data starting with CR, along with a trailing space in the buffer
		{
			if (buffer.length() > 0)
				if (' ' == buffer.charAt(buffer.length() - 1)) {
					buffer.setLength(buffer.length() - 1);
				}
			return;
		}

		if (SecshConnection.debugEnabled)
			System.out.println("[TheSshListener] append data to string buffer \"" + sString + "\" character (0x" + Integer.toHexString(sString.charAt(0)) + ") buffer length:" + buffer.length());

		buffer.append(sString);

		String sOutput = buffer.toString();

		// The marker counts only when it is not preceded by echo, so an echoed command line, which
		// also ends with it, does not end the wait.
		if (sOutput.endsWith("89S35hWjfdfQmbv2") && !sOutput.endsWith("echo 89S35hWjfdfQmbv2")) {
			if (SecshConnection.debugEnabled)
				System.out.println("[TheSshListener] get Footer");

			owner.footerReceived = true;
			notifyAll();
		}

	}

	public void connected(SshConnectedEvent event) {
	}

	/**
	 * Setting footerReceived wakes a waiting exec, which then parses whatever the buffer holds,
	 * and closed makes the next exec reconnect.
	 */
	public synchronized void disconnected(SshDisconnectedEvent event) {
		owner.closed = true;
		owner.footerReceived = true;
		notifyAll();
	}
}
