/*
 * Runs shell commands over one interactive SSH session and opens SCP uploads with the same
 * credentials. exec puts each command between two echoed markers, writes it to the shell and waits
 * on the listener's monitor until SecshListener sees the end marker, then returns the text between
 * the markers. The closed and footerReceived flags are shared with the listener, which sets both
 * on disconnect. A closed session is reopened by the next exec, while close2 sets stopped so later
 * calls throw.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import com.jscape.inet.scp.Scp;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConfiguration;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.transport.AlgorithmFactory;
import com.jscape.inet.ssh.util.SshParameters;
import com.jscape.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;

public class SecshConnection {
	public final static String debugProperty = System.getProperty("com.ixdaria.afc.io.secsh.debug");
	public final static boolean debugEnabled = "true".equalsIgnoreCase(debugProperty);

	private String host;
	private String username;
	private String password;
	private int port;

	private Ssh ssh;

	/**
	 * Created with a 60,000 ms delay; each successful connect starts a new thread for this same
	 * task.
	 */
	private com.ixdaria.afc.util.PeriodicTask keepAliveTimer = new KeepAliveTask(this, 60000L);

	/**
	 * Starts true so the constructor's connect really connects; it is cleared only after
	 * ssh.connect succeeds.
	 */
	volatile boolean closed = true;
	private volatile boolean stopped = false;

	private volatile SecshListener listener;
	/**
	 * Cleared by exec before a command is sent, and set by the listener when the end marker or a
	 * disconnect arrives.
	 */
	volatile boolean footerReceived;

	public SecshConnection(String sHost, int lPort, String sUsername, String sPassword) {
		host = sHost;
		port = lPort;
		username = sUsername;
		password = sPassword;

		this.connect();
	}

	public synchronized String exec(String sCommand) {
		if (debugEnabled) {
			System.out.println(MessageFormat.format("{0}[Secsh.exec] Executing {1}", DebugUtil.getLogPrefix(), sCommand));
		}

		// Must match the literal tested in SecshListener.dataReceived; if the two differ, exec
		// keeps waiting until a disconnect.
		String sSeperator = "89S35hWjfdfQmbv";

		if (stopped) {
			throw new SshException("[Secsh.exec] Secsh has been stopped already");
		}

		// Reconnecting also replaces listener, so the lock below has to be taken after this step.
		if (closed) {
			connect();
		}

		String sRecv;
		synchronized (listener) {
			if (debugEnabled)
				System.out.println("Exec Cmd \"" + sCommand + "\" reset listener buffer");

			// Must be reset before sending, because the listener drops all data while this is
			// true, and a stale true would end the wait at once.
			footerReceived = false;

			// For "ls /" the line is echo <marker>1 ; ls / ; echo <marker>2 followed by a newline;
			// the digits come from string concatenation.
			String sNewCommand = "echo " + sSeperator + 1 + " ; " + sCommand + " ; " + "echo " + sSeperator + 2 + "\n";

			listener.buffer.setLength(0);

			OutputStream os = ssh.getOutputStream();
			try {
				os.write(sNewCommand.getBytes("UTF-8"));
				os.flush();
			} catch (IOException e) {
				throw new SshException(e.getMessage());
			}

			try {
				// The 5 s timed wait only rechecks the flag, and there is no overall limit, so the
				// loop ends only on the end marker or a disconnect.
				while (!footerReceived) {
					if (debugEnabled) {
						System.out.println(MessageFormat.format("{0}[Secsh.exec] Waiting for command to finish, output = {1}", DebugUtil.getLogPrefix(),
								listener.buffer.toString()));
					}
					listener.wait(5000L);
				}
			} catch (InterruptedException e) {
				// An interrupt shuts the connection down permanently, not just the current
				// command.
				close2();
				throw new SshException("[Secsh.exec] Interrupted");
			}

			sRecv = listener.buffer.toString();
		}

		int nStartIndex, nEndIndex;

		// If the command line is echoed back, it contains both markers as well; taking the last
		// occurrence picks the printed one.
		nStartIndex = sRecv.lastIndexOf(sSeperator + 1);
		if (nStartIndex == -1) {
			throw new SshException("Corrupted result received from remote server via ssh (" + sRecv + ")");
		}

		nStartIndex = nStartIndex + (sSeperator + 1).length();

		nEndIndex = sRecv.lastIndexOf(sSeperator + 2);
		if (nEndIndex == -1) {
			throw new SshException("Corrupted result received from ssh (" + sRecv + ")");
		}

		String sResult = sRecv.substring(nStartIndex, nEndIndex).trim();
		if (debugEnabled) {
			System.out.println(MessageFormat.format("{0}[Secsh.exec] Executing {1}, raw={2}, extracted={3}", DebugUtil.getLogPrefix(), sCommand, sRecv, sResult));
		}
		return sResult;
	}

	public OutputStream getOutputStream(String sRemotePath, long lSize) {
		if (debugEnabled) {
			System.out.println("[Secsh.getOutputStream] sRemotePath =" + sRemotePath + ", lSize=" + lSize);
		}

		return openOutputStream(PathUtil.getParent(sRemotePath), PathUtil.getName(sRemotePath), lSize);
	}

	public OutputStream openOutputStream(String sRemoteDir, String sRemoteFilename, long lSize) {
		if (debugEnabled) {
			System.out.println("[Secsh.getOutputStream] sRemoteDir =" + sRemoteDir + ", sRemoteFilename=" + sRemoteFilename + ", lSize=" + lSize);
		}

		// Both the directory and the file name are escaped for the remote shell before
		// SCPOutputStream.open receives them.
		sRemoteDir = escapeShellArgument(sRemoteDir);
		sRemoteFilename = escapeShellArgument(sRemoteFilename);

		OutputStream sos = null;
		sos = SCPOutputStream.open(this.createScp(), sRemoteDir, sRemoteFilename, lSize);
		return sos;
	}

	public synchronized void close2() {
		if (debugEnabled) {
			System.out.println("[Secsh.close] close()");
		}

		// Set before disconnecting, so any later exec throws instead of reconnecting.
		stopped = true;
		this.disconnect();
	}

	private synchronized void connect() {
		// Returns early when the session is open; otherwise a fresh listener and Ssh replace the
		// previous ones.
		if (!closed)
			return;

		if (debugEnabled) {
			System.out.println(MessageFormat.format("{0}[Secsh.openConn] Opening SSH connection ...", DebugUtil.getLogPrefix()));
		}

		SshParameters sBp = new SshParameters(host, port, username, password);
		sBp.setConnectionTimeout(30000L);// 30 seconds
		sBp.setReadingTimeout(24 * 60 * 60 * 1000L);// 1 day

		ConnectionParameters connParams = sBp.getConnectionParameters();
		connParams.setReceiveBuffer(32768);
		connParams.setSendBuffer(32768);
		listener = new SecshListener(this);
		ssh = new Ssh(sBp, createSshConfiguration());
		ssh.setEcho(false);
		ssh.setTerminalType("vt100");
		ssh.addSshListener(listener);
		if (debugEnabled) {
			ssh.setDebug(true);
			ssh.setDebugStream(System.out);
		}
		try {
			ssh.connect();

			// Reached only on success. On SshException, closed stays true, the message is replaced
			// with a generic one, and the next exec tries again.
			closed = false;
			new Thread(keepAliveTimer, "Secsh.KeepAlive").start();
		} catch (SshException e) {
			throw new SshException("Cannot connect SSH, please check the SSH settings");
		}
	}

	private synchronized void disconnect() {
		if (closed) {
			return;
		}

		if (debugEnabled) {
			System.out.println(MessageFormat.format("{0}[Secsh.close] Closing SSH connection ...", DebugUtil.getLogPrefix()));
		}

		// Marked closed before the keep-alive task is stopped, so a run that is still pending
		// returns at its closed check.
		closed = true;

		keepAliveTimer.stop();

		ssh.disconnect();

	}

	private Scp createScp() {
		SshParameters sBp = new SshParameters(host, port, username, password);
		sBp.setConnectionTimeout(30000L);// 30 seconds
		sBp.setReadingTimeout(1 * 60 * 60 * 1000L);// 1 hour

		ConnectionParameters connParams = sBp.getConnectionParameters();
		connParams.setReceiveBuffer(32768);
		connParams.setSendBuffer(32768);

		Scp scp = new Scp(sBp, createScpConfiguration());
		if (debugEnabled) {
			scp.setDebug(true);
			scp.setDebugStream(System.out);
		}

		return scp;
	}

	private static SshConfiguration createScpConfiguration() {
		SshConfiguration configuration = new SshConfiguration();

		AlgorithmFactory algorithmFactory = configuration.getTransportConfiguration().getAlgorithmFactory();
		// The SCP configuration registers the three AES-CBC ciphers and RC4, with sizes 16, 24, 32
		// and 16, and prefers AES-128-CBC; the shell configuration below adds only the AES ciphers
		// and sets no preference.
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES128_CBC, "AES/CBC/NoPadding", 16);
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES192_CBC, "AES/CBC/NoPadding", 24);
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES256_CBC, "AES/CBC/NoPadding", 32);

		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_ARCFOUR, "RC4", 16);

		algorithmFactory.setPrefferedCipher(Ssh.ENCRYPTION_ALG_AES128_CBC);
		return configuration;
	}

	private static SshConfiguration createSshConfiguration() {
		SshConfiguration configuration = new SshConfiguration();

		AlgorithmFactory algorithmFactory = configuration.getTransportConfiguration().getAlgorithmFactory();
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES128_CBC, "AES/CBC/NoPadding", 16);
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES192_CBC, "AES/CBC/NoPadding", 24);
		algorithmFactory.addCipher(Ssh.ENCRYPTION_ALG_AES256_CBC, "AES/CBC/NoPadding", 32);

		return configuration;
	}

	private static String escapeShellArgument(String sFileName) {
		// Backslashes are doubled first, so the backslashes added by later replacements are not
		// doubled again. For example, a$b becomes a\$b and a(1) becomes a\(1\), but my (1) keeps
		// its parentheses because it contains a space.
		sFileName = StringUtil.replace(sFileName, "\\", "\\\\");
		sFileName = StringUtil.replace(sFileName, "$", "\\$");
		sFileName = StringUtil.replace(sFileName, "`", "\\`");
		sFileName = StringUtil.replace(sFileName, "\"", "\\\"");

		// the remaining shell characters are only escaped when the name contains no space
		if (!sFileName.contains(" ")) {
			sFileName = StringUtil.replace(sFileName, "(", "\\(");
			sFileName = StringUtil.replace(sFileName, ")", "\\)");

			sFileName = StringUtil.replace(sFileName, "&", "\\&");
			sFileName = StringUtil.replace(sFileName, "<", "\\<");
			sFileName = StringUtil.replace(sFileName, ">", "\\>");
			sFileName = StringUtil.replace(sFileName, "*", "\\*");
			sFileName = StringUtil.replace(sFileName, "'", "\\'");
			sFileName = StringUtil.replace(sFileName, ";", "\\;");
			sFileName = StringUtil.replace(sFileName, "?", "\\?");
		}

		return sFileName;
	}
}
