/*
 * Produces chunks made entirely of zero bytes without reading anything: extractChunkData
 * zero-fills the target range and reports it full, isChecksumMatch always succeeds, and the stream
 * hooks throw because nothing should call them.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.cloud.CloudBfs;
import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.InputStream;

/** 
 * Source for zero block data.
 */
public class ZeroSource extends AbstractSource {

    private FileEntry file;

    public ZeroSource(RestoreContext context, CloudBfs cloud, FileEntry file) {
        super(context, cloud);
        this.file = file;
    }

    public String getSourceName() {
        if (context.isDebugOn()) {
            return file.getDataFilePath() + " (zero)";
        } else {
            return file.getDataFilePath();
        }
    }

    public long getSourceSize() {
        // Nothing is stored, so the source size is 0.
        return 0;
    }

    public boolean shouldUseCache(boolean isExtraDeltaBlock) {
        return false;
    }

    public BfsFile getBackupFile() throws CloudBfsException {
        return cloud.getBackupEntry(file.getInBackupJob(), file.getFullPath(), file.getBackupJob(), file.getBlockSeq(), file.isDelta(), file.getFileVersion(), false);
    }

    /**
     * Throws unconditionally; the overridden extractChunkData never reaches this hook.
     */
    protected SourceStream openSource(DeltaChunk chunk, String key) {
        throw new RuntimeException("[ZeroSource.openInputStream] No source to read for a zero block data. Something must do wrong");
    }

    protected InputStream wrapChunkStream(InputStream is, DeltaChunk chunk, String decryptKey) {
        throw new RuntimeException("[ZeroSource.getChunkInputStream] No source to read for a zero block data. Something must do wrong");
    }

    /**
     * Skips the closed check, buffering and key handling; returning getEnd() marks the whole range
     * as filled.
     */
    public int extractChunkData(DeltaChunk chunk, KeySourceProvider retry, DataBuffer dataBuffer) {
        dataBuffer.fillZero();
        return dataBuffer.getEnd();
    }
    
    /**
     * Always true: zero data is accepted without computing a checksum.
     */
    public boolean isChecksumMatch(DataBuffer dataBuffer, FileEntry restoreFile) {
        return true;
    }
}
