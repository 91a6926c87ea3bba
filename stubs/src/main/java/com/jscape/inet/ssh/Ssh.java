/*
 * Stand-in for the commercial jscape SSH library's interactive shell session (not served by any
 * registry). It hands on to the served SSH library JSch: password login, a shell channel with a
 * terminal, and a reader thread that reports what the shell sends to the SshListeners. The text is
 * cut so that every CR and every line starting with LF arrives as its own piece, as
 * SecshListener expects (it drops pieces starting with CR and waits for a piece ending with its
 * footer).
 */
package com.jscape.inet.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Ssh
{
	public static final String ENCRYPTION_ALG_AES128_CBC = "aes128-cbc";
	public static final String ENCRYPTION_ALG_AES192_CBC = "aes192-cbc";
	public static final String ENCRYPTION_ALG_AES256_CBC = "aes256-cbc";
	public static final String ENCRYPTION_ALG_ARCFOUR = "arcfour";

	private final SshParameters parameters;
	private final SshConfiguration configuration;
	private final List<SshListener> listeners = new CopyOnWriteArrayList<SshListener>();
	private boolean echo = true;
	private String terminalType = "vt100";
	private boolean debug;
	private PrintStream debugStream = System.out;
	private Session session;
	private ChannelShell channel;
	private OutputStream out;

	public Ssh(SshParameters parameters, SshConfiguration configuration)
	{
		this.parameters = parameters;
		this.configuration = configuration;
	}

	public void setEcho(boolean echo)
	{
		this.echo = echo;
	}

	public void setTerminalType(String terminalType)
	{
		this.terminalType = terminalType;
	}

	public void addSshListener(SshListener listener)
	{
		listeners.add(listener);
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void setDebugStream(PrintStream stream)
	{
		this.debugStream = stream;
	}

	/** Opens an authenticated JSch session for the parameters (shared with Scp). */
	public static Session openSession(SshParameters parameters, SshConfiguration configuration) throws JSchException
	{
		Session session = new JSch().getSession(parameters.getUsername(), parameters.getHost(), parameters.getPort());
		session.setPassword(parameters.getPassword());
		session.setConfig("StrictHostKeyChecking", "no");
		List<String> ciphers = configuration.getTransportConfiguration().getAlgorithmFactory().getCiphers();
		if (!ciphers.isEmpty())
		{
			String offered = String.join(",", ciphers);
			session.setConfig("cipher.c2s", offered + "," + JSch.getConfig("cipher.c2s"));
			session.setConfig("cipher.s2c", offered + "," + JSch.getConfig("cipher.s2c"));
		}
		if (parameters.getReadingTimeout() > 0 && parameters.getReadingTimeout() <= Integer.MAX_VALUE)
			session.setTimeout((int) parameters.getReadingTimeout());
		session.connect((int) parameters.getConnectionTimeout());
		return session;
	}

	public synchronized void connect()
	{
		try
		{
			session = openSession(parameters, configuration);
			channel = (ChannelShell) session.openChannel("shell");
			channel.setPtyType(terminalType);
			InputStream in = channel.getInputStream();
			out = channel.getOutputStream();
			channel.connect((int) parameters.getConnectionTimeout());
			if (!echo)
			{
				out.write("stty -echo\n".getBytes("UTF-8"));
				out.flush();
			}
			Thread reader = new Thread(() -> readLoop(in, channel), "[Ssh.reader] " + parameters.getHost());
			reader.setDaemon(true);
			reader.start();
		}
		catch (JSchException | IOException e)
		{
			if (session != null)
				session.disconnect();
			throw new SshException(e.getMessage(), e);
		}
		for (SshListener l : listeners)
			l.connected(new SshConnectedEvent(this));
	}

	private void readLoop(InputStream in, Channel ch)
	{
		try
		{
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1)
			{
				String text = new String(buf, 0, n);
				if (debug)
					debugStream.println("[Ssh] received \"" + text + "\"");
				int start = 0;
				for (int i = 0; i < text.length(); i++)
				{
					char c = text.charAt(i);
					if (c == '\r' || c == '\n')
					{
						fire(text.substring(start, i));
						if (c == '\r')
						{
							fire("\r");
							start = i + 1;
						}
						else
							start = i;
					}
				}
				fire(text.substring(start));
			}
		}
		catch (IOException e)
		{
			if (debug)
				debugStream.println("[Ssh] read failed: " + e);
		}
		for (SshListener l : listeners)
			l.disconnected(new SshDisconnectedEvent(this));
	}

	private void fire(String data)
	{
		if (data.isEmpty())
			return;
		SshDataReceivedEvent event = new SshDataReceivedEvent(this, data);
		for (SshListener l : listeners)
			l.dataReceived(event);
	}

	/** What is written here goes to the remote shell's standard input. */
	public OutputStream getOutputStream()
	{
		return out;
	}

	public synchronized void disconnect()
	{
		if (channel != null)
			channel.disconnect();
		if (session != null)
			session.disconnect();
	}

	public boolean isConnected()
	{
		return session != null && session.isConnected();
	}
}
