/*
 * Keeps three integer counts, one per chat restore category (messages, shared files, shared
 * medias), all starting at zero. Each count can be read or written by its category, or all three
 * set to one value at once.
 */
package com.ixdaria.cloudbacko.uicomponent.explorer;

public class ChatRestoreCounter
{
	private int messageCount = 0;

	private int sharedFilesCount = 0;

	private int sharedMediasCount = 0;

	/**
	 * The node argument is neither stored nor read, so a new counter always starts with every
	 * count at zero.
	 */
	public ChatRestoreCounter(RestoreFileNode node)
	{
	}

	/**
	 * A null type matches no branch and falls through to the IllegalArgumentException, the same as
	 * in setCount.
	 */
	public int getCount(JRestoreGwsTreeItemPanel.ChatRestorerType type)
	{
		if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.MESSAGES)
		{
			return messageCount;
		}
		else if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.SHARED_FILES)
		{
			return sharedFilesCount;
		}
		else if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.SHARED_MEDIAS)
		{
			return sharedMediasCount;
		}
		else
		{
			throw new IllegalArgumentException("Invalid ChatRestorerType: " + type);
		}
	}

	public void setCount(JRestoreGwsTreeItemPanel.ChatRestorerType type, int count)
	{
		if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.MESSAGES)
		{
			messageCount = count;
		}
		else if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.SHARED_FILES)
		{
			sharedFilesCount = count;
		}
		else if (type == JRestoreGwsTreeItemPanel.ChatRestorerType.SHARED_MEDIAS)
		{
			sharedMediasCount = count;
		}
		else
		{
			throw new IllegalArgumentException("Invalid ChatRestorerType: " + type);
		}
	}

	/**
	 * Writes the same value into all three counts; for example, setAllCounts(0) resets the
	 * counter.
	 */
	public void setAllCounts(int count)
	{
		messageCount = count;
		sharedFilesCount = count;
		sharedMediasCount = count;
	}
}
