/*
 * Writes comma-separated, one-line records about a local backup run to
 * <jsDbRootPath>/db/BackupSet/<jobId>/<logName>.log. Every public method ends in one of two
 * writeRecord forms, which put the epoch time in milliseconds and a short type code first and pass
 * the line to the inherited writeLine. startThread runs the inherited writer on its own
 * low-priority thread. The long form carries the path, direction, detail, modification time, mail
 * subject and size; the short form carries only a type and a text.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;

import java.io.File;
import java.util.Date;

/*
 * To log what happen in the backup-to-local module.
 */
public class BackupToLocalLogger extends LogFileWriter {
    
    protected static final String lineSeparator = System.getProperty("line.separator");
    protected static final byte[] lfBytes = new byte[] { (byte)'\n' };
    protected static final byte[] crBytes = new byte[] { (byte)'\r' };
    private static final String lineFeed = new String(lfBytes);
    private static final String carriageReturn = new String(crBytes);
    private static boolean chmodEnabled = !Platform.isWindows && !Platform.isNonUnix;
    private String jobId;
    private String logName;
    private Thread thread = null;

    public BackupToLocalLogger(String jobId, String logName, String jsDbRootPath) {
        // logFile is evaluated before the superclass gets the path, so folder creation and
        // permission changes happen during construction.
        super(logFile(jobId, logName, jsDbRootPath), -1, -1, 5000);
        this.jobId = jobId;
        this.logName = logName;
    }

    /**
     * Free-text records flatten CR and LF to spaces so each stays on one line. They use the short
     * writeRecord form, so the text lands in the fifth field and the third field is empty.
     */
    public void logStart(String msg) {
        msg = StringUtil.replace(msg, lineFeed, " ");
        msg = StringUtil.replace(msg, carriageReturn, " ");
        this.writeRecord(new Date(), "start", msg, "");
    }

    public void logEnd(String msg) {
        msg = StringUtil.replace(msg, lineFeed, " ");
        msg = StringUtil.replace(msg, carriageReturn, " ");
        this.writeRecord(new Date(), "end", msg, "");
    }

    public void logInfo(String msg) {
        msg = StringUtil.replace(msg, lineFeed, " ");
        msg = StringUtil.replace(msg, carriageReturn, " ");
        this.writeRecord(new Date(), "info", msg, "");
    }

    public void logWarn(String msg) {
        msg = StringUtil.replace(msg, lineFeed, " ");
        msg = StringUtil.replace(msg, carriageReturn, " ");
        this.writeRecord(new Date(), "warn", msg, "");
    }

    public void logErr(String msg) {
        msg = StringUtil.replace(msg, lineFeed, " ");
        msg = StringUtil.replace(msg, carriageReturn, " ");
        this.writeRecord(new Date(), "err", msg, "");
    }

    /**
     * File events use the long form. The size string goes through Long.parseLong, so a non-numeric
     * or null size throws NumberFormatException and no record is written.
     */
    public void logNew(BackupFile file, String timeStamp, long direction) {
        this.writeRecord(new Date(), "new", file.getFullPath(), direction, timeStamp, "", file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    public void logUpdate(BackupFile file, String timeStamp, long direction) {
        this.writeRecord(new Date(), "upd", file.getFullPath(), direction, timeStamp, "", file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    public void logDelete(BackupFile file, String timeStamp, long direction) {
        this.writeRecord(new Date(), "del", file.getFullPath(), direction, timeStamp, "", file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    public void logPermanentDelete(BackupFile file, String timeStamp, long direction) {
        this.writeRecord(new Date(), "pmt", file.getFullPath(), direction, timeStamp, "", file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    /**
     * Move and copy record the source's absolute path as the message and "source -> target" as the
     * operation detail; the other file events leave the detail empty.
     */
    public void logMove(BackupFile3 file, String timeStamp, long direction) {
        Date date = new Date();
        String fromPath = file.getFile().getAbsolutePath();
        String toPath = file.getFullPath();
        this.writeRecord(date, "mov", fromPath, direction, timeStamp, fromPath + " -> " + toPath, file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    public void logCopy(BackupFile3 file, String timeStamp, long direction) {
        Date date = new Date();
        String fromPath = file.getFile().getAbsolutePath();
        String toPath = file.getFullPath();
        this.writeRecord(date, "cpy", fromPath, direction, timeStamp, fromPath + " -> " + toPath, file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    public void logHeader(BackupFile file, String timeStamp, long direction) {
        this.writeRecord(new Date(), "hdr", file.getFullPath(), direction, timeStamp, "", file.getLastModified(), file.getExMailSubject(), Long.parseLong(file.getActualOrgFileSize()));
    }

    /**
     * Same folder-and-permission steps as BackupJobLogger.logFile, except that a failure to create
     * the folder is also swallowed and the File is still returned.
     */
    private static File logFile(String jobId, String logName, String jsDbRootPath) {
        File backupSetDir = backupSetDir(jobId, jsDbRootPath);
        StringBuffer sb = new StringBuffer();
        sb.append(logName).append(".log");
        File logFile = new File(backupSetDir, sb.toString());
        if (!FileUtil.exists(backupSetDir)) {
            try {
                FileUtil.createDirectory(backupSetDir, true);
            } catch (Exception ex) {
            }

        }
        if (chmodEnabled) {
            try {
                // let only its owner write the directory
                String[] chmodRecursiveCmd = {"/bin/chmod", "-R", "755", backupSetDir.getAbsolutePath()};
                int exeValue = new ProcessBuilder(chmodRecursiveCmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();

                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                // let only its owner write the log file
                chmodRecursiveCmd = new String[]{"/bin/chmod", "-R", "644", logFile.getAbsolutePath()};
                exeValue = new ProcessBuilder(chmodRecursiveCmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();

                Thread.sleep(3000); // sleep for 3 seconds               
            } catch (Exception ex) {
                // ignored
            }
        }
        return logFile;
    }

    /**
     * Builds <jsDbRootPath>/db/BackupSet/<backupSet> without checking the disk.
     */
    private static File backupSetDir(String backupSet, String jsDbRootPath) {
        File dbPath = new File(jsDbRootPath, "db");
        File backupSetPath = new File(dbPath, "BackupSet");
        return new File(backupSetPath, backupSet);
    }

    /* The scan and copy steps of the local copy, one record each: the path (with a mark) and a size. */
    public void onIterateFile(String path) { this.writeRecord(new Date(), "itr", path, ""); }
    public void onAttributeFile(String path) { this.writeRecord(new Date(), "atr", path, ""); }
    public void onReparseFile(String path) { this.writeRecord(new Date(), "rps", path, ""); }
    public void onReparseFileWarning(String path) { this.writeRecord(new Date(), "rpw", path, ""); }
    public void onDisconnectedFile(String path) { this.writeRecord(new Date(), "dis", path, ""); }
    /**
     * The step events go through writeStep; the scan events above them use the short form and
     * carry only the path.
     */
    public void onFullStart(BackupFile file, String mark, long size) { writeStep("fst", file, mark, size); }
    public void onFullFile(BackupFile file, String mark, long size) { writeStep("ful", file, mark, size); }
    public void onFullSkip(BackupFile file, String mark, long size) { writeStep("fsk", file, mark, size); }
    public void onChecksumStart(BackupFile file, String mark, long size) { writeStep("cst", file, mark, size); }
    public void onWriteFailed(BackupFile file, String mark, long size) { writeStep("wfl", file, mark, size); }
    public void onFileError(BackupFile file, String mark, long size) { writeStep("fer", file, mark, size); }
    public void onChecksumFail(BackupFile file, String mark, long size) { writeStep("cfl", file, mark, size); }

    /**
     * The mark is placed directly before the path with no separator, direction is 0, and the
     * timestamp and detail are empty; for mark "+" and path "/d/f" the message field is "+/d/f".
     */
    private void writeStep(String logType, BackupFile file, String mark, long size) {
        this.writeRecord(new Date(), logType, mark + file.getFullPath(), 0, "", "", file.getLastModified(), file.getExMailSubject(), size);
    }

    /**
     * The thread name is a fixed prefix plus jobId and logName in brackets, for example
     * "[Thread-BackupToLocalLogger] [j1][daily]".
     */
    public void startThread() {
        StringBuffer buf = new StringBuffer();
        buf.append("[Thread-BackupToLocalLogger] ");
        buf.append("[").append(jobId).append("]");
        buf.append("[").append(logName).append("]");
        thread = new Thread(this, buf.toString());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * A non-empty timeStamp is joined to the message with a space before the fields are joined
     * with commas. Example: time 1000, type "new", message "/a/f", direction 1, timeStamp "T"
     * gives "1000,new,T /a/f,1,,<modified>,<subject>,<size>".
     */
    private void writeRecord(Date date, String logType, String message, long direction, String timeStamp, String operationDetail, String lastModifiedTimeStamp, String exMailSubject, long file_size) {
        String t = Long.toString(date.getTime());
        if (!"".equals(timeStamp)) {
            message = timeStamp + " " + message;
        }

        StringBuffer buf = new StringBuffer();
        buf.append(t);
        buf.append(",").append(logType);
        buf.append(",").append(message);
        buf.append(",").append(Long.toString(direction));
        buf.append(",").append(operationDetail);
        buf.append(",").append(lastModifiedTimeStamp);
        buf.append(",").append(exMailSubject);
        buf.append(",").append(Long.toString(file_size));
        writeLine(buf.toString());
    }

    /**
     * Always writes eight fields like the long form, but the text goes in the fifth position, the
     * third is empty and both numeric fields are 0: "<ms>,<type>,,0,<text>,,,0".
     */
    private void writeRecord(Date date, String logType, String message, String exMailSubject) {
        String t = Long.toString(date.getTime());

        StringBuffer buf = new StringBuffer();
        buf.append(t);
        buf.append(",").append(logType);
        buf.append(",").append("");
        buf.append(",").append("0");
        buf.append(",").append(message);
        buf.append(",").append("");
        buf.append(",").append("");
        buf.append(",").append("0");
        writeLine(buf.toString());
    }
}
