/*
 * Provides a keyed row table that keeps its rows either in a sorted in-memory TreeMap or in a
 * disk-backed BptreeStore file named after the table with a ".bdb" suffix. It moves rows between
 * the two when the row count crosses configured limits. The static open* and create factories fill
 * in fixed storage parameters and reach the full constructor. The constructor checks the lock
 * file, settles the memory limits and picks the starting storage. Every public row operation is
 * synchronized, calls open() to refresh lastAccessTime, and works on memoryRows when it is
 * non-null and on store otherwise; while on disk the BlockIndex is kept up to date. putRow,
 * deleteKey and removeRow end with switchStorage(false), so the storage mode can change after any
 * write.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows live in memoryRows whenever it is non-null and in store otherwise; isInMemory() is the
 * switch that every operation tests first.
 */
public class BlockDB implements BlockDb
{  
    public static final String NUL = new String(new byte[] { 0 });
  
    /**
     * Refreshed by open(); isOpen() treats the table as active for 120000 ms after this time, and
     * close() passes the value to store.setRootOffset.
     */
    private long lastAccessTime = System.currentTimeMillis();   
    /**
     * Set to true by closeWithoutCommit() and compact(), even when they fail; both return at once
     * on later calls once it is set.
     */
    private boolean closed = false;                     
    /**
     * Set by every write in its finally block, so a failed write still counts as a change; begin()
     * clears it only when it locks a disk store.
     */
    private boolean dirty = false;                      
    /**
     * Null while rows are held in memory: memory mode is entered without creating a store, and
     * switching to memory sets it back to null after flushing.
     */
    private BptreeStore store;                       
    private Class keyClass;
    private Class valueClass;
    private File file;
    private String tableName;
    private String filePath;
    /**
     * Null when the table is built through create(); commit() then deletes the file directly
     * instead of through this object.
     */
    private BackupFileLister storage; 
    /**
     * Read and updated only while the table is on disk; every storage switch clears it, and
     * compact() sets it to null.
     */
    private BlockIndex index;                       
    /**
     * Sorted by KEY_COMPARATOR, so iterating it during a switch to disk inserts rows into the
     * store in key order.
     */
    private TreeMap memoryRows;               
    /**
     * Row count above which switchStorage moves memory rows to disk; Integer.MAX_VALUE when memory
     * mode is disabled.
     */
    private int memoryMaxRows;                  
    /**
     * Row count below which switchStorage loads disk rows back into memory; Integer.MIN_VALUE
     * disables this, because no store size is ever below it.
     */
    private int memoryMinRows;                  
    private String mode;
    private int blockSize;
    private int cacheSize;
    /**
     * Holds the keySizeGrowth constructor argument, which is handed on to the disk store
     * unchanged.
     */
    private int maxValueSize;
    private int maxPageSize;
    private byte flags;
    private short version;
    private boolean autoCommit;
    /**
     * Counts backup() calls that sync() has not yet matched; sync() clears the store only when the
     * count drops to zero or below.
     */
    private int openCount = 0;
    /**
     * Comparator for the in-memory TreeMap
     */
    private static final Comparator KEY_COMPARATOR = new KeyComparator();
    
    /**
     * Opens with the SimpleKey and SimpleRow classes and auto-commit on; rows always go straight
     * to disk, because the default limits disable memory mode.
     */
    public static BlockDB open(File folder, String tableName, boolean create)
    {
        return openWithClasses(folder, tableName, SimpleKey.class, SimpleRow.class, create);
    }

    /**
     * Same as open(), but with caller-chosen key and value classes.
     */
    public static BlockDB openWithClasses(File folder, String tableName, Class keyClass, Class valueClass, boolean create)
    {
        return openWithFlags(folder, tableName, keyClass, valueClass, create, true);
    }
  
    /**
     * Passes Integer.MAX_VALUE and Integer.MIN_VALUE as the memory limits; the minimum is not
     * positive, so the constructor keeps the table on disk from the start.
     */
    public static BlockDB openWithFlags(File folder, String tableName, Class keyClass, Class valueClass, boolean create, boolean autoCommit)
    {
        return openWithSizes(folder, tableName, keyClass, valueClass, create, autoCommit,
            /* iMemoryMaxRows  */ Integer.MAX_VALUE,
            /* iMemoryMinRows  */ Integer.MIN_VALUE);
    }

    /**
     * Adds fixed block, index, type, flag, growth and page-size values and "rw" mode, and lets the
     * caller pick the memory limits.
     */
    public static BlockDB openWithSizes(File folder, String tableName, Class keyClass, Class valueClass, boolean create, boolean autoCommit, int memoryMaxRows, int memoryMinRows)
    {
        // The arguments are positional: the value labelled shTypeKey becomes the constructor's
        // version and the one labelled shTypeValue becomes its cacheSize.
        return create(
            /* ifFolder       */ folder,
            /* sTableName     */ tableName,
            /* clsKey         */ keyClass,
            /* clsValue       */ valueClass,
            /* bCreate        */ create,
            /* bAutoCommit    */ autoCommit,
            /* sMode          */ "rw",
            /* iBlockSize     */ 268435584,
            /* iIndexSize     */ 128, 
            /* shTypeKey      */ (short) 64,    
            /* shTypeValue    */ 18,
            /* c8Flags        */ (byte) 7,
            /* iKeySizeGrowth */ 8,
            /* iMaxPageSize   */ 2,
            /* iMemoryMaxRows */ memoryMaxRows,
            /* iMemoryMinRows */ memoryMinRows        
            ); 
       }
    
    /**
     * Builds a table with no BackupFileLister, so file deletion and the disk stores receive a null
     * storage.
     */
    public static BlockDB create(File folder, String tableName, Class keyClass, Class valueClass, boolean create, boolean autoCommit, String mode,
        int iBlockSize, int iIndexSize, short shTypeKey, int iTypeValue, byte c8Flags, int iKeySizeGrowth, int iMaxPageSize, int memoryMaxRows, int memoryMinRows)
    {
        // shTypeKey is passed into the version slot and iTypeValue into the cacheSize slot of the
        // constructor, in that positional order.
        return new BlockDB(
            /* storage        */ null,
            /* fList          */ folder,
            /* sTableName     */ tableName,
            /* clsKey         */ keyClass,
            /* clsValue       */ valueClass,
            /* bCreate        */ create,
            /* bAutoCommit    */ autoCommit,
            /* sMode          */ mode,
            /* iBlockSize     */ iBlockSize,   
            /* iIndexSize     */ iIndexSize,
            /* shTypeKey      */ shTypeKey,    
            /* shTypeValue    */ iTypeValue,
            /* c8Flags        */ c8Flags,
            /* iKeySizeGrowth */ iKeySizeGrowth,
            /* iMaxPageSize   */ iMaxPageSize,
            /* iMemoryMaxRows */ memoryMaxRows,
            /* iMemoryMinRows */ memoryMinRows        
            );
    } 
 
    /**
     * Leaves the memory limits at Integer.MAX_VALUE and Integer.MIN_VALUE, which keeps the table
     * on disk.
     */
    public BlockDB(BackupFileLister storage, File folder, String tableName, Class keyClass, Class valueClass, boolean bCreate, boolean bAutoCommit, String sMode, 
        int blockSize, int iIndexSize, short version, int cacheSize, byte flags, int keySizeGrowth, int maxPageSize)
    {
        this(storage, folder, tableName, keyClass, valueClass, bCreate, bAutoCommit, sMode, blockSize, iIndexSize, version, cacheSize,
             flags, keySizeGrowth, maxPageSize, Integer.MAX_VALUE, Integer.MIN_VALUE);
    } 
    
    /**
     * Records settings, clears leftover side files, refuses a table whose lock file is fresh,
     * settles the memory limits, and then either starts a new table or opens the existing file.
     * Any failure is rethrown wrapped in DbIoException or DbException.
     */
    public BlockDB(BackupFileLister storage, File folder, String tableName, Class keyClass, Class valueClass, boolean bCreate, boolean bAutoCommit, String sMode, 
        int blockSize, int iIndexSize, short version, int cacheSize, byte flags, int keySizeGrowth, int maxPageSize, int memoryMaxRows, int memoryMinRows)
    {
        try
        {
            this.storage = storage;
            this.tableName = tableName;
            // The table file is the table name plus ".bdb" inside the given folder; filePath is
            // its absolute form and is used in every log and error message.
            this.file = new File(folder, tableName + ".bdb");
            this.filePath = file.getAbsolutePath();  
            
            // The index is built with a reference to this table before the remaining fields are
            // set.
            this.index = new BlockIndex(iIndexSize, this);
            this.keyClass      = keyClass;
            this.valueClass    = valueClass;            
            this.mode          = sMode;
            this.blockSize     = blockSize;
            this.cacheSize     = cacheSize;
            this.maxValueSize  = keySizeGrowth;
            this.maxPageSize   = maxPageSize;
            this.flags         = flags;
            this.version       = version;
            this.autoCommit    = bAutoCommit;
          
            File oftFile = new File(folder, tableName + ".oft");
            File idxFile = new File(folder, tableName + ".idx");
            // The ".oft" and ".idx" files are deleted only when both exist; a single one of them
            // is left in place.
            if(oftFile.exists() && idxFile.exists())
            {
                oftFile.delete();
                idxFile.delete();
            }        
                 
          //A recently modified lock file means the table is still in use
            File lockFile = BlockFile.getLockFile(file);
            if(lockFile.exists())
            {
                // A lock file modified less than 120000 ms ago counts as in use, but only while
                // the table file also exists; the DbIoException thrown here is caught below and
                // wrapped again.
                if(file.exists() && lockFile.lastModified() > System.currentTimeMillis() - 120000L)
                {
                   String sFormat = "[BlockDB.init] Access to ''{0}'' denied because ''{1}'' is still active";
                   String sMsg = MessageFormat.format(sFormat, (Object[]) new String[] {file.getAbsolutePath(), lockFile.getAbsolutePath()});
                   throw new DbIoException(sMsg);
                }
                else
                {
                  // Reached when the lock file is older than the window or the table file is
                  // missing; the stale lock is removed and opening continues.
                  lockFile.delete();
                }
            }          
          
            // A non-positive limit disables memory mode. Example: max 100 and min 10 keep both,
            // while max 0 sets max to Integer.MAX_VALUE and min to Integer.MIN_VALUE.
            if(memoryMaxRows <= 0 || memoryMinRows <= 0)
            {
                this.memoryMaxRows = Integer.MAX_VALUE;
                this.memoryMinRows = Integer.MIN_VALUE;
            }
            else
            {
                if(memoryMaxRows < memoryMinRows)
                {
                    // When the maximum is below the minimum, it is raised to eight times the
                    // minimum: min 10 with max 5 gives 10 << 3 = 80.
                    memoryMaxRows = memoryMinRows << 3;
                }        
                this.memoryMaxRows = memoryMaxRows;
                this.memoryMinRows = memoryMinRows;
            }    
            // bCreate discards any existing file; a missing file is also treated as a new table.
            if(bCreate || !file.exists())
            {
                if(file.exists())
                {
                    file.delete();
                }        
                
                if(change)
                {
                     String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.init][").append(filePath).append("]")
                         .append(" Creating new table ...").toString();
                     System.out.println(sMsg);
                }         
                // Tests the settled fields, so a new table starts in memory only when both limits
                // are positive; otherwise it gets an empty disk store right away.
                if(this.memoryMaxRows <= 0 || this.memoryMinRows <= 0)
                {
                    this.store = createDiskStore();
                }        
                else
                {
                  //A TreeMap keeps the keys sorted, so rows are written to disk in key order when switching storage
                 this.memoryRows = new TreeMap(KEY_COMPARATOR);
                }        
                        
            }        
            else
            {
                if(change)
                {
                     String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.init][").append(filePath).append("]")
                         .append(" Opening existing table ...").toString();
                     System.out.println(sMsg);
                }         
                // An existing file always opens on disk. This store constructor receives no
                // autoCommit argument, unlike createDiskStore().
                memoryRows = null;
                this.store = new DiskBlockStore(storage, file, mode, blockSize, cacheSize, flags, version, keyClass, valueClass, maxValueSize, maxPageSize);
                // Applied right after opening, so a small existing table with a positive minimum
                // is loaded into memory at once.
                switchStorage(false);
            }    
        }        
        catch(DbIoException ex)
        {
            // Every DbIoException, including the lock-file refusal above, is rethrown wrapped with
            // the init message.
            ex = new DbIoException("[BlockDB.init]  Error initializing bptree", ex);
            throw ex;    
        } 
        catch(Exception e)
        {
            // Any other failure becomes a DbException; the stack trace is printed only when the
            // info flag is set.
            DbException ex = new DbException("[BlockDB.init] Error initializing bptree", e);
            if(info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }    
    }        

  //*****************************************************************************
  //Provide to external modules wishing to scan the database
    public synchronized Iterator iterateAll()
    {
        if(info)
        {
             String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.iterator][").append(filePath).append("]")
                 .append(" Iterating all rows in table ...").toString();
             System.out.println(sMsg);
        } 
        // A null minimum and INFINITY_KEY as maximum, with the equal-max row kept, make the range
        // iterator cover the whole table.
        open();
      //Iterate all rows from root node
        return rangeIterator(
                      /* ikyMin                 */ null,
                      /* ikyMax                 */ BptreeStore.INFINITY_KEY, 
                      //Include all rows
                      /* bExcludeSameMaxKey     */ false);
    }

     /**
      * Builds a RowIterator over this table for the given bounds; the bounds and the exclude flag
      * are passed through as given.
      */
     public synchronized Iterator rangeIterator(Key2 ikyMin, Key2 ikyMax, boolean bExcludeSameMaxKey)
     {
         if(info)
         {
             String sMin = ikyMin == null ? "null" : ikyMin.toString();
             String sMax = ikyMax == null ? "null" : ikyMax.toString();
             String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.list][").append(filePath).append("]")
                 .append(" ikyMin='").append(sMin).append("'")
                 .append(" ikyMax='").append(sMax).append("'")
                 .append(" bExcludeSameMaxKey='").append(bExcludeSameMaxKey).append("'")
                 .toString();
             System.out.println(sMsg);
         }

         open();
         return new RowIterator(this, ikyMin, ikyMax, bExcludeSameMaxKey); 
     }      
  
     /**
      * Uses the index lookup first and falls back to a range scan that starts at the key with a
      * null maximum when the lookup yields nothing.
      */
     public synchronized Iterator iteratorForKey(Key2 ikyOld)
     {
         open();
         
       //If the memory index exists, use it
         Iterator oit = findInIndex(ikyOld);
        
         // An index iterator with no rows is treated the same as no index, so the range scan is
         // the fallback in both cases.
         if(oit != null && oit.hasNext())
         {
            return oit;
         }     
         else
         {
             return rangeIterator(ikyOld, null, false);    
         }   
    } 
   
    /**
     * Returns the first row from the index lookup, or else the first row the range iterator yields
     * from ikyOld with a null maximum; null when both are empty.
     */
    public synchronized Row findRow(Key2 ikyOld)
    {
        open();     
     
      //If the memory index exists, use it
        Iterator oit = findInIndex(ikyOld);
     
        if(oit != null && oit.hasNext())
        {
            return (Row) oit.next();    
        }    
        else
        {
            // The fallback iterator is created even in memory mode, where findInIndex always
            // returns null.
            oit = rangeIterator(ikyOld, null, false);
            if(oit.hasNext())
            {
                 return (Row) oit.next();    
            }    
            else
            {
                 return null;
            }             
        }    
    }    
 
    /**
     * Same as findRow, except that the fallback range is capped at INFINITY_KEY rather than a null
     * maximum.
     */
    public synchronized Row getRowFromKey(Key2 ikyOld)
    {
        open();         
            
      //If the memory index exists, use it
        Iterator oit = findInIndex(ikyOld);
        
        if(oit != null && oit.hasNext())
        {
            return (Row) oit.next();    
        }    
        else
        {
          //Iterate all rows from ikyOld to INFINITY_KEY
            oit = rangeIterator(
                      /* ikyMin                 */ ikyOld,
                      /* ikyMax                 */ BptreeStore.INFINITY_KEY, 
                      //Include all rows
                      /* bExcludeSameMaxKey     */ false);                    
            // Only the first row of the range is returned; when the range is empty the result is
            // null.
            if(oit.hasNext())
            {
                 return (Row) oit.next();    
            }    
            else
            {
                 return null;
            }             
        }             
    }   

    
    /**
     * Reports whether iteratorForKey yields at least one row for the key; errors are wrapped in a
     * DbException that names the key.
     */
    public synchronized boolean containsKey(Key2 key)
    {
        if(BlockDB.info)
        {
             String sKey = key == null ? "ibptkey==null" : key.toString();
             String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.containsKey][" + filePath + "]")
                 .append(sKey).append("'")
                 .toString();
             System.out.print(sMsg);
        }
        open();
        // The start time is read only when the performance flag is on; otherwise it is 0 and the
        // finally block does not use it.
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
            
        try
        {
            // The lookup goes through iteratorForKey, so the index is tried first when the table
            // is on disk.
            Iterator it = iteratorForKey(key);
            boolean found = it.hasNext();
            if(BlockDB.info)
            {
                String sMsg = new StringBuilder(256).append(" bContainKey='").append(found).append("'").toString();
                System.out.println(sMsg);
            }
            return found;    
        }
        catch(Exception e)
        {
            // The key is formatted into the message with MessageFormat, so the quotes in the log
            // show the key text as given.
            String sMsg = "[BlockDB.containsKey] Error in running containsKey. IKey=({0})";
            String sFormat = MessageFormat.format(sMsg, (Object[]) new String[] {key.toString()});
            DbException ex = new DbException(sFormat, e);
            if(info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }
        finally
        {
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.containsKey][" + filePath + "]")
                     .append(key).append("'")
                     .append(" (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }    
        }        
    }    

    
    /**
     * Stores value under key: in memory it replaces any entry for the key; on disk it either
     * updates the row found for the key, reusing its row id, or inserts a new row. The storage
     * mode is checked again afterwards.
     */
    public synchronized void putRow(Key2 key, Row value)
    {
        if(BlockDB.change || BlockDB.info)
        {
            String sKey = key == null ? "ibptkey==null" : key.toString();
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.insert][" + filePath + "]")
                .append(" Inserting '").append(sKey).append("' ...").toString();
            System.out.print(sMsg);            
        }   
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
            
        try
        {
            // Stays 0 unless the disk index path runs; it is only used in the debug log.
            int iRowCountForSameKey = 0;
            if(isInMemory())
            {
                // TreeMap.put replaces an earlier row for an equal key, so the map holds at most
                // one row per key.
                memoryRows.put(key, value);
                // The key is set on the row object after it is placed in the map; the map holds
                // the same object, so the row sees the key.
                value.setKey(key);                
            }    
            else
            {
                // isDiskBased() is true when there is no store or the store reports itself empty;
                // only then is a lookup-then-update tried.
                if(isDiskBased()) 
                {
                    try
                    {
                        // findLeaf throwing DbFormatException means there is no row for the key;
                        // the catch below turns that case into an insert.
                        Row rowOld = store.findLeaf(key).getRow();
                        // The new row takes over the old row id so that store.update overwrites
                        // that row instead of adding another.
                        value.setKey(key);
                        value.setRowID(rowOld.getRowID());
                        store.update(value);
                    }
                    catch(DbFormatException ex)
                    {
                        store.insert(key, value);
                    } 
                }
                else
                {
                    // When the store is not empty according to isDiskBased(), the row is inserted
                    // without a lookup first.
                    store.insert(key, value); 
                } 

                if(isDiskBased())
                {
                    // The index is updated only under the same isDiskBased() condition, and its
                    // return value feeds the debug count.
                    iRowCountForSameKey = index.add(key, value);
                }         
            }    
            if(BlockDB.change || BlockDB.info)
            {
                String sMsg = new StringBuilder(256).append(" ibptval='").append(value.toString()).append("'").toString();
                System.out.println(sMsg);
            }    
            if(BlockDB.debug)
            {
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.insert][" + filePath + "]")
                    .append(" RowID='").append(value.getRowID()).append("'")
                    .append(" iRowCountForSameKey='").append(iRowCountForSameKey).append("'")
                    .append(" TotalRows='").append(size()).append("'")
                    .toString();
                System.out.println(sMsg);
            }
        }
        catch(Exception e)
        {
            String sKey = key == null ? "ibptkey==null" : key.toString();
            String sVal = value == null ? "ibptval==null" : value.toString();
            String sMsg = "[BlockDB.update]  Failed to insert row into bptree ({2}). Key=({0}), Value=({1}), Error={3}";
            String sFormat = MessageFormat.format(sMsg, (Object[]) new String[] {sKey, sVal, filePath, e.getMessage()});
            DbException ex = new DbException(sFormat, e);

            if(BlockDB.info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }
        finally
        {
            // Runs even when the write fails, so a failed insert still marks the table as changed.
            dirty = true;
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.insert][" + filePath + "]")
                     .append(" Inserted row. key='").append(key).append("'")
                     .append(" (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }    
        }        
        // Not reached when the write throws; on success, growth past memoryMaxRows moves all rows
        // to disk here.
        switchStorage(false);
    }  
 
    /**
     * Replaces valueOld with valueNew: the new row first takes the old row's key and row id, so it
     * overwrites the same entry.
     */
    public synchronized void replaceRow(Row valueOld, Row valueNew)
    {
        if(BlockDB.change || BlockDB.info)
        {
            String sValOld = "ibptvalOld==null";
            String sValNew = "ibptvalNew==null";
            String sKeyOld = "ibptkeyOld==null";
            String sKeyNew = "ibptkeyNew==null";
            
            if(valueOld != null)
            {
                sValOld = valueOld.toString();
                Key2 key = valueOld.getKey();
                if(key != null)
                { 
                    sKeyOld = key.toString();
                } 
            }  
            if(valueNew != null)
            {
                sValNew = valueNew.toString();
                Key2 key = valueNew.getKey();
                if(key != null)
                { 
                    sKeyNew = key.toString();
                }
            }        
            String sMsg = new StringBuilder(512).append(DebugUtil.getLogPrefix()).append("[BlockDB.update][" + filePath + "]")
                   .append(" Updating row ... iKeyOld='")
                   .append(sKeyOld).append("'")
                   .append(" iRowOld='").append(sValOld).append("'")
                   .append("  iKeyNew='")
                   .append(sKeyNew).append("'")
                   .append("iRowNew='").append(sValNew).append("'")
                   .toString();                   
            System.out.println(sMsg);   
        }   
        
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
            
        try
        {
            if(isInMemory())
            {
                // In memory the key comes from the old row, so valueNew is stored under that key
                // whatever key it carried before.
                Key2 key = valueOld.getKey();
              //valueNew and valueOld should start out with the same rid
                valueNew.setKey(key);
                valueNew.setRowID(valueOld.getRowID());
                memoryRows.put(key, valueNew);
            }    
            else 
            {
                // A disk update needs the old row id to find the record; this exception is caught
                // by the general handler below and wrapped with the row details.
                if(valueOld.getRowID() == null)
                {
                    throw new DbException("[BlockDB.update] iridOld is null");
                }  
                Key2 key = valueOld.getKey();
              
                
                // Key and row id are copied before store.update, because the store finds the
                // record through valueNew itself.
                valueNew.setKey(key);
                valueNew.setRowID(valueOld.getRowID());
                
                store.update(valueNew);
                // The index entry is refreshed under the same isDiskBased() condition that putRow
                // uses.
                if(isDiskBased())
                {
                  //First paramaeter is the key to lookup in the index.
                    index.add(key, valueNew);
                }        
            }        
            if(BlockDB.debug)
            {
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.update][" + filePath + "]")
                     .append(" Updated successfully")
                     .toString();
                System.out.println(sMsg);
            }    
        }
        catch(DbFormatException ex)
        {
            // A DbFormatException from the store means the row to update was not found; it is
            // wrapped with both rows and the file path.
            String sFormat = "[BlockDB.update] Cannot find key to update ({3}). OldRow=({0}), NewRow=({1}), Error={2}";
            String sKeyNew = valueOld == null ? "null" : valueOld.toString();
            String sKeyOld = valueNew == null ? "null" : valueNew.toString();
            String sMsg    = MessageFormat.format(sFormat, (Object[]) new String[] {sKeyNew, sKeyOld, ex.getMessage(), filePath});
            DbException ex2 = new DbException(sMsg, ex);

            if(BlockDB.info)
            {
                ex2.printStackTrace();
            }
            throw ex2;
        }        
        catch(Exception e)
        {
            String sFormat = "[BlockDB.update] Failed to update row in bptree ({3}). OldRow=({0}), NewRow=({1}), Error={2}";
            String sKeyOld = valueOld.toString();
            String sKeyNew = valueNew.toString();
            String sMsg    = MessageFormat.format(sFormat, (Object[]) new String[] {sKeyOld, sKeyNew, e.getMessage(), filePath});
            DbException ex = new DbException(sMsg, e);

            if(BlockDB.info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }
        finally
        {
            // Marked dirty even on failure. Unlike putRow, no storage switch follows an update,
            // because the row count does not change.
            dirty = true;
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.update][" + filePath + "]")
                     .append(" Updated ibptvalOld='").append(valueOld).append("'")
                     .append(" ibptvalNew='").append(valueNew).append("'")
                     .append(" (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }    
        }        
    }        


    
    /**
     * Removes the rows for key and throws DbFormatException when nothing was removed. In memory it
     * removes one map entry; on disk it removes every row the range iterator yields from key with
     * a null maximum.
     */
    public synchronized void deleteKey(Key2 key)
    { 
        if(BlockDB.change || BlockDB.info)
        {
            String sKey = key == null ? "ibptkey==null" : key.toString();
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.delete][" + filePath + "]")
                 .append(" Deleting key ... ").append(sKey).toString();
            System.out.println(sMsg);            
        }   
        open();
        boolean removed = false;
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
            
        Row rowOld = null;
        // Both branches leave rowOld holding the last removed row, which appears in the
        // performance log.
        if(isInMemory())
        {
            rowOld = (Row) memoryRows.remove(key);
            removed = rowOld != null;
            // In memory, dirty is set to whether a row was removed, so a miss here clears an
            // earlier dirty state.
            dirty = removed;
        }     
        else
        {
            Iterator it = rangeIterator(key, null, false);
            while(it.hasNext())
            {
                rowOld = (Row) it.next();
                // Removal goes through the iterator, which then handles the store and its
                // bookkeeping for each yielded row.
                it.remove();
                removed = true;
                dirty = true;
            }
        }      
        // This check sits outside any try block, so the DbFormatException reaches the caller
        // unwrapped.
        if(!removed)
        {
            String sMsg = "[BlockDB.delete] Failed to remove element from bptree (" + filePath + "). No rows found for ibptkey=" + key;
            DbException ex = new DbFormatException(sMsg);
            throw ex;
        }    
        if(BlockDB.performance)
        {
            long lTimeUsed = System.currentTimeMillis() - lBegin;
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.delete][" + filePath + "]")
                 .append(" Deleted row. ").append(rowOld).append(" (").append(lTimeUsed).append("ms used)").toString();
            System.out.println(sMsg);    
        }    
            
        // A shrinking disk table can fall below memoryMinRows here and be loaded back into memory.
        switchStorage(false);
    }        

         
    /**
     * Deletes a specific row: in memory by its key, on disk through store.delete plus an index
     * removal. DbFormatException and IOException are rethrown wrapped with the row and the file
     * path.
     */
    public synchronized void removeRow(Row value)
    { 
        if(BlockDB.change || BlockDB.info)
        {
            String sVal = value == null ? "ibptval==null" : value.toString();
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.delete][" + filePath + "]")
                 .append(" Deleting row ... ").append(sVal).toString();
            System.out.println(sMsg);            
        }   
            
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
            
        try
        {
            if(isInMemory())
            {
                // Only the row's key is used in memory, so any row stored under an equal key is
                // removed; a missing key is silently ignored.
                memoryRows.remove(value.getKey());
            }     
            else
            {
                // On disk the store deletes the row it is given; a DbFormatException here means
                // the row was not found.
                store.delete(value);  
                if(isDiskBased())
                {
                    // The index entry is dropped under the same isDiskBased() condition used when
                    // rows are added.
                    index.remove(value.getKey(), value);
                }        
            }       
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.delete][" + filePath + "]")
                     .append(" Deleted row. '").append(value).append("' (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }    
            if(BlockDB.debug)
            {
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.delete][" + filePath+ "]")
                     .append(" Deleted '").append(value.toString()).append("'")
                     .append(" TotalRows='").append(size()).append("'").toString();
                System.out.println(sMsg);    
            }
        }        
        catch(DbFormatException ex)
        {
            String sMsg = "[BlockDB.delete] Failed to remove element from bptree (" + filePath + "). Key not found for " + value;
            ex = new DbFormatException(sMsg, ex);
            if(BlockDB.info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        } 
        catch(IOException ex)
        {
            String sMsg = "[BlockDB.delete][IOException] Failed to remove element from bptree (" + filePath + ") Value=" + value;
            DbException ex2 = new DbException(sMsg, ex);
            if(BlockDB.info)
            {
                ex2.printStackTrace();
            }    
            throw ex2;
        }    
        finally
        {
            // Set even when the delete throws; the storage switch below runs only after a
            // successful delete.
            dirty = true;
        }        
        switchStorage(false);
    }        
    
    /**
     * Writes pending disk changes by calling store.lock() when the table is dirty. In memory mode
     * nothing is written and dirty stays set.
     */
    public synchronized void begin()
    {
        if(change || info)
        {
            String sMsg = DebugUtil.getLogPrefix() + "[BlockDB.commit][" + filePath + "] Called.";
            System.out.println(sMsg);
        }    
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
        
        try
        {
            // A clean table is skipped completely, so repeated calls cost only the log output.
            if(dirty)
            {
                open();
                if(!isInMemory()) 
                {
                    // dirty is cleared only after lock() returns; an IOException leaves it set and
                    // is rethrown as a DbException.
                    store.lock();
                    dirty = false;
                }
            }
        }    
        catch(IOException ex)
        {
            DbException ex2 = new DbException("[BlockDB.commit] " + ex.getMessage(), ex);
            if(info)
            {
                ex2.printStackTrace();
            }    
            throw ex2;
        }    
        finally
        {
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.commit][" + filePath +"]")
                     .append(" Commited (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }   
        }        
    
    }     
  
  //Forces the rows to disk and commits them
    public synchronized void rollback()
    {
        // Forces the rows to disk: dirty is set first so that begin() will lock the store even
        // when nothing changed since the last lock.
        if(change || info)
        {
            String sMsg = DebugUtil.getLogPrefix() + "[BlockDB.forceCommit][" + filePath + "] Called";
            System.out.println(sMsg);
        }    
        dirty = true;
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
        
        try
        {
            open();
            // The force moves in-memory rows to disk. When the table is already on disk, the force
            // has no effect and the usual minimum-row check applies instead.
            switchStorage(true);
            // Called while holding this object's monitor; synchronized methods re-enter, so the
            // nested call does not block.
            begin();
        }    
        finally
        {
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.commit][" + filePath +"]")
                     .append(" Commited (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }   
        }        
    }
    
    /**
     * Closes the table without committing and then deletes its file; its log lines describe it as
     * deleting the table.
     */
    public synchronized void commit()
    {
        if(change || info)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.deleteTable][" + filePath + "]")
                 .append(" Deleting table ...").toString();
            System.out.println(sMsg);
        }    
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
     
        try
        {
            // If closing fails, the wrapped error is thrown, but the finally block below still
            // deletes the file first.
            this.closeWithoutCommit();
        }    
        catch(Exception e)
        {
            DbException ex = new DbException("[BlockDB.deleteTable] Failed to delete table", e);
            if(info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }    
        finally
        {
            try
            {
                //Delete the table file
                if(storage != null)
                {
                    // With a BackupFileLister, the file is removed through it by path; otherwise
                    // java.io.File.delete is used, whose failure is ignored.
                    storage.deleteFile(file.getPath());
                }       
                else
                {
                    file.delete();
                }        
            }      
            catch(IOException e)
            {
                DbException ex = new DbException("[BlockDB.deleteTable] Failed to delete table", e);
                if(info)
                {
                    ex.printStackTrace();
                }    
                // An IOException from deletion is thrown from the finally block and replaces any
                // error from closing.
                throw ex;
            }    
            finally
            {
                if(BlockDB.performance)
                {
                    long lTimeUsed = System.currentTimeMillis() - lBegin;
                    String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.deleteTable][" + filePath + "]")
                         .append(" Deleted table. (").append(lTimeUsed).append("ms used)").toString();
                    System.out.println(sMsg);    
                }         
            }        
        }         
        if(change)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.deleteTable][" + filePath + "]")
                 .append(" Deleted successfully").toString();
            System.out.println(sMsg);
        }    
    }    

  
    /**
     * Unlocks the store, closes the index and turns off the store's auto-commit without calling
     * begin(), so a dirty state is not written through lock(). It runs once; later calls return.
     */
    public synchronized void closeWithoutCommit()
    {
        if(change || info)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.closeWithoutCommit][" + filePath + "]")
                 .append(" Closing table ...").toString();
            System.out.println(sMsg);
        }    
        
        // Checked before anything else, so a second close, or a close after compact(), does
        // nothing except log.
        if(closed)
        {
            return;
        }    
        
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
     
        try
        {
            // In memory mode the store is null, so only the closed flag changes and the in-memory
            // rows stay as they are.
            if(store != null)
            {
               store.unlock();
               index.close();
               store.setAutoCommit(false);
            }    
        }    
        catch(Exception e)
        {
            DbException ex = new DbException("[BlockDB.closeWithoutCommit] Failed to close table", e);
            if(info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }    
        finally
        {
            // Set in finally, so a failed close still marks the table closed and later closes skip
            // it.
            closed = true;
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.closeWithoutCommit][" + filePath + "]")
                     .append(" Closed table. (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }         
        }        

        if(change)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.closeWithoutCommit][" + filePath + "]")
                 .append(" Closed successfully").toString();
            System.out.println(sMsg);
        }    
    }    

    
    /**
     * Closes the table after making its rows durable: memory rows are moved to disk, or a dirty
     * disk store is locked through begin(). The index and the memory map are then discarded; its
     * log lines describe it as closing the table.
     */
    public synchronized void compact()
    {
        // Returns before logging, so a table already closed by either close path is left alone.
        if(closed)
        {
            return;
        }    
        if(change || info)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.close][" + filePath + "]")
                 .append(" Closing table ...").toString();
            System.out.println(sMsg);
        }    
        
        open();
        long lBegin = BlockDB.performance ? System.currentTimeMillis() : 0;
     
        try
        {
            if(isInMemory())
            {
                // Forcing the switch creates the disk store, so store is non-null for the
                // setAutoCommit call below.
                switchStorage(true);
            }    
            else if(dirty)
            {
                // dirty is also cleared here, though begin() already clears it after a successful
                // lock.
                begin();
                dirty = false;
            }   
            // Reached with a non-null store in both branches, because memory mode always switches
            // to disk first.
            store.setAutoCommit(false);
        }    
        catch(Exception e)
        {
            DbException ex = new DbException("[BlockDB.close] Failed to close table", e);
            if(info)
            {
                ex.printStackTrace();
            }    
            throw ex;
        }    
        finally
        {
            // Runs even on failure; after this, index is null and memoryRows is null.
            closed = true;
            index.clear();
            index = null;
            //Make sure no one holds on to it accidentall
            if(memoryRows != null)
            {
                memoryRows.clear();
                memoryRows = null;
            }       
            if(BlockDB.performance)
            {
                long lTimeUsed = System.currentTimeMillis() - lBegin;
                String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.close][" + filePath + "]")
                     .append(" Closed table. (").append(lTimeUsed).append("ms used)").toString();
                System.out.println(sMsg);    
            }         
        }        

        if(change)
        {
            String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.close][" + filePath + "]")
                 .append(" Closed successfully").toString();
            System.out.println(sMsg);
        }    
    }    
  
    /**
     * Forces memory rows onto disk first, so the stream always reads from a disk store.
     */
    public synchronized InputStream openStream(boolean bByPass)
    {
        switchStorage(true);
        open();
        return store.openInputStream(bByPass);
    }    

    /**
     * Moves rows to disk, calls store.load() and counts the call; each call is meant to be matched
     * by one sync().
     */
    public synchronized void backup() throws IOException
    {
        switchStorage(true);
        open();
        store.load();
        // Incremented only after load() succeeds, so a failed load leaves the count unchanged.
        openCount++;
    }        
    
    /**
     * Matches a backup() call. Example: after two backup() calls the first sync() brings the count
     * to 1 and returns; the second brings it to 0 and clears the store.
     */
    public synchronized void sync()
    {
        // A sync() without a matching backup() takes the count below zero and still goes on to
        // clear the store.
        --openCount;
        if(openCount > 0)
        {
            return;
        }    
        // Forces any rows that went into memory since the backup back onto disk before
        // store.clear() runs.
        switchStorage(true);
        open();
        store.clear();
    }        
  
  
    /**
     * Counts the map entries in memory mode and asks the store otherwise.
     */
    public final synchronized int size()
    {
        open();
        if(isInMemory())
        {
            return memoryRows.size();
        }    
        return store.size();
    }        
  
    /**
     * Returns true only when the table holds no rows, in memory or on disk.
     */
    public final synchronized boolean isReadOnly()
    {
        open();
        if(isInMemory())
        {
            return memoryRows.isEmpty();
        }     
        return store.size() == 0;
    }        
  
  
    /**
     * Passes the last access time to store.setRootOffset and does nothing more; in memory mode the
     * store is null and nothing happens.
     */
    public synchronized void close()
    {
        if(store != null)
        {
            store.setRootOffset(lastAccessTime);
        } 
    }         
    
    /**
     * Returns true when no store exists or when the store reports itself empty, and false for a
     * non-empty store. putRow, replaceRow, removeRow and findInIndex use it to decide whether to
     * use the index.
     */
    public final boolean isDiskBased()
    {
        open();
        if(store != null)
        {
            return store.isEmpty();
        }     
        return true;
    }        

    public void touch()
    {
        open();
    }     
    
    public String getName()
    {
      open();
      return filePath;    
    }  

    /**
     * True when open() was called less than 120000 ms ago, the same window the constructor uses to
     * judge a lock file fresh.
     */
    public boolean isOpen()
    {
        return lastAccessTime > System.currentTimeMillis() - 120000L;
    }        
    
    /**
     * Only stamps the current time; it opens no file and does not reset the closed flag.
     */
    public final void open()
    {
        lastAccessTime = System.currentTimeMillis();
    }        
    
    public final BlockIndex getIndex()
    {
        return index;
    }        
    
    public final BptreeStore getStore()
    {
        return store;
    }        
    

  //*****************************************************************************
  //Memory management
    public final boolean isInMemory()
    {
        return memoryRows != null;
    }        
    
    public final TreeMap getMemoryRows()
    {
      return memoryRows;
    }   

    
    /**
     * Builds a disk store from the saved settings, including autoCommit; used for new tables and
     * whenever memory rows move to disk.
     */
    private DiskBlockStore createDiskStore()
    {
        return new DiskBlockStore(storage, file, mode, blockSize, cacheSize, flags, version, keyClass, valueClass, autoCommit, maxValueSize, maxPageSize);
    }
  
  //Moves the rows to disk when forced or above the maximum, and back to memory when below the minimum
    private void switchStorage(boolean bForce)
    {
        // Moves rows to disk when they are in memory and either bForce is set or the count exceeds
        // memoryMaxRows. Otherwise, when they are on disk and the store holds fewer than
        // memoryMinRows, it loads them into memory. At most one direction runs per call.
        try
        {
            if(isInMemory() && (bForce || memoryRows.size() > memoryMaxRows))
            {
                if(info)
                {
                    String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.switchStorage][" + filePath + "]")
                         .append(" Switching to disk ...").toString();
                    System.out.println(sMsg);
                }         
                // In memory mode store is normally null, so this flush only runs when a store is
                // still attached.
                if(store != null)
                {
                    store.flush();
                }       
                // A fresh disk store is created on the same file, and the rows are then
                // re-inserted from the map in key order.
                store = createDiskStore();
                int iRowCount = 0;
                Iterator it = memoryRows.entrySet().iterator();
                while(it.hasNext())
                {
                    Map.Entry entry = (Map.Entry) it.next();
                    store.insert((Key2) entry.getKey(), (Row) entry.getValue());
                    // Locks the store after every 1024th row: the count is masked with 0x3FF, so
                    // rows 1024, 2048 and so on trigger a lock.
                    if( (++iRowCount &0x3FF) == 0)
                    {
                        store.lock();
                    }    
                }
                // A final lock covers the rows after the last multiple of 1024; with 1500 rows it
                // writes rows 1025 to 1500.
                store.lock();
                // The map is cleared and dropped only after every row has been inserted, so a
                // failed insert leaves the rows in memory.
                memoryRows.clear();
                memoryRows = null;
                // Index entries describe the old disk layout, so they are dropped on every switch.
                index.clear();
            }        
            else if(!isInMemory() && store.size() < memoryMinRows)
            {
                if(info)
                {
                    String sMsg = new StringBuilder(256).append(DebugUtil.getLogPrefix()).append("[BlockDB.switchStorage][" + filePath + "]")
                         .append(" Switching to memory ...").toString();
                    System.out.println(sMsg);
                }         
                // Reached when rows are on disk and the store holds fewer than memoryMinRows; with
                // the default Integer.MIN_VALUE this never happens.
                TreeMap map = new TreeMap(KEY_COMPARATOR);
                // iterateAll re-enters this object's monitor and scans the whole store; a later
                // row with an equal key replaces the earlier one in the map.
                Iterator it = iterateAll();
                while(it.hasNext())
                {
                    Row row = (Row) it.next();
                    map.put(row.getKey(), row);
                } 
                memoryRows = map;
                index.clear();
                // The store is flushed and dropped only after the map is complete, and the map is
                // assigned before that, so isInMemory() is true once store is null.
                store.flush();
                store = null;
            }            
        }    
        catch(IOException ex)
        {
            DbException ex2 = new DbException("[BlockDB.switchStorage] Failed to switch storage", ex);
            if(info)
            {
                ex2.printStackTrace();
            }    
            throw ex2;
        }    
    }    
 
    
    /**
     * Returns an index iterator only while on disk and isDiskBased() is true; otherwise it returns
     * null, and callers fall back to a range scan.
     */
    private Iterator findInIndex(Key2 ikyOld)
    { 
        if(isInMemory())
        {
            return null;
        }    
        else if(isDiskBased())
        {
            return index.find(ikyOld);
        }    
        else
        {
            return null;
        }    
    }        
}
