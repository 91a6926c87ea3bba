package com.ixdaria.afc.cloud.google.workspace;

/**
 * Keys of Google Workspace backup items: paths of "/"-separated levels whose first level names
 * the service (category) the item belongs to, e.g. "Gmail/user@example.com" or
 * "Drive/user@example.com/My Drive/...". Shared drives, chat spaces and chat attachments have
 * categories of their own that the Drive and Chat services also handle.
 */
public class GwsKeyUtil
{
	public static final String GMAIL = "Gmail";

	public static final String DRIVE = "Drive";

	public static final String SHARED_DRIVE = "SharedDrive";

	public static final String CHAT = "Chat";

	public static final String CHAT_SPACE = "ChatSpace";

	public static final String CHAT_ATTACHMENT = "ChatAttachment";

	public static String[] splitPath(String key)
	{
		return key == null ? new String[0] : key.split("/");
	}

	/** The first level of the key: its category. */
	public static String getCategoryKey(String key)
	{
		String[] levels = splitPath(key);
		return levels.length > 0 ? levels[0] : "";
	}

	public static boolean isGmailKey(String key)
	{
		return GMAIL.equals(getCategoryKey(key));
	}

	public static boolean isDriveKey(String key)
	{
		return DRIVE.equals(getCategoryKey(key));
	}

	public static boolean isDriveRelatedKey(String key)
	{
		return SHARED_DRIVE.equals(getCategoryKey(key));
	}

	public static boolean isChatKey(String key)
	{
		return CHAT.equals(getCategoryKey(key));
	}

	public static boolean isChatRelatedKey(String key)
	{
		return CHAT_SPACE.equals(getCategoryKey(key));
	}

	public static boolean isChatExtraKey(String key)
	{
		return CHAT_ATTACHMENT.equals(getCategoryKey(key));
	}
}
