/*
 * Holds a restore's downloaded file list in a BlockDB of RestoreFile2 rows keyed by IntWritable.
 * The rows are filled while the server's XML listing is parsed and taken back out one at a time
 * with removeFirst. restoreFiles logs progress and hands this object to a RestoreListCmd. parse
 * runs the XML through a SAX DownloadFileSetTreeHandler, which calls addNode for each finished set
 * and calls commit every 1024 elements. addNode and removeFirst share one operation counter that
 * calls tree.begin on every 1024th row change, and close calls tree.commit. Copies of link entries
 * are gathered in nodes, and hasLinks records whether any were seen.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obc.core.FileIo;
import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DownloadFileSetTree
implements com.ixdaria.afc.util.MonitoredTask
{
    /**
     * Message key for the progress text that restoreFiles logs and shows before the listing
     * starts.
     */
    private static String DOWNLOADING_FILELIST_KEY = "ONLINE_RESTORE_CMD_DOWNLOADING_FILELIST_MSG";
    /**
     * When set, log() writes to a rotating file; otherwise every log call does nothing.
     */
    public static boolean debug = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.file.DownloadFileSetTree.debug"));
    /**
     * When set, parse first saves the downloaded XML under the restore root and then parses that
     * saved copy.
     */
    public static boolean saveXml = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obc.core.rset.file.DownloadFileSetTree.SaveXML"));

    /**
     * This instance initializer can read res although res is declared later, because static fields
     * are set when the class loads, before any instance exists.
     */
    private final String noFileFoundMsg = res.getMessage("NO_FILE_FOUND_CMD");
    private static final ObcRes res = AppConfig.getObcRes();
    /**
     * Shared by every instance and created by log() on the first debug message; closeLog closes it
     * but leaves the field set.
     */
    private static RotatingLogger logger=null;
    private BlockDB tree;
    /**
     * lastXmlDir and lastXmlFile are set by the handler as entries are added; on a SAXException,
     * parse appends them to the message to show where parsing stopped.
     */
    private String lastXmlDir;
    private String lastXmlFile;
    /**
     * A new handler is created on each call to parse.
     */
    private DownloadFileSetTreeHandler handler=null;
    private String interruptedMsg = AppConfig.getObcRes().getMessage("USER_INTERRUPTED");
    /**
     * Set to true by the handler once any link-type entry is read; nothing in this class sets it
     * back to false.
     */
    private boolean hasLinks = false;
    protected final RequestTask task;
    private boolean finished=false;
    /**
     * Set by addNode; run reports the no-file message when this is still false after the listing.
     */
    private boolean hasAdded=false;
    /**
     * Used by the handler's flushUntil to test whether one path lies under another; setSeparator
     * replaces the platform default.
     */
    private char separator=File.separatorChar;

    /**
     * Copies of link-type entries, pointed at their target canonical paths.
     */
    public ArrayList nodes = new ArrayList(512);

    /**
     * Opens the tree in the data directory of the task's backup set, under the file name given as
     * suffix.
     */
    public DownloadFileSetTree(RequestTask task, String suffix) {
        this(task, createTree(task.backupSet.getDataDir(), suffix));
    }

    public DownloadFileSetTree(RequestTask task, BlockDB tree) {
        this.task = task;
        this.tree = tree;
    }

    /**
     * Opens a BlockDB named fileName in directory file, with IntWritable keys, RestoreFile2 rows
     * and mode "rw"; the remaining numeric arguments are passed through unchanged.
     */
    public static BlockDB createTree(File file, String fileName)
    {
        return new BlockDB(null,
                file,
                fileName,
                IntWritable.class,
                RestoreFile2.class,
                true,
                true,
                "rw",
                268435584,
                440,
                (short) 110,
                320,
                (byte) 9,
                12,
                2,
                20000,
                10000);
    }

    /**
     * Counts row changes from both addNode and removeFirst, so additions and removals share one
     * 1024-change cycle.
     */
    private volatile int opCount=0;

    /**
     * Each node is stored under a new key taken from the IntWritable sequence, so adding the same
     * node twice creates two rows.
     */
    public void addNode(RestoreFile2 node) {
        IntWritable key = new IntWritable();
        tree.putRow(key, node);
        // The mask 0x3ff keeps the low ten bits, and the counter is incremented first, so begin
        // runs on the 1024th change, then on the 2048th, and so on.
        if((++opCount & 0x3ff)==0) {
            tree.begin();
        }
        hasAdded=true;

        // For a file set, each RestoreFile in it is reported to the task's stats with its stored
        // size and its actual original size; i==0 marks the first file of the set.
        if(node.isFile()){
            long total_size_in_target=0;
            long file_size=0;
            for (int i = 0; i < node.getFiles().size(); i++)
            {
                RestoreFile file=(RestoreFile) node.getFiles().get(i);
                file_size=file.getFileSize();
                total_size_in_target=file.getActualOrgFileSizeLong();
                task.updateRestoreStats(true,i==0,file_size,total_size_in_target);
            }
        }
    }

    /**
     * Returns the row found under the key NEG_ONE after deleting it, or null when that lookup
     * finds nothing. Any throwable is rethrown unchanged through sneakyThrow, so checked
     * exceptions reach the caller without being declared.
     */
    public RestoreFile2 removeFirst(){
        try{
            RestoreFile2 node = (RestoreFile2)tree.getRowFromKey(IntWritable.NEG_ONE);

            if(node==null) {
                return null;
            }

            try{
                // lets the DbException handler below compile
                if (false) {
                    throw (DbException) null;
                }
                tree.removeRow(node);
            }catch(DbException e){
                // The wrapped DbException names the set's canonical path and key, so the row that
                // could not be deleted can be identified.
                String msg = new StringBuffer()
                .append("[DownloadFileSetTree.removeFirst] Unable to delete dfs=").append(node.getCanonicalPath())
                .append(" key=").append(node.getKey())
                .toString();
                throw new DbException(msg, e);
            }

            if((++opCount & 0x3ff)==0) {
                tree.begin();
            }
            return node;
        }catch(Throwable t){
            throw sneakyThrow(t);
        }
    }

    /**
     * Only calls tree.begin; the handler calls it every 1024 elements and restoreFiles calls it
     * once after the listing. The final tree.commit happens in close.
     */
    public void commit(){
        this.tree.begin();
    }

    /**
     * Synchronized, and does nothing when there is no tree; each call, repeated ones included,
     * calls tree.commit.
     */
    public synchronized void close(){
        if(this.tree==null){
            return;
        }

        this.tree.commit();
    }

    public void parse(InputStream stream)
    throws IOException, InterruptedException, ParserConfigurationException, SAXException	{
        // The original stream is fully copied and closed, then reopened from the saved file, so
        // the parser reads exactly the bytes that were saved. The finally block closes whichever
        // stream replaced it.
        if(saveXml){
            File destFile=new File(task.restoreRoot,"DownloadFileSetTree_"+task.optionName+".xml");
            FileIo.copyStreamToFile(stream,destFile.getAbsolutePath());
            stream.close();
            task.eventSink.fireInfoEvent("DownloadFileSetTree XML file \""+destFile.getAbsolutePath()+"\" saved");

            stream=new FileInputStream(destFile);

            // a file of this name, if present, is parsed instead
            File cheat=new File(task.restoreRoot,"DownloadFileSetTree-cheat.xml");
            if(cheat.exists()){
                stream.close();
                stream=new FileInputStream(cheat);
            }
        }

        try{
            // The interruption check runs before any parsing starts, so an interrupted restore
            // throws InterruptedException here instead of a SAX error.
            if (RestoreFilesCmd.isEnabled()) throw new InterruptedException(interruptedMsg);
            // The listing is decoded as UTF-8 no matter what the platform's default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF8"));
            InputSource src = new InputSource(reader);
            handler = new DownloadFileSetTreeHandler(this, this);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            try
            {
                // FEATURE_SECURE_PROCESSING is looked up by reflection; Field.get on a static
                // field ignores its argument. Any failure is swallowed and parsing continues
                // without the feature.
                Class xmlConstantsClass = Class.forName("javax.xml.XMLConstants");
                if (xmlConstantsClass != null)
                {
                    factory.setFeature( (String)xmlConstantsClass.getField("FEATURE_SECURE_PROCESSING").get(new String()), true);
                }
            }
            catch (Exception e)
            {
            }
            // no external entities are resolved from the downloaded list
            try
            {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (Exception e)
            {
            }
            // After a successful parse, begin runs once more for the rows added since the last
            // 1024 boundary, and then the debug log is closed.
            factory.newSAXParser().parse(src, handler);
            tree.begin();
            closeLog();
        }catch(SAXException e){
            // The last directory and file are added to the message only when the restore was not
            // interrupted. The tree is committed before the rethrow, and the new SAXException
            // carries only the message text.
            String m=e.getMessage();
            if(!RestoreFilesCmd.isEnabled()){
                m=m+" LastXMLDir='"+StringUtil.escapeXml(lastXmlDir)+"'"+
                " LastXMLFile='"+StringUtil.escapeXml(lastXmlFile)+"'";
            }
            tree.commit();
            throw new SAXException(m);
        }finally{
            // Only a stream that this method opened is closed here; without saveXml, the caller
            // still owns the stream it passed in.
            if(saveXml) stream.close();
        }
    }

    /**
     * Never asks the monitor to stop, and reset does nothing, so run() alone decides when the task
     * ends.
     */
    public boolean shouldStop(com.ixdaria.afc.util.TaskMonitor mon){
        return false;
    }

    public void reset(){

    }

    /**
     * Runs the listing, returns early when hasMore is false, and otherwise reports the no-file
     * message if addNode was never called. Exceptions are only printed, and finished is set in the
     * finally block, so isFinished turns true after a failure too.
     */
    public void run() {
        try{
            restoreFiles();
            if (!hasMore()) return;

            if(!hasAdded){
                task.eventSink.logError(noFileFoundMsg);
                task.eventSink.setProgress(noFileFoundMsg, "", -1);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            finished=true;
        }
    }

    public boolean isFinished(){
        return this.finished;
    }

    /** No set is left in the tree (removeFirst would return null). */
    public boolean isEmpty(){
        return this.tree.getRowFromKey(IntWritable.NEG_ONE) == null;
    }

    /** The restore was interrupted by the user (see RestoreFilesCmd.isEnabled). */
    public boolean isInterrupted(){
        return RestoreFilesCmd.isEnabled();
    }

    /* Other names the callers use for parse and close. */
    public void parse2(InputStream stream)
    throws IOException, InterruptedException, ParserConfigurationException, SAXException	{
        parse(stream);
    }

    public void close3(){
        close();
    }

    /**
     * Reports the tree's read-only flag; run() stops before the no-file check when this is false.
     */
    public boolean hasMore(){
        return this.tree.isReadOnly();
    }

    // Downloads the file list from the server into the tree.
    public void restoreFiles() throws AbortException,IOException,InterruptedException,ParserConfigurationException,SAXException	{

        // Progress text is logged and shown before the list command starts, and a completion
        // message follows once the command returns.
        String component = res.getMessage(DOWNLOADING_FILELIST_KEY);

        task.eventSink.logInfo(component);
        task.eventSink.setProgress(component, "", -1);

        RestoreListCmd listCmd = new RestoreListCmd(task.core, task.backupSet);
        BackupSetCatalog list = task.core.getBackupSetList();
        // The catalog's owner is set to the session owner before startRestore runs.
        list.setOwner(task.sessionOwner.getId());

        // startRestore receives this object as its last argument, together with the task's restore
        // state, flag and root.
        listCmd.startRestore(task, task.restoreState, false, task.restoreFlag, task.restoreRoot, this);

        // Calls tree.begin for the changes made since the last 1024-change boundary.
        commit();

        // report completion
        String message = res.getMessage("BS_GENERAL_MSG", component, res.getMessage("BS_COMPLETE"));
        task.eventSink.logInfo(message);
        task.eventSink.setProgress(message, "", -1);
    }

    public boolean hasLinks()
    {
        return hasLinks;
    }

    public void setSeparator(char ch){
        this.separator=ch;
    }

    /**
     * The logger is created the first time debug output is written and is started on a thread of
     * its own; later calls reuse it.
     */
    public void log(String str){
        if(debug){
            if(logger==null){
                logger=new RotatingLogger(new File("DownloadFileSetTree.log"),256*1024L,10,5000L);
                new Thread(logger,"[Thread][Logger]").start();
            }
            logger.log(str);
        }
    }
    /**
     * Called by parse after a successful parse; nothing happens when debug logging never started.
     */
    public void closeLog(){
        if(logger!=null) logger.close();
    }

    /**
     * Always an empty prefix.
     */
    public String getPrefix()
    {
        return "";
    }

    String getInterruptedMsg(){
        return interruptedMsg;
    }

    static ObcRes getRes(){
        return res;
    }

    void setHasLinks(boolean hasLinks){
        this.hasLinks=hasLinks;
    }

    void setLastXmlDir(String dir){
        this.lastXmlDir=dir;
    }

    void setLastXmlFile(String file){
        this.lastXmlFile=file;
    }

    char getSeparator(){
        return separator;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast has no effect
        // at run time and the original throwable propagates unchanged; the return type only lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
