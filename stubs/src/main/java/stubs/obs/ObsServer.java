/*
 * Stand-in for the backup server that the client (obc), the command-line programs and the
 * scheduler talk to. It answers the requests the client posts (a binary parameter list, or a form
 * for the ".do" list requests) from what it keeps in a data folder (see ObsStore): users made by
 * the trial sign-up, profiles as the client set them, uploaded files per backup set and job, and
 * the jobs' logs. Requests it does not know by name go to ObsRestHandler (the REST side). A
 * websocket request (the job channel of cbs, ws://HOST:PORT/obs/ws/job) goes to ObsJobChannel at
 * the same port; job-channel requests typed as JSON lines on stdin are sent, the replies printed.
 *
 * Start: java stubs.obs.ObsServer [PORT [DATA_DIR]]   (or -Dobs.port=PORT -Dobs.data=DATA_DIR;
 *        defaults 8080 and ./obs-data), listening on 127.0.0.1 only.
 *        java stubs.obs.ObsServer --add-user LOGIN PASSWORD [DATA_DIR]  adds a user and exits.
 */
package stubs.obs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * The dispatcher: one map from request name to handler. Other stand-in parts add their requests
 * with {@link #register}.
 */
public class ObsServer
{
	/** Answers one request; the reply bytes are sent as they are, or gzip-compressed. */
	public interface Handler
	{
		byte[] handle(ObsRequest request) throws Exception;
	}

	public static final String OK = "<Reply><OK/></Reply>";

	private final ObsStore store;

	private final Map<String, Handler> handlers = new HashMap<>();

	private final Set<String> compressed = new HashSet<>();

	private final ObsRestHandler rest;

	private HttpServer server;

	private ObsJobChannel jobs;

	private ServerSocket front;

	public ObsServer(File dataDir)
	{
		this.store = new ObsStore(dataDir);
		this.rest = new ObsRestHandler(dataDir);
		AccountHandlers.register(this);
		BackupHandlers.register(this);
		RestoreHandlers.register(this);
		CbsHandlers.register(this);
	}

	public ObsStore getStore()
	{
		return store;
	}

	/**
	 * @param name the request's name, e.g. "GetProfile" for ".../GetProfile.obc"
	 * @param gzip whether the client reads the reply through its gzip decoder
	 */
	public void register(String name, boolean gzip, Handler handler)
	{
		handlers.put(name, handler);
		if (gzip)
			compressed.add(name);
	}

	/** Starts on 127.0.0.1:port (0 for any free port) and returns the port. */
	public int start(int port) throws IOException
	{
		front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		jobs = new ObsJobChannel(0, store);
		jobs.start();
		jobs.awaitPort();
		new Thread(() -> {
			while (!front.isClosed())
			{
				try
				{
					Socket s = front.accept();
					new Thread(() -> pass(s)).start();
				}
				catch (IOException e)
				{
					// closed
				}
			}
		}, "ObsServer").start();
		return front.getLocalPort();
	}

	/** The websocket job channel served at this server's port. */
	public ObsJobChannel getJobChannel()
	{
		return jobs;
	}

	public void stop()
	{
		if (server != null)
		{
			try
			{
				front.close();
				server.stop(0);
				jobs.stop(1000);
			}
			catch (IOException | InterruptedException e)
			{
				// stopped
			}
		}
	}

	/** Passes a connection to the job channel if its request asks for a websocket, else to the HTTP side. */
	private void pass(Socket s)
	{
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		try (s; InputStream in = s.getInputStream())
		{
			int c, last = 0;
			while (last != 0x0D0A0D0A && (c = in.read()) != -1)
			{
				head.write(c);
				last = last << 8 | c;
			}
			boolean ws = head.toString(StandardCharsets.ISO_8859_1).matches("(?is).*\\nupgrade: *websocket.*");
			try (Socket b = new Socket(InetAddress.getByName("127.0.0.1"), ws ? jobs.getPort() : server.getAddress().getPort()))
			{
				b.getOutputStream().write(head.toByteArray());
				new Thread(() -> {
					try
					{
						in.transferTo(b.getOutputStream());
						b.shutdownOutput();
					}
					catch (IOException e)
					{
						// either side closed
					}
				}).start();
				b.getInputStream().transferTo(s.getOutputStream());
			}
		}
		catch (IOException e)
		{
			// either side closed
		}
	}

	private void dispatch(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String last = path.substring(path.lastIndexOf('/') + 1);
		String name = (last.indexOf('.') == -1 ? last : last.substring(0, last.indexOf('.')));
		Handler h = handlers.get(name);
		if (h == null)
		{
			rest.handle(ex);
			return;
		}
		byte[] out;
		int status = 200;
		try
		{
			out = h.handle(new ObsRequest(ex));
			if (compressed.contains(name))
				out = gzip(out);
		}
		catch (Exception e)
		{
			status = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			System.err.println("[ObsServer] " + name + ": " + e);
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
		ex.close();
	}

	static byte[] gzip(byte[] b) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(bos))
		{
			gz.write(b);
		}
		return bos.toByteArray();
	}

	static byte[] utf8(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String attr(String name, String value)
	{
		String v = (value == null ? "" : value);
		StringBuilder sb = new StringBuilder(" ").append(name).append("=\"");
		for (char c : v.toCharArray())
		{
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** The client's refusal of a sign-in, e.g. &lt;ROOT&gt;&lt;USER ERROR="PASSWORD_INCORRECT"/&gt;&lt;/ROOT&gt;. */
	static byte[] loginError(String code)
	{
		return utf8("<ROOT><USER ERROR=\"" + code + "\"/></ROOT>");
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length >= 3 && "--add-user".equals(args[0]))
		{
			File data = new File(args.length > 3 ? args[3] : System.getProperty("obs.data", "obs-data"));
			boolean made = new ObsStore(data).createUser(args[1], args[2], new HashMap<>());
			System.out.println(made ? "User '" + args[1] + "' added in " + data : "User '" + args[1] + "' exists already");
			System.exit(made ? 0 : 1);
		}
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("obs.port", "8080"));
		File data = new File(args.length > 1 ? args[1] : System.getProperty("obs.data", "obs-data"));
		data.mkdirs();
		ObsServer s = new ObsServer(data);
		int p = s.start(port);
		System.out.println("Backup server stand-in on 127.0.0.1:" + p + ", data in " + data.getAbsolutePath());
		s.getJobChannel().console();
	}
}
