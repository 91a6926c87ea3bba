package com.ixdaria.afc.bfs;

/**
 * A backup file as used in restore, with a link to its parent restore file and an optional virtual
 * path (both null when none is set).
 */
public class RestoreFile extends BackupFile
{
	protected RestoreFile parentRestoreFile = null;

	protected String virtualPath = null;

	public RestoreFile()
	{
		super();
	}

	public RestoreFile(com.ixdaria.obc.BackupFile file)
	{
		super(file);
		if (file instanceof BackupFile)
		{
			setExMailCCs(((BackupFile) file).getExMailCCs());
			setExMailClass(((BackupFile) file).getExMailClass());
		}
	}

	/**
	 * A copy that shares the parent reference.
	 */
	@Override
	public Object clone()
	{
		RestoreFile file = new RestoreFile(this);
		file.parentRestoreFile = this.parentRestoreFile;
		file.virtualPath = this.virtualPath;
		return file;
	}

	public RestoreFile getParentRestoreFile()
	{
		return parentRestoreFile;
	}

	public void setParentRestoreFile(RestoreFile parentRestoreFile)
	{
		this.parentRestoreFile = parentRestoreFile;
	}

	public String getVirtualPath()
	{
		return virtualPath;
	}

	public void setVirtualPath(String virtualPath)
	{
		this.virtualPath = virtualPath;
	}

	/**
	 * Restore order by file system object kind: plain entries first, then links to files, then
	 * links to folders.
	 */
	public int getFileSystemObjectOrder()
	{
		return !isFileSystemObject() ? 0 : isFileSystemObjectToDir() ? 2 : 1;
	}

	/** The format version of the entry's backed-up data. */
	public int getVersion()
	{
		return getFileVersion();
	}

	/**
	 * The path the file was found under in the backup source: its virtual path when it was reached
	 * through a link, else its full path.
	 */
	public String getSourcePath()
	{
		return virtualPath != null ? virtualPath : getFullPath();
	}

	/** A user's "Teams Chat" folder (<code>Office 365/Users/&lt;user&gt;/Teams Chat</code>). */
	public boolean isTeamsChat()
	{
		String[] s = com.ixdaria.obx.core.backup.office365.Office365PathUtil.normalize(getFullPath()).split("/");
		return s.length == 4 && com.ixdaria.obx.core.backup.office365.Office365PathUtil.isUserPath(getFullPath()) && "Teams Chat".equals(s[3]);
	}

	/** A chat room of a user's Teams chats. */
	public boolean isUserTeamsChatRoom()
	{
		return com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder.TEAMS_CHAT_ROOM.name().equals(getExtType());
	}

	/** A channel of a team. */
	public boolean isTeamsChannel()
	{
		return com.ixdaria.afc.cloud.office365.Constant.Office365DummyFolder.CHANNEL.name().equals(getExtType());
	}
}
