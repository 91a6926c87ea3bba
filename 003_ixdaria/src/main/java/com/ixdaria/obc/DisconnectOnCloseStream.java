/*
 * Wraps the request body of an HttpURLConnection, counting bytes written through the array write
 * and flushing whenever a block of VMHostServer2.flushBlockSize has built up. Closing reads the
 * response message, flushes the rest, closes the wrapped stream and disconnects, in that order.
 * getFlushedBytes and getSize expose how much has been flushed against the declared size.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.DebugUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DisconnectOnCloseStream extends FilterOutputStream {
  private HttpURLConnection connection;

  private BackupSetEvent event;

  private long size = 0;

  private int pendingBytes = 0;

  private long flushedBytes = 0;

  private boolean closed;

  private String name;

  public DisconnectOnCloseStream(HttpURLConnection connection, OutputStream out, BackupSetEvent event, long size, String name) {
    super(out);
    this.connection = connection;
    this.event = event;
    if (DebugFlags.eventTrace && event != null) {
      event.fireLogInfoEvent("[VMHostServer2.DisconnectOnCloseOS] URL='" + connection.getURL() + "'");
    }
    this.size = size;
    pendingBytes = 0;
    flushedBytes = 0;
    closed = false;
    this.name = name;
  }

  public void close() throws IOException {
    try {
      String resp = connection.getResponseMessage();
      if (DebugFlags.consoleTrace || DebugFlags.eventTrace) {
        String msg = "[VMHostServer2.DisconnectOnCloseOS.close] URL='" + connection.getURL() + "'  Response='" + resp + "'";
        if (DebugFlags.consoleTrace) {
          System.out.println(DebugUtil.getLogPrefix() + msg);
        } else if (event != null) {
          event.fireLogInfoEvent(msg);
        }
      }
      super.flush();
      // The final flush counts as sending everything, so the flushed total jumps to the declared
      // size rather than the tracked sum.
      flushedBytes = size;
    } finally {
      // The nested finally blocks make disconnect run even if the response read, flush or close
      // throws, but closed then stays false because the exception skips its assignment.
      try {
        super.close();
      } finally {
        connection.disconnect();
      }
    }
    closed = true;
  }

  protected void trackBytes(long count) throws IOException {
    // The limit is checked before this write is added, so a block flushes on the write after it
    // fills: with a limit of 1000 and 600-byte writes, the third write flushes 1200 bytes.
    if (pendingBytes >= VMHostServer2.flushBlockSize) {
      super.flush();
      flushedBytes+=pendingBytes;
      pendingBytes = 0;
    }
    pendingBytes+= count;
  }

  public boolean isClosed() {
    return closed;
  }

  public String getName() {
    return name;
  }

  public long getFlushedBytes() {
    return flushedBytes;
  }

  public long getSize() {
    return size;
  }

  public void write(byte[] buffer,  int offset, int byteCount) throws IOException {
    super.write(buffer, offset, byteCount);
    trackBytes(byteCount);
  }
}
