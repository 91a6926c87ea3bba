/*
 * Runs on the background thread of EncryptedFileInputStream and copies the file into the owner's
 * pipe. Afterwards it always closes the pipe, so the reader sees end of stream, and closes the
 * native handle and resets it to -1. Failures are printed, not propagated.
 */
package com.ixdaria.obc;

class EncryptedFileReadTask implements Runnable {

  final EncryptedFileInputStream owner;

  EncryptedFileReadTask(EncryptedFileInputStream owner) {
    this.owner = owner;
  }

  public void run() {
    try {
      try {
        if (owner.handle != -1) {
          EncryptedFileInputStream.efsUtil.readEncryptFile(owner.handle, owner.pipe);
        }
      }
      finally {
        if (owner.pipe != null) {
          owner.pipe.close();
        }

        if (EncryptedFileInputStream.efsUtil != null) {
          EncryptedFileInputStream.efsUtil.closeEncryptFile(owner.handle);
          owner.handle = -1;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
