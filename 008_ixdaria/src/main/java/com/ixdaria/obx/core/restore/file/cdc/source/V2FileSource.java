/*
 * Reads chunk data from an older-format backup file whose whole stream is decrypted once when
 * opened, so chunks need no per-chunk decoding. For IFDv3 entries the constructor replaces the
 * restore file with the matching V2 backup file found through the cloud, and any lookup failure
 * becomes a RuntimeException.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.BackupFile;
import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBfs;
import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.obx.core.restore.file.cdc.AbstractRestoreFileSet;
import com.ixdaria.obx.core.restore.file.cdc.TestStream;

import java.io.IOException;
import java.io.InputStream;

/** 
 * V2 (BFS) data source.
 */
public class V2FileSource extends AbstractSource {

    private RestoreFile restoreFile;

    public V2FileSource(RestoreContext context, CloudBfs cloud, RestoreFile restoreFile) {
        super(context, cloud);
        if (restoreFile.isIFDv3()) {
            try {
                // A return of -1 is treated as no reference and fails construction.
                long v2_id = cloud.getV2FileId(restoreFile, false);
                if (v2_id == -1) { throw new Exception("Unable to find IFDv2 Reference."); }

                BackupFile v2BakFile = cloud.findBackupFile(restoreFile.getIndexKey(), v2_id, false, false);

                if (v2BakFile == null) { throw new Exception("Unable to find BackupFile with V2 file ID."); }

                restoreFile = new RestoreFile(v2BakFile);
            } catch (Exception e) {
                String msg = "[V2FileSource] Failed to get V2 source RestoreFile. rf=" + restoreFile +
                                ". Reason=" + e;
                throw new RuntimeException(msg);
            }
        }
        // From here on, restoreFile is the V2 file for IFDv3 entries.
        this.restoreFile = restoreFile;
    }

    public String getSourceName() {
        if (context.isDebugOn()) {
            return restoreFile.getFullPath() + " (v2)";
        } else {
            return restoreFile.getFullPath();
        }
    }

    public long getSourceSize() {
        return restoreFile.getActualOrgFileSizeLong();
    }

    /**
     * Always true, unlike CloudSource, which decides by storage type and file kind.
     */
    public boolean shouldUseCache(boolean isExtraDeltaBlock) {
        return true;
    }

    public BfsFile getBackupFile() throws CloudBfsException {
        return cloud.getV2BackupEntry(restoreFile.getInBackupJob(), restoreFile.getFullPath(), restoreFile.getLongBackupJob(), restoreFile.getBlockSeq());
    }

    /**
     * The stream is decrypted with the crypto seed of the chunk that triggers the open; later
     * chunks read from the same decrypted stream, so wrapChunkStream returns their bytes
     * unchanged.
     */
    protected SourceStream openSource(DeltaChunk chunk, String key) throws IOException, InterruptedException {
        if (AbstractRestoreFileSet.testSkipRead) { return new TestStream(restoreFile.getActualOrgFileSizeLong()); }

        InputStream v2FileStream = cloud.openV2FileStream(restoreFile.getInBackupJob(), restoreFile.getFullPath(), restoreFile.getType(), restoreFile.getBackupJob());
        InputStream isInputStream = decryptStream(v2FileStream, Long.toString(chunk.getCryptoSeed()), key);
        return new DirectStream(isInputStream);
    }

    protected InputStream wrapChunkStream(InputStream isInputStream, DeltaChunk chunk, String decryptKey) {
        return isInputStream;
    }
}
