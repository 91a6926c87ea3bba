package com.ixdaria.obc.core.bset.ws;

import com.ixdaria.afc.net.ProxyInfo;
import com.ixdaria.obx.core.bset.ws.IJobManager;
import com.ixdaria.obx.core.bset.ws.entity.json.ListItem;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import javax.net.ssl.SSLContext;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The job channel of one backup user: a websocket to <code>ws[s]://host:port/obs/ws/job</code>
 * with the user, machine and encrypted header fields. Messages from the server go to the
 * registered {@link IBXManagementListener}s. After a disconnect the next connect waits for the
 * sleep interval.
 */
public abstract class WebSocketClient
{
	private final IJobManager manager;

	private final boolean secure;

	private final String host;

	private final int port;

	private final ProxyInfo proxy;

	private final String userName;

	private final String machineName;

	private final Map<String, String> headers;

	private volatile long sleepMSec;

	private volatile long alreadySleepMSec = 0;

	private volatile long lastDisconnect = 0;

	private volatile boolean markDisconnect = false;

	private volatile String errorMessage = null;

	private volatile org.java_websocket.client.WebSocketClient socket = null;

	private List<IBXManagementListener> listeners = null;

	public WebSocketClient(IJobManager manager, boolean secure, String host, int port, ProxyInfo proxy, String userName, String machineName,
			Map<String, String> headers, long sleepMSec)
	{
		this.manager = manager;
		this.secure = secure;
		this.host = host;
		this.port = port;
		this.proxy = proxy;
		this.userName = userName;
		this.machineName = machineName;
		this.headers = headers;
		this.sleepMSec = sleepMSec;
	}

	/**
	 * The listeners that handle the server's messages; asked for once, at the first connect.
	 */
	protected abstract List<IBXManagementListener> onRegisterIBXManagementListeners();

	public URI getURI()
	{
		return URI.create((secure ? "wss://" : "ws://") + host + ":" + port + "/obs/ws/job?user="
				+ URLEncoder.encode(userName, StandardCharsets.UTF_8));
	}

	public void setSleepMSec(long ms)
	{
		this.sleepMSec = ms;
	}

	/**
	 * How long the connection loop has waited in its current round (0 restarts the count).
	 */
	public void setAlreadySleepMSec(long ms)
	{
		this.alreadySleepMSec = ms;
	}

	public long getAlreadySleepMSec()
	{
		return alreadySleepMSec;
	}

	public void setErrorMessage(String s)
	{
		this.errorMessage = s;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * True once the sleep interval has passed since the last disconnect (at once the first time).
	 */
	public boolean isReady2Connect()
	{
		return lastDisconnect == 0 || System.currentTimeMillis() - lastDisconnect >= sleepMSec;
	}

	public boolean isMarkDisconnect()
	{
		return markDisconnect;
	}

	public boolean isConnected()
	{
		org.java_websocket.client.WebSocketClient s = socket;
		return s != null && s.isOpen();
	}

	/**
	 * Opens the websocket and waits (at most 30 s) for it; a failure marks the client
	 * disconnected.
	 */
	public synchronized void connect()
	{
		if (listeners == null)
		{
			listeners = onRegisterIBXManagementListeners();
		}
		markDisconnect = false;
		Map<String, String> h = new HashMap<String, String>(headers);
		h.put("UserName", userName);
		h.put("MachineName", machineName);
		org.java_websocket.client.WebSocketClient s = new org.java_websocket.client.WebSocketClient(getURI(), h)
		{
			@Override
			public void onOpen(ServerHandshake handshake)
			{
			}

			@Override
			public void onMessage(String message)
			{
				dispatch(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote)
			{
				markDisconnect = true;
				if (remote)
				{
					errorMessage = "Closed by server (" + code + "): " + reason;
				}
			}

			@Override
			public void onError(Exception ex)
			{
				errorMessage = ex.getMessage();
				markDisconnect = true;
			}
		};
		try
		{
			if (proxy != null)
			{
				s.setProxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
			}
			if (secure)
			{
				s.setSocketFactory(SSLContext.getDefault().getSocketFactory());
			}
			socket = s;
			if (!s.connectBlocking(30, TimeUnit.SECONDS))
			{
				errorMessage = "Failed to connect to " + getURI();
				markDisconnect = true;
			}
		}
		catch (Exception e)
		{
			errorMessage = e.getMessage();
			markDisconnect = true;
		}
	}

	private void dispatch(String message)
	{
		JSONObject o;
		try
		{
			o = new JSONObject(message);
		}
		catch (Exception e)
		{
			errorMessage = "Invalid message: " + message;
			return;
		}
		for (IBXManagementListener l : listeners)
		{
			if (l.onMessage(o))
			{
				return;
			}
		}
	}

	public void disconnect()
	{
		org.java_websocket.client.WebSocketClient s = socket;
		socket = null;
		if (s != null)
		{
			try
			{
				s.closeBlocking();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		lastDisconnect = System.currentTimeMillis();
		markDisconnect = false;
	}

	/**
	 * Marks the client for disconnect; the connection loop disconnects and reconnects later.
	 */
	public void forceDisconnect()
	{
		markDisconnect = true;
	}

	public void sendToServer(ListItem item)
	{
		send(item.toJsonString());
	}

	public void sendToServer(AuthGetEncKeyResp resp)
	{
		send(resp.toJsonString());
	}

	private void send(String text)
	{
		org.java_websocket.client.WebSocketClient s = socket;
		if (s == null || !s.isOpen())
		{
			throw new IllegalStateException("Job channel is not connected");
		}
		s.send(text);
	}
}
