package com.ixdaria.obc;

/**
 * Writes what is written to an EncryptedFileOutputStream into the Windows EFS file, from the
 * stream's pipe, then closes the file and marks the stream finished.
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
        owner.finished = true;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
