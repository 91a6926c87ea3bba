/*
 * Writes VDDK messages with a "[VDDK]" prefix to standard output and, when file logging is
 * enabled, appends them to a log file.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.vmware.vddk.VddkLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class VddkLogCallback implements VddkLogger {
  final VMHostVCenter owner;
  private ConnectionContext settings;

  private String logFile;

  public VddkLogCallback(VMHostVCenter owner, ConnectionContext s, String l) {
    this.owner = owner;
    logFile = null;
    settings = s;
    // File logging turns on only for a non-empty path to a file that already exists; a missing
    // file is not created, and output stays on the console.
    if (l != null && !"".equals(l) && new File(l).exists()) {
      logFile = l;
      writeLog(DebugUtil.getLogPrefix() + " VddkCallbackUtil");
    }
  }

  public boolean isLogEnabled() {
    return logFile != null && !"".equals(logFile);
  }

  private void writeLog(String txt) {
    System.out.println(txt);
    if (isLogEnabled()) {
      PrintWriter pw = null;
      try {
        // Each message reopens the file in append mode and closes it again, ending lines with
        // CRLF; write failures are ignored.
        pw = new PrintWriter(new FileWriter(logFile, true));
        pw.write(txt + "\r\n");
      } catch (Exception ignored) {
      } finally {
        if (pw != null) {
          pw.close();
        }
      }
    }
  }

  public void logInfo(String txt) {
    writeLog("[VDDK] " + txt);
  }

  public void logError(String txt) {
    writeLog("[VDDK] Error: " + txt);
  }
}
