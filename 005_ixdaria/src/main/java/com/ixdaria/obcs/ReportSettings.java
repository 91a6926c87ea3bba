package com.ixdaria.obcs;

import com.ixdaria.afc.mail.MailAddress;
import com.ixdaria.afc.mail.MailServer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the report tasks send and where: the on/off switches of the reports, the restore drill
 * report type, the storage alert threshold (free space in percent), the SMTP servers and the
 * recipients.
 */
public class ReportSettings
{
	private boolean enabled;
	private boolean restoreDrillReportEnabled;
	private String restoreDrillReportType;
	private boolean storageAlertEnabled;
	private int storageAlertThreshold;
	private List<MailServer> smtpSettings = new ArrayList<>();
	private List<MailAddress> recipients = new ArrayList<>();

	/**
	 * The report settings of a user's e-mail report settings: its SMTP server, sender and
	 * recipients; the restore drill report and the storage alert are on when their type or
	 * threshold is set. Reports are on when there is a server and a recipient.
	 */
	public static ReportSettings of(com.ixdaria.obx.cxp.cloud.EmailReportSettings s)
	{
		ReportSettings r = new ReportSettings();
		r.enabled = !s.getSmtpHost().isEmpty() && !s.getRecipients().isEmpty();
		r.restoreDrillReportType = s.getRestoreDrillReportType();
		r.restoreDrillReportEnabled = !r.restoreDrillReportType.isEmpty();
		r.storageAlertThreshold = s.getStorageAlertThreshold();
		r.storageAlertEnabled = r.storageAlertThreshold > 0;
		String user = s.getSmtpUser().isEmpty() ? null : s.getSmtpUser();
		r.smtpSettings.add(new MailServer(s.getSmtpHost(), s.getSmtpPort(), user, user == null ? null : s.getSmtpPassword(), false, new MailAddress(s.getSender())));
		for (String to : s.getRecipients())
			r.recipients.add(new MailAddress(to));
		return r;
	}

	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public boolean isRestoreDrillReportEnabled() { return restoreDrillReportEnabled; }
	public void setRestoreDrillReportEnabled(boolean b) { this.restoreDrillReportEnabled = b; }
	public String getRestoreDrillReportType() { return restoreDrillReportType; }
	public void setRestoreDrillReportType(String type) { this.restoreDrillReportType = type; }
	public boolean isStorageAlertEnabled() { return storageAlertEnabled; }
	public void setStorageAlertEnabled(boolean b) { this.storageAlertEnabled = b; }
	public int getStorageAlertThreshold() { return storageAlertThreshold; }
	public void setStorageAlertThreshold(int percent) { this.storageAlertThreshold = percent; }
	public List<MailServer> getSmtpSettings() { return smtpSettings; }
	public List<MailAddress> getRecipients() { return recipients; }

	/**
	 * The recipients' addresses, comma separated, as the logs show them.
	 */
	public String getEmail()
	{
		StringBuilder sb = new StringBuilder();
		for (MailAddress addr : recipients)
			sb.append(sb.length() == 0 ? "" : ", ").append(addr.getAddress());
		return sb.toString();
	}
}
