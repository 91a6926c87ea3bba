/*
 * Runnable that builds the decrypt file tree on a background thread. It wraps the pipe in a
 * buffered UTF-8 writer and creates a BackupNameFinder from all of its stored arguments. It
 * publishes the finder on the owner so the finder can be cancelled, then writes the restore XML
 * into the pipe for the owner to parse.
 */
package com.ixdaria.obc;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

class DecryptTreeWorker implements Runnable {
  private final DecryptFileSetTree owner;
  
  private final EncryptedPipe pipe;
  
  private final BackupSetBasic session;
  
  private final String sessionId;
  
  private final String jobId;
  
  private final String mode;
  
  private final String rootPath;
  
  private final List paths;
  
  private final List entries;
  
  private final PathMatchFilter options;
  
  private final boolean includeFiles;
  
  private final boolean includeDirs;
  
  private final boolean deepSearch;
  
  private final boolean fullScan;
  
  private final boolean verbose;
  
  private final File outputFile;
  
  /**
   * Each argument is stored as given and handed on, in the same order, to BackupNameFinder.
   */
  DecryptTreeWorker(DecryptFileSetTree owner, EncryptedPipe pipe, BackupSetBasic session, String sessionId, String jobId, String mode, String rootPath, List paths, List entries, PathMatchFilter options, boolean needFiles, boolean needDirs, boolean showAll, boolean needSpecific, boolean needHashes, File bsetFolder) {
    this.owner = owner;
    this.pipe = pipe;
    this.session = session;
    this.sessionId = sessionId;
    this.jobId = jobId;
    this.mode = mode;
    this.rootPath = rootPath;
    this.paths = paths;
    this.entries = entries;
    this.options = options;
    this.includeFiles = needFiles;
    this.includeDirs = needDirs;
    this.deepSearch = showAll;
    this.fullScan = needSpecific;
    this.verbose = needHashes;
    this.outputFile = bsetFolder;
  }
  
  public void run() {
    try {
      Writer writer = new BufferedWriter(new OutputStreamWriter(this.pipe, "UTF-8"));
      try {
        // The finder is stored on owner.worker before writing starts, so DecryptTreeListener can
        // cancel it during writeRestoreXml.
        this.owner.worker = new BackupNameFinder(this.owner, this.session, this.sessionId, this.jobId, this.mode, this.rootPath, writer, this.paths, this.entries, this.options, this.includeFiles, this.includeDirs, this.deepSearch, this.fullScan, this.verbose, this.outputFile);
        this.owner.worker.writeRestoreXml();
      } catch (Throwable t) {
        // Failures inside writeRestoreXml are printed and recorded on owner.failure before the writer
        // is closed.
        t.printStackTrace();
        this.owner.failure = t;
      } finally {
        // Closing the writer flushes its buffer and ends the stream the owner parses, on success
        // and on failure alike.
        writer.close();
      } 
    } catch (Throwable t) {
      // Catches failures in creating or closing the writer, which the inner handler does not
      // cover.
      this.owner.failure = t;
    } 
  }
}
