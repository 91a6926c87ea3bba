package com.ixdaria.obc;

import java.io.IOException;

/**
 * Writes what is written to an EncryptedFileOutputStream into the Windows EFS file, from the
 * stream's pipe, then closes the file and marks the stream finished. A failure is kept for the
 * stream's close, and the pipe's reading side is closed so writes no longer wait.
 */
class EncryptedFileWriteTask implements Runnable {

  final EncryptedFileOutputStream owner;

  EncryptedFileWriteTask(EncryptedFileOutputStream owner) {
    this.owner = owner;
  }

  public void run() {
    try {
      try {
        if (owner.handle != -1) {
          EncryptedFileOutputStream.efsUtil.writeEncryptFile(owner.handle, owner.pipeOut);
        }
      }
      finally {
        if (EncryptedFileOutputStream.efsUtil != null && owner.handle != -1) {
          EncryptedFileOutputStream.efsUtil.closeEncryptFile(owner.handle);
          owner.handle = -1;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      owner.error = e;
      try {
        owner.pipeOut.close();
      }
      catch (IOException ignored) {
      }
    }
    finally {
      owner.finished = true;
    }
  }
}
