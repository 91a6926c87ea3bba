/*
 * Stand-in for the commercial jscape SCP client (not served by any registry). It hands on to the
 * served SSH library JSch and runs the remote "scp -t" sink to write one file from a stream.
 */
package com.jscape.inet.scp;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.Ssh;
import com.jscape.inet.ssh.SshConfiguration;
import com.jscape.inet.ssh.SshException;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class Scp
{
	private final SshParameters parameters;
	private final SshConfiguration configuration;
	private boolean debug;
	private PrintStream debugStream = System.out;
	private volatile Session session;
	private volatile ChannelExec channel;

	public Scp(SshParameters parameters, SshConfiguration configuration)
	{
		this.parameters = parameters;
		this.configuration = configuration;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public void setDebugStream(PrintStream stream)
	{
		this.debugStream = stream;
	}

	public synchronized void connect()
	{
		try
		{
			session = Ssh.openSession(parameters, configuration);
		}
		catch (JSchException e)
		{
			throw new SshException(e.getMessage(), e);
		}
	}

	public boolean isConnected()
	{
		return session != null && session.isConnected();
	}

	/** Breaks a running transfer and closes the session. */
	public void interrupt()
	{
		disconnect();
	}

	public synchronized void disconnect()
	{
		if (channel != null)
			channel.disconnect();
		if (session != null)
			session.disconnect();
	}

	/**
	 * Writes size bytes from in to remoteDir + fileName on the remote host. Both names are given as
	 * shell words (already escaped by the caller).
	 */
	public void upload(InputStream in, long size, String remoteDir, String fileName)
	{
		if (!isConnected())
			connect();
		String target = remoteDir + fileName;
		try
		{
			channel = (ChannelExec) session.openChannel("exec");
			channel.setCommand("scp -t " + target);
			OutputStream out = channel.getOutputStream();
			InputStream ack = channel.getInputStream();
			channel.connect();
			checkAck(ack);
			String name = fileName.replace("\\", "");
			out.write(("C0644 " + size + " " + name + "\n").getBytes("UTF-8"));
			out.flush();
			checkAck(ack);
			byte[] buf = new byte[32768];
			long left = size;
			while (left > 0)
			{
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0)
					throw new IOException("Stream ended " + left + " bytes before the announced size of " + target);
				out.write(buf, 0, n);
				left -= n;
			}
			out.write(0);
			out.flush();
			checkAck(ack);
			if (debug)
				debugStream.println("[Scp] wrote " + size + " bytes to " + target);
		}
		catch (JSchException | IOException e)
		{
			throw new SshException(e.getMessage(), e);
		}
		finally
		{
			if (channel != null)
				channel.disconnect();
		}
	}

	private static void checkAck(InputStream in) throws IOException
	{
		int b = in.read();
		if (b == 0)
			return;
		if (b == -1)
			throw new IOException("scp: no answer from the remote side");
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			sb.append((char) c);
		throw new IOException("scp: " + sb);
	}
}
