/*
 * Writes one-line, bracket-tagged records to a per-job log file and reads such files back. Each
 * log call goes through writeLog, which flattens line breaks, builds "[time] [level] [action]
 * text" and hands it to the inherited writeLine. startThread runs the inherited writer on its own
 * thread. parseLogFile does the reverse: it scans the file line by line, picks out the same
 * brackets, filters by level and action, and fills a collection, a LogCounts, or both. Static
 * helpers locate the <logDir>/<set>/Backup folder, list the log files there and move log files
 * into it.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.afc.util.FileUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class BackupJobLogger extends LogFileWriter
{
    
    protected static final String lineSeparator = System.getProperty("line.separator");
    protected static final byte[] lfBytes = new byte[] { (byte)'\n' };
    protected static final byte[] crBytes = new byte[] { (byte)'\r' };
    /**
     * Single-character strings built from the byte arrays above; writeLog replaces each occurrence
     * with a space.
     */
    protected static final String lineFeed = new String(lfBytes);
    protected static final String carriageReturn = new String(crBytes);
    
    /**
     * Computed once when the class loads, and false whenever Platform reports Windows or a
     * non-Unix system; when true, logFile runs /bin/chmod on the folder and the file.
     */
    private static boolean chmodEnabled = !Platform.isWindows && !Platform.isNonUnix;
    protected String jobId;
    protected String logName;
    protected Thread thread = null;
    protected boolean ampmFormat = true;
    
    protected Locale locale;
    
    /**
     * Builds the writer for a file that has already been resolved. jobId and logName stay null
     * here; the public constructor fills them after this returns. The time format is 12-hour
     * unless the system config asks for hour-in-day, and the locale comes from the user's language
     * setting.
     */
    protected BackupJobLogger(File logFile, AppConfig appConfig)
    {
        super(logFile, -1, -1, 5000);
        ampmFormat = !appConfig.getSysConfig().isHourInDay();
        locale = LocaleUtil.getLocale(appConfig.getUserConfig().getLanguage());
    }
    
    public BackupJobLogger(String jobId, String logName, AppConfig appConfig)
    {
        // logFile runs before the superclass receives the path, so the Backup folder exists (and
        // on Unix has had its permissions set) before any writing can start.
        this(logFile(jobId, logName, appConfig), appConfig);
        this.jobId = jobId;
        this.logName = logName;
    }
    
    /**
     * Returns one name per directory entry, including subfolders and non-log files, each passed
     * through removeTrailing with ".log". If the path is missing or is not a directory, listFiles
     * returns null and the result is an empty list.
     */
    public static List listLogNames(File backupDir)
    {
        File[] logFiles = backupDir.listFiles();
        if (logFiles == null)
        {
            return new ArrayList(1);
        }
        
        ArrayList logNames = new ArrayList(logFiles.length);
        for (int i = 0; i < logFiles.length; i++)
        {
            logNames.add(StringUtil.removeTrailing(logFiles[i].getName(), ".log"));
        }
        return logNames;
    }
    
    /**
     * Resolves <logDir>/<backupSet>/Backup without touching the disk; logFile and listLogs both
     * use it, so writers and readers agree on the folder.
     */
    protected static File backupDir(String backupSet, AppConfig appConfig)
    {
        File logDir = appConfig.getLogDir();
        File backupSetDir = new File(logDir, backupSet);
        return new File(backupSetDir, "Backup");
    }
    
    public static List listLogs(String backupSet, AppConfig appConfig)
    {
        File backupDir = backupDir(backupSet, appConfig);
        return listLogNames(backupDir);
    }
    
    protected void writeLog(String line, String type)
    {
        writeLog(line, type, null);
    }
    
    /**
     * Line breaks become spaces first so that a record always fills exactly one physical line,
     * which parseLogFile relies on. Example: line "copy\ndone", type "info", action "new" gives
     * "[<time>] [info] [new] copy done". A null or empty action drops its bracket, giving
     * "[<time>] [info] copy done".
     */
    protected void writeLog(String line, String type, String action)
    {
        line = StringUtil.replace(line, lineFeed, " ");
        line = StringUtil.replace(line, carriageReturn, " ");
        
        String time = "[" + DebugUtil.formatNow(locale, ampmFormat) + "]";
        StringBuffer sb = new StringBuffer();
        sb.append(time).append(" ").append("[").append(type).append("] ").append(
        (action == null || "".equals(action)) ? "" : "[" + action + "] ").append(line);
        String str = sb.toString();        
        writeLine(str);
    }
    
    /**
     * The level codes written by this family are "erro", "hide", "info" and "warn", exactly the
     * four that parseLogFile accepts; a line with any other code would be skipped on reading.
     */
    public void logError(String line)
    {
        writeLog(line, "erro");
    }
    
    public void logError(String line, String action)
    {
        writeLog(line, "erro", action);
    }
    
    public void logHidden(String line)
    {
        writeLog(line, "hide");
    }
    
    public void logHidden(String line, String action)
    {
        writeLog(line, "hide", action);
    }
    
    public void logInfo(String line)
    {
        writeLog(line, "info");
    }
    
    public void logInfo(String line, String action)
    {
        writeLog(line, "info", action);
    }
    
    public void logWarn(String line)
    {
        writeLog(line, "warn");
    }
    
    public void logWarn(String line, String action)
    {
        writeLog(line, "warn", action);
    }
    
    public int loadEntries(Collection entries, int maxHead, int maxTail, String entryType)
        throws IOException
    {
        return loadEntries(entries, maxHead, maxTail, entryType, "");
    }
    
    /**
     * Reads back this writer's own file; see parseLogFile for how maxHead, maxTail and the two
     * filters apply.
     */
    public int loadEntries(Collection entries, int maxHead, int maxTail, String entryType,
        String actionType)
        throws IOException
    {
        File file = getLogFile();
        return parseLogFile(file, entries, maxHead, maxTail, entryType, actionType);
    }
    
    public static int parseLogFile(File logFile, Collection entries, int maxHead, int maxTail,
        String entryType, String actionType)
        throws IOException
    {
        return parseLogFile(logFile, entries, maxHead, maxTail, entryType, actionType, null);
    }
    
    /*
     * Parse a log file, and load its content into a collection of LogEntry objects. maxHead: return
     * items starting the maxHead-th entry maxTail: no more than maxTail number of items will be
     * returned entryType: restrict return to the specific entry type; ("" to return all items)
     */
    public static int parseLogFile(File logFile, Collection entries, int maxHead, int maxTail,
        String entryType, String actionType, LogCounts logCounts)
        throws IOException
    {
        // reset log counters if requested
        if (logCounts != null)
        {
            logCounts.reset();
        }
        
        // Negative limits return 0 without opening the file, but only after the counters have been
        // zeroed.
        if (maxHead < 0 || maxTail < 0)
        {
            return 0;
        }
        
        String timestamp, level, action, msg;
        BracketRange br;
        int nextPos;
        int totalItems = 0;
        int items = 0;
        
        // The file is read as UTF-8. A missing file throws from FileInputStream before the try
        // block, so there is nothing to close in that case.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(
        logFile), "UTF8"));
        
        try
        {
            LogEntry lastEntry = null;
            String lastLine = "";
            
            while ((lastLine = reader.readLine()) != null)
            {
                lastLine = lastLine.trim();
                if ("".equals(lastLine))
                {
                    continue;
                }
                
                // get timestamp
                timestamp = null;
                br = findBracket(lastLine, 0);
                if (br != null)
                    timestamp = lastLine.substring(BracketRange.getStart(br) + 1, BracketRange.getEnd(br));
                // The first bracket pair anywhere on the line is taken as the timestamp. A line
                // with no bracket pair is treated as the tail of a wrapped message and appended,
                // with no separator, to the last entry added to the collection; if no entry has
                // been added yet, the line is dropped.
                if (timestamp == null)
                {
                    if (lastEntry != null) // a continuation of the last line
                        lastEntry.message += lastLine;
                    continue;
                }
                else
                {
                    // check timestamp format - more stringent test to decide if a line is head or
                    // extension
                    if (!Pattern.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}(| AM| PM)",
                    timestamp))
                    {
                        // If the bracketed text is not a four-digit year/month/day, a space and
                        // hh:mm:ss with an optional " AM" or " PM", the line is neither a record
                        // nor a continuation and is dropped.
                        continue;
                    }
                }
                
                // get level
                level = null;
                // The level is the next bracket after the timestamp. If the timestamp bracket ends
                // the line, findBracket gets a start index equal to the length and returns null,
                // so the line is skipped.
                br = findBracket(lastLine, BracketRange.getEnd(br) + 1);
                if (br != null)
                    level = lastLine.substring(BracketRange.getStart(br) + 1, BracketRange.getEnd(br));
                if (level == null)
                {
                    continue;
                }
                else if ("info".equals(level))
                {
                    if (logCounts != null)
                        logCounts.infoCount++;
                }
                else if ("erro".equals(level))
                {
                    if (logCounts != null)
                        logCounts.errorCount++;
                }
                else if ("warn".equals(level))
                {
                    if (logCounts != null)
                        logCounts.warnCount++;
                }
                else if ("hide".equals(level))
                {
                    // Hidden lines are always counted, but they are kept only when entryType is
                    // exactly "hide". An entryType of "" returns the other three levels but never
                    // hidden ones.
                    if (logCounts != null)
                        logCounts.hiddenCount++;
                    
                    if (!"hide".equals(entryType))
                    {
                        continue;
                    }
                }
                else
                {
                    continue;
                } // level not 'info', 'erro', 'warn' nor 'hide'
                
                // The counters were already incremented above, so LogCounts reflects every
                // recognised line, while this filter limits what goes into totalItems and the
                // collection.
                if (!"".equals(entryType) && !(level.equals(entryType)))
                {
                    continue;
                }
                
                // get action
                action = null;
                nextPos = BracketRange.getEnd(br) + 1;
                br = findBracket(lastLine, nextPos);
                if (br != null)
                    action = lastLine.substring(BracketRange.getStart(br) + 1, BracketRange.getEnd(br));
                // Only the six known codes count as an action. Otherwise the bracket stays inside
                // the message, which then starts right after the level bracket; for example "[t]
                // [info] [x] hi" yields no action and the message "[x] hi".
                if (action != null
                && ("cpy".equals(action) || "del".equals(action) || "gdt".equals(action)
                || "mov".equals(action) || "new".equals(action) || "upd".equals(action)))
                {
                    nextPos = BracketRange.getEnd(br) + 1;
                }
                else
                {
                    action = null;
                }
                // Lines without a recognised action always pass the action filter; only a
                // different known code excludes a line.
                if (!"".equals(actionType) && action != null && !action.equals(actionType))
                {
                    continue;
                }
                
                msg = lastLine.substring(nextPos).trim();
                // totalItems counts every line that passed the filters, including those later
                // skipped by the head and tail limits, and it is what the method returns.
                totalItems++;
                
                if (entries == null)
                {
                    continue;
                }
                // Example: maxHead 2, maxTail 3 and ten matching lines add the third, fourth and
                // fifth lines and return 10; maxTail 0 collects nothing.
                if (totalItems <= maxHead)
                {
                    continue;
                }
                if (items >= maxTail)
                {
                    continue;
                }
                
                items++;
                lastEntry = new LogEntry(timestamp, level, action, msg);
                entries.add(lastEntry);
                
            }
            
        }
        finally
        {
            reader.close();
        }
        
        return totalItems;
    }
    
    public boolean hasErrors()
    throws IOException
    {
        // A null collection makes parseLogFile count without collecting, so the returned total is
        // the number of "erro" lines.
        int errCount = loadEntries(null, 0, 0, "erro");
        return errCount > 0;
    }
    
    public LogCounts countEntries()
    throws IOException
    {
        LogCounts logCounts = new LogCounts();
        // Filtering on "hide" still lets the counters see every info, erro and warn line before
        // the level filter drops it, so all four counts are filled in one pass.
        parseLogFile(getLogFile(), null, 0, 0, "hide", "", logCounts);
        return logCounts;
    }
    
    /**
     * Finds the first '[' at or after startPos and the first ']' after it; for "[a] [b]" from 0
     * this gives 0 and 2, so the caller's substring yields "a". Null means an empty string, a
     * start position outside the string, or an unmatched bracket.
     */
    private static BracketRange findBracket(String str, int startPos)
    {
        final int LBracket = '['; // left bracket
        final int RBracket = ']'; // right bracket
        
        if (str == null || "".equals(str))
        {
            return null;
        }
        if (startPos < 0 || startPos >= str.length())
        {
            return null;
        }
        
        int start, end;
        start = str.indexOf(LBracket, startPos);
        if (start == -1)
            return null;
        end = str.indexOf(RBracket, start + 1);
        if (end == -1)
            return null;
        
        return new BracketRange(start, end);
    }
    
    /**
     * Moves only regular files whose names end in ".log", creating toDir if needed, and removes
     * fromDir when a fresh listing finds it empty. If the listing throws or comes back empty, both
     * folders are left untouched.
     */
    public static void moveLogs(File fromDir, File toDir)
    {
        File[] list = null;
        try
        {
            list = fromDir.listFiles();
        }
        catch (Throwable t)
        {
            return;
        }
        
        if (list == null || list.length <= 0)
        {
            return;
        }
        
        if (!toDir.exists())
        {
            FileUtil.createDirectory(toDir, true);
        }
        
        for (int i = 0; i < list.length; i++)
        {
            File file = list[i];
            if (!file.isFile())
            {
                continue;
            }
            String filename = file.getName();
            if (filename.endsWith(".log"))
            {
                file.renameTo(new File(toDir, filename));
            }
        }
        
        if (fromDir.listFiles().length <= 0)
        {
            FileUtil.delete(fromDir);
        }
    }
    
    /**
     * The source is <logDir>/<backupSet> and the target is its Backup subfolder, the same place
     * that backupDir and logFile resolve.
     */
    public static void archiveLogs(String backupSet, AppConfig appConfig)
    {
        File logDir = appConfig.getLogDir();
        
        // move log files from 'BackupSet' to 'BackupSet/Backup' directory
        File fromDir = new File(logDir, backupSet);
        File toDir = new File(fromDir, "Backup");
        moveLogs(fromDir, toDir);
    }
    
    protected String getThreadName()
    {
        return "[Thread-BackupJobLogger] ";
    }
    
    /**
     * The thread name joins getThreadName with jobId and logName in brackets, so subclasses can
     * change the prefix; with the protected constructor both values show as null.
     */
    public void startThread()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getThreadName());
        sb.append("[").append(jobId).append("]");
        sb.append("[").append(logName).append("]");
        
        thread = new Thread(this, sb.toString());
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }
    
    /**
     * Resolves <logDir>/<jobId>/Backup/<logName>.log and creates the folder if needed. When chmod
     * is enabled, it sets the folder tree to 755, creates the empty file, sets it to 644, then
     * pauses. The chmod exit codes do not affect the result and any exception is swallowed, so the
     * File is returned either way.
     */
    protected static File logFile(String jobId, String logName, AppConfig appConfig)
    {
        File backupDir = backupDir(jobId, appConfig);
        
        StringBuffer sb = new StringBuffer();
        sb.append(logName).append(".log");
        
        File logFile = new File(backupDir, sb.toString());
        
        if (!FileUtil.exists(backupDir))
        {
            FileUtil.createDirectory(backupDir, true);
        }
        
        if (chmodEnabled)
        {
            try
            {
                String[] chmodRecursiveCmd = new String[] { "/bin/chmod", "-R", "755",
                backupDir.getAbsolutePath() };
                int exeValue = new ProcessBuilder(chmodRecursiveCmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
                
                if (!logFile.exists())
                {
                    logFile.createNewFile();
                }
                
                chmodRecursiveCmd = new String[] { "/bin/chmod", "-R", "644",
                logFile.getAbsolutePath() };
                exeValue = new ProcessBuilder(chmodRecursiveCmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
                
                // Every construction on such a platform therefore blocks the caller for at least
                // three seconds, unless an earlier step throws.
                Thread.sleep(3000); // sleep for 3 seconds
            }
            catch (Exception ex)
            { // ignored
            }
        }
        
        return logFile;
    }
}
