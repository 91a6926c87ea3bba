/*
 * Stand-in for an SMTP mail server: a local sink that takes every message it is sent and keeps
 * it as a file (NNNN.eml, with the envelope sender and recipients in X-Envelope-* lines at the
 * top) in a folder. Run alone: java stubs.mail.SmtpSink DIR PORT
 */
package stubs.mail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SmtpSink implements Runnable, AutoCloseable
{
	private final File dir;

	private final ServerSocket server;

	private int count;

	public SmtpSink(File dir, int port) throws IOException
	{
		this.dir = dir;
		dir.mkdirs();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "SmtpSink");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws IOException
	{
		SmtpSink sink = new SmtpSink(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("SmtpSink on port " + sink.getPort() + ", mail kept in " + args[0]);
		sink.run();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	/**
	 * The messages kept so far, oldest first.
	 */
	public synchronized List<File> getMessages()
	{
		List<File> list = new ArrayList<>();
		for (int i = 1; i <= count; i++)
			list.add(new File(dir, String.format("%04d.eml", i)));
		return list;
	}

	@Override
	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				// Clients are served one at a time on this thread, so a second connection waits
				// until the first session ends, unlike a usual SMTP server.
				session(s);
			}
			catch (IOException e)
			{
				// the next client gets a fresh session
			}
		}
	}

	private void session(Socket s) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		OutputStream os = s.getOutputStream();
		PrintWriter out = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8), true);
		reply(out, "220 localhost SMTP sink");
		String from = null;
		List<String> to = new ArrayList<>();
		String line;
		while ((line = in.readLine()) != null)
		{
			String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
			switch (cmd)
			{
				case "EHLO":
				case "HELO":
					reply(out, "250 localhost");
					break;
				case "MAIL":
					from = line.substring(line.indexOf(':') + 1).trim();
					to.clear();
					reply(out, "250 OK");
					break;
				// Commands are not checked for order. RCPT before MAIL gets 250 and DATA with no
				// recipient gets 354, where SMTP answers 503. No address is checked.
				case "RCPT":
					to.add(line.substring(line.indexOf(':') + 1).trim());
					reply(out, "250 OK");
					break;
				case "DATA":
				{
					reply(out, "354 End data with <CR><LF>.<CR><LF>");
					StringBuilder msg = new StringBuilder();
					msg.append("X-Envelope-From: ").append(from).append("\r\n");
					msg.append("X-Envelope-To: ").append(String.join(", ", to)).append("\r\n");
					while ((line = in.readLine()) != null && !line.equals("."))
						msg.append(line.startsWith("..") ? line.substring(1) : line).append("\r\n");
					store(msg.toString());
					reply(out, "250 OK queued");
					break;
				}
				case "QUIT":
					reply(out, "221 Bye");
					return;
				case "RSET":
					from = null;
					to.clear();
					reply(out, "250 OK");
					break;
				case "NOOP":
					reply(out, "250 OK");
					break;
				default:
					reply(out, "502 Command not implemented");
			}
		}
	}

	private synchronized void store(String msg) throws IOException
	{
		count++;
		Files.writeString(new File(dir, String.format("%04d.eml", count)).toPath(), msg);
	}

	private static void reply(PrintWriter out, String text)
	{
		out.print(text + "\r\n");
		out.flush();
	}

	@Override
	public void close() throws IOException
	{
		server.close();
	}
}
