/*
 * Reads chunk data of one backup file from the storage that holds it, chosen at construction by
 * the file's storage id. Each chunk is decrypted separately using its crypto seed, and
 * prepareBuffer wraps the base buffering in a retry loop that resets the buffer and reopens the
 * stream after transient I/O failures.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.cloud.CloudBfs;
import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.cloud.CloudStorage;
import com.ixdaria.afc.cloud.CloudStorageException;
import com.ixdaria.afc.cloud.ExceptionRefiner;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.afc.util.RetryTimer;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obx.core.CoreMessages;
import com.ixdaria.obx.core.restore.file.cdc.AbstractRestoreFileSet;
import com.ixdaria.obx.core.restore.file.cdc.CacheFileTracker;
import com.ixdaria.obx.core.restore.file.cdc.TestStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Cloud data source.
 */
public class CloudSource extends AbstractSource {

    protected CloudStorage storage;
    protected FileEntry file;
    protected CacheFileTracker cache;

    public CloudSource(RestoreContext context, CloudBfs cloud, FileEntry restoreFile, CacheFileTracker cache) {
        super(context, cloud);
        // Resolved once here; every later open goes through this storage.
        this.storage = cloud.getStorageManager().getStorage(restoreFile.getStorageId());
        this.file = restoreFile;
        this.cache = cache;
    }

    public String getSourceName() {
        if (context.isDebugOn()) {
            return file.getDataFilePath() + " (v3)";
        } else {
            return file.getDataFilePath();
        }
    }

    public long getSourceSize() {
        return file.getDataFileSize();
    }

    /**
     * Local storage never uses the cache; elsewhere extra delta blocks and every block of a
     * non-delta file do.
     */
    public boolean shouldUseCache(boolean isExtraDeltaBlock) {
        if (storage instanceof LocalStorage) {
            return false;
        } else { return isExtraDeltaBlock || !file.isDelta(); }
    }

    /**
     * Remote reads prefetch a whole buffer; local reads fetch only each chunk.
     */
    protected boolean readsWholeBuffer() {
        return storage instanceof LocalStorage ? false : true;
    }

    public BfsFile getBackupFile() throws CloudBfsException {
        return cloud.getBackupEntry(file.getInBackupJob(), file.getFullPath(), file.getBackupJob(), file.getBlockSeq(), file.isDelta(), file.getFileVersion(), false);
    }

    protected SourceStream openSource(DeltaChunk chunk, String key) throws Exception {
        if (AbstractRestoreFileSet.testSkipRead) { return new TestStream(file.getDataFileSize()); }
        if (storage instanceof LocalStorage && cache != null) {
            String localFile = storage.getLocalPath("", file.getDataFilePath());
            // Local files with a cache tracker are read through CacheStream; everything else opens
            // the storage stream directly.
            return new CacheStream(cache, localFile, storage.getStreamSettings());
        } else {
            return new DirectStream(storage.openInputStream(file.getDataFilePath()));
        }
    }

    protected InputStream wrapChunkStream(InputStream isInputStream, DeltaChunk chunk, String decryptKey) throws IOException, InterruptedException {
        if (AbstractRestoreFileSet.testSkipRead) { return new TestStream(chunk.getDataLength()); }
        // The crypto seed as text is the Crypto key, and decryptKey, when non-null, replaces it.
        return decryptStream(isInputStream, Long.toString(chunk.getCryptoSeed()), decryptKey);
    }

    @Override
    protected void prepareBuffer(DeltaChunk chunk, String decryptKey) throws Exception {
        RetryTimer retry = null;
        while (true) {
            try {
                super.prepareBuffer(chunk, decryptKey);
                break;
            } catch (IOException e) {

                // Missing files, storage errors and invalid GZIP data are not retried.
                if (e instanceof FileNotFoundException || e instanceof CloudStorageException || ExceptionRefiner.isCausedBy(e, UtilException.NotInGZIPFormatException.class)) { throw e; }
                if (retry == null) {
                    retry = new RetryTimer(RetryTimer.DEFAULT_POLICY, 2, 10, 960 * 1000L);
                }
                if (context.active() || retry.isExhausted()) {
                    throw new Exception(e);
                }

                // Initialize all variable
                bufferStart = 0;
                bufferLength = 0;
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }

                String msg = CoreMessages.BUNDLE.getMessage("BS_RETRY_BLOCK", retry.getNextDelay() / 1000);
                context.logWarning(msg, getSourceName());

                msg = msg + " (" + e.getMessage() + ")";
                context.logInfo(msg);
                retry.sleep(this);
            }
        }
    }

}
