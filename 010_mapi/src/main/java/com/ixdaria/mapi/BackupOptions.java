package com.ixdaria.mapi;

/**
 * Options of one backup run given by its starter.
 */
public class BackupOptions
{
	private boolean followLink = true;
	private boolean retentionPolicyRun = false;

	public boolean isFollowLink() { return followLink; }

	public void setFollowLink(boolean followLink) { this.followLink = followLink; }

	public boolean isRetentionPolicyRun() { return retentionPolicyRun; }

	public void setRetentionPolicyRun(boolean b) { this.retentionPolicyRun = b; }
}
