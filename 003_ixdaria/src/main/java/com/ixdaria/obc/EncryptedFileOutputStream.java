/*
 * Writes a file through WindowsUtil's native encrypted-file calls. The constructor opens the
 * handle and starts an EncryptedFileWriteTask thread, and the write methods push bytes into an
 * EncryptedPipe whose input side is exposed as pipeOut for that task. close shuts the pipe, polls
 * every 500 ms until the task sets finished, and then rethrows any stored error as an IOException.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.SleepTimer;
import com.ixdaria.afc.util.WindowsUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedFileOutputStream extends OutputStream {

  static WindowsUtil efsUtil = null;
  long handle = -1L;
  private EncryptedPipe pipe = null;
  InputStream pipeOut = null;
  /**
   * Both fields are volatile because close reads them on the caller's thread while the writer task
   * runs on another thread.
   */
  volatile boolean finished = false;
  volatile Exception error = null;
  Runnable writer = new EncryptedFileWriteTask(this);

  static {
    if (WindowsUtil.available) {
      efsUtil = new WindowsUtil();
    }
  }

  public static OutputStream open(String path) throws IOException {
    return open(path, false);
  }

  public static OutputStream open(String path, boolean disallowShare) throws IOException {
    return new EncryptedFileOutputStream(path, disallowShare);
  }

  private EncryptedFileOutputStream(String path, boolean disallowShare) throws IOException {
    try {
      if(efsUtil == null){
        throw new IOException("WindowsUtil not found");
      }
      // Open flags start at 1, and 2 is added when sharing is disallowed.
      int flags = 1;
      if (disallowShare) {
        flags |= 2;
      }
      // The handle is opened before the pipe and thread, so a failed open leaves no thread
      // running.
      handle = efsUtil.openEncryptFile(path, flags);
      pipe = new EncryptedPipe();
      pipeOut = pipe.getInputStream();
      new Thread(writer, "EFS Write").start();
    }
    catch (UnsatisfiedLinkError e) {
      throw new IOException("Native encrypted file support not available", e);
    }
  }

  public void write(int b) throws IOException {
    byte[] buff = new byte[1];
    buff[0] = (byte) b;
    pipe.write(buff);
  }

  public void write(byte[] buff) throws IOException {
    pipe.write(buff, 0, buff.length);
  }

  public void write(byte[] buff, int off, int len) throws IOException {
    pipe.write(buff, off, len);
  }

  public void close() throws IOException {
    if (pipe != null) {
      pipe.close();
      // Waits with no timeout, so close blocks for as long as finished stays false.
      while (!finished) {
        new SleepTimer().sleep(500L);
      }
    }
    if (error != null) {
      throw new IOException("Cannot write the encrypted file: " + error.getMessage(), error);
    }
  }
}
