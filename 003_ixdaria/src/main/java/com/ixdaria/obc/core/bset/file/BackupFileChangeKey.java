/*
 * Orders and serializes file-change records. Keys compare by change type, then dirLevel, then file
 * name, last-modified time, file size and finally a CRC32 of the full path. The constructor
 * derives dirLevel from the type: deletions of links and directories are ranked by depth, new and
 * deleted files share level 0, and other changes use the plain depth. The static factories build
 * keys at the extreme ends of a type, or of one file's entries. writeTo and parseBytes move the
 * same six fields to and from a byte array in one fixed order.
 */
package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.util.ByteUtil;
import com.ixdaria.afc.util.PathUtil;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.obc.BackupFile3;
import com.ixdaria.obc.BlockDbConstants;
import com.ixdaria.obc.FileChangeType;
import com.ixdaria.obc.Key2;

import java.io.UnsupportedEncodingException;

public class BackupFileChangeKey implements Key2, BlockDbConstants
{
    /**
     * File name of newMaximumKey keys; comparePaths recognises it by reference and places it after
     * every other name.
     */
    public static String maxSentinel = "\uFFFF";

    /**
     * File name of newMinimumKey keys; comparePaths recognises it by reference and places it
     * before every other name.
     */
    public static String minSentinel = "";

    private FileChangeType type;

    private String fileName = "";

    /**
     * Last tie-breaker in compareTo; the fromFile factories set it to the int extremes so that
     * they bracket every hash of an otherwise equal key.
     */
    private int hashValue; // computed from the full path name

    /**
     * Its meaning depends on type: 2047 minus depth for link and directory deletions, 0 for new
     * and deleted files, plain depth otherwise, or an int extreme in boundary keys.
     */
    private int dirLevel;

    private long lastModified;

    private long fileSize;

    public BackupFileChangeKey() {}

    public BackupFileChangeKey(BackupFileChangeKey key)
    {
        type = key.type;
        fileName = key.fileName;
        hashValue = key.hashValue;
        dirLevel = key.dirLevel;
        lastModified = key.lastModified;
        fileSize = key.fileSize;
    }

    public BackupFileChangeKey(FileChangeType type, BackupFile3 file)
    {
        // fileName takes the short name while the hash and dirLevel come from the full path, so
        // same-named files in different folders are told apart by dirLevel, time, size or the path
        // hash.
        this(type, file.getName(), file.getFullPath(), file.getLongLastModified(), file.getActualOrgFileSizeLong());
    }

    private BackupFileChangeKey(FileChangeType type, String name, String path, long lastModified, long fileSize)
    {
        this.type = type;
        this.fileName = name;

        this.lastModified = lastModified;
        this.fileSize = fileSize;

        // The CRC is narrowed to int, so the stored hash can be negative.
        this.hashValue = (int) BackupFileChangeTable.crc32Of(path);
        if(FileChangeType.DELETE_LINK_FILE.equals(type) || FileChangeType.DELETE_LINK_DIRECTORY.equals(type) || FileChangeType.DELETE_DIRECTORY.equals(type))
        {
            dirLevel = pathSortRank(path);
        }
        else if(FileChangeType.NEW_FILE.equals(type) || FileChangeType.DELETE_FILE.equals(type))
        {
            dirLevel = 0;
        }
        else
        {

            dirLevel = countPathLevels(path);
        }
    }

    public void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
    }

    /**
     * Every field is at its lowest, so no key of this type compares below it.
     */
    public static BackupFileChangeKey newMinimumKey(FileChangeType type)
    {
        BackupFileChangeKey key = new BackupFileChangeKey();
        key.setType(type);
        key.setDirLevel(Integer.MIN_VALUE);
        key.setFileName(minSentinel);

        key.setLastModified(Long.MIN_VALUE);
        key.setFileSize(Long.MIN_VALUE);
        key.hashValue = Integer.MIN_VALUE;
        return key;
    }

    public static BackupFileChangeKey newMaximumKey(FileChangeType type)
    {
        BackupFileChangeKey key = new BackupFileChangeKey();
        key.setType(type);
        key.setDirLevel(Integer.MAX_VALUE);
        key.setFileName(maxSentinel);
        key.setLastModified(Long.MAX_VALUE);
        key.setFileSize(Long.MAX_VALUE);
        key.hashValue = Integer.MAX_VALUE;
        return key;
    }

    /**
     * Unlike the constructor, fileName here holds the full path as given. With dirLevel 0 and the
     * smallest hash, the key sorts at or below every key of the type with that name, time and size
     * and dirLevel 0.
     */
    public static BackupFileChangeKey fromFileMinimum(FileChangeType type, String fullPath, long changedTime, long fileSize)
    {
        BackupFileChangeKey key = new BackupFileChangeKey();
        key.setType(type);
        key.setDirLevel(0);
        key.setFileName(fullPath);
        key.setLastModified(changedTime);
        key.setFileSize(fileSize);
        key.hashValue = Integer.MIN_VALUE;
        return key;
    }

    /**
     * Same as fromFileMinimum but with the largest hash, so the two keys bracket all hashes for
     * one name, time and size.
     */
    public static BackupFileChangeKey fromFileMaximum(FileChangeType type, String fullPath, long changedTime, long fileSize)
    {
        BackupFileChangeKey key = new BackupFileChangeKey();
        key.setType(type);
        key.setDirLevel(0);
        key.setFileName(fullPath);
        key.setLastModified(changedTime);
        key.setFileSize(fileSize);
        key.hashValue = Integer.MAX_VALUE;
        return key;
    }

    public void setFileName(String location)
    {
        fileName = location;
    }

    public int getDirLevel()
    {
        return dirLevel;
    }

    public void setDirLevel(int level)
    {
        dirLevel = level;
    }

    public void setType(FileChangeType type)
    {
        this.type = type;
    }

    public Object clone()
    {
        return new BackupFileChangeKey(this);
    }

    /**
     * Counts separator characters, and a lone trailing separator as in "C:\" counts as 0. With
     * backslashes, a leading pair counts once: "\\srv\share" has 3 separators and yields 2, while
     * "\\" alone yields 0.
     */
    private static int countPathLevels(String path)
    {
        int level = 0;
        if(path != null)
        {
            char separator = PathUtil.getSeparatorChar(path);
            int iSlash = path.indexOf(separator);
            while(iSlash >= 0)
            {
                level++;
                iSlash = path.indexOf(separator, iSlash + 1);
            }
            if(level == 1 && path.length() > 0 && path.charAt(path.length() - 1) == separator)
                level = 0;
        }

        // Network paths begin with two backslashes; count them as one level
        if(path.startsWith("\\\\"))
        {
            if(path.equals("\\\\"))
                level = 0;
            else
                level--;
        }
        return level;
    }

    /**
     * Applies the same depth count as countPathLevels, then returns 2047 minus depth: "C:\a" ranks
     * 2046 and "C:\a\b" ranks 2045, so a child sorts before its parent.
     */
    private static int pathSortRank(String path)
    {
        int level = 0;
        if(path != null)
        {
            char separator = PathUtil.getSeparatorChar(path);
            int iSlash = path.indexOf(separator);
            while(iSlash >= 0)
            {
                level++;
                iSlash = path.indexOf(separator, iSlash + 1);
            }
            if(level == 1 && path.length() > 0 && path.charAt(path.length() - 1) == separator)
                level = 0;
        }

        // Network paths begin with two backslashes; count them as one level
        if(path.startsWith("\\\\"))
        {
            if(path.equals("\\\\"))
                level = 0;
            else
                level--;
        }

        // Deeper paths get a lower rank and therefore sort first
        return 2047 - level;
    }

    /**
     * The first writeTo call, with a null buffer, only measures the encoded length; the second
     * fills an array of exactly that size.
     */
    public byte[] toBytes()
    {
        byte[] bytes = new byte[writeTo(null, 0, Integer.MAX_VALUE)];
        writeTo(bytes, 0, Integer.MAX_VALUE);
        return bytes;
    }

    /**
     * Layout: one type-ordinal byte, a 4-byte dirLevel, the UTF8 name as written by
     * StringUtil.writeString, an 8-byte lastModified, an 8-byte fileSize and a 4-byte hashValue.
     * Returns the offset just past the last field; with a null array only that offset is computed.
     */
    public int writeTo(byte[] bytes, int offset, int chunkSize)
    {
        try
        {
            if(bytes != null)
                bytes[offset] = (byte) type.ordinal();
            offset += 1;
            offset = ByteUtil.putInt(dirLevel, bytes, offset, true);
            offset = StringUtil.writeString(fileName, "UTF8", bytes, offset, true);
            offset = ByteUtil.putLong(lastModified, bytes, offset, true);
            offset = ByteUtil.putLong(fileSize, bytes, offset, true);
            offset = ByteUtil.putInt(hashValue, bytes, offset, true);
            return offset;
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new RuntimeException("[BackupFileChangeKey.write] UnsupportedEncodingException=" + ex.getMessage());
        }
    }

    /**
     * Builds the full byte encoding just to measure it.
     */
    public int size()
    {
        return toBytes().length;
    }

    /**
     * Reads the fields in exactly the order writeTo writes them, so a change to one must be
     * mirrored in the other. Any failure, not only an encoding one, is rethrown as
     * RuntimeException.
     */
    public int parseBytes(byte[] bytes, int offset, int chunkSize)
    {
        try
        {
            StringBuffer sb = new StringBuffer(1024);
            type = FileChangeType.VALUES[bytes[offset]];
            offset += 1;
            dirLevel = ByteUtil.getInt(bytes, offset, true);
            offset += 4;
            // readString returns the offset after the string, unlike the fixed-width reads, which
            // advance offset by hand.
            offset = StringUtil.readString(bytes, offset, true, "UTF8", sb);
            fileName = sb.toString();

            lastModified = ByteUtil.getLong(bytes, offset, true);
            offset += 8;
            fileSize = ByteUtil.getLong(bytes, offset, true);
            offset += 8;
            hashValue = ByteUtil.getInt(bytes, offset, true);
            offset += 4;

            return offset;
        }
        catch(Exception ex)
        {
            throw new RuntimeException("[BackupFileChangeKey.parseBytes] UnsupportedEncodingException=" + ex.getMessage());
        }
    }

    /**
     * Equality follows compareTo, so it compares all six fields and throws RuntimeException,
     * rather than returning false, for an argument of another type.
     */
    public boolean equals(Object otherObject)
    {
        return (compareTo(otherObject) == 0);
    }

    public int compareTo(Object otherObject)
    {
        if(!(otherObject instanceof BackupFileChangeKey))
            throw new RuntimeException("[BackupFileChangeKey.compareTo] other is not of BackupFileChangeKey type!");

        BackupFileChangeKey other = (BackupFileChangeKey) otherObject;

        if(type.ordinal() > other.type.ordinal())
            return 1;
        else if(type.ordinal() < other.type.ordinal())
            return -1;
        else if(dirLevel > other.dirLevel)
            return 1;
        else if(dirLevel < other.dirLevel)
            return -1;
        else
        {
            // Type and dirLevel tie at this point. Example: two NEW_FILE keys named "a" and "b",
            // both at dirLevel 0, order by name alone.
            int cmp = comparePaths(fileName, other.fileName);
            if(cmp != 0)
                return cmp;
            else if(lastModified > other.lastModified)
                return (1);
            else if(lastModified < other.lastModified)
                return (-1);
            else if(fileSize > other.fileSize)
                return (1);
            else if(fileSize < other.fileSize)
                return (-1);
            else if(hashValue > other.hashValue)
                return (1);
            else if(hashValue < other.hashValue)
                return (-1);
            else
                return (0);
        }
    }

    /**
     * Omits lastModified and fileSize, so two keys can print alike yet compare unequal.
     */
    public String toString()
    {
        return "[BackupFileChangeKey]" + " Type='" + type.toString() + "" + "' DirLevel='" + dirLevel + "" + "' FileName='" + fileName + "" + "' iHashCode='" + hashValue + "'";
    }

    // private methods

    private int comparePaths(String path1, String path2)
    {
        // Sentinels are matched by reference with ==, so only keys holding these exact String
        // objects take the sentinel branches. Any other name, including one read back by
        // parseBytes, goes to String.compareTo.
        if(minSentinel == path1)
        {
            return (minSentinel == path2) ? 0 : -1;
        }
        else if(maxSentinel == path1)
        {
            return (maxSentinel == path2) ? 0 : +1;
        }
        else if(minSentinel == path2)
        {
            return +1;
        }
        else if(maxSentinel == path2)
        {
            return -1;
        }
        else
        {
            return path1.compareTo(path2);
        }
    }
}
