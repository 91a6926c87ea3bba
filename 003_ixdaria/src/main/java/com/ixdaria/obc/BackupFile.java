/*
 * Holds the metadata of one backup-set entry (a directory, a stored file, a checksum, delta or
 * link record, or a temporary variant of one) and converts it between four forms: the in-memory
 * fields, a versioned binary record (write/parseBytes), a key/value header in the 1536-byte area
 * in front of the stored data plus an ".att" side file (loadHeader/writeHeader via FileHeader2),
 * and an XML-style element (write to an OutputStream). Job identifiers are kept as long codes,
 * either a 14-digit date-style number or a few special names mapped to 0 and negative values, and
 * are turned into hyphenated text on the way out. getFile composes the server location from
 * bSetPath, hashedPath and hashedName, and setFile splits a server path back into those three
 * parts. Reads, checksum checks and deletes go through the BackupFileLister when one is set and
 * through java.io otherwise, and every read path skips the 1536-byte header first.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.MessageException;
import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import java.io.BufferedInputStream;
import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Stack;
import java.util.zip.CRC32;

public class BackupFile extends SimpleRow implements BackupConstants, ByteSerializable
{
    /**
     * Equality and hashing both go through this comparer, so the fields it keys on decide when two
     * records count as the same entry in sets and maps.
     */
    public static final BackupFileComparator defaultComparer = new BackupFileComparator();

    public static final BackupFileComparator lenientComparer =
        new BackupFileComparator(false);

    /**
     * One shared SecureRandom instance serves both random check-interval helpers below.
     */
    private static final SecureRandom random = new SecureRandom();

    public static final Comparator ascComparator = new AscComparator();

    public static final Comparator descComparator = new DescComparator();

    /** Type names by type code: folder, checksum, full, delta checksum, delta, incremental delta,
     * link checksum, link, then the temporary variants. */
    static final String[] TYPE_NAMES = {"T", "C", "F", "CD", "D", "I", "LC", "LD", "FT", "CT", "CDT", "DT", "IT"};

    /** A Windows volume name such as Volume{xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}. */
    static final java.util.regex.Pattern VOLUME_PATTERN = java.util.regex.Pattern.compile("Volume\\{[0-9A-Fa-f-]+\\}.*");

    /**
     * Static, so this value is shared by every instance: loadHeader overwrites it from each header
     * it reads, and writeHeader writes whatever value was loaded last, while getClientVersion and
     * the binary record use the constant "400" instead.
     */
    private static String clientVersion = "400";

    /**
     * Storage abstraction for the server file; when it is null every read, existence check and
     * delete falls back to plain java.io calls on the File.
     */
    private BackupFileLister fileStorage;

    /**
     * Cached server-side file; getFile rebuilds it from bSetPath, hashedPath and hashedName
     * whenever bSetPath is non-empty, so this value can change on any getFile call.
     */
    private File file = null;

    /**
     * Client-side path of the entry; getParent, getName and the separator choice in
     * getFileSeparator are all derived from it.
     */
    String fullPath = "";

    //一般情况下，这个为null
    private MailInfo mailInfo = null;

    /**
     * Index into TYPE_NAMES; 0 is a directory, 1 to 7 are the permanent file kinds and 8 to 12 the
     * temporary ones.
     */
    byte typeCode = 0;

    /**
     * Encoded job that produced this record; 0 means "Current" and negative values are the special
     * names handled by encodeBackupJob and decodeBackupJob.
     */
    long backupJobCode = 0;

    /**
     * -1 marks an unknown or unparsable time; getLastModified and getLongLastModified report it as
     * 0.
     */
    private long lastModifiedTime = 0;

    /**
     * CRC32 of the data after the header, compared by isCheckSumCorrect; -1 means no checksum was
     * recorded.
     */
    private long checkSum = -1;

    private long originalFileSize = -1;

    /**
     * Encryption flags as a number, decoded by CryptoSettings in isEncryptedRaf and
     * getInputStream; -1 after an empty or unparsable string, reported as "0".
     */
    private long crypto = 0;

    /**
     * Like fullCrypto, fullType and fullBackupFileSize are only carried in memory and by copy;
     * none of the three is written to the binary record, the header or the XML output.
     */
    private long fullCrypto = 0;

    private String fullType = "";

    private long fullBackupFileSize = 0;

    private boolean completed = false;

    /**
     * In-memory flag only; it is not serialized in any of the three output formats.
     */
    private boolean inIndex = true;

    /**
     * Total stored size including the 1536-byte header, so the default describes an entry with a
     * header and no data; getDataSize subtracts the header again.
     */
    private long fileSize = 1536L;

    /**
     * Both delta counters use -1 for "not recorded"; an empty DNO or DBZ header value maps to -1.
     */
    private int numOfDeltaMade = -1;

    private int deltaBlockSize = -1;

    /**
     * Encoded job the record currently belongs to; the default 0 decodes to "Current", which
     * isDeleted treats as live.
     */
    private long inBackupJobCode = 0;

    /**
     * -1 decodes to the string "-1", which writeHeader stores under FBJ and loadHeader turns back
     * into -1.
     */
    private long fullBackupJobCode = -1;

    /**
     * -1 marks an unknown size; both getters report it as 0, so a value written through
     * writeHeader or the XML output comes back as 0 rather than -1.
     */
    private long actualOrgFileSize = 0;

    /**
     * Uses the same numbers as TYPE_NAMES indexes 0 to 7, with temporary names folded onto their
     * permanent code and -1 for none; see setOriginalType and getOriginalType.
     */
    private byte originalType = 0;

    private String extType = "";

    private String encryptKey = "";
    
	/**
	 * Both timestamps are compared against a caller's expiry time by doBFSFileChecked and
	 * doIntegrityCheck.
	 */
	private long lastBFSFileCheck;
    private long lastIntegrityCheck;

    /**
     * parseBytes resets values of 14 digits or more, and negative values, to 0.
     */
    private long backupStartTime;
	private String filePermission = "";
    private boolean cdp;

    private long lastCrcCheck;

    /**
     * Serialized in the binary record only; neither the header nor the XML output carries it.
     */
    private boolean logicallyDeleted = false;

    /**
     * 上次检查rps目标机crc的时间
     */
    private long lastRpsCrcCheck;

    /**
     * In-memory flag only, copied by copy and not serialized.
     */
    private boolean latest = false;

    //备份集的路径，文件路径中hashedPath之前的部分
    private String bSetPath = "";

    //例如：root
    private String hashedPath = "";
    //例如：-2066304784.2014-09-03-18-52-49.del
    private String hashedName = "";

    /**
     * For link types the last characters of this string select the linked kind (see isLink2Full
     * and friends), and it is passed through LinkTarget.encode whenever it is written out.
     */
    private String target = "";
    private String reverseLink = "";
    private String existAfter = "";

    /**
     * When null, getTargetBackupFile falls back to the entry's own file.
     */
    private File targetBackupFile = null;
    /**
     * -1 means unset; isFileSystemObject treats -1, 0, 2 and 19 as not being a file-system object.
     */
    private byte fileSystemObjectType = -1;
    private String fileSystemObjectTargetPath = "";
    private String fileSystemObjectTargetCanonicalPath = "";
    private byte fileSystemObjectTargetType = -1;
    private String canonicalPath = "";
    /**
     * -1 decodes to "-1", one of the four values isDeltaDeleted treats as "no real next job".
     */
    private long nextByJobCode = -1;
    /**
     * Never null after setDisplayName, which maps null to the empty string.
     */
    private String displayName = "";

    /**
     * Leaves every field at its declared default; getPathMin and getPathMax fill in only path, job
     * code and type.
     */
    public BackupFile()
    {
    }

    /**
     * Copies the SimpleRow state first and then every BackupFile field through copy.
     */
    public BackupFile(BackupFile f)
    {
        super(f);
        copy(f);
    }

    /**
     * Reads the header of an existing server file and then infers the owning job from the
     * directory layout, which must match what setFile expects.
     */
    public BackupFile(File bdFile, BackupFileLister bdfLister)
        throws IOException
    {
        fileStorage = bdfLister;
        file = bdFile;

        loadHeader();

        File jobDir = bdFile.getParentFile();
        String job = "";
        if (jobDir.getName().equals("root"))
        {
            job = jobDir.getParentFile().getName();
        }
        else if (jobDir.getName().startsWith("0x") && jobDir.getName().length() == 4)
        {
            // A four-character "0x" directory sits four levels below the job directory, the same
            // depth setFile walks up with its three-step loop plus one more parent.
            job = jobDir.getParentFile().getParentFile().getParentFile()
                        .getParentFile().getName();
        }
        // An empty job name leaves inBackupJobCode at its default 0, i.e. "Current".
        if (job.length() > 0)
        {
            setInBackupJob(job);
        }
    }

    /**
     * Builds a record from stored column values; string columns go through the setters so empty or
     * unparsable values get their -1 sentinels instead of throwing, except job names, which
     * encodeBackupJob rejects with a RuntimeException.
     */
    public BackupFile(BackupFileLister fileStorage, String type,
                      String backupJob, String path, String lastModified,
                      long checkSum, String crypto, boolean completed,
                      String fileName, long fileSize, long originalFileSize,
                      String backupOnJob, int noOfDeltaMade,
                      int deltaBlockSize, String fullBackupJob,
                      String emailId, String emailFrom, String emailTo,
                      String emailSubject, String emailReceivedDate,
                      String emailSentDate,
                      String filePermission, String extType,
                      String actualOrgFileSize, String encryptKey,
                      long lastBFSFileCheck, long lastIntegrityCheck,
                      long backupStartTime, boolean cdp, long lastCrcCheck,
                      String displayName)
    {
        this.fileStorage = fileStorage;

        // The type must be set before setOriginalType(getType()) below, because the original type
        // is copied from it.
        setType(type);
        setBackupJob(backupJob);
        fullPath = path;
        setLastModified(lastModified);
        this.checkSum = checkSum;
        setCrypto(crypto);
        this.completed = completed;
        this.fileSize = fileSize;
        this.originalFileSize = originalFileSize;
        setInBackupJob(backupOnJob);
        this.numOfDeltaMade = noOfDeltaMade;
        this.deltaBlockSize = deltaBlockSize;

        setFullBackupJob(fullBackupJob);
        setOriginalType(getType());
        // A MailInfo is only kept when there is a non-empty mail id; the other mail columns are
        // ignored without one.
        if (emailId != null && !"".equals(emailId))
        {
            mailInfo = new MailInfo(
                emailId, emailFrom, emailTo, emailSubject, emailReceivedDate, emailSentDate);
        }
        else
        {
            mailInfo = null;
        }
        this.filePermission = filePermission;

        setExtType(extType);
        setActualOrgFileSize(actualOrgFileSize);
        this.encryptKey = encryptKey;

        this.lastBFSFileCheck = lastBFSFileCheck;
        this.lastIntegrityCheck = lastIntegrityCheck;

        this.backupStartTime = backupStartTime;
        this.cdp = cdp;
        this.lastCrcCheck = lastCrcCheck;

        this.displayName = displayName;
    }

    /**
     * Returns a timestamp 180 to 243 days in the past; with randomDays = 200 it is now minus 200 *
     * 86,400,000 = 17,280,000,000 ms, suitable as an expiry for doBFSFileChecked or
     * doIntegrityCheck.
     */
    public static long getRandomCheckTime()
    {
        // Give a random interval of 180 - 243 Days
        int randomDays = 180 + (random.nextInt() & 63);
        return System.currentTimeMillis() - ((86400000L) * randomDays);
    }

    /**
     * Same 180 to 243 range, but returned as a day count rather than a timestamp.
     */
    public static int getRandomCheckCrcTime()
    {
        // Give a random interval of 180 - 243 Days
        return 180 + (random.nextInt() & 63);
    }

    /**
     * Field-by-field copy: a new MailInfo is built from the source's, while file, fileStorage and
     * targetBackupFile end up referring to the same objects as the source.
     */
    public void copy(BackupFile source)
    {
        fileStorage = source.fileStorage;
        file = source.file;
        bSetPath = source.bSetPath;
        hashedName = source.hashedName;
        hashedPath = source.hashedPath;
        fullPath = source.fullPath;
        mailInfo = source.mailInfo ==
            null ? null : new MailInfo(source.mailInfo);
        filePermission = source.filePermission;
		typeCode = source.typeCode;
        backupJobCode = source.backupJobCode;
        lastModifiedTime = source.lastModifiedTime;
        checkSum = source.checkSum;
        originalFileSize = source.originalFileSize;
        crypto = source.crypto;

        fullCrypto = source.fullCrypto;
        fullType = source.fullType;
        fullBackupFileSize = source.fullBackupFileSize;

        completed = source.completed;

        inIndex = source.inIndex;
        fileSize = source.fileSize;
        numOfDeltaMade = source.numOfDeltaMade;
        deltaBlockSize = source.deltaBlockSize;

        inBackupJobCode = source.inBackupJobCode;
        // Repairs a directory record whose job fields both say "Current" but whose hashed path
        // begins with another segment: that first segment becomes the in-job, and it must be a
        // name encodeBackupJob accepts or setInBackupJob throws.
        if (hashedPath != null && hashedPath.length() > 0 && isDir() &&
            !hashedPath.startsWith(source.getInBackupJob()) &&
            source.getInBackupJob().equals("Current") &&
            source.getBackupJob().equals("Current"))
        {
            // The path may have been written with either separator, so when the platform separator
            // is absent the other one is searched for.
            int oldIndex = hashedPath.indexOf(File.separator);
            if (oldIndex < 0)
            {
                if (File.separator.equals("\\"))
                {
                    // Windows
                    oldIndex = hashedPath.indexOf("/");
                }
                else
                {
                    oldIndex = hashedPath.indexOf("\\");
                }
            }
            // Requires oldIndex > 0, so a path with no separator, or one starting with a
            // separator, leaves the in-job unchanged.
            if (oldIndex > 0)
            {
                String inBackupJob = hashedPath.substring(0, oldIndex);
                setInBackupJob(inBackupJob);
            }
        }
        fullBackupJobCode = source.fullBackupJobCode;

        actualOrgFileSize = source.actualOrgFileSize;
        originalType = source.originalType;
        extType = source.extType;
        encryptKey = source.encryptKey;

        lastBFSFileCheck = source.lastBFSFileCheck;
        lastIntegrityCheck = source.lastIntegrityCheck;

        backupStartTime = source.backupStartTime;
        filePermission = source.filePermission;
        cdp = source.cdp;
        lastCrcCheck = source.lastCrcCheck;
        lastRpsCrcCheck = source.lastRpsCrcCheck;
        logicallyDeleted = source.logicallyDeleted;
        latest = source.latest;

        target = source.target;
        reverseLink = source.reverseLink;
        existAfter = source.existAfter;

        targetBackupFile = source.targetBackupFile;

        fileSystemObjectType = source.fileSystemObjectType;
        fileSystemObjectTargetPath = source.fileSystemObjectTargetPath;
        fileSystemObjectTargetType = source.fileSystemObjectTargetType;
        fileSystemObjectTargetCanonicalPath = source.fileSystemObjectTargetCanonicalPath;
        canonicalPath = source.canonicalPath;
        nextByJobCode = source.nextByJobCode;
        displayName = source.displayName;
    }

    /**
     * Probe record for range lookups by path; its job code 19700100999999 is below 19700101000000,
     * the smallest date code encodeBackupJob accepts, but above the special codes 0, -1, -2 and
     * -3.
     */
    public static final BackupFile getPathMin(String pathName, String sortBy)
    {
        BackupFile bf = new BackupFile();
        bf.fullPath = pathName;
        bf.backupJobCode = 19700100999999L;
        // With sortBy "T" both probes carry type 0; otherwise the minimum carries 1 and the
        // maximum 5.
        if ("T".equals(sortBy))
        {
            bf.typeCode = 0;
        }
        else
        {
            bf.typeCode = 1;
        }
        return bf;
    }

    public static final BackupFile getPathMax(String pathName, String sortBy)
    {
        BackupFile bf = new BackupFile();
        bf.fullPath = pathName;
        // Long.MAX_VALUE is at least every encodable job code, making this the upper probe for the
        // same path.
        bf.backupJobCode = Long.MAX_VALUE;
        if ("T".equals(sortBy))
        {
            bf.typeCode = 0;
        }
        else
        {
            bf.typeCode = 5;
        }
        return bf;
    }

    /**
     * Sizes the record by running write with a null buffer and no size limit, so the length always
     * follows the current field list in write.
     */
    @Override
    public int getBytesSize()
    {
        return write(null, 0, Integer.MAX_VALUE);
    }

    /**
     * Writes the fields in a fixed order, starting with format version 6801; parseBytes reads in
     * the same order and gates later fields on that version, so a new field must be appended at
     * the end and read under a higher version check.
     */
    @Override
    public int write(byte[] buffer, int startIdx, int size)
    {
        try
        {
            int iIdx = startIdx;
            iIdx = ByteUtil.putShort((short)6801, buffer, iIdx, true);
            iIdx = ByteUtil.putByte(typeCode, buffer, iIdx);
            iIdx = ByteUtil.putLong(backupJobCode, buffer, iIdx, true);

            //full path
            iIdx = StringUtil.putString(fullPath, "UTF8", buffer, iIdx, true);

            //lastModifiedTime
            iIdx = ByteUtil.putLong(lastModifiedTime, buffer, iIdx, true);

            //checkSum
            iIdx = ByteUtil.putLong(checkSum, buffer, iIdx, true);

            //crypto
            iIdx = ByteUtil.putLong(crypto, buffer, iIdx, true);

            //completed 是否这个文件被成功的到备份
            iIdx = ByteUtil.putBoolean(completed, buffer, iIdx);

            //client version
            iIdx = StringUtil.putString("400", "UTF8", buffer, iIdx, true);

            //hashedname
            iIdx = StringUtil.putString(hashedName, "UTF8", buffer, iIdx, true);
            // File size is written here and again after deltaBlockSize; parseBytes reads both
            // slots into fileSize, so both must stay to keep the offsets of later fields.
            iIdx = ByteUtil.putLong(fileSize, buffer, iIdx, true);

            //original file size
            iIdx = ByteUtil.putLong(originalFileSize, buffer, iIdx, true);

            iIdx = ByteUtil.putInt(numOfDeltaMade, buffer, iIdx, true);
            iIdx = ByteUtil.putInt(deltaBlockSize, buffer, iIdx, true);
            iIdx = ByteUtil.putLong(fileSize, buffer, iIdx, true);

            iIdx = ByteUtil.putLong(fullBackupJobCode, buffer, iIdx, true);

            // Missing mail data is written as six empty strings; parseBytes rebuilds a MailInfo
            // only when the id string is non-empty.
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.id,
                       "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.from,
                       "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.to,
                       "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.subject,
                       "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.receivedDate,
                       "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(mailInfo == null ? "" : mailInfo.sentDate,
                       "UTF8", buffer, iIdx, true);

            iIdx = StringUtil.putString(filePermission, "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(extType, "UTF8", buffer, iIdx, true);
            iIdx = ByteUtil.putLong(actualOrgFileSize, buffer, iIdx, true);
            iIdx = StringUtil.putString(encryptKey, "UTF8", buffer, iIdx, true);

            iIdx = ByteUtil.putLong(lastBFSFileCheck, buffer, iIdx, true);
            iIdx = ByteUtil.putLong(lastIntegrityCheck, buffer, iIdx, true);

            iIdx = ByteUtil.putLong(backupStartTime, buffer, iIdx, true);
            iIdx = ByteUtil.putLong(inBackupJobCode, buffer, iIdx, true);

            iIdx = StringUtil.putString(hashedPath, "UTF8", buffer, iIdx, true);
            iIdx = ByteUtil.putBoolean(cdp, buffer, iIdx);

            iIdx = ByteUtil.putLong(lastCrcCheck, buffer, iIdx, true);
            iIdx = ByteUtil.putBoolean(logicallyDeleted, buffer, iIdx);

			// For link and link-checksum types the target is stored in LinkTarget's encoded form;
			// other types store it unchanged.
			String targetSeps = target;
			if (isLinkFile() || isLinkChecksumFile()) {
				targetSeps = LinkTarget.encode(target);
			}
			iIdx = StringUtil.putString(targetSeps, "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(getReverseLink(), "UTF8", buffer, iIdx, true);
            iIdx = StringUtil.putString(getExistAfter(), "UTF8", buffer, iIdx, true);

            // Byte-valued type fields are widened to two bytes here and narrowed back with a
            // (byte) cast in parseBytes.
            iIdx = ByteUtil.putShort((short)fileSystemObjectType, buffer, iIdx, true);
            iIdx = StringUtil.putString(fileSystemObjectTargetPath, "UTF8", buffer, iIdx, true);
            iIdx = ByteUtil.putShort((short)fileSystemObjectTargetType, buffer, iIdx, true);
            iIdx = StringUtil.putString(fileSystemObjectTargetCanonicalPath, "UTF8", buffer, iIdx, true);

            iIdx = StringUtil.putString(canonicalPath, "UTF8", buffer, iIdx, true);

            iIdx = ByteUtil.putLong(nextByJobCode, buffer, iIdx, true);

            iIdx = StringUtil.putString(displayName, "UTF8", buffer, iIdx, true);

            return iIdx;
        }
        catch (UnsupportedEncodingException e)
        {
            // Encoding and BFS failures are rethrown as unchecked DbException, so callers of write
            // and getBytesSize never see a checked exception.
            throw new DbException("[BackupFile.write] Unexpected UnsupportedEncodingException", e);
        }
        catch (BfsException g)
        {
            throw new DbException("[BackupFile.write] Unexpected BfsException", g);
        }
    }

    /**
     * Reads a record laid out by write and returns the index just past it; any failure, including
     * the length check at the end, surfaces as a DbException carrying the original message.
     */
    @Override
    public int parseBytes(byte[] buffer, int startIdx, int size)
    {
        int iIdx = startIdx;
        // One buffer is reused for every string field; each value is taken out with toString
        // straight after its getString call.
        StringBuffer strBuffer = new StringBuffer(1024);

        // Refer to backupfile.write method, the sequence should be the same
        try
        {
            // Version
            short version = ByteUtil.getShort(buffer, iIdx, true);
            // The version short decides which trailing field groups exist; a record with version
            // 6001, for example, carries the file-system object fields but not canonicalPath,
            // nextByJobCode or displayName, which keep their current values.
            iIdx += 2;

            // The type byte is read before anything that depends on it, so isDir, setOriginalType
            // and setTarget's link validation below see the stored type.
            typeCode = buffer[iIdx++];
            backupJobCode = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            // FullPath
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            fullPath = strBuffer.toString();

            // LastModifiedTime
            lastModifiedTime = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            checkSum = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            // Crypto flag
            crypto = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            // Completed
            completed = ByteUtil.getBoolean(buffer, iIdx++);

            // Client Version
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);

            // Hashed Name
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            hashedName = strBuffer.toString();

            // File Size
            fileSize = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            // Original file size
            originalFileSize = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            // Number of Delta Blocks made
            numOfDeltaMade = ByteUtil.getInt(buffer, iIdx, true);
            iIdx += 4;

            deltaBlockSize = ByteUtil.getInt(buffer, iIdx, true);
            iIdx += 4;

            fileSize = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            fullBackupJobCode = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;
            
            //赋值
            setOriginalType(getType());
            //Mail Id
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sMailId = strBuffer.toString();
            // Mail From
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sMailFrom = strBuffer.toString();
            // Mail To
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sMailTo = strBuffer.toString();
            // Mail Subject
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sMailSubject = strBuffer.toString();
            // Mail Received Date
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sRDate = strBuffer.toString();
            // Mail Sent Date
            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            String sSDate = strBuffer.toString();

            // An empty mail id means no mail data, matching the empty strings write emits for a
            // null MailInfo.
            if (sMailId != null && !"".equals(sMailId))
            {
                mailInfo = new MailInfo(
                    sMailId, sMailFrom, sMailTo, sMailSubject, sRDate, sSDate);
            }
            else
            {
                mailInfo = null;
            }

            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            setFilePermission(strBuffer.toString());

            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            extType = strBuffer.toString();

            actualOrgFileSize = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            encryptKey = strBuffer.toString();

            lastBFSFileCheck = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            lastIntegrityCheck = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            backupStartTime = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            inBackupJobCode = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
            hashedPath = strBuffer.toString();
            // Converts both separator kinds to the local one; on a backslash platform
            // "Current/root" becomes "Current\root", elsewhere the reverse.
            hashedPath = normalizeSeparators(hashedPath);
            cdp = ByteUtil.getBoolean(buffer, iIdx++);

            lastCrcCheck = ByteUtil.getLong(buffer, iIdx, true);
            iIdx += 8;

            logicallyDeleted = ByteUtil.getBoolean(buffer, iIdx++);
            // Recomputed from the stored type so the original type always matches the record just
            // read.
            setOriginalType(getType());
            // A start time of 14 or more digits, or a negative one, is not treated as a
            // millisecond value and is cleared to 0.
            if (backupStartTime >= 10000000000000L || backupStartTime < 0)
            {
                backupStartTime = 0;
            }
            // Same directory in-job repair as in copy, applied to the freshly read hashed path.
            if (hashedPath != null && hashedPath.length() > 0 && isDir() &&
                !hashedPath.startsWith(getInBackupJob()) &&
                getInBackupJob().equals("Current") &&
                getBackupJob().equals("Current"))
            {
                int oldIndex = hashedPath.indexOf(File.separator);
                if (oldIndex < 0)
                {
                    if (File.separator.equals("\\"))
                    {
                        // Windows
                        oldIndex = hashedPath.indexOf("/");
                    }
                    else
                    {
						oldIndex = hashedPath.indexOf("\\");
                    }
                }
                if (oldIndex > 0)
                {
                    String inBackupJob = hashedPath.substring(0, oldIndex);
                    setInBackupJob(inBackupJob);
                }
            }

            // Link fields exist only from version 5540 on; older records keep the current target,
            // reverse link and exist-after values.
            if (version >= 5540)
            {
                iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                setTarget(strBuffer.toString());
                iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                setReverseLink(strBuffer.toString());
                iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                setExistAfter(strBuffer.toString());
            }

            // Directories default to file-system object type 0; for version 6001 and later the
            // stored value read next overrides this.
            if (isDir())
            {
                this.fileSystemObjectType = 0;
            }
            if (version >= 6001)
            {
                fileSystemObjectType = (byte)ByteUtil.getShort(buffer, iIdx, true);
                iIdx += 2;
                iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                setFileSystemObjectTargetPath(strBuffer.toString());
                fileSystemObjectTargetType = (byte)ByteUtil.getShort(buffer, iIdx, true);
                iIdx += 2;
                // A failure reading the canonical target path does not fail the whole record; it
                // falls back to the empty string.
                try
                {
                    iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                    setFileSystemObjectTargetCanonicalPath(strBuffer.toString());
                }
                catch (Exception e)
                {
                    setFileSystemObjectTargetCanonicalPath("");
                }
            }

            if (version >= 6002)
            {
                iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
                setCanonicalPath(strBuffer.toString());
            }
            if (version >= 6210)
            {
            	nextByJobCode = ByteUtil.getLong(buffer, iIdx, true);
            	iIdx += 8;
            }
            
            if (version >= 6801)
            {
            	iIdx = StringUtil.getString(buffer, iIdx, true, "UTF8", strBuffer);
				displayName = strBuffer.toString();
            }

            // Reading past the caller's slice means the record is longer than its declared size;
            // this is reported as an error.
            if (iIdx > (size + startIdx))
            {
                throw new DbException("[BackupFile.parse] iIdx=" + iIdx + " > iLength+iOffset=" + (size + startIdx));
            }
            return iIdx;
        }
        catch (Exception e)
        {
            throw new DbException("[BackupFile.parse] Error='" + e.getMessage() + "'", e);
        }
    }

    @Override
    public Object clone()
    {
        // Uses the copy constructor, so the clone shares the File, lister and target-file
        // references but gets its own MailInfo.
        return new BackupFile(this);
    }

    public final String getFullBackupJob()
    {
        // The sentinel -1 comes back as the string "-1"; setFullBackupJob accepts that string and
        // maps it back to -1.
        return decodeBackupJob(fullBackupJobCode);
    }

    public final void setFullBackupJob(String fullBackupJob)
    {
        fullBackupJobCode = encodeBackupJob(fullBackupJob);
    }

    public final String getInBackupJob()
    {
        // Backup Job is saved in 20110701000000 format, should be converted to
        // showable format
        return decodeBackupJob(inBackupJobCode);
    }

    public final void setInBackupJob(String inBackupJob)
    {
        // Backup Job is saved in 20110701000000 format, should be converted from
        // showable format
        inBackupJobCode = encodeBackupJob(inBackupJob);
    }

    public String getParent()
    {
        // Parent and name are derived from the client path through PathUtil, not from the server
        // file.
        return getParent(fullPath);
    }

    public static final String getParent(String fullPath)
    {
        return PathUtil.getParent(fullPath);
    }

    public final String getName()
    {
        return PathUtil.getName(fullPath);
    }

    /**
     * Six fixed backup-set names always use a backslash; any other set uses the separator PathUtil
     * detects in fullPath.
     */
    public final String getFileSeparator(String bsetName)
    {
        if (bsetName.equals("Microsoft Exchange Server"))
        {
            return "\\";
        }
        else if (bsetName.equals("Microsoft SQL Server"))
        {
            return "\\";
        }
        else if (bsetName.equals("Lotus Domino"))
        {
            return "\\";
        }
        else if (bsetName.equals("Lotus Notes"))
        {
            return "\\";
        }
        else if (bsetName.equals("Microsoft Exchange Mail"))
        {
            return "\\";
        }
        else if (bsetName.equals("MySQL"))
        {
            return "\\";
        }
        else
        {
            return (new Character(PathUtil.getSeparatorChar(fullPath)).toString());
        }
    }

    /**
     * Payload size without the 1536-byte header, e.g. a fileSize of 10,000 gives 8,464; the
     * default fileSize of 1536 gives 0.
     */
    public long getDataSize()
    {
        return fileSize - 1536L;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    /**
     * An estimate of 1/256 of the stored size, e.g. 1,048,576 gives 4,096; it is a plain shift,
     * not a measured value.
     */
    public long getGuessChecksumSize()
    {
        return (fileSize >> 8);
    }

    public void setFileSize(long size)
    {
        fileSize = size;
    }

    /**
     * A delta file (or a link to a delta) is deleted once a real backup job is recorded as its next job.
     */
    public boolean isDeltaDeleted()
    {
        // The four excluded names are what decodeBackupJob returns for the codes -1, -2, 0 and -3,
        // so only a date-coded next job counts; isLink2Delta reads the last character of target,
        // so link records need a non-empty target here.
        if ((isDeltaFile() || isLink2Delta()) && (!"-1".equals(getNextByJob()) && !"Dummy".equals(getNextByJob()) &&
                                                  !"Current".equals(getNextByJob()) && !"ALL".equals(getNextByJob())))
        {
            return true;
        }

        return false;
    }

    public String getLastModified()
    {
        // The -1 sentinel is reported as "0", so an unknown time and a zero time look the same to
        // callers.
        if (lastModifiedTime == -1)
        {
            return "0";
        }
        return Long.toString(lastModifiedTime);
    }

    public long getLongLastModified()
    {
        if (lastModifiedTime == -1)
        {
            return Long.parseLong("0");
        }
        return lastModifiedTime;
    }

    /**
     * Empty, null or non-numeric input stores -1, since Long.parseLong throws
     * NumberFormatException for null as well as bad digits.
     */
    public void setLastModified(String s)
    {
        if ("".equals(s))
        {
            lastModifiedTime = -1;
        }
        else
        {
            try
            {
                lastModifiedTime = Long.parseLong(s);
            }
            catch (NumberFormatException e)
            {
                lastModifiedTime = -1;
            }
        }
    }

    public long getCheckSum()
    {
        return checkSum;
    }

    public void setCheckSum(long checkSum)
    {
        this.checkSum = checkSum;
    }

    public long getOriginalFileSize()
    {
        return originalFileSize;
    }

    public void setOriginalFileSize(long s)
    {
        originalFileSize = s;
    }

    /**
     * Unknown names leave typeCode unchanged; loadHeader relies on this when the header type is
     * "ATT", which is not in TYPE_NAMES.
     */
    public void setType(String type)
    {
        for (byte i = 0; i < TYPE_NAMES.length; i++)
        {
            if (TYPE_NAMES[i].equals(type))
            {
                typeCode = i;
                return;
            }
        }
    }

    /**
     * Unlike setType, an unknown name yields 0, the directory code.
     */
    public static byte getTypeCode(String type)
    {
        for (byte i = 0; i < TYPE_NAMES.length; i++)
        {
            if (TYPE_NAMES[i].equals(type))
            {
                return i;
            }
        }
        return 0;
    }

    public final String getType()
    {
        return getType(typeCode);
    }

    public final byte getTypeCode()
    {
        return typeCode;
    }

    /**
     * Codes outside 0 to 12 throw instead of returning a default.
     */
    public static final String getType(byte typeCode)
    {
        if (typeCode >= 0 && typeCode < TYPE_NAMES.length)
        {
            return TYPE_NAMES[typeCode];
        }
        throw new RuntimeException("[BackupFile.getType] Incorrect backup file type " +
                                   "Type='" + typeCode + "'");
    }

    /**
     * True for every non-directory code, including link and temporary types.
     */
    public boolean isFile()
    {
        return 0 != typeCode;
    }

    public boolean isFullBackupFile()
    {
        return 2 == typeCode;
    }

    public boolean isChecksumPairFile()
    {
        return (1 == typeCode ||
                3 == typeCode);
    }

    public boolean isFullChecksumFile()
    {
        return 1 == typeCode;
    }

    public boolean isDeltaChecksumFile()
    {
        return 3 == typeCode;
    }

    /**
     * Codes 3 and 5, the delta checksum and incremental delta names in TYPE_NAMES.
     */
    public boolean isPost50DeltaChecksumFile()
    {
        return (3 == typeCode || 5 == typeCode);
    }

    public boolean isDeltaFile()
    {
        return 4 == typeCode || 5 == typeCode;
    }

    public boolean isDiffDeltaFile()
    {
        return 4 == typeCode;
    }

    public boolean isIncDeltaFile()
    {
        return 5 == typeCode;
    }

    public boolean isDir()
    {
        return 0 == typeCode;
    }

    /**
     * A record outside the current job is deleted, unless it is a directory whose hashed path
     * is still under "Current".
     */
    public boolean isDeleted()
    {
        // For example, a file whose in-job is a dated job is deleted, while a directory with the
        // same in-job whose hashed path starts with "Current" is not.
        if (!"Current".equals(getInBackupJob()))
        {
            if (!isDir() || getHashedPath() == null || !getHashedPath().startsWith("Current"))
            {
                return true;
            }
        }

        return false;
    }

    public String getBackupJob()
    {
        // Backup Job is saved in 20110701000000 format, should be converted to
        // showable format
        return decodeBackupJob(backupJobCode);
    }

    public void setBackupJob(String backupJob)
    {
        // Backup Job is saved in 20110701000000 format, should be converted from
        // showable format
        backupJobCode = encodeBackupJob(backupJob);
    }

    /**
     * The raw encoded value, bypassing the string conversion of getBackupJob.
     */
    public long getLongBackupJob()
    {
        return backupJobCode;
    }

    public void setLongBackupJob(long backupJobCode)
    {
        this.backupJobCode = backupJobCode;
    }

    public long getLongFullBackupJob()
    {
        return fullBackupJobCode;
    }

    public void setLongFullBackupJob(long fullBackupJobCode)
    {
        this.fullBackupJobCode = fullBackupJobCode;
    }

    public String getFullPath()
    {
        return fullPath;
    }

    public void setFullPath(String path)
    {
        fullPath = path;
    }

    public String getCrypto()
    {
        // Uses the same -1 to "0" reporting as getLastModified.
        if (crypto == -1)
        {
            return "0";
        }
        return Long.toString(crypto);
    }

    /**
     * Empty or unparsable input stores -1, which getCrypto reports as "0" and isEncryptedRaf
     * decodes as the flag string "-1".
     */
    public void setCrypto(String crypto)
    {
        if ("".equals(crypto))
        {
            this.crypto = -1;
        }
        else
        {
            try
            {
                this.crypto = Long.parseLong(crypto);
            }
            catch (NumberFormatException e)
            {
                this.crypto = -1;
            }
        }
    }

    /**
     * Same empty and unparsable handling as the crypto flags above.
     */
    public String getFullCrypto()
    {
        if (fullCrypto == -1)
        {
            return "0";
        }
        return Long.toString(fullCrypto);
    }

    public void setFullCrypto(String s)
    {
        if ("".equals(s))
        {
            fullCrypto = -1;
        }
        else
        {
            try
            {
                fullCrypto = Long.parseLong(s);
            }
            catch (NumberFormatException e)
            {
                fullCrypto = -1;
            }
        }
    }

    public String getFullType()
    {
        return fullType;
    }

    public void setFullType(String fullType)
    {
        this.fullType = fullType;
    }

    public long getFullBackupFileSize()
    {
        return fullBackupFileSize;
    }

    public void setFullBackupFileSize(long fullBackupFileSize)
    {
        this.fullBackupFileSize = fullBackupFileSize;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    public void setCompleted(boolean completed)
    {
        this.completed = completed;
    }

    public long getLastBFSFileCheck()
    {
        return lastBFSFileCheck;
    }

    public void setLastBFSFileCheck(long lastBFSFileCheck)
    {
        this.lastBFSFileCheck = lastBFSFileCheck;
    }

    /**
     * True when the last check happened before expiryTime, e.g. a check 200 days ago is due when
     * expiryTime is now minus 180 days.
     */
    public boolean doBFSFileChecked(long expiryTime)
    {
        return lastBFSFileCheck < expiryTime;
    }
    
    public long getLastIntegrityCheck()
    {
        return lastIntegrityCheck;
    }

    public void setLastIntegrityCheck(long lastIntegrityCheck)
    {
        this.lastIntegrityCheck = lastIntegrityCheck;
    }

    /**
     * Same rule as doBFSFileChecked, applied to the integrity-check time.
     */
    public boolean doIntegrityCheck(long expiryTime)
    {
        return lastIntegrityCheck < expiryTime;
    }

    /**
     * Returns the constant, not the static field that setClientVersion and loadHeader change.
     */
    public String getClientVersion()
    {
        return "400";
    }

    public void setClientVersion(String version)
    {
        // Writes the shared static field, so the change is seen by every instance's next
        // writeHeader.
        clientVersion = version;
    }

    /**
     * Side file path: ".att" is appended, except that a trailing ".tmp" stays last, so "x.tmp"
     * maps to "x.att.tmp" and "x" to "x.att".
     */
    public File getExtFile(File file)
    {
        String path = file.getAbsolutePath();
        String extPath = path + ".att";
        if (path.endsWith(".tmp"))
        {
            extPath = path.substring(0, path.lastIndexOf(".tmp")) +
                ".att" + ".tmp";
        }
        return new File(extPath);
    }

    /**
     * Returns -1 for a null or empty string, otherwise the CRC32 of its UTF-8 bytes, a value from
     * 0 to 4,294,967,295.
     */
    private final long crc32Of(String data)
    {
        if (data == null || "".equals(data))
        {
            return -1;
        }
        try
        {
            CRC32 crc = new CRC32();
            crc.update(data.getBytes("UTF8"));
            return crc.getValue();
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("[BackupFile.getHashed]", e);
        }
    }

    /**
     * Fills the fields from the header of the server file and its ".att" side file; does nothing
     * when getFile yields no file, and each key is read with its own default for a missing value.
     */
    public void loadHeader()
        throws IOException
    {
        // path
        if (getFile() == null)
        {
            return;
        }

        File settingFile = getExtFile(this.file);

        //start reading the data in header
        FileHeader2 header = new FileHeader2(file,
                                             settingFile,
                                             1536,
                                             fileStorage);

        header.readHeader();

        //Type
        String senSV = header.getString("TYPE");
        // An unknown type name such as "ATT" leaves typeCode as it was; the ORGTYPE handling below
        // can correct it.
        setType(senSV);

        //Full Path
        String senV = header.getString("FULLPATH");
        fullPath = senV;

        //Backup Job
        senV = header.getString("JOB");
        // Unlike the other fields, a malformed JOB value is not defaulted; encodeBackupJob throws
        // a RuntimeException.
        backupJobCode = encodeBackupJob(senV);

        //Last Modified
        senV = header.getString("LAST");
        setLastModified(senV);

        //Checksum
        String senCS = header.getString("CHKSUM");

        try
        {
            // Missing, empty or non-numeric checksums all become -1.
            checkSum = (senCS == null || "".equals(senCS)) ? -1 : Long.parseLong(senCS);
        }
        catch (NumberFormatException e)
        {
            checkSum = -1;
        }

        senV = header.getString("CRYPTO");
        setCrypto(senV);

        //Completed
        senSV = header.getString("COMPLETE");
        // Only the exact string "T" marks the entry completed; a missing key means not completed.
        completed = "T".equals(senSV);

        //Version
        senSV = header.getString("CLIENT");
        // Stored into the shared static, so the last header loaded decides the CLIENT value every
        // instance writes.
        clientVersion = senSV;

        //Size. Note there are no default value
        senSV = header.getString("SIZE");

        try
        {
            fileSize = (senSV == null || "".equals(senSV)) ? -1 : Long.parseLong(senSV);
        }
        catch (NumberFormatException e)
        {
            fileSize = -1;
        }

        //Size. Note there are no default value
        senSV = header.getString("OSIZE");

        try
        {
            // A missing OSIZE gives -1 directly, and an empty one also ends at -1 through the
            // NumberFormatException handler.
            originalFileSize = (senSV == null) ? -1 : Long.parseLong(senSV);
        }
        catch (NumberFormatException e)
        {
            originalFileSize = -1;
        }

        // Number of Delta made. Default to -1
        senSV = header.getString("DNO");
        // Unlike CHKSUM and SIZE, a non-numeric DNO or DBZ is not caught here and escapes as
        // NumberFormatException.
        numOfDeltaMade = (senSV == null || "".equals(senSV)) ? -1 : Integer.parseInt(senSV);

        senSV = header.getString("DBZ");
        deltaBlockSize = (senSV == null || "".equals(senSV)) ? -1 : Integer.parseInt(senSV);

        //Full Backup Job
        senV = header.getString("FBJ");
        // A missing FBJ gives -1; an empty one also gives -1 through encodeBackupJob.
        if (senV == null)
        {
            fullBackupJobCode = -1;
        }
        else
        {
            setFullBackupJob(senV);
        }

        // A missing ORGTYPE clears the original type to -1, while an empty one leaves the current
        // value untouched.
        String originalType = header.getString("ORGTYPE");
        boolean isTotal = false;
        if (originalType == null)
        {
            this.originalType = -1;
        }
        else if (!"".equals(originalType))
        {
            // Original Type
            setOriginalType(originalType);

            // isTotal requests deriveTypeFromName at the end: for an original type "T" with a
            // positive checksum, or for a non-link original type on a file whose name ends in
            // ".lda" or ".lch".
            if ("T".equals(originalType) && getCheckSum() > 0)
            {
                isTotal = true;
            }
            else if (!("LD".equals(originalType) || "LC".equals(originalType)) &&
                     (".lda".equals(getFileExtension()) || ".lch".equals(getFileExtension())))
            {
                isTotal = true;
            }
            else if ("ATT".equals(header.getString("TYPE")))
            {
                // Headers typed "ATT" take their real type from ORGTYPE, since setType ignored
                // "ATT".
                setType(originalType);
            }
        }

        //mail Id
        senSV = header.getString("EMID");
        // Mail data is only built when EMID is present; the other mail keys may then be null.
        if (senSV == null)
        {
            mailInfo = null;
        }
        else
        {
            // Mail From
            String sMailFrom = header.getString("EMFROM");
            // Mail TO
            String sMailTo = header.getString("EMTO");
            // Mail Subject
            String sMailSubject = header.getString("EMSUB");
            // Mail Received Date
            String sRDate = header.getString("MRDATE");
            // Mail Sent Date
            String sSDate = header.getString("MSDATE");
            mailInfo = new MailInfo(senSV, sMailFrom, sMailTo, sMailSubject,
                                    sRDate, sSDate);
        }

        //File Permission
        senSV = header.getString("FPERMIT");
        if (senSV == null)
        {
            filePermission = "";
        }
        else
        {
            filePermission = senSV;
        }

        //Ext Type
        senSV = header.getString("ETYPE");
        // A missing ETYPE leaves extType as it was; only the local variable is reset.
        if (senSV == null)
        {
            senSV = "";
        }
        else
        {
            setExtType(senSV);
        }

        //Actual Original File size
        senSV = header.getString("AOSIZE");
        if (senSV == null)
        {
            actualOrgFileSize = 0;
        }
        else
        {
            setActualOrgFileSize(senSV);
        }

        // Encrypt key
        senSV = header.getString("ENCRYPT_KEY");
        if (senSV == null)
        {
            encryptKey = "";
        }
        else
        {
            encryptKey = senSV;
        }

        // Only the exact string "T" sets the flag.
        cdp = "T".equals(header.getString("CDP"));

        // Last crc check
        senSV = header.getString("LAST_CRC");
        // A missing LAST_CRC gives -1; a present but non-numeric value throws
        // NumberFormatException out of loadHeader, and LAST_RPS_CRC below is handled the same way.
        if (senSV == null)
        {
            lastCrcCheck = -1;
        }
        else
        {
            setLastCrcCheck(Long.parseLong(senSV));
        }

        // Last RPS CRC check
        senSV = header.getString("LAST_RPS_CRC");
        if (senSV == null)
        {
            lastRpsCrcCheck = -1;
        }
        else
        {
            setLastRPSCrcCheck(Long.parseLong(senSV));
        }

		// The type is already set, so setTarget can validate link targets here; a missing key
		// stores the empty string.
		senSV = header.getString("TARGET");
		if (senSV == null)
		{
			setTarget("");
		}
		else
		{
			setTarget(senSV);
		}
		senSV = header.getString("REVERSE_LINK");
		if (senSV == null)
		{
			setReverseLink("");
		}
		else
		{
			setReverseLink(senSV);
		}
		senSV = header.getString("EXIST_AFTER");
		if (senSV == null)
		{
			setExistAfter("");
		}
		else
		{
			setExistAfter(senSV);
		}
        // Missing object types default to -1, which isFileSystemObject treats as not an object; a
        // non-numeric value throws from Byte.parseByte.
        senSV = header.getString("FILE_SYSTEM_OBJECT_TYPE");
        if (senSV == null)
        {
            setFileSystemObjectType((byte)-1);
        }
        else
        {
            setFileSystemObjectType(Byte.parseByte(senSV));
        }

        senSV = header.getString("FILE_SYSTEM_OBJECT_TARGET_PATH");
        if (senSV == null)
        {
            setFileSystemObjectTargetPath("");
        }
        else
        {
            setFileSystemObjectTargetPath(senSV);
        }

        senSV = header.getString("FILE_SYSTEM_OBJECT_TARGET_TYPE");
        if (senSV == null)
        {
            setFileSystemObjectTargetType((byte)-1);
        }
        else
        {
            setFileSystemObjectTargetType(Byte.parseByte(senSV));
        }
        senSV = header.getString("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");
        if (senSV == null)
        {
            setFileSystemObjectTargetCanonicalPath("");
        }
        else
        {
            setFileSystemObjectTargetCanonicalPath(senSV);
        }
        // Missing NEXT_BY_JOB gives -1; a present value goes through encodeBackupJob and throws
        // when it is not a valid job.
        senSV = header.getString("NEXT_BY_JOB");
        if (senSV == null)
        {
        	nextByJobCode = -1L;
        }
        else
        {
	        setNextByJob(senSV);
        }
        
        senSV = header.getString("EDN");
        // A missing EDN becomes the empty string through setDisplayName.
        setDisplayName(senSV);

        // Runs last because deriveTypeFromName reads the checksum, sizes, completed flag and
        // file-system object type loaded above.
        if (isTotal)
        {
            // derive the type from the file name
            deriveTypeFromName();
        }
        // Uses the ORGTYPE string from the header: a completed "F" record with no checksum, zero
        // original size, no target and the same full and backup job is stored as a directory, both
        // type and original type.
        if ("F".equals(originalType) && getCheckSum() == -1 && getOriginalFileSize() == 0 && "".equals(getTarget()) && 
        	getFullBackupJob().equals(getBackupJob()) && isCompleted())
        {
            setType("T");
            setOriginalType("T");
        }
    }

    /**
     * Takes the text from the last dot, but only when that dot is past the first character:
     * "123.lda" gives ".lda", ".lda" and "123" give "". Needs a non-null getFile().
     */
    private String getFileExtension()
    {
        String s = "";
        String fileName = getFile().getName();
        int iIdx = fileName.lastIndexOf('.');
        if (iIdx > 0)
        {
            s = fileName.substring(iIdx);
        }
        return s;
    }

    /**
     * Maps the server file name to a type: ".lch" LC, ".lda" LD, ".chk" CD or C, ".del" I, ".tmp"
     * one of the temporary types, no extension usually F, and "T" when nothing matches.
     */
    private void deriveTypeFromName()
    {
        String n = getFile().getName();
        String t = "T";
        int idx = n.lastIndexOf('.');
        if (idx > 0)
        {
            String e = n.substring(idx);
            if (".lch".equals(e))
            {
                t = "LC";
            }
            else if (".lda".equals(e))
            {
                t = "LD";
            }
            else if (".chk".equals(e))
            {
                // A ".chk" file is a delta checksum (CD) when a sibling with the same base name
                // and ".del" exists, otherwise a full checksum (C).
                if (new File(getFile().getParentFile(), n.substring(0, idx) + ".del").exists())
                {
                    t = "CD";
                }
                else
                {
                    t = "C";
                }
            }
            else if (".del".equals(e))
            {
                t = "I";
            }
            else if (".tmp".equals(e))
            {
                // For ".tmp" names the extension before it decides: none gives FT, ".del" gives
                // IT, ".chk" gives CDT or CT, and any other extension leaves "T".
                String f = n.substring(0, idx);
                idx = f.lastIndexOf(".");
                if (idx == -1)
                {
                    t = "FT";
                }
                else
                {
                    e = f.substring(idx);
                    if (".del".equals(e))
                    {
                        t = "IT";
                    }
                    else if (".chk".equals(e))
                    {
                        // For "x.chk.tmp" this checks whether "x.chk" exists beside it: CDT if so,
                        // CT if not.
                        if (new File(getFile().getParentFile(), n.substring(0, idx) + ".chk").exists())
                        {
                            t = "CDT";
                        }
                        else
                        {
                            t = "CT";
                        }
                    }
                }
            }
        }
        else
        {
            // Names without an extension become F, except completed records with no positive
            // original size and no positive checksum, which stay "T" unless they are file-system
            // objects with a non-directory target.
            if (isCompleted() && getOriginalFileSize() <= 0 && getCheckSum() <= 0)
            {
                if (isFileSystemObject() && getFileSystemObjectTargetType() != 0)
                {
                    // Junctions or SymbolicLinks
                    t = "F";
                }
                else if ("T".equals(getOriginalType()) && getCheckSum() > 0)
                {
                    // have checksum value, but with no binary data
                    t = "F";
                }
            }
            else
            {
                t = "F";
            }
        }
        // Both type and original type are set, so getOriginalType and later header writes agree
        // with the derived type.
        setType(t);
        setOriginalType(t);
    }

    public final int getNumOfDeltaMade()
    {
        return numOfDeltaMade;
    }

    public final void setNumOfDeltaMade(int numOfDeltaMade)
    {
        this.numOfDeltaMade = numOfDeltaMade;
    }

    public final int getDeltaBlockSize()
    {
        return deltaBlockSize;
    }

    public final void setDeltaBlockSize(int deltaBlockSize)
    {
        this.deltaBlockSize = deltaBlockSize;
    }

    public byte[] getEmptyHeader()
    {
        // A blank header of the same 1536-byte size that every data reader skips.
        return FileHeader2.newPaddedHeader(1536);
    }

    /**
     * The overloads without a flag update the timestamp; only writeHeader(false, ...) asks for it
     * to be kept.
     */
    public void writeHeader()
        throws IOException
    {
        writeHeader(true);
    }

    public void writeHeader(DataOutput target)
        throws IOException
    {
        writeHeader(true, target);
    }

    public void writeHeader(boolean updateTimeStamp)
        throws IOException
    {
        writeHeader(updateTimeStamp, null);
    }

    /**
     * Writes the header keys that loadHeader reads back, then the header itself; does nothing when
     * getFile yields no file.
     */
    public void writeHeader(boolean updateTimeStamp, DataOutput output)
        throws IOException
    {
        if (getFile() == null)
        {
            return;
        }

        // Setting File
        File settingFile = getExtFile(this.file);

        //start writing to header
        FileHeader2 header =
            new FileHeader2(file, settingFile, 1536, fileStorage);

        //Fullpath
        header.set("FULLPATH", fullPath);

        //Type
        String s = getType();
        header.set("TYPE", s);

        //Completed by type
        s = completed ? "T" : "F";
        header.set("COMPLETE", s);

        //BackupJob
        s = getBackupJob();
        header.set("JOB", s);

        //Version
        s = clientVersion;
        header.set("CLIENT", s);

        //Last Modified
        s = getLastModified();
        header.set("LAST", s);

        //Checksum
        s = Long.toString(this.checkSum);
        header.set("CHKSUM", s);

        //Crypto
        header.set("CRYPTO", getCrypto());

        //Size
        header.set("SIZE", fileSize);

        //Orig Size
        header.set("OSIZE", originalFileSize);

        //NUM_OF_DELTA_MADE
        header.set("DNO", numOfDeltaMade);

        //Delta BLOCKSIZE
        header.set("DBZ", deltaBlockSize);

        //Full Backup Job
        header.set("FBJ",
                   decodeBackupJob(fullBackupJobCode));

        //orginal type
        String sType = getOriginalType();
        // getOriginalType throws for a code it does not know, so a bad original type stops the
        // whole header write.
        header.set("ORGTYPE", sType);

        sType = (mailInfo == null ? "" : mailInfo.id);
        header.set("EMID", sType);

        sType = mailInfo == null ? "" : mailInfo.from;
        header.set("EMFROM", sType);

        sType = mailInfo == null ? "" : mailInfo.to;
        header.set("EMTO", sType);

        sType = mailInfo == null ? "" : mailInfo.subject;
        header.set("EMSUB", sType);

        sType = mailInfo == null ? "" : mailInfo.receivedDate;
        header.set("MRDATE", sType);

        sType = mailInfo == null ? "" : mailInfo.sentDate;
        header.set("MSDATE", sType);

        sType = getFilePermission();
        header.set("FPERMIT", sType);

        sType = getExtType();
        header.set("ETYPE", sType);

        // An unknown actual size (-1) is written as "0", so reloading the header gives 0, not -1.
        sType = getActualOrgFileSize();
        header.set("AOSIZE", sType);

        sType = encryptKey;
        header.set("ENCRYPT_KEY", sType);

        sType = cdp ? "T" : "F";
        header.set("CDP", sType);

        header.set("LAST_CRC", lastCrcCheck);

        header.set("LAST_RPS_CRC", lastRpsCrcCheck);

		// Link targets are written in encoded form, as in the binary record and XML output.
		String targetSeps = target;
		if (isLinkFile() || isLinkChecksumFile()) {
			targetSeps = LinkTarget.encode(target);
		}
		header.set("TARGET", targetSeps);
        // The reverse link goes through LinkTargetList.encode here, while loadHeader passes the
        // stored string straight to setReverseLink.
        header.set("REVERSE_LINK", LinkTargetList.encode(reverseLink));
        header.set("EXIST_AFTER", existAfter);
        header.set("FILE_SYSTEM_OBJECT_TYPE", Byte.toString(fileSystemObjectType));
        header.set("FILE_SYSTEM_OBJECT_TARGET_TYPE", Byte.toString(fileSystemObjectTargetType));
        header.set("FILE_SYSTEM_OBJECT_TARGET_PATH", fileSystemObjectTargetPath);
        header.set("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH", fileSystemObjectTargetCanonicalPath);
        header.set("NEXT_BY_JOB", getNextByJob());
        header.set("EDN", displayName);

        // The storage is told about the write, and whether timestamps change, before the header
        // bytes are written.
        if (fileStorage != null)
        {
            fileStorage.prepareWrite(file.getPath(), updateTimeStamp);
        }
        header.writeHeader(updateTimeStamp, output);
        // When the caller asked to keep the timestamp and the storage tracks timestamps, the
        // storage's record is set to the file's modification time after the write.
        if (fileStorage != null && fileStorage.isTimestampTracked() && !updateTimeStamp)
        {
            fileStorage.setLastModified(file.getPath(), file.lastModified());
        }
    }

    public java.io.InputStream getInputStream()
        throws IOException
    {
        // Reads the data without a password, so encrypted entries come back as the stored bytes.
        return getInputStream(false, null);
    }

    public java.io.InputStream getInputStream(boolean excludeHeader)
        throws IOException
    {
        return getInputStream(excludeHeader, null);
    }

    /**
     * Returns a stream positioned at the first data byte; decryption is applied only when the
     * crypto flags select it and a password is given.
     */
    public java.io.InputStream getInputStream(boolean excludeHeader, String a2Password)
        throws IOException
    {
        // Called for its side effect of rebuilding the cached file from the path parts.
        getFile();

        java.io.InputStream in = null;
        if (file == null)
        {
            throw new IOException(
                "[BackupFile.getInputStream] BackupFile object is null");
        }
        // Directory records have no data stream, so they are rejected up front.
        if (!this.isFile())
        {
            throw new IOException("[BackupFile.getInputStream] Error getting inputstream. " +
                                  "This backup file is not a file.");
        }

        // Encrypted version of file
        CryptoSettings encryptionSetting = null;
        
        if (isEncryptedRaf() && a2Password != null)
        {
            encryptionSetting = new CryptoSettings();
            // The stored crypto number is turned into a flag string for CryptoSettings, which then
            // gets the caller's password as key.
            encryptionSetting.decodeFlags("" + this.crypto);
            encryptionSetting.setKey(a2Password);

            EncryptedFile eFile =
                new EncryptedFile(file.getPath(), 1536, encryptionSetting);

            in = new EncryptedInputStream(eFile, eFile.getDataLength());
        }
        else
        {
            if (fileStorage != null)
            {
                in = fileStorage.getInputStream(file.getPath());
            }
            else
            {
                in = new FileInputStream(file);
            }
            // Use buffered input stream, skipping the file header
            in = new BufferedInputStream(in, 65536);
            try
            {
                // The 1536-byte header must be skipped completely, or the caller would read header
                // bytes as data.
                skipExactly(in, 1536);
            }
            catch (IOException e)
            {
                // The stream is closed before the exception is rethrown, so a failed skip does not
                // leave the file open.
                in.close();
                throw e;
            }
        }
        return in;
    }

    public File getFile()
    {
        // Equivalent to getFile(false): rebuilds the path without any job or name rewriting.
        return getFile(false);
    }

    /**
     * Add resolve parameter. Use this to solve delta link file or delta file lost up target issue.
     * @param resolve Use to indicate if need rectify target path
     * @return the backup file on the server
     */
    public File getFile(boolean resolve)
    {
        // A null hashed path is derived from the client parent directory: "root" when there is
        // none, otherwise the index name from BackupFileSystem.initIndex.
        if (hashedPath == null)
        {
            String s = PathUtil.getParent(getFullPath());
            if (s == null || "".equals(s))
            {
                hashedPath = "root";
            }
            else
            {
                hashedPath = BackupFileSystem.initIndex(s);
            }
        }
		// With an empty bSetPath the cached file is returned unchanged, so a File given to setFile
		// outside the expected layout keeps its exact path.
		if (bSetPath != null && hashedPath != null && bSetPath.length() > 0)
		{
            String serverPath = bSetPath + File.separator + hashedPath + File.separator + hashedName;
            // solve delta link file or delta file lost up target issue.
            if (resolve)
            {
                // The first segment of the hashed path is replaced by the in-job, e.g.
                // "Current\root" with in-job J becomes "J\root"; this also rewrites the stored
                // hashedPath, and a path with no separator gets the in-job prefixed to its whole
                // value.
                hashedPath = getInBackupJob() + File.separator + hashedPath.substring(hashedPath.indexOf(File.separator, 0) + 1);
                serverPath = bSetPath + File.separator + hashedPath + File.separator + hashedName;
                if (isChecksumPairFile())
                {
                    // A checksum name "123.J1.chk" becomes "123.lch" with the backup job in place
                    // of J1, i.e. "123.<job>.lch", and that name replaces hashedName.
                    String chkName = StringUtil.replace(new File(serverPath).getName(), ".chk", ".lch");
                    int firstIndex = chkName.indexOf('.', 0);
                    int lastIndex = -1;
                    if (firstIndex > 0)
                        lastIndex = chkName.indexOf('.', firstIndex + 1);
                    if (firstIndex > 0 && lastIndex > 0)
                    {
                        chkName = chkName.substring(0, firstIndex) + "." + getBackupJob() + chkName.substring(lastIndex);
                    }
                    serverPath = bSetPath + File.separator + hashedPath + File.separator + chkName;
                    hashedName = chkName;
                }
                else if (isFullBackupFile())
                {
                    // A full file's name gets ".<job>.lda" appended, and hashedName is updated to
                    // match.
                    serverPath = serverPath + "." + getBackupJob() + ".lda";

                    hashedName = hashedName + "." + getBackupJob() + ".lda";
                }
                else if (isDeltaFile())
                {
                    // A delta name "123.J1.del" becomes "123.<job>.lda" by the same dot-segment
                    // replacement as the checksum case.
                    String deltaName = StringUtil.replace(new File(serverPath).getName(), ".del", ".lda");
                    int firstIndex = deltaName.indexOf('.', 0);
                    int lastIndex = -1;
                    if (firstIndex > 0)
                        lastIndex = deltaName.indexOf('.', firstIndex + 1);
                    if (firstIndex > 0 && lastIndex > 0)
                    {
                        deltaName = deltaName.substring(0, firstIndex) + "." + getBackupJob() + deltaName.substring(lastIndex);
                    }
                    serverPath = bSetPath + File.separator + hashedPath + File.separator + deltaName;
                    hashedName = deltaName;
                }
            }
			file = new File(serverPath);
		}
        return file;
    }

    /**
     * Splits a server file path into bSetPath, hashedPath and hashedName, e.g.
     * "/s/set/Current/root/123" gives "/s/set", "Current/root" and "123".
     */
    public void setFile(File f)
    {
        bSetPath = "";
        hashedPath = "";
        hashedName = f.getName();
        String parentPath = f.getParent();
        File jobDir = f.getParentFile();
        String job = jobDir == null ? "" : jobDir.getName();
        String hashedPath = "";
        // Directory names are pushed innermost first and popped outermost first, so they are
        // appended in path order.
        Stack stack = new Stack();
        if (job.equals("root"))
        {
            stack.push(job);
            hashedPath = PathUtil.getParent(parentPath);
            hashedPath = PathUtil.getName(hashedPath);
        }
        else if (job.startsWith("0x"))
        {
            stack.push(job);
            // For a "0x" directory three more levels are collected, e.g.
            // ".../Current/a/b/c/0x0a/n" yields hashedPath "Current/a/b/c/0x0a".
            for (int i = 0; i < 3; i++)
            {
                parentPath = PathUtil.getParent(parentPath);
                String path = PathUtil.getName(parentPath);
                stack.push(path);
            }
            parentPath = PathUtil.getParent(parentPath);
            hashedPath = PathUtil.getName(parentPath);
        }
        // For any other parent directory the hashed path stays empty and bSetPath is not set.
        this.hashedPath = hashedPath;

        while (!stack.isEmpty())
        {
            job = (String)stack.pop();
            this.hashedPath += File.separator + job;
        }
        // The set path is everything before the hashed path minus the separator between them; a
        // match at index 0 or none leaves bSetPath empty.
        int in = f.getPath().indexOf(this.hashedPath);
        if (in > 0)
        {
            this.bSetPath = f.getPath().substring(0, in - 1);
        }
        file = f;
    }

    /**
     * Recomputes the CRC32 of the data after the 1536-byte header and compares it with the stored
     * checksum; directory records throw, and read errors are reported through bfs and answered
     * with false.
     */
    public boolean isCheckSumCorrect(BackupFileSystem bfs)
        throws BfsException
    {
        if (!isFile())
        {
            throw new BfsException("Checking CRC on non-file object is invalid");
        }

        if (this.file == null)
        {
            // Makes sure a server file has been composed before it is opened.
            getFile();
        }

        CRC32 crc = new CRC32();
        try
        {
            InputStream in = null;
            if (fileStorage != null)
            {
                in = fileStorage.getInputStream(this.file.getAbsolutePath());
            }
            else
            {
                in = new FileInputStream(this.file.getAbsoluteFile());
            }
            try
            {
                skipExactly(in, 1536);
                byte[] b = new byte[65536];
                int iLen;
                while ((iLen = in.read(b)) != -1)
                {
                    crc.update(b, 0, iLen);
                }
            }
            finally
            {
                in.close();
            }

            // A record with checkSum -1 can never match, since CRC32 values are never negative.
            return crc.getValue() == checkSum;
        }
        catch (Exception e)
        {
            // The failure is sent as a system error event for the set's job name instead of being
            // thrown.
            String s = "[BackupFile.isCheckSumCorrect]" +
                " Path=" + this.file.getAbsolutePath();
            BfsException be = new BfsException(s, e);
            bfs.getEventSender().fireSystemErrorEvent(new MessageException(be, bfs.getBackupJobName()));
            return false;
        }
    }

    /**
     * InputStream.skip may skip fewer bytes than asked, so it is retried until the full count is
     * reached, e.g. 1024 then 512 for 1536.
     */
    private void skipExactly(InputStream in, int iLen)
        throws IOException
    {
        int iTNum = 0;
        while (true)
        {
            int iNum = (int)in.skip(iLen - iTNum);
            iTNum += iNum;
            if (iTNum == iLen)
            {
                break;
            }
            // A call that makes no progress ends the loop with an IOException rather than spinning
            // forever, as with a file shorter than the header.
            if (iNum == 0 || iNum == -1)
            {
                String s = "Error skipping size '" + Integer.toString(iLen) +
                    "'";
                throw new IOException(s);
            }
        }
    }

    public void setExMailId(String emailId)
    {
        // Each mail setter creates an empty MailInfo on first use, so setting any single field
        // makes the record carry mail data.
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.id = emailId;
    }

    public String getExMailId()
    {
        // Each mail getter returns the empty string when there is no MailInfo or the field is
        // null.
        if (mailInfo != null && mailInfo.id != null)
        {
            return mailInfo.id;
        }
        return "";
    }

    public void setExMailFrom(String emailId)
    {
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.from = emailId;
    }

    public String getExMailFrom()
    {
        if (mailInfo != null && mailInfo.from != null)
        {
            return mailInfo.from;
        }
        return "";
    }

    public void setExMailTo(String emailId)
    {
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.to = emailId;
    }

    public String getExMailTo()
    {
        if (mailInfo != null && mailInfo.to != null)
        {
            return mailInfo.to;
        }
        return "";
    }

    public void setExMailSubject(String emailId)
    {
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.subject = emailId;
    }

    public String getExMailSubject()
    {
        if (mailInfo != null && mailInfo.subject != null)
        {
            return mailInfo.subject;
        }
        return "";
    }

    public void setExMailRecievedDate(String emailId)
    {
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.receivedDate = emailId;
    }

    public String getExMailRecievedDate()
    {
        if (mailInfo != null && mailInfo.receivedDate != null)
        {
            return mailInfo.receivedDate;
        }
        return "";
    }

    public void setExMailSentDate(String emailId)
    {
        if (mailInfo == null)
        {
            mailInfo = new MailInfo();
        }
        mailInfo.sentDate = emailId;
    }

    public String getExMailSentDate()
    {
        if (mailInfo != null && mailInfo.sentDate != null)
        {
            return mailInfo.sentDate;
        }
        return "";
    }

    public void setExtType(String extType)
    {
        // Null is stored as the empty string, so extType is never null after this setter.
        if (extType == null)
        {
            this.extType = "";
        }
        else
        {
            this.extType = extType;
        }
    }

    public String getExtType()
    {
        return extType;
    }
    
    /**
     * Temporary names share the code of their permanent counterpart (FT with F, CT with C, CDT
     * with CD, DT with D, IT with I); unknown names store -1.
     */
    public void setOriginalType(String originalType)
    {
        if ("T".equals(originalType))
        {
            this.originalType = 0;
        }
        else if ("F".equals(originalType))
        {
            this.originalType = 2;
        }
        else if ("D".equals(originalType))
        {
            this.originalType = 4;
        }
        else if ("I".equals(originalType))
        {
            this.originalType = 5;
        }
        else if ("C".equals(originalType))
        {
            this.originalType = 1;
        }
        else if ("CD".equals(originalType))
        {
            this.originalType = 3;
        }
        else if ("FT".equals(originalType))
        {
            this.originalType = 2;
        }
        else if ("LD".equals(originalType))
        {
            this.originalType = 7;
        }
        else if ("LC".equals(originalType))
        {
            this.originalType = 6;
        }
        else if ("DT".equals(originalType))
        {
            this.originalType = 4;
        }
        else if ("IT".equals(originalType))
        {
            this.originalType = 5;
        }
        else if ("CT".equals(originalType))
        {
            this.originalType = 1;
        }
        else if ("CDT".equals(originalType))
        {
            this.originalType = 3;
        }
        else
        {
            this.originalType = -1;
        }
    }

    /**
     * Because of that folding, a temporary original type reads back as its permanent name, e.g.
     * "IT" as "I"; codes other than -1 to 7 throw.
     */
    private String getOriginalType()
    {
        if (originalType == -1)
        {
            return "";
        }
        else if (originalType == 0)
        {
            return "T";
        }
        else if (originalType == 2)
        {
            return "F";
        }
        else if (originalType == 4)
        {
            return "D";
        }
        else if (originalType == 5)
        {
            return "I";
        }
        else if (originalType == 1)
        {
            return "C";
        }
        else if (originalType == 3)
        {
            return "CD";
        }
        else if (originalType == 7)
        {
            return "LD";
        }
        else if (originalType == 6)
        {
            return "LC";
        }
        else
        {
            throw new RuntimeException("[BackupFile.getOriginalType] Incorrect backup file type for " +
                                       "ClientPath='" + fullPath + "'" +
                                       " Type='" + typeCode + "'");
        }
    }

    /**
     * Null, empty or non-numeric input stores -1, which the getters report as "0" and 0.
     */
    public void setActualOrgFileSize(String actualOrgFileSize)
    {
        if (actualOrgFileSize == null || "".equals(actualOrgFileSize))
        {
            this.actualOrgFileSize = -1;
        }
        else
        {
            try
            {
                this.actualOrgFileSize = Long.parseLong(actualOrgFileSize);
            }
            catch (NumberFormatException e)
            {
                this.actualOrgFileSize = -1;
            }
        }
    }

    public String getActualOrgFileSize()
    {
        if (actualOrgFileSize == -1)
        {
            return "0";
        }
        return Long.toString(actualOrgFileSize);
    }

    public long getActualOrgFileSizeLong()
    {
        if (actualOrgFileSize == -1)
        {
            return 0L;
        }
        return actualOrgFileSize;
    }

    public void setFilePermission(String permission)
    {
        filePermission = permission;
    }

    public String getFilePermission()
    {
        return filePermission;
    }

    public void setEncryptKey(String encryptKey)
    {
        this.encryptKey = encryptKey;
    }

    public String getEncryptKey()
    {
        return encryptKey;
    }

    public boolean getLatest()
    {
        return latest;
    }

    public void setLatest(boolean latest)
    {
        this.latest = latest;
    }

    public File getExtFile()
    {
        return getExtFile(file);
    }

    /**
     * Deletes the data file and its ".att" side file, each only if it exists, through the storage
     * when one is set.
     */
    public void delete()
    {
        //delete the file
        boolean fileExists = false;
        getFile();
        if (file == null)
        {
            return;
        }
        if (fileStorage != null)
        {
            fileExists = fileStorage.exists(file.getPath());
        }
        else
        {
            fileExists = file.exists();
        }

        if (file != null && fileExists)
        {
            if (fileStorage != null)
            {
                fileStorage.delete(file.getPath());
            }
            else
            {
                file.delete();
            }
        }

        // Delete the settings file
        File settingFile = getExtFile(this.file);
        boolean settingFileExists = false;
        if (fileStorage != null)
        {
            settingFileExists = fileStorage.exists(settingFile.getPath());
        }
        else
        {
            settingFileExists = settingFile.exists();
        }
        if (settingFile != null && settingFileExists)
        {
            if (fileStorage != null)
            {
                fileStorage.delete(settingFile.getPath());
            }
            else
            {
                settingFile.delete();
            }
        }
    }

    public void setInIndex(boolean inIndex)
    {
        this.inIndex = inIndex;
    }

    public boolean isInIndex()
    {
        return inIndex;
    }

    @Override
    public int hashCode()
    {
        // Both hashCode and equals delegate to defaultComparer, so they stay consistent with each
        // other.
        return defaultComparer.hashKey(this);
    }

    @Override
    public boolean equals(Object o)
    {
        return defaultComparer.compare(this, o) == 0;
    }

    @Override
    public String toString()
    {
        String s = "[BackupFile]" + "[ClientPath=" + fullPath + "]";
        s += "[Type=" + getType() + "]";
        s += "[BackupByJob=" + getBackupJob() + "]";
        s += "[FileSystemObjectType=" + getFileSystemObjectType() + "]";
        // Building the string calls getFile, which can rebuild the cached file as a side effect.
        getFile();
        if (this.file != null)
        {
            s += "[ServerPath=" + file + "]";
        }
        return s;
    }

    // Return formatted BackupJob. 20110701000000 -> 2011-07-01-00-00-00
    public static String decodeBackupJob(long backupJobCode)
    {
        String backupJob;
        // The four special names round-trip with encodeBackupJob; any other value below
        // 19700101000000 throws.
        if (backupJobCode == -1L)
        {
            backupJob = "-1";
        }
        else if (backupJobCode == -2L)
        {
            backupJob = "Dummy";
        }
        else if (backupJobCode == 0L)
        {
            backupJob = "Current";
        }
        else if (backupJobCode == -3L)
        {
            backupJob = "ALL";
        }
        else if (backupJobCode >= 19700101000000L)
        {
            // Digits are split as 4-2-2-2-2-2; digits beyond the fourteenth are dropped.
            String tmp = Long.toString(backupJobCode);
            backupJob = tmp.substring(0, 4) + "-" +
                        tmp.substring(4, 6) + "-" +
                        tmp.substring(6, 8) + "-" +
                        tmp.substring(8, 10) + "-" +
                        tmp.substring(10, 12) + "-" +
                        tmp.substring(12, 14);
        }
        else
        {
            throw new RuntimeException("[BackupFile.decodeBackupJob]" +
                                       Long.toString(backupJobCode) + " is not a valid backup job");
        }
        return backupJob;
    }

    // Convert "2011-07-01-00-00-00" -> "20110701000000"
    private static long encodeBackupJob(String backupJob)
    {
        long backupJobCode;
        // Null and empty input both map to -1, the same code as the string "-1".
        if (backupJob == null || "".equals(backupJob))
        {
            backupJobCode = -1L;
        }
        else if ("Dummy".equals(backupJob))
        {
            backupJobCode = -2L;
        }
        else if ("-1".equals(backupJob))
        {
            backupJobCode = -1L;
        }
        else if ("Current".equals(backupJob))
        {
            backupJobCode = 0L;
        }
        else if ("ALL".equals(backupJob))
        {
            backupJobCode = -3L;
        }
        else
        {
            // Hyphens are removed and the rest parsed as a number; non-numeric text and numbers
            // below 19700101000000 both end in a RuntimeException.
            String tmp = StringUtil.replace(backupJob, "-", "");

            try
            {
                backupJobCode = Long.parseLong(tmp);
                if (backupJobCode < 19700101000000L)
                {
                    throw new RuntimeException(Long.toString(backupJobCode) + " is not a valid backup job");
                }
            }
            catch (NumberFormatException e)
            {
                throw new RuntimeException("[BackupFile.encodeBackupJob] '" + backupJob + "' is not a valid backup job");
            }
        }
        return backupJobCode;
    }

    public void setBackupStartTime(long backupStartTime)
    {
        this.backupStartTime = backupStartTime;
    }

    public long getBackupStartTime()
    {
        return backupStartTime;
    }

    public void setCdp(boolean cdp)
    {
        this.cdp = cdp;
    }

    public boolean getCdp()
    {
        return cdp;
    }

    public void setLastCrcCheck(long lastCrcCheck)
    {
        this.lastCrcCheck = lastCrcCheck;
    }

    public long getLastCrcCheck()
    {
        return lastCrcCheck;
    }

    // Set last rps crc check
    public void setLastRPSCrcCheck(long lastRPSCrcCheck)
    {
        this.lastRpsCrcCheck = lastRPSCrcCheck;
    }

    // Get last rps crc check
    public long getLastRPSCrcCheck()
    {
        return lastRpsCrcCheck;
    }

    public void setLogicallyDeleted(boolean logicallyDeleted)
    {
        this.logicallyDeleted = logicallyDeleted;
    }

    public boolean isLogicallyDeleted()
    {
        return logicallyDeleted;
    }

	/**
	 * Validation depends on the current type, so the type must be set before the target for a link
	 * target to be checked.
	 */
	public void setTarget(String target)
	{
		if (target != null && !"".equals(target) && (isLinkFile() || isLinkChecksumFile()))
		{
			LinkTarget.validate(target);
		}
        this.target = target;
    }

    public String getTarget()
    {
        return target;
    }

	public void setReverseLink(String reverseLink)
	{
		// Every path in a non-empty reverse-link list is validated before the whole string is
		// stored.
		if (reverseLink != null && !"".equals(reverseLink))
		{
			ArrayList<LinkTarget> reverseLinks = LinkTargetList.parse(reverseLink);

			for (LinkTarget link : reverseLinks)
			{
				LinkTarget.validate(link.getPath());
			}
		}
        this.reverseLink = reverseLink;
    }

    public String getReverseLink()
    {
        return reverseLink;
	}

	public void setExistAfter(String existAfter)
	{
		this.existAfter = existAfter;
	}

    public String getExistAfter()
    {
        return existAfter;
	}

	public void setTargetBackupFile(File targetBackupFile)
	{
		this.targetBackupFile = targetBackupFile;
    }

	public File getTargetBackupFile()
	{
        // Falls back to the entry's own server file when no separate target file was set.
        if (targetBackupFile == null)
        {
            return getFile();
        }
        return targetBackupFile;
    }

    public String getBSetPath()
    {
        return bSetPath;
    }

    public void setHashedPath(String hashedPath)
    {
        this.hashedPath = hashedPath;
    }

    public String getHashedPath()
    {
        return hashedPath;
    }

    public void setHashedName(String hashedName)
    {
        this.hashedName = hashedName;
    }

    public String getHashedName()
    {
        return hashedName;
    }

    public void setFileSystemObjectType(byte type)
    {
        fileSystemObjectType = type;
    }

    public byte getFileSystemObjectType()
    {
        return fileSystemObjectType;
    }

    public void setFileSystemObjectTargetPath(String path)
    {
        fileSystemObjectTargetPath = path;
    }

    public String getFileSystemObjectTargetPath()
    {
        return fileSystemObjectTargetPath;
    }

    public void setFileSystemObjectTargetCanonicalPath(String path)
    {
        fileSystemObjectTargetCanonicalPath = path;
    }

    public String getFileSystemObjectTargetCanonicalPath()
    {
        // Falls back to the plain target path when no canonical path is known.
        if (fileSystemObjectTargetCanonicalPath != null &&
            fileSystemObjectTargetCanonicalPath.length() > 0)
        {
            return fileSystemObjectTargetCanonicalPath;
        }
        return fileSystemObjectTargetPath;
    }

    public void setFileSystemObjectTargetType(byte type)
    {
        fileSystemObjectTargetType = type;
    }

    public byte getFileSystemObjectTargetType()
    {
        return fileSystemObjectTargetType;
    }

    public String getCanonicalPath()
    {
        return canonicalPath;
    }

    public void setCanonicalPath(String canonicalPath)
    {
        this.canonicalPath = canonicalPath;
    }

    public void setDisplayName(String s)
    {
        this.displayName = s == null ? "" : s;
    }
    
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Writes one XML-style element: "<D" or "<F", then escaped attributes; extractAttr adds the
     * full metadata set.
     */
    public void write(OutputStream out, boolean extractAttr, boolean isOriginal)
        throws IOException
    {
        // Closing this writer also closes out, so each call consumes its stream.
        OutputStreamWriter sw = new OutputStreamWriter(out, "UTF-8");
        try
        {
            if (isDir())
            {
                sw.write("<D");
            }
            else
            {
                sw.write("<F");
            }

            sw.write(formatAttribute("CLP", getFullPath()));

            // When no hashed name is known, one is derived and stored: the CRC32 of the client
            // path plus ".<job>" and an extension by type, e.g. a "D" record gets
            // "<crc>.<job>.del"; an empty path gives -1 as the CRC part.
            if (hashedName == null || hashedName.length() == 0)
            {
                if ("D".equals(getType()) || "I".equals(getType()))
                {
                    hashedName = Long.toString(crc32Of(getFullPath())) + "." + getBackupJob() + ".del";
                }
                else if ("C".equals(getType()) || "CD".equals(getType()))
                {
                    hashedName = Long.toString(crc32Of(getFullPath())) + "." + getBackupJob() + ".chk";
                }
                else if ("LD".equals(getType()))
                {
                    hashedName = Long.toString(crc32Of(getFullPath())) + "." + getBackupJob() + ".lda";
                }
                else if ("LC".equals(getType()))
                {
                	hashedName = Long.toString(crc32Of(getFullPath())) + "." + getBackupJob() + ".lch";
                }
            	else
                {
                    hashedName = Long.toString(crc32Of(getFullPath()));
                }
            }

            sw.write(formatAttribute("NAM", hashedName));
            sw.write(formatAttribute("TYP", getType()));
            sw.write(formatAttribute("BKJ", getBackupJob()));
            
            // Directories also get an HAS attribute: the index name of the client path plus any
            // suffix from the first dot of the server file name.
            if (isDir())
            {
                String name = "";
            	if (getFile() != null)
            	{
	            	name = getFile().getName();
            	}
            	else
            	{
            		name = hashedName;
            	}
            	if (name.indexOf(".") == -1)
            	{
			        sw.write(formatAttribute("HAS", BackupFileSystem.initIndex(getFullPath())));
            	}
            	else
            	{
                    String suffix = name.substring(name.indexOf("."), name.length());
			        sw.write(formatAttribute("HAS", BackupFileSystem.initIndex(getFullPath()) + suffix));
            	}
            }
            if (extractAttr)
            {
                // Add getLastModified and lastcrc, backupstart time
                sw.write(formatAttribute("LAM", getLastModified()));
                sw.write(formatAttribute("CRC", Long.toString(getCheckSum())));
                sw.write(formatAttribute("CPT", getCrypto()));
                sw.write(formatAttribute("CPD", isCompleted() ? "T" : "F"));
                sw.write(formatAttribute("VER", getClientVersion()));
                sw.write(formatAttribute("SIZ", Long.toString(getFileSize())));
                sw.write(formatAttribute("OFS", Long.toString(getOriginalFileSize())));
                sw.write(formatAttribute("NDM", Integer.toString(getNumOfDeltaMade())));
                sw.write(formatAttribute("DBS", Integer.toString(getDeltaBlockSize())));
                sw.write(formatAttribute("FBJ", getFullBackupJob()));
                sw.write(formatAttribute("MID", getExMailId()));
                sw.write(formatAttribute("MFM", getExMailFrom()));
                sw.write(formatAttribute("MTO", getExMailTo()));
                sw.write(formatAttribute("MSJ", getExMailSubject()));
                sw.write(formatAttribute("MRD", getExMailRecievedDate()));
                sw.write(formatAttribute("MSD", getExMailSentDate()));
                sw.write(formatAttribute("PMN", getFilePermission()));
                sw.write(formatAttribute("EXT", getExtType()));
                sw.write(formatAttribute("AOS", getActualOrgFileSize()));
                sw.write(formatAttribute("ECK", getEncryptKey()));
                sw.write(formatAttribute("LFC", Long.toString(getLastBFSFileCheck())));
                sw.write(formatAttribute("LIC", Long.toString(getLastIntegrityCheck())));
                sw.write(formatAttribute("BST", Long.toString(getBackupStartTime())));
                sw.write(formatAttribute("IBJ", getInBackupJob()));
                sw.write(formatAttribute("CDP", cdp ? "T" : "F"));
                sw.write(formatAttribute("LCC", Long.toString(getLastCrcCheck())));
                String targetSeps = target;
                if (isLinkFile() || isLinkChecksumFile())
                {
                    targetSeps = LinkTarget.encode(target);
                }
                sw.write(formatAttribute("TAR", targetSeps));
                sw.write(formatAttribute("RL", getReverseLink()));
                sw.write(formatAttribute("EA", getExistAfter()));
                sw.write(formatAttribute("SLTYP", Integer.toString(getFileSystemObjectType())));
                sw.write(formatAttribute("SLTAR", getFileSystemObjectTargetPath()));
                sw.write(formatAttribute("SLTARTYP", Integer.toString(getFileSystemObjectTargetType())));
                sw.write(formatAttribute("SLTARC", getFileSystemObjectTargetCanonicalPath()));
                sw.write(formatAttribute("NBJ", getNextByJob()));
                sw.write(formatAttribute("EDN", getDisplayName()));
            }

            // Files, and directories when isOriginal is set, are self-closed; other directories
            // are left as an open tag.
            if (!isDir() || isOriginal)
            {
                sw.write("/>");
            }
            else
            {
                sw.write(">");
            }
        }
        finally
        {
            sw.close();
        }
    }

    /**
     * Returns "" for a null key and empty quotes for a null value; values are XML-escaped.
     */
    private String formatAttribute(Object key, Object value)
    {
        if (key == null)
        {
            return "";
        }
        StringBuffer sb = new StringBuffer(100);
        sb.append(" ");
        sb.append(key.toString());
        sb.append("=\"");
        if (value != null)
        {
            sb.append(StringUtil.escapeXml(value.toString()));
        }
        sb.append("\"");
        return sb.toString();
    }

    public void setBSetPath(String bSetPath)
    {
        this.bSetPath = bSetPath;
    }

	public boolean isLinkFile()
	{
		return 7 == typeCode;
	}

	public boolean isLinkChecksumFile()
	{
		return 6 == typeCode;
	}

	public boolean isLink2Full()
	{
		// These link helpers read the last characters of target and need a non-empty target when
		// the type matches.
		if (isLinkFile())
		{
			return "F".equals(target.substring(target.length() - 1));
		}
		return false;
	}

	public boolean isLink2Delta()
	{
		if (isLinkFile())
		{
			return "D".equals(target.substring(target.length() - 1)) ||
                   "I".equals(target.substring(target.length() - 1));
		}
		return false;
	}

    public boolean isLink2DiffDelta()
    {
        if (isLinkFile())
        {
            return "D".equals(target.substring(target.length() - 1));
        }
        return false;
    }

    public boolean isLink2IncDelta()
    {
        if (isLinkFile())
        {
            return "I".equals(target.substring(target.length() - 1));
        }
        return false;
    }

	public boolean isLink2FullChecksum()
	{
		if (isLinkChecksumFile())
		{
			return "C".equals(target.substring(target.length() - 1));
		}
		return false;
	}

	public boolean isLink2DeltaChecksum()
	{
		if (isLinkChecksumFile())
		{
			// Reads the last two characters, so a target ending in "CD" counts, while one ending
			// only in "C" is a full-checksum link.
			return "CD".equals(target.substring(target.length() - 2));
		}
		return false;
	}

    public boolean isFileSystemObject()
    {
        // Object types -1, 0, 2 and 19 are excluded, and so is any directory whose target path
        // matches VOLUME_PATTERN.
        if (fileSystemObjectType == 0 ||
            fileSystemObjectType == 2 ||
            fileSystemObjectType == -1 ||
            fileSystemObjectType == 19)
        {
            return false;
        }
        // check whether it is a incorrect junction, if yes, then return false
        if (isIncorrectJunction())
        {
            return false;
        }

        return true;
    }

    public boolean isIncorrectJunction()
    {
        // type is directory and fileSystemObjectTargetPath starts with "Volume" and matches the volume pattern
        return typeCode == 0 &&
            this.fileSystemObjectTargetPath.startsWith("Volume") && VOLUME_PATTERN.matcher(this.fileSystemObjectTargetPath).matches();
    }

    public boolean isFileSystemObjectToDir()
    {
        return isFileSystemObject() && fileSystemObjectTargetType == 0;
    }

    public boolean isFileSystemObjectToNonDir()
    {
        return isFileSystemObject() && fileSystemObjectTargetType != 0;
    }

    public boolean isEncryptedRaf()
    {
        // The crypto number is decoded as a flag string each call; isAlternate decides whether
        // getInputStream decrypts.
        CryptoSettings cs = new CryptoSettings();
        cs.decodeFlags(new Long(crypto).toString());
        return cs.isAlternate();
    }

    public boolean shouldCheckCRC()
    {
        // Checksums are checked only for non-directory records that are not file-system objects.
        return isFile() && !isFileSystemObject();
    }

    public void setLFS(BackupFileLister lfs)
    {
        this.fileStorage = lfs;
    }

    private static String normalizeSeparators(String s)
    {
        // Null is passed through; otherwise both separator kinds are turned into the local one.
        if (s == null)
        {
            return null;
        }
        if (File.separator.equals("\\"))
        {
            // Windows
            return StringUtil.replace(s, "/", "\\");
        }
        else
        {
            return StringUtil.replace(s, "\\", "/");
        }
    }

    public String getNextByJob()
    {
        // Backup Job is saved in 20110701000000 format, should be converted to
        // showable format
        return decodeBackupJob(nextByJobCode);
    }

    public void setNextByJob(String nextByJob)
    {
        // Backup Job is saved in 20110701000000 format, should be converted from
        // showable format
        nextByJobCode = encodeBackupJob(nextByJob);
    }

    public boolean isTmpFile()
    {
        // Codes 8 to 12, the temporary names at the end of TYPE_NAMES.
        return 8 == typeCode ||
               11 == typeCode ||
               12 == typeCode ||
               9 == typeCode ||
               10 == typeCode;
    }

    public boolean shouldBeListed()
    {
        // Only one exact exist-after value hides an entry; any other value, including empty, keeps
        // it listed.
        return !"9999-01-01-00-00-00".equals(getExistAfter());
    }

    public boolean isLinkFileExt()
    {
        // These two checks look at the server file name, not the type code, and need a non-null
        // getFile().
        return ".lda".equals(getFileExtension());
    }

    public boolean isLinkChksumFileExt()
    {
        return ".lch".equals(getFileExtension());
    }
}
