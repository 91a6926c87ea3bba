/*
 * Decodes one record from a byte array into typed fields: the inherited parse fills a keyed
 * parameter list, and the constructor then reads each known key with getString or getBytes.
 * Numeric keys are turned into long, int or byte values, and most text keys get "" instead of null
 * when absent. The bytes are read only in the constructor, and the class has no setters, so the
 * fields do not change once it returns.
 */
package com.ixdaria.obc;

public class BackupRecord extends FieldLengthParamList
{

    private String fileName;
    private String backupJob;
    private String deltaJob;
    private String lastModified;
    private long checksum;
    private long sequence;
    private long originalSize;
    private long compressedSize;
    private String crypto;
    private String clientVersion;
    private byte[] data;
    private String fromFile;
    private String toFile;
    private String fromBackupJob;
    private String toBackupJob;
    private String type;
    private int deltaBlockSize;
    private String parentBackupJob;
    private String messageId;
    private String mailFrom;
    private String mailTo;
    private String mailSubject;
    private String mailReceivedDate;
    private String mailSentDate;
    private String fpMit;
    private String encryptType;
    private String archivedOriginalSize;
    private String encryptKey;

    /**
     * The -1 initializer is always overwritten by the constructor, which also uses -1 when the
     * FILE_SYSTEM_OBJECT_TYPE key is missing.
     */
    private byte fsObjectType = -1;
    private String fsObjectTargetPath;
    private byte fsObjectTargetType;
    private String fsObjectTargetCanonicalPath;

    private long currentFileCount;
    private long totalFileCount;
    private long uploadedFileSize;
    private long totalFileSize;

    private String edn;

    public BackupRecord(byte[] bs) throws BackupException
    {
        // The bytes are parsed before any key is read, and a BackupException from parse leaves the
        // constructor.
        parse(bs);
        fileName = getString("FILE_NAME");
        backupJob = getString("BACKUP_JOB");
        deltaJob = getString("DELTA_JOB");
        lastModified = getString("LAST_MODIFIED");

        String sChecksum = getString("CHECKSUM");
        // A missing CHECKSUM becomes 0, but a present value must be a decimal long: an empty or
        // non-numeric string makes Long.parseLong throw NumberFormatException, which is unchecked
        // and not wrapped in BackupException. The same holds for SEQ, OSIZE, CSIZE and the four
        // counters further down.
        checksum = (sChecksum == null) ? 0 : Long.parseLong(sChecksum);

        String sSequence = getString("SEQ");
        sequence = (sSequence == null) ? 0: Long.parseLong(sSequence);

        String sOriginalSize = getString("OSIZE");
        // Missing sizes become -1 rather than 0, so an absent size can be told apart from a
        // zero-byte one: OSIZE "0" gives 0, no OSIZE gives -1.
        originalSize = (sOriginalSize == null) ? -1 : Long.parseLong(sOriginalSize);

        String sCompressedSize = getString("CSIZE");
        compressedSize = (sCompressedSize == null) ? -1 : Long.parseLong(sCompressedSize);

        crypto = getString("CRYPTO");
        clientVersion = getString("CLIENT_VERSION");
        data = getBytes("DATA");

        fromFile = getString("FROM_FILE");
        toFile = getString("TO_FILE");
        fromBackupJob = getString("FROM_BJOB");
        toBackupJob = getString("TO_BJOB");
        type = getString("TYPE");
        if (type == null || "".equals(type))
        {
            // Records without a type default to "F"
            type = "F";
        }

        String sDeltaBlockSize = getString("DBSIZE");
        // Unlike the long fields, DBSIZE treats an empty string like a missing key and maps both
        // to -1; "4096" gives 4096.
        deltaBlockSize = (sDeltaBlockSize == null || "".equals(sDeltaBlockSize)) ? -1 : Integer.parseInt(sDeltaBlockSize);

        parentBackupJob = getString("P_BJOB");
        messageId = getString("MID");
        // From here on absent text fields are stored as "", so their values are never null;
        // fileName, backupJob and the other strings read earlier, and edn, keep null when missing.
        if (messageId == null)
        {
            messageId = "";
        }

        mailFrom = getString("MFROM");
        if (mailFrom == null)
        {
            mailFrom = "";
        }

        mailTo = getString("MTO");
        if (mailTo == null)
        {
            mailTo = "";
        }

        mailSubject = getString("MSUB");
        if (mailSubject == null)
        {
            mailSubject = "";
        }

        fpMit  = getString("FPMIT");
        if (fpMit == null)
        {
            fpMit = "";
        }

        mailReceivedDate = getString("MRDATE");
        if (mailReceivedDate == null)
        {
            mailReceivedDate = "";
        }

        mailSentDate = getString("MSDATE");
        if (mailSentDate == null)
        {
            mailSentDate = "";
        }

        encryptType = getString("ETYPE");
        if (encryptType == null)
        {
            encryptType = "";
        }

        archivedOriginalSize = getString("AOSIZE");
        if (archivedOriginalSize == null)
        {
            archivedOriginalSize = "";
        }

        encryptKey = getString("ENCRYPT_KEY");
        if (encryptKey == null)
        {
            encryptKey = "";
        }

        String sFSObjectType = getString("FILE_SYSTEM_OBJECT_TYPE");
        // Byte.parseByte accepts only -128 to 127, so a value such as "200" throws
        // NumberFormatException; a missing key maps to -1.
        fsObjectType = (sFSObjectType == null) ? (byte) -1 : Byte.parseByte(sFSObjectType);

        fsObjectTargetPath = getString("FILE_SYSTEM_OBJECT_TARGET_PATH");
        if (fsObjectTargetPath == null)
        {
            fsObjectTargetPath = "";
        }

        String sFSObjectTargetType = getString("FILE_SYSTEM_OBJECT_TARGET_TYPE");
        fsObjectTargetType = (sFSObjectTargetType == null) ? (byte) -1 : Byte.parseByte(sFSObjectTargetType);

        fsObjectTargetCanonicalPath = getString("FILE_SYSTEM_OBJECT_TARGET_CANONICAL_PATH");
        if (fsObjectTargetCanonicalPath == null)
        {
            fsObjectTargetCanonicalPath = "";
        }

        String sCurrentFileCount = getString("CURRENT_FILE_COUNT");
        String sTotalFileCount = getString("TOTAL_FILE_COUNT");
        String sUploadedFileSize = getString("UPLOADED_FILE_SIZE");
        String sTotalFileSize = getString("TOTAL_FILE_SIZE");
        // All four progress values default to 0 when their key is absent.
        currentFileCount = (sCurrentFileCount == null) ? 0 : Long.parseLong(sCurrentFileCount);
        totalFileCount = (sTotalFileCount == null) ? 0 : Long.parseLong(sTotalFileCount);
        uploadedFileSize = (sUploadedFileSize == null) ? 0 : Long.parseLong(sUploadedFileSize);
        totalFileSize = (sTotalFileSize == null) ? 0 : Long.parseLong(sTotalFileSize);

        // edn has no default and stays null when EDN is missing.
        edn = getString("EDN");
    }

    /**
     * Never null, since a missing FPMIT key is stored as "".
     */
    public final String getFpMit()
    {
        return fpMit;
    }

    public String getEdn()
    {
        return edn;
    }

}
