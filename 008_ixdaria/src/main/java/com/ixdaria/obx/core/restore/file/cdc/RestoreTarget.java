/*
 * Binds a restore task to one restore file and chunk, with an active flag that starts true and is
 * cleared only by deactivate. Once inactive, matches rejects every chunk.
 */
package com.ixdaria.obx.core.restore.file.cdc;

import com.ixdaria.afc.bfs.BaseFile;
import com.ixdaria.afc.bfs.FileChunk;
import com.ixdaria.afc.bfs.RestoreFile;

/**
 * <b>Description</b>:<br>
 * Restore file and chunk targeted by a {@link com.ixdaria.obx.core.restore.file.cdc.BakFileRestoreTask}.
 */
public class RestoreTarget
{
	RestoreFile file;
	FileChunk chunk;
	private boolean active;
	
	protected RestoreTarget(RestoreFile pFile, FileChunk pChunk)
	{
		active = true;
		
		file = pFile;
		chunk = pChunk;
	}
	
	protected RestoreFile getFile()
	{
		return file;
	}
	
	protected boolean isActive()
	{
		return active;
	}
	
	final void deactivate()
	{
		active = false;
	}
	
	protected void setChunk(FileChunk pChunk)
	{
		chunk = pChunk;
	}
	
	final boolean matches(BaseFile pBakFile, FileChunk pChunk)
	{		
		// E.g. a chunk at offset 4096 matches only if the target chunk's offset is 4096 and the
		// paths are equal.
		return (active && chunk.getOffset() == pChunk.getOffset() &&
				file.getFullPath().equals(pBakFile.getFullPath()));
	}
}
