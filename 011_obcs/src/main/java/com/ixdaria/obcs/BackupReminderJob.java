/*
 * Periodic job that walks every user home known to RestService on each wake-up. For each mobile
 * backup device it fetches the backup-set notifications and pushes a reminder when a set has gone
 * longer than REMINDER_INTERVAL without a backup. Reminders for one notification id are spaced at
 * least NOTIFICATION_INTERVAL apart. The spacing uses an in-memory map of send times, seeded from
 * the last reminder time stored on the server. sendDeviceNotification posts JSON to the push
 * service over an SSL socket factory built once in the static block. A home that fails to load is
 * skipped; other exceptions end the pass and are printed by doAction.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.ServerTrustManager;
import com.ixdaria.afc.net.SimpleHostnameVerifier;
import com.ixdaria.afc.util.PeriodicJob;
import com.ixdaria.afc.util.TimeUtil;
import com.ixdaria.cloudbacko.core.ObcRes;
import com.ixdaria.cloudbacko.core.profile.UserProfile;
import com.ixdaria.core.ProjectInfo;
import com.ixdaria.mbs.service.BackupSetNotification;
import com.ixdaria.mbs.service.RestService;
import com.ixdaria.mbs.service.ServiceSettings;
import com.ixdaria.obx.cxp.cloud.MobileBackupDevice;
import com.ixdaria.obx.cxp.cloud.MobileBackupSettings;
import com.ixdaria.obx.cxp.cloud.ServerSettings;

import jakarta.servlet.ServletContext;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BackupReminderJob extends PeriodicJob
{
	/**
	 * Milliseconds between runs; the default 3600000 applies unless the service setting overrides
	 * it.
	 */
	public static final long WAKE_UP_INTERVAL = ServiceSettings.getLongProperty("com.ixdaria.mbs.service.WakeUpInterval", 1000 * 60 * 60); // 1 hour

	// Remind users if there is no backup activity in the past 1 week
	private static final long REMINDER_INTERVAL = ServiceSettings.getLongProperty("com.ixdaria.mbs.service.ReminderInterval", 604800000L);

	// Notify users every week if there is still no backup
	private static final long NOTIFICATION_INTERVAL = ServiceSettings.getLongProperty("com.ixdaria.mbs.service.NotificationInterval", 604800000L);

	/**
	 * When set and non-empty, this replaces the per-user server address as the push-service base
	 * for every home.
	 */
	private static final String PNS_URL = System.getProperty("com.ixdaria.mbs.service.PnsUrl");

	private static final SimpleHostnameVerifier netConfig = new SimpleHostnameVerifier(true);

	/**
	 * Assigned once in the static block; a failure there throws during class initialization, so
	 * the class cannot be used at all.
	 */
	private static final SSLSocketFactory sslSocketFactory;

	// <notification id, last notification time>
	private HashMap<String, Long> lastNotifiedTimes = new HashMap<String, Long>();

	private ServletContext servletContext;

	public BackupReminderJob(ServletContext servletContext)
	{
		super(BackupReminderJob.WAKE_UP_INTERVAL);
		this.servletContext = servletContext;
	}

	/**
	 * Builds the shared socket factory around ServerTrustManager; both checked exceptions are
	 * rethrown as RuntimeException with the original cause.
	 */
	static
	{
		SSLContext ctx;
		try
		{
			ctx = SSLContext.getInstance("SSL");
			ctx.init(null, new X509TrustManager[] { new ServerTrustManager() }, null);
			sslSocketFactory = ctx.getSocketFactory();
		}
		catch (NoSuchAlgorithmException e)
		{
			String msg = "Unable to initialize HttpsURLConnection. Error=" + e.getMessage();
			RuntimeException runtimeException = new RuntimeException(msg);
			runtimeException.initCause(e);
			throw runtimeException;
		}
		catch (KeyManagementException e)
		{
			String msg = "Unable to initialize HttpsURLConnection. Error=" + e.getMessage();
			RuntimeException runtimeException = new RuntimeException(msg);
			runtimeException.initCause(e);
			throw runtimeException;
		}
	}

	/**
	 * Delegates to doAction, so scheduled runs and direct calls take the same path.
	 */
	@Override
	protected void runJob()
	{
		this.doAction();
	}

	@Override
	public void doAction()
	{
		// Exceptions are printed and not rethrown, so the caller of runJob never sees them.
		try
		{
			checkBackupReminders();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void checkBackupReminders() throws SQLException
	{
		System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Start to check Backup Reminder");
		// Each key of the system connection map is treated as a user home id and cast to String.
		for (Map.Entry entry : RestService.getSystemConnection().entrySet())
		{
			String id = (String) entry.getKey();
			System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Check Backupset in home = " + id);
			String language = "en";
			UserProfile userProfile;
			MobileBackupSettings mobileBackupSettings;
			String pnsUrl = null;

			// Any failure while loading the home, its profile or its server settings skips only
			// this home.
			try
			{
				ProjectInfo home = new ProjectInfo(RestService.APP_DIR, id);
				language = home.getLanguage();
				userProfile = home.getUserProfile();

				// check if backup reminder is enabled or not 
				if (!userProfile.isInactiveReminderEnable())
				{
					System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Backup Reminder is not enable for user home" + id);
					continue;
				}

				ServerSettings ss = userProfile.getServerSettings();
				// Use PNS_URL if set
				if (PNS_URL != null && !PNS_URL.isEmpty())
				{
					pnsUrl = PNS_URL;
				}
				else
				{
					String endpoint = ss.getPort() >= 0 ? ss.getHost() + ":" + ss.getPort() : ss.getHost();
					pnsUrl = (ss.isSSLEnabled() ? "https://" : "http://") + endpoint + "/pns";
				}
			}
			catch (Throwable e)
			{
				System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Failed to load ProjectInfo, Backup Reminder will skip for user home = " +
						id + ", reason = " + e.getMessage());
				continue;
			}

			// userProfile is always assigned here, because the catch above continues the loop.
			mobileBackupSettings = userProfile.getMobileBackupSettings();
			if (mobileBackupSettings == null)
			{
				continue;
			}

			List<MobileBackupDevice> deviceList = mobileBackupSettings.getDeviceList();
			if (deviceList == null || deviceList.isEmpty())
			{
				continue;
			}

			Locale locale = new Locale(language);
			// One timestamp per home, so every device and notification in the home is measured
			// against the same instant.
			long currentTime = System.currentTimeMillis();
			for (MobileBackupDevice device : deviceList)
			{
				if (ServiceSettings.debugMode)
				{
					System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Backup reminder checking for " + device.toString() + ", Token = " + device.getToken());
				}

				// An exception here is not caught in this method and aborts the rest of the pass
				// for all remaining homes.
				List<BackupSetNotification> notifications = RestService.getBackupSetNotification(device.getUserID(), device.getToken());
				for (BackupSetNotification notification : notifications)
				{
					String notificationId = notification.getNotificationId();
					String backupSetName = notification.getBackupSetName();
					String lastBackupDateTime = notification.getLastBackupTime();
					String deviceId = notification.getDeviceId();
					String lastReminder = notification.getLastReminder();

					// A notification with no last-backup time is never reminded.
					if (null == lastBackupDateTime)
					{
						continue;
					}

					// This stays null when no reminder is stored or the stored text fails to
					// parse; null counts as never reminded.
					Long lLastReminder = null;
					if (null != lastReminder && !lastReminder.isEmpty())
					{
						Date lastReminderDate = TimeUtil.parseDate(lastReminder, "yyyy-MM-dd HH:mm:ss");
						lLastReminder = lastReminderDate != null ? Long.valueOf(lastReminderDate.getTime()) : null;
					}

					Date lastBackupDate = TimeUtil.parseDate(lastBackupDateTime, "yyyy-MM-dd HH:mm:ss");
					if (lastBackupDate == null)
					{
						continue;
					}
					// A backup 8 days ago gives 691200000 ms, which is over the 604800000 default,
					// so a reminder is due. Exactly 7 days is not, because the test is strictly
					// greater.
					long lPeriodFromLastBackup = currentTime - lastBackupDate.getTime();
					if (lPeriodFromLastBackup > REMINDER_INTERVAL)
					{
						// use the in-memory last notified time, falling back to the last reminder stored on the server
						Long lastNotificationTime = lastNotifiedTimes.getOrDefault(notificationId, lLastReminder);
						// If nothing was sent before, the reminder goes out now. If the last one
						// was 6 days ago, 518400000 is below 604800000 and this run skips it.
						if (null == lastNotificationTime || (currentTime - lastNotificationTime) >= NOTIFICATION_INTERVAL)
						{
							// Whole days since the last backup by integer division, e.g. 691200000
							// / 86400000 = 8.
							String title = ObcRes.INSTANCE.getMessage("MOBILE_BACKUP_REMINDER_TITLE", locale, new Object[] { Long.valueOf(lPeriodFromLastBackup / 86400000L) });
							String body = ObcRes.INSTANCE.getMessage("MOBILE_BACKUP_REMINDER_BODY", locale);
							System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Send backup reminder notification for backup set " + backupSetName);
							if (sendDeviceNotification(pnsUrl, "1", deviceId, title, body))
							{
								// The server copy and the in-memory map change only on success, so
								// a failed send is retried on the next wake-up.
								RestService.updateLastReminder(device.getUserID(), device.getToken(), notificationId, currentTime);
								lastNotifiedTimes.put(notificationId, currentTime);
							}
							else
							{
								System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Failed to send backup reminder notification for backup set " + backupSetName);
							}
						}
						else
						{
							if (ServiceSettings.debugMode)
							{
								System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Backup reminder prompted already, diff = " +
										(currentTime - lastNotificationTime) + ", interval = " + NOTIFICATION_INTERVAL);
							}
						}
					}
					else
					{
						if (ServiceSettings.debugMode)
						{
							System.out.println(TimeUtil.getTimestamp() + " [CheckBackupJob] Skipped to send backup reminder notification for backup set " + backupSetName +
									" lPeriodFromLastBackup = " + lPeriodFromLastBackup + ", REMINDER_INTERVAL = " + REMINDER_INTERVAL);
						}
					}
				}
			}
			System.out.println("[CheckBackupJob] Finished to check backup set in home =" + id);
		}
		System.out.println("[CheckBackupJob] Finished check Backup Reminder");
	}

	/**
	 * Returns true only for HTTP 200 with a body whose "statusId" is 4. Any other statusId throws
	 * inside the try and ends as false, as does a non-200 status or any exception. A null pnsUrl
	 * falls back to the built-in base URL.
	 */
	public static boolean sendDeviceNotification(String pnsUrl, String customerID, String deviceId, String title, String body)
	{
		String url = "https://pns.example";
		if (pnsUrl != null)
		{
			url = pnsUrl;
		}
		url = url + "/api/sendDeviceNotification";

		// Wraps the shared socket factory with the class-wide hostname verifier for this request.
		SSLConnectionSocketFactory sslSocketFactoryConfig = new SSLConnectionSocketFactory(sslSocketFactory, netConfig);

		CloseableHttpClient httpClient = null;
		try
		{
			// A new client is built for each call and closed in the finally block.
			httpClient = HttpClientBuilder.create().setSSLSocketFactory(sslSocketFactoryConfig).build();

			// build json object
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("customerId", customerID);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("title", title);
			jsonObject.put("body", body);

			String requestStr = jsonObject.toString();

			// request POST
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
			httpPost.setEntity(new StringEntity(requestStr, ContentType.APPLICATION_JSON.withCharset("UTF-8")));

			HttpResponse response = httpClient.execute(httpPost);
			int httpStatusCode = response.getStatusLine().getStatusCode();
			if (httpStatusCode == 200)
			{
				HttpEntity httpEntity = response.getEntity();
				String responseMessage = EntityUtils.toString(httpEntity);
				JSONObject responseObj = new JSONObject(responseMessage);
				int nStatusCode = responseObj.getInt("statusId");

				if (nStatusCode == 4)
				{
					return true;
				}
				else
				{
					throw new IOException("Error : " + responseObj.toString());
				}
			}
			else
			{
				return false;
			}
		}
		catch (Exception ioe)
		{
			ioe.printStackTrace();
			return false;
		}
		finally
		{
			// Close errors are ignored so they cannot change the value already being returned.
			if (httpClient != null)
			{
				try
				{
					httpClient.close();
				}
				catch (IOException ioex)
				{
				}
			}
		}
	}

}
