package com.ixdaria.afc.util;

import java.io.File;

/** Names and removes the temporary files of a session. */
public class TempFileManager
{
	/** The suffix that keeps the temporary files of one session apart from others: "_id". */
	public String getSuffix(long sessionId)
	{
		return "_" + sessionId;
	}

	/** Deletes the file, or the folder with what is in it when recursive. */
	public boolean delete(File file, boolean recursive)
	{
		return recursive ? FileUtil.deleteAll(file) : FileUtil.delete(file);
	}
}
