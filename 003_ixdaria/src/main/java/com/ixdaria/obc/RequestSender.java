package com.ixdaria.obc;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.ObcRes;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * Encapsulates retry management for sending an ObcRequest by POST. Any failure of an attempt is intercepted to sleep
 * the sending thread before the next attempt. The retry delay starts at 5 seconds and doubles up to 5 minutes.
 * </p>
 * 
 * <p>
 * Implementation of this class is aware of the following flag that is defined in java system property running:<br>
 * <li> "com.ixdaria.obc.core.rpc.SendRequestHandler.debug" - when it is set to <code>true</code>, retries stop after
 * 1 minute instead of 6 hours, and an Exception is thrown as if maximum retry duration has been reached.</li>
 * </p>
 */
public class RequestSender
{

	public static final boolean DEBUG = "true".equalsIgnoreCase(System
			.getProperty("com.ixdaria.obc.core.rpc.SendRequestHandler.debug"));

	private ObcRes messages = AppConfig.getObcRes();

	private long retryDelay = 5 * 1000;

	private ObcRequest request;

	private boolean interrupted;

	private SleepTimer retryWait = new SleepTimer();

	private String path;

	private HashMap params;

	private static long totalRetryDelay = 0;

	/**
	 * Creates a sender for the given request.
	 * 
	 * @param request the <code>ObcRequest</code> to send
	 */
	public RequestSender(ObcRequest request)
	{
		this.request = request;
	}
	
	/**
     * Creates a sender for the given request. Use this method if doPost is used.
     * 
     * @param request the <code>ObcRequest</code>.
     * @param path the path of url.
     * @param params a map of parameters to send.
     */
	public RequestSender(ObcRequest request, String path, HashMap params)
    {
	    this(request);
	    this.path = path;
	    this.params = params;
    }

	/**
	 * <p>
	 * Posts the request with retries for up to 6 hours. Retries are made whenever
	 * {@link ObcRequest#doPost(String, HashMap) <code>ObcRequest.doPost()</code>} throws an exception. The retry makes
	 * use of {@link SleepTimer <code>SleepTimer</code>} with initial delay time of 5 seconds, doubled after each failed
	 * attempt until the maximum of 5 minutes is reached.
	 * </p>
	 * 
	 * @param task the <code>RequestTask</code> whose event sink receives the retry messages
	 * 
	 * @return <code>InputStream</code> of response
	 * @throws IOException when the retry duration has been used up
	 * @throws AbortException when the sending thread is interrupted with the message from {@link ObcRes ObcRes}
	 */
	public InputStream sendRequest(RequestTask task) throws AbortException, IOException
	{
		SendErrorListener listener = new SendErrorListener(this);
		task.eventSink.addListener(listener);
		try
		{
			long maxRetryDuration = DEBUG ? System.currentTimeMillis() + 60000 : System.currentTimeMillis() + 21600000; // 6 hrs

			while (System.currentTimeMillis() <= maxRetryDuration)
			{
				if (this.interrupted)
				{
					throw new AbortException(messages.getMessage("USER_INTERRUPTED"));
				}
				try
				{
					return request.doPost(path, params);
				}
				catch (Exception e)
				{
					if (!this.interrupted)
					{

						task.eventSink.fireLogEvent(messages.getMessage(e.getMessage()), "", -1);
						String retryMessage;
						Long delaySeconds = new Long(this.retryDelay / 1000);
						retryMessage = messages.getMessage("BS_RETRY_BLOCK", delaySeconds);
						task.eventSink.fireLogEvent(retryMessage, "", -1);

						this.retryWait.sleep(this.retryDelay);
						totalRetryDelay += this.retryDelay;

						if (this.retryDelay != 5 * 1000 * 60) // 5 minutes
						{
							this.retryDelay *= 2;
							if (this.retryDelay > 5 * 1000 * 60)
							{
								this.retryDelay = 5 * 1000 * 60;
							}
						}
						continue;
					}
					throw e;
				}
			}

			if (!interrupted)
			{
				throw new IOException("Send request Fail");
			}

			return null;
		}
		finally
		{
			task.eventSink.removeListener(listener);
		}
	}

	/**
	 * <p>
	 * Sends the request once only and throws exception if it fails.
	 * </p>
	 * 
	 * @return <code>InputStream</code> of response
	 * @throws IOException when there is connection error
	 */
	public InputStream sendOnce() throws IOException
	{
		return request.send();
	}

	/**
	 * <p>
	 * Resets the total retry delay counter.
	 * </p>
	 */
	public static void resetRetryDelay()
	{
		totalRetryDelay = 0;
	}

	static SleepTimer getWaiter(RequestSender sender)
	{
		return sender.retryWait;
	}

	static boolean setInterrupted(RequestSender sender, boolean interrupted)
	{
		sender.interrupted = interrupted;

		return sender.interrupted;
	}
}
