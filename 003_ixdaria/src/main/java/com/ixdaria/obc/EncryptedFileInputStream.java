/*
 * Reads a file through WindowsUtil's native encrypted-file calls. The constructor creates an
 * EncryptedPipe, opens a native handle and starts an EncryptedFileReadTask thread that pushes the
 * file's bytes into the pipe; each read pulls from the pipe's input side. The handle, pipe and
 * efsUtil are package-visible because the task uses them directly and closes the pipe and handle
 * itself.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.WindowsUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EncryptedFileInputStream extends InputStream {

  /**
   * Stays null when WindowsUtil.available is false, and the constructor then throws IOException.
   */
  static WindowsUtil efsUtil = null;

  long handle = -1L;
  EncryptedPipe pipe = null;
  private InputStream pipeIn = null;
  Runnable reader = new EncryptedFileReadTask(this);

  static {
    if (WindowsUtil.available) {
      efsUtil = new WindowsUtil();
    }
  }

  public static InputStream open(String path) throws IOException {
    return new EncryptedFileInputStream(path);
  }

  private EncryptedFileInputStream(String path) throws IOException {
    // Existence is checked first, so a missing path gives FileNotFoundException even when native
    // support is absent.
    if (!FileUtil.exists(new File(path))) {
      throw new FileNotFoundException(path);
    }

    try {
      if(efsUtil == null){
        throw new IOException("WindowsUtil not found");
      }
      // The pipe exists before the thread starts, so the task always finds it set.
      pipe = new EncryptedPipe();
      pipeIn = pipe.getInputStream();
      handle = efsUtil.openEncryptFile(path, 0);
      new Thread(reader, "EFS Read").start();
    }
    catch (UnsatisfiedLinkError e) {
      throw new IOException("WindowsUtil not found", e);

    }
  }

  public int read() throws IOException {
    byte[] buff = new byte[1];
    int count = pipeIn.read(buff, 0, 1);
    // A count of zero or less reports end of stream; otherwise the byte is returned unsigned, 0 to
    // 255.
    return count <= 0 ? -1 : buff[0] & 0xff;
  }

  public int read(byte[] buff) throws IOException {
    return pipeIn.read(buff, 0, buff.length);
  }

  public int read(byte[] buff, int off, int len) throws IOException {
    return pipeIn.read(buff, off, len);
  }

  /**
   * Closes only this reading side; the task closes the pipe and the native handle when it
   * finishes.
   */
  public void close() throws IOException {
    if (pipeIn != null) {
      pipeIn.close();
    }
  }

  /**
   * Static, so it asks the native layer to interrupt encrypted-file work without reference to any
   * one stream.
   */
  public static void interruptAll() {
    if (efsUtil != null) {
      efsUtil.interruptEncryptFile();
    }
  }
}
