/*
 * Stand-in for the backup server's websocket job channel (ws://127.0.0.1:PORT/obs/ws/job?user=),
 * which the services daemon (cbs) keeps open per backup user. It accepts a user whose encrypted
 * UserHashedPwd header matches the password the stand-in keeps for it, answers with a handshake,
 * lets its caller send the server's requests (list jobs, stop, dump, run backup, run custom job,
 * list and restore, get/set backup set keys) and keeps every reply the client sends.
 *
 * ObsServer serves it at the server's own port. Alone: java stubs.obs.ObsJobChannel PORT
 * [DATA_DIR]; then type requests as JSON lines on stdin, e.g.
 * {"User":"alice","Action":"ListProcessingJobs"}; replies are printed.
 */
package stubs.obs;

import com.ixdaria.obc.core.bset.ws.HeaderCipher;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ObsJobChannel extends WebSocketServer
{
	private final ObsStore store;

	private final Map<String, WebSocket> users = new ConcurrentHashMap<>();

	private final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();

	private final CountDownLatch started = new CountDownLatch(1);

	public ObsJobChannel(int port, ObsStore store)
	{
		super(new InetSocketAddress("127.0.0.1", port));
		this.store = store;
		setReuseAddr(true);
	}

	private static String user(ClientHandshake h)
	{
		String q = h.getResourceDescriptor();
		int i = q.indexOf("user=");
		if (i < 0)
			return null;
		String v = q.substring(i + 5);
		int amp = v.indexOf('&');
		return URLDecoder.decode(amp < 0 ? v : v.substring(0, amp), StandardCharsets.UTF_8);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake)
	{
		String login = user(handshake);
		try
		{
			String hash = HeaderCipher.decrypt("HeaderFieldEncKey", handshake.getFieldValue("UserHashedPwd"));
			if (login == null || !store.userExists(login) || !CbsHandlers.sha256(store.user(login).getProperty("password", "")).equals(hash))
			{
				conn.close(1008, "login refused");
				return;
			}
		}
		catch (Exception e)
		{
			conn.close(1008, "login refused: " + e.getMessage());
			return;
		}
		conn.setAttachment(login);
		users.put(login, conn);
		conn.send(new JSONObject().put("Action", "Handshake").put("UserName", login).put("Now", String.valueOf(System.currentTimeMillis())).toString());
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote)
	{
		Object login = conn.getAttachment();
		if (login != null)
			users.remove(login, conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message)
	{
		JSONObject o = new JSONObject(message);
		o.put("User", String.valueOf((Object) conn.getAttachment()));
		replies.add(o);
	}

	@Override
	public void onError(WebSocket conn, Exception ex)
	{
		System.err.println("[ObsJobChannel] " + ex);
	}

	@Override
	public void onStart()
	{
		started.countDown();
	}

	/** Waits (at most 10 s) until the channel listens and returns its port. */
	public int awaitPort()
	{
		try
		{
			started.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return getPort();
	}

	/** Whether the user's job channel is open. */
	public boolean isConnected(String login)
	{
		WebSocket c = users.get(login);
		return c != null && c.isOpen();
	}

	/** Sends one request (its "Action" and fields) to a connected user. */
	public void send(String login, JSONObject request)
	{
		WebSocket c = users.get(login);
		if (c == null)
			throw new IllegalStateException(login + " is not connected");
		if (!request.has("Now"))
			request.put("Now", String.valueOf(System.currentTimeMillis()));
		c.send(request.toString());
	}

	/** The next reply of any client, or null after the timeout. */
	public JSONObject nextReply(long timeoutMs) throws InterruptedException
	{
		return replies.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public static void main(String[] args) throws Exception
	{
		int port = Integer.parseInt(args[0]);
		ObsStore store = new ObsStore(new File(args.length > 1 ? args[1] : System.getProperty("obs.data", "obs-data")));
		ObsJobChannel ch = new ObsJobChannel(port, store);
		ch.start();
		System.out.println("Job channel stand-in on ws://127.0.0.1:" + port + "/obs/ws/job");
		ch.console();
	}

	/** Sends the requests typed as JSON lines on stdin and prints the replies, until stdin ends. */
	public void console() throws IOException
	{
		Thread printer = new Thread(() -> {
			try
			{
				while (true)
				{
					JSONObject r = nextReply(1000);
					if (r != null)
						System.out.println(r);
				}
			}
			catch (InterruptedException e)
			{
				// ends
			}
		});
		printer.setDaemon(true);
		printer.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (line.isBlank())
				continue;
			try
			{
				JSONObject o = new JSONObject(line);
				send(o.getString("User"), o);
			}
			catch (RuntimeException e)
			{
				System.err.println("[ObsJobChannel] " + e.getMessage());
			}
		}
	}
}
