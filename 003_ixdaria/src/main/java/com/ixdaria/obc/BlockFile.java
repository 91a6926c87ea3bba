/*
 * Keeps a B+-tree in one file of fixed-size block units, with a header, tree key nodes, tree value
 * nodes and per-length free lists, and moves blocks between memory and disk. A node is read
 * through getTreeKeyNode or getTreeValueNode, which try a bounded LRU cache keyed by block offset
 * before decoding the block from the file. save writes a block as a chain of segments of at most
 * 16 units, reusing or freeing its old chain and taking new space from the free lists or the end
 * of the file. When a save moves a block, save walks the tree from the root to patch the parent
 * entry, the root pointer or a leaf sibling link. The header, both caches and the file accessor
 * are shared by every method, and commit, rollback and close act on all of them together; a lock
 * file exists from construction until close.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.util.DebugUtil;

import java.io.DataOutput;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

class BlockFile
  implements BlockDbConstants
{
	/**
	 * Read once when the class loads; only the exact text "true", in any case, turns on the
	 * block-level traces in loadFromDisk, saveBlock, freeBlocks and allocateBlocks.
	 */
	private static final String debugProperty = System.getProperty("com.ixdaria.afc.db.bdb.BlockFile.debug");
	
    private static final boolean debugEnabled = "true".equalsIgnoreCase(debugProperty);
    
	/**
	 * Same rule as the debug flag, but it gates the per-call traces of the public operations.
	 */
	private static final String infoProperty = System.getProperty("com.ixdaria.afc.db.bdb.BlockFile.info");
	
    private static final boolean infoEnabled = "true".equalsIgnoreCase(infoProperty);
    
    /**
     * One shared BlockKeyComparator instance for ordering BlockKeyMap entries, exposed for other
     * classes.
     */
    public static final Comparator comparator = new BlockKeyComparator();

    /**
     * Maps a Long block start to a loaded TreeKeyNode; it is null when the key cache multiplier is
     * 0 or less, so every use checks for null first.
     */
    private LruMap keyNodeCache;

    /**
     * Same as the key node cache, but for TreeValueNode blocks and sized by the value cache
     * multiplier.
     */
    private LruMap valueNodeCache;

    /**
     * All seeks, reads, writes, commit, rollback, freeze and close go through this accessor, so
     * positions set by seek are shared by every method here.
     */
    private BufferedRandomAccessFile fileAccessor;

    /**
     * May be null; the constructor and deleteFile then fall back to plain File operations on the
     * data file.
     */
    private BackupFileLister fileManager;

    private File file;

    /**
     * Sibling of the data file with ".lck" appended, written on open and deleted by close.
     */
    private File lockFile;

    /**
     * In-memory copy of the header block; save and commit write it back, and rollback replaces it
     * with the copy read from disk.
     */
    private FileHeader header;

    /**
     * Both instances are made once, through the no-argument constructors of the classes passed in,
     * and are handed out as they are by the getters.
     */
    private Key2 keyInstance;

    private Row valueInstance;

    private String filePath;

    /**
     * Either opens an existing non-empty file and reads its header, or builds a new file with a
     * header and an empty root key node and commits it at once; sInitRootOffset only sizes the
     * caches and the header when the file is new.
     */
    public BlockFile(BackupFileLister manager, File file, String sMode, int iWinUtilAttribFlags, int iBrafCacheBitSize, byte byBlockUnitBitSize, short sInitRootOffset, Class clsKey, Class clsValue, boolean bUniqueKey, int iKeyNodeCacheMultiplier, int iValueNodeCacheMultiplier)
      throws DbException
    {
      if (infoEnabled)
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.init][" + this.filePath + "] Opening BlockFile ..." + " f=" + (file == null ? "null" : file.getPath()) + " sMode=" + (sMode == null ? "null" : sMode) + " iWinUtilAttribFlags=" + iWinUtilAttribFlags + " iBrafCacheBitSize=" + iBrafCacheBitSize + " byBlockUnitBitSize=" + byBlockUnitBitSize + " clsKey=" + clsKey.getName() + " clsValue=" + clsValue.getName() + " bUniqueKey=" + bUniqueKey + " iKeyNodeCacheMultiplier=" + iKeyNodeCacheMultiplier + " iValueNodeCacheMultiplier=" + iValueNodeCacheMultiplier);
      
      this.fileManager = manager;
      
      this.file = file;
      
      this.lockFile = getLockFile(file);
    
      this.filePath = file.getPath();

      try
      {
        this.keyInstance = ((Key2)clsKey.newInstance());
        this.valueInstance = ((Row)clsValue.newInstance());
        String sFilePath = file.getPath();
        byte byBlockUnitBitSize0 = byBlockUnitBitSize;
        boolean bPurgeIfExists = false;
        boolean bCreated = false;
        // With a manager, existence, length, deletion and opening all go through it; the
        // plain-File branch below follows the same steps.
        if (manager != null)
        {
          bCreated = manager.exists(sFilePath);
          // An existing file of length zero is deleted and then handled as new, so a file left
          // empty by an earlier failed creation is built again instead of having its header read.
          if ((bCreated) && 
            (manager.getLength(sFilePath) == 0L))
          {
            manager.delete(sFilePath);
            bCreated = false;
          }
          // A file can only be created when the mode contains "w"; e.g. mode "r" on a missing path
          // throws here, and the catch below turns this into a DbException.
          if ((!bCreated) && (sMode.indexOf("w") == -1)) {
            throw new IOException("[BlockFile.init] Failed to create new file '" + file.getPath() + "' with mode=" + sMode);
          }
          this.fileAccessor = manager.openRandomAccessFile(sFilePath, sMode, byBlockUnitBitSize0, bPurgeIfExists, iBrafCacheBitSize, 1, true);

          // The lock file holds this object's hash code in hex, e.g. "1b6d3586", and is
          // overwritten if it already exists.
          OutputStream output = new FileOutputStream(this.lockFile);
          try
          {
              output.write(Integer.toHexString(this.hashCode()).getBytes());	
          }
          finally
          {
              output.close();
          }
          
        }
        else
        {
          bCreated = file.exists();
          if ((bCreated) && (file.length() == 0L))
          {
            file.delete();
            bCreated = false;
          }
          if ((!bCreated) && (sMode.indexOf("w") == -1)) {
            throw new IOException("[BlockFile.init] Failed to create new file '" + file.getPath() + "' with mode=" + sMode);
          }
          this.fileAccessor = new RandomFileAccess(null, sFilePath, sMode, null, byBlockUnitBitSize0, bPurgeIfExists, iBrafCacheBitSize, 1, true);
        
	        OutputStream output = new FileOutputStream(this.lockFile);
	        try
	        {
	        	output.write(Integer.toHexString(this.hashCode()).getBytes());
	        }
	        finally
	        {
	        	output.close();
	        }
        }

        // bCreated is true only when a non-empty file was already there, so the header is read
        // from disk instead of being built.
        if (bCreated)
        {
          this.header = loadHeaderFromDisk();
          if (iKeyNodeCacheMultiplier > 0) {
            // The cache bound is the header's node capacity times the multiplier, e.g. capacity 32
            // and multiplier 4 allow 128 cached key nodes.
            this.keyNodeCache = new BoundedLruMap(this.header.getNodeCapacity() * iKeyNodeCacheMultiplier);
          }
          if (iValueNodeCacheMultiplier > 0)
            this.valueNodeCache = new BoundedLruMap(this.header.getNodeCapacity() * iValueNodeCacheMultiplier);
          byte byNBitSizeFactor = this.header.getBitSize();
          // The stored bit size is shifted left by four before it reaches the accessor, e.g. a
          // stored 3 becomes 48.
          this.fileAccessor.setNBitSizeFactor(byNBitSizeFactor << 4);
        }
        else
        {
          if (iKeyNodeCacheMultiplier > 0) {
            // For a new file no header exists yet, so sInitRootOffset sets the cache size, e.g. 64
            // times multiplier 2 gives 128 entries.
            this.keyNodeCache = new BoundedLruMap(sInitRootOffset * iKeyNodeCacheMultiplier);
          }
          if (iValueNodeCacheMultiplier > 0) {
            this.valueNodeCache = new BoundedLruMap(sInitRootOffset * iValueNodeCacheMultiplier);
          }
          // The root offset starts at -1 because the root node has no place in the file until it
          // is saved below.
          this.header = new FileHeader(this, (short)0, sInitRootOffset, byBlockUnitBitSize, -1L, bUniqueKey, 0L, 0);

          // The header is saved before the root node, so the root gets its offset from the space
          // left after the header.
          save(this.header);
          TreeKeyNode tknTreeRootNode = new TreeKeyNode(this);
          save(tknTreeRootNode);
          // saveBlock sets the root's block start when it writes it, so its offset can be read
          // only after the save and then recorded in the header.
          long lTreeRootOffset = tknTreeRootNode.getBlockStart();
          this.header.setTreeRootOffset(lTreeRootOffset);
          // Commits the header and the empty root together, so a new file is complete on disk
          // before the constructor returns.
          commit();

        }

      }
      catch (InstantiationException e)
      {
        // Both reflective failures come from making the key or value instance and are wrapped in
        // the same message.
        throw new DbException("[BlockFile.init][InstantiationException] Default constructor is probably missing for " + clsKey.getName() + " or " + clsValue.getName(), e);
      }
      catch (IllegalAccessException e)
      {
        throw new DbException("[BlockFile.init][InstantiationException] Default constructor is probably missing for " + clsKey.getName() + " or " + clsValue.getName(), e);
      }
      catch (IOException e)
      {
          // The accessor is closed without flushing so that nothing half-built is written; the
          // lock file is not deleted on this path.
          if(this.fileAccessor != null)
          	this.fileAccessor.close(false); 
        throw new DbException("[BlockFile.init] Failed to use '" + file + "' as BlockFile", e);
      }
      catch (Throwable t)
      {
          // For any other failure the accessor is closed and the lock file removed, and the
          // original throwable is rethrown unchanged.
          if(this.fileAccessor != null)
          {
          	this.fileAccessor.close(false);
          	this.lockFile.delete();
          }
        throw sneakyThrow(t);
      }
    }
    
    /**
     * Puts the lock file next to the data file, e.g. /data/t.db gives /data/t.db.lck.
     */
    public static File getLockFile(File f)
    {
    	return new File(f.getParentFile(), f.getName() + ".lck");
    }
    
    /**
     * Returns a cached node when there is one, so two calls for the same offset can give the same
     * object; on a cache miss loadFromDisk reads it and adds it to the cache.
     */
    public TreeKeyNode getTreeKeyNode(long lOffset)
    {
      try
      {
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getTreeKeyNode][" + this.filePath + "] Getting getTreeKeyNode ..." + " lOffset=0x" + Long.toHexString(lOffset));
        }
        if (this.keyNodeCache != null)
        {
          Long LOffset = new Long(lOffset);
          TreeKeyNode tkn = (TreeKeyNode)this.keyNodeCache.get(LOffset);
          if (tkn != null)
            return tkn;
        }
        Block blk = loadFromDisk((byte)2, lOffset, null);
        // Offset 0 always yields the header from loadFromDisk, so this check rejects that case and
        // any other non-key block.
        if (!(blk instanceof TreeKeyNode))
        {
          throw new DbException("[Bptree.getTreeKeyNode] lOffset=0x" + Long.toHexString(lOffset) + " is not an instance of TreeKeyNode. It is of type=0x" + blk.getType() + ".");
        }

        TreeKeyNode tkn = (TreeKeyNode)blk;
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getTreeValueNode][" + this.filePath + "] Returning TreeKeyNode" + " tkn=" + (tkn == null ? "null" : tkn.toString()));
        }
        return tkn;
      }
      catch (Throwable t)
      {
        throw sneakyThrow(t);
      }
    }

    /**
     * On a cache hit the cached node is returned as it is, without setKey, so ibptkey is only
     * applied to nodes freshly read from disk.
     */
    public TreeValueNode getTreeValueNode(long lOffset, Key2 ibptkey)
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getTreeValueNode][" + this.filePath + "] Getting TreeValueNode ..." + " lOffset=0x" + Long.toHexString(lOffset) + " ibptkey=" + (ibptkey == null ? "null" : ibptkey.toString()));
      }
      if (this.valueNodeCache != null)
      {
        Long lOffset_ = new Long(lOffset);
        TreeValueNode tvn = (TreeValueNode)this.valueNodeCache.get(lOffset_);
        if (tvn != null)
          return tvn;
      }
      // The cast is unchecked here, unlike getTreeKeyNode, so a non-value block at this offset
      // fails with ClassCastException.
      TreeValueNode tvn = (TreeValueNode)loadFromDisk((byte)3, lOffset, ibptkey);
      tvn.setKey(ibptkey);
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getTreeValueNode][" + this.filePath + "] Returning TreeValueNode" + " tvn=" + (tvn == null ? "null" : tvn.toString()));
      }
      return tvn;
    }

    /**
     * byType picks which block class decodes the bytes: 0 a FreeNode, 2 a TreeKeyNode, 3 a
     * TreeValueNode; any other type throws DbException.
     */
    private Block loadFromDisk(byte byType, long lOffset, Key2 ibptkey)
    {
      try
      {
        if (debugEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.loadFromDisk][" + this.filePath + "] Loading from disk ..." + " byType=" + byType + " lBlockStart=0x" + Long.toHexString(lOffset) + " ibptkey=" + (ibptkey == null ? "null" : ibptkey.toString()));
        }
        // Offset 0 is reserved for the header, so any request for it returns a freshly read
        // FileHeader whatever byType says, and that header is never cached.
        if (lOffset == 0L)
        {
          return loadHeaderFromDisk();
        }
        Block blk = null;
        if (byType == 0)
          blk = new FreeNode(this, lOffset);
        else if (byType == 2)
          blk = new TreeKeyNode(this);
        else if (byType == 3) {
          blk = new TreeValueNode(this, -1L, -1L, ibptkey);
        } else {
          throw new DbException("[BlockFile.loadFromDisk] Invalid type=" + byType);
        }
        blk.load(this.fileAccessor, lOffset);
        // Only key and value nodes go into their caches, keyed by the block start the load just
        // set; free nodes read by allocateBlocks are never cached.
        if ((byType == 2) && (this.keyNodeCache != null))
        {
          Long LlOffset = new Long(blk.getBlockStart());
          this.keyNodeCache.put(LlOffset, blk);
        }
        else if ((byType == 3) && (this.valueNodeCache != null))
        {
          Long LlOffset = new Long(blk.getBlockStart());
          this.valueNodeCache.put(LlOffset, blk);
        }
        if (debugEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.loadFromDisk][" + this.filePath + "] Returning ABlock ..." + " blk=" + (blk == null ? "null" : blk.toString()));
        }
       
        return blk;
      }
      catch (Throwable t)
      {
        throw sneakyThrow(t);
      }
    }

    /**
     * Finds the leaf to the left of tkn, where lBlockStart is the offset tkn is known by in its
     * parent, so that its right-sibling link can be redirected after tkn moves; it returns null
     * when none is found.
     */
    public TreeKeyNode getLeftLeafNode(TreeKeyNode tkn, long lBlockStart)
      throws DbException
    {
      if (infoEnabled)
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLeftLeafNode][" + this.filePath + "] Getting left sibling leaf node for ..." + " tkn=" + (tkn == null ? "null" : tkn.toString()) + " lBlockStart=0x" + Long.toHexString(lBlockStart));
      // The search entry pairs tkn's leftmost key with lBlockStart, which matches the entry that
      // refers to tkn at its old position.
      BlockKeyMap bkmLeftMost = (BlockKeyMap)tkn.getKeys().first();
      
  	  KeyPath stPath = getParentTreeKeyNode(tkn);
      // The first pop gives the top of the root-to-leaf path; a match there returns the node that
      // entry points to.
      TreeKeyNode tknParent = (TreeKeyNode) stPath.pop();
      TreeSet set = tknParent.getKeys();
      BlockKeyMap bkm = new BlockKeyMap(bkmLeftMost.getKey(), lBlockStart);
      
      int iIdx = set.binarySearch(bkm);
      TreeKeyNode tknLeftSibling;
      BlockKeyMap bkmTmp;
      if (iIdx >= 0)
      {
        bkmTmp = (BlockKeyMap)set.get(iIdx);
        tknLeftSibling = getTreeKeyNode(bkmTmp.getOffset());
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLeftLeafNode][" + this.filePath + "] Returning TreeKeyNode ..." + " tknLeftSibling=" + (tknLeftSibling == null ? "null" : tknLeftSibling.toString()));
        }
        return tknLeftSibling;
      }

      // Without a match the search moves one level up the path; a null pop means the path is used
      // up and there is no left sibling.
      tknParent = (TreeKeyNode) stPath.pop();
      if (tknParent == null)
      {
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLeftLeafNode][" + this.filePath + "] Returning null ...");
        }
        return null;
      }

      TreeSet sParent = tknParent.getKeys();
      iIdx = sParent.binarySearch(bkm);
      if (iIdx >= 0)
      {
        BlockKeyMap bkmParent = (BlockKeyMap)sParent.get(iIdx);
        long lLeftSiblingStart = bkmParent.getOffset();
        tknLeftSibling = getTreeKeyNode(lLeftSiblingStart);
        // From the matched entry's child, getLargestKeyNode follows right-sibling links down to a
        // leaf and returns it.
        return getLargestKeyNode(null, tknLeftSibling);
      }
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLeftLeafNode][" + this.filePath + "] Returning null ...");
      }
      return null;

    }

    /**
     * Walks from tkn through getRightSibling until it reaches a leaf, pushing each visited node
     * onto stkKeyPath when one is given.
     */
    public TreeKeyNode getLargestKeyNode(KeyPath stkKeyPath, TreeKeyNode tkn)
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLargestKeyNode][" + this.filePath + "] Getting largest key node ..." + " stkKeyPath=" + (stkKeyPath == null ? "null" : stkKeyPath.toString()) + " tkn=" + (tkn == null ? "null" : tkn.toString()));
      }
      if (stkKeyPath != null)
      {
        stkKeyPath.push(tkn);
      }
      if (tkn.isLeaf())
      {
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getLargestKeyNode][" + this.filePath + "] Returning TreeKeyNode ..." + " tkn=" + (tkn == null ? "null" : tkn.toString()));
        }
        return tkn;
      }
      // Recursion depth equals the number of levels below tkn; a null from getTreeKeyNode would
      // fail on isLeaf in the next call.
      return getLargestKeyNode(stkKeyPath, getTreeKeyNode(tkn.getRightSibling()));
    }


    /**
     * Walks down through the first entry of each node and returns the leaf's first BlockKeyMap,
     * not the leaf node, pushing each node onto stkKeyPath when one is given.
     */
    public BlockKeyMap getSmallestKeyNode(KeyPath stkKeyPath, TreeKeyNode tkn)
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getSmallestKeyNode][" + this.filePath + "] Getting smallest key map ..." + " stkKeyPath=" + (stkKeyPath == null ? "null" : stkKeyPath.toString()) + " tkn=" + (tkn == null ? "null" : tkn.toString()));
      }
    
      if (stkKeyPath != null)
      {
        stkKeyPath.push(tkn);
      }
      TreeSet sKeys = tkn.getKeys();
      
      // first() is taken before the leaf test, so an empty key set makes the descent fail at the
      // next step instead of returning null.
      BlockKeyMap bkm = (BlockKeyMap)sKeys.first();
      if (tkn.isLeaf())
      {
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getSmallestKeyMap][" + this.filePath + "] Returning TreeKeyNode ..." + " kmLeftMost=" + (bkm == null ? "null" : bkm.toString()));
        }
        
        return bkm;
      }
      long lLeftMostChild = bkm.getOffset();
      TreeKeyNode tknLeftMostChild = getTreeKeyNode(lLeftMostChild);
      return getSmallestKeyNode(stkKeyPath, tknLeftMostChild);
    }

    /**
     * Writes blk, and when the write gives it a new start offset, redirects whatever pointed at
     * the old one: the header's root pointer, a parent entry or right-sibling link, and a left
     * leaf's sibling link.
     */
    public void save(Block blk)
    {
      try
      {
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.save][" + this.filePath + "] Saving block ..." + " blk=" + (blk == null ? "null" : blk.toString()));
        }
        boolean bForceContinuousBlock = false;
        long lOldBlockStart = blk.getBlockStart();
        saveBlock(blk, bForceContinuousBlock);
        long lNewBlockStart = blk.getBlockStart();
        // A block start of -1 means the block was never written, so a first save needs no
        // redirection; an unchanged start needs none either.
        if ((lOldBlockStart != -1L) && (lNewBlockStart != lOldBlockStart))
        {
          long lTreeRootOffset = this.header.getTreeRootOffset();
          // A moved root is tracked only in the header, which is rewritten and flagged updated,
          // and no parent search follows.
          if (lOldBlockStart == lTreeRootOffset) {
            if (infoEnabled) {
              System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.save][" + this.filePath + "] Saving tree root node ..." + " lTreeRootOffset=0x" + Long.toHexString(lTreeRootOffset));
            }
            this.header.setTreeRootOffset(lNewBlockStart);
            saveBlock(this.header, bForceContinuousBlock);
            this.header.setUpdated(true);
            return;
          }

          TreeKeyNode tknParent = null;
	      	// The path is built by searching from the root with the stored keys, which saveBlock
	      	// does not change, so the old tree links still lead to the parent.
	      	KeyPath stkPath = this.getParentTreeKeyNode(blk);
          tknParent = (TreeKeyNode) stkPath.pop();
          if (tknParent == null)
          {
            throw new DbException("[BlockFile.save] tknParent cannot be null for blk (" + blk + ")");
          }

          if ((blk instanceof TreeKeyNode))
          {
          	// A moved key node is looked up in its parent by its leftmost key and its old offset.
          	BlockKeyMap kmParentKeyRef = getParentKeyRefKeyMap((TreeKeyNode) blk, lOldBlockStart);

            if (kmParentKeyRef != null)
            {
              TreeSet s = tknParent.getKeys();
            	
              // The entry is taken out of the sorted set before its offset changes and added back
              // after, so the set never holds an entry whose fields changed while inside it.
              s.remove(kmParentKeyRef);
              kmParentKeyRef.setOffset(lNewBlockStart);
              s.add(kmParentKeyRef);
            }
            else
            {
              // With no matching entry the parent's right-sibling field is taken to be the link to
              // this child and is pointed at the new start.
              tknParent.setRightSibling(lNewBlockStart);
            }
            // A moved leaf also needs its left neighbour's right-sibling link changed, which is
            // found through the old offset and written straight away.
            TreeKeyNode tknLeftLeafNode = getLeftLeafNode((TreeKeyNode)blk, lOldBlockStart);
            if (tknLeftLeafNode != null)
            {
              tknLeftLeafNode.setRightSibling(lNewBlockStart);
              saveBlock(tknLeftLeafNode, bForceContinuousBlock);
            }
          }
          else if ((blk instanceof TreeValueNode))
          {
          	BlockKeyMap kmParentValueRef = getParentValueRefKeyMap((TreeValueNode) blk, lOldBlockStart);
            if (kmParentValueRef != null)
            {
              TreeSet s = tknParent.getKeys();
              s.remove(kmParentValueRef);
              kmParentValueRef.setOffset(lNewBlockStart);
              s.add(kmParentValueRef);
            }
          }

          // The parent is written with saveBlock directly and flagged updated, whether or not an
          // entry was changed.
          saveBlock(tknParent, bForceContinuousBlock);
          tknParent.setUpdated(true);
        }
      }
      catch (Throwable t)
      {
        throw sneakyThrow(t);
      }

    }

    /**
     * Finds the entry in a value node's parent leaf that pairs the node's key with lBlockStart, or
     * null when no entry matches.
     */
    public BlockKeyMap getParentValueRefKeyMap(TreeValueNode tvn, long lBlockStart)
      throws DbException
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getParentRefKeyMap][" + this.filePath + "] Getting parent reference key map ..." + " lBlockStart=0x" + Long.toHexString(lBlockStart) + " (TreeValueNode) tvn=" + (tvn == null ? "null" : tvn.toString()));
      }
      KeyPath stkPath = this.getParentTreeKeyNode(tvn);
      TreeKeyNode tknParent = (TreeKeyNode) stkPath.pop();
      TreeSet sKeys = tknParent.getKeys();
      
      // The key comes from the value node itself, so its key must be set, as getTreeValueNode does
      // on a disk read.
      BlockKeyMap bkm = new BlockKeyMap(tvn.getKey(), lBlockStart);

      int iIdx = sKeys.binarySearch(bkm);
      if (iIdx >= 0)
      {
    	BlockKeyMap kmParentRef = (BlockKeyMap)sKeys.get(iIdx);
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getParentRefKeyMap][" + this.filePath + "] Returning ..." + " tknkmParentRef=" + (kmParentRef == null ? "null" : kmParentRef.toString()));
        }
        return kmParentRef;
      }
      return null;
    }

    /**
     * Same as getParentValueRefKeyMap, but a key node is identified by the first key of its own
     * key set.
     */
    public BlockKeyMap getParentKeyRefKeyMap(TreeKeyNode tkn, long lBlockStart)
      throws DbException
    {
    	
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getParentRefKeyMap][" + this.filePath + "] Getting parent reference key map ..." + " lBlockStart=0x" + Long.toHexString(lBlockStart) + " (TreeKeyNode) tkn=" + (tkn == null ? "null" : tkn.toString()));
      }
      KeyPath stkPath = this.getParentTreeKeyNode(tkn);
      TreeKeyNode tknParent = (TreeKeyNode) stkPath.pop();
      TreeSet sKeys = tknParent.getKeys();
      
      TreeSet sChildKeys = tkn.getKeys();
      BlockKeyMap bkmLeftMostChild = (BlockKeyMap)sChildKeys.first();

      // Pairs the child's leftmost key with lBlockStart, the offset the caller wants to match,
      // usually the child's offset before a move.
      BlockKeyMap bkm = new BlockKeyMap(bkmLeftMostChild.getKey(), lBlockStart);

      int iIdx = sKeys.binarySearch(bkm);

      if (iIdx >= 0)
      {
    	BlockKeyMap kmParentRef = (BlockKeyMap)sKeys.get(iIdx);
        if (infoEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getParentRefKeyMap][" + this.filePath + "] Returning ..." + " tknkmParentRef=" + (kmParentRef == null ? "null" : kmParentRef.toString()));
        }
        return kmParentRef;
      }
      return null;
    }

    /**
     * Puts every segment of blk's chain on the free list for its length, drops blk from its cache
     * and marks the object unwritten; the parent entries that point at blk are left to the caller.
     */
    public void remove(Block blk)
      throws DbException
    {
      if (infoEnabled)
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.remove][" + this.filePath + "] Removing block ..." + " blk=" + (blk == null ? "null" : blk.toString()));
      long lBlockStart = blk.getBlockStart();
      
      blk.setRemoved(true);
      LinkedList llChainOffsets = blk.getChainOffsets();
      LinkedList llChainUnitLengths = blk.getChainUnitLengths();
      // The chain lists are read in pairs, one offset and one unit length per segment, so lists of
      // unequal length are rejected before anything is freed.
      if (llChainOffsets.size() != llChainUnitLengths.size())
      {
        throw new DbException("[BlockFile.delete] llChainOffsets.size()=" + llChainOffsets.size() + " is not equal to llChainUnitLengths.size()=" + llChainUnitLengths.size());
      }

      Iterator itOffsets = llChainOffsets.iterator();
      Iterator itLengths = llChainUnitLengths.iterator();
      while (itOffsets.hasNext())
      {
        long lOffset = ((Long)itOffsets.next()).longValue();
        byte byUnitLength = ((Byte)itLengths.next()).byteValue();
        freeBlocks(lOffset, byUnitLength);
      }

      // The block start is taken before freeing, since that is the key the node was cached under.
      if ((this.keyNodeCache != null) && ((blk instanceof TreeKeyNode)))
      {
        Long lOffset_ = new Long(lBlockStart);
        Block blk_ = (Block)this.keyNodeCache.remove(lOffset_);
      }
      else if ((this.valueNodeCache != null) && ((blk instanceof TreeValueNode)))
      {
        Long lOffset_ = new Long(lBlockStart);
        Block blk_ = (Block)this.valueNodeCache.remove(lOffset_);
      }
      if (blk != null)
      {
        // Resetting the start to -1 makes a later save of this object allocate a fresh chain and
        // skip the parent redirection in save.
        blk.setBlockStart(-1L);
        blk.setNextOffset(-1L);
        blk.setChainStart(-1L);
        blk.setChainEnd(-1L);
        
        blk.setDataLength(-1);
      }
    }

    /**
     * Walks from the root to a leaf and returns the whole path with the leaf on top. More than 200
     * levels throws. Each step searches for the block's key (a key node's leftmost key) with
     * offset 0.
     */
    public KeyPath getParentTreeKeyNode(Block blk)
      throws DbException
    {
      // Only tree nodes have a key to search by; any other block type throws at once.
      if (!(blk instanceof TreeKeyNode) && !(blk instanceof TreeValueNode))
      {
        throw new DbException("[BlockFile.getParentTreeKeyNode] ");
      }

      // The path holds at most 200 nodes; if the walk needs more, the isFull check below throws
      // DbException.
      KeyPath stkKeyPath = new ArrayKeyPath(200);
      BlockKeyMap bkmSearch;
      // A value node is searched by its own key and a key node by its leftmost key, both paired
      // with offset 0.
      if (blk instanceof TreeValueNode)
        bkmSearch = new BlockKeyMap(((TreeValueNode)blk).getKey(), 0L);
      else
        bkmSearch = new BlockKeyMap(((BlockKeyMap)((TreeKeyNode)blk).getKeys().first()).getKey(), 0L);
      TreeKeyNode tkn = null;
      long lRootOffset = this.getHeader().getTreeRootOffset();
      tkn = getTreeKeyNode(lRootOffset);
      while (tkn != null)
      {
        if (stkKeyPath.isFull())
        {
          throw new DbException("[BlockFile.getParentTreeKeyNode] ");
        }

        stkKeyPath.push(tkn);

        if (tkn.isLeaf())
          break;
        TreeSet sKeys = tkn.getKeys();

        // binarySearch returns the match index, or minus the insertion point minus one when there
        // is no match.
        int iIdx = sKeys.binarySearch(bkmSearch);

        long lNewOffset=-1L;
        if(iIdx < 0)
        {
        	// On a miss the child at the insertion point is taken, e.g. keys 10, 20, 30 and search
        	// 25 give insertion point 2 and the child of 30; a search for 35 gives 3, equal to the
        	// size, so the right-sibling link is followed.
        	iIdx = -iIdx -1;
        	if(iIdx == sKeys.size())
        	{
        		lNewOffset = tkn.getRightSibling();
        	}
        	else
        	{
        		BlockKeyMap bkm_ = (BlockKeyMap) sKeys.get(iIdx);
        		lNewOffset = bkm_.getOffset();
        	}
        	tkn = getTreeKeyNode(lNewOffset);
        }
        else
        {
        	// On an exact match the walk goes to the child of the next entry, e.g. a match on 20
        	// in 10, 20, 30 goes to the child of 30; a match on the last entry follows the
        	// right-sibling link.
        	if(iIdx == sKeys.size()-1)
        	{
        		lNewOffset = tkn.getRightSibling();
        		tkn = getTreeKeyNode(lNewOffset);
        	}
        	else
        	{
        		Object obj = sKeys.get(iIdx+1);
        		BlockKeyMap bkm_ = (BlockKeyMap) obj;
        		lNewOffset = bkm_.getOffset();
        		tkn = getTreeKeyNode(lNewOffset);
        	}
        }
      }
      
      return stkKeyPath;
    }

    /**
     * Caches are cleared first, and when bFlush is true the header is saved before the accessor
     * closes, so the flushed close writes the current header.
     */
    public void close(boolean bFlush)
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.close][" + this.filePath + "] Closing ..." + " bFlush=" + bFlush);
      }
      
      if (this.keyNodeCache != null) {
        this.keyNodeCache.clear();
      }
      if (this.valueNodeCache != null) {
        this.valueNodeCache.clear();
      }
      if (bFlush)
      {
        save(this.header);
      }
      
      this.fileAccessor.close(bFlush);
      
      // The lock file is deleted on every close, with or without a flush.
      this.lockFile.delete();
      
    }

    /**
     * The header is saved before the accessor commit, so free list heads and the root offset
     * become durable together with the blocks that use them.
     */
    public void commit()
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.commit][" + this.filePath + "] Committing ...");
      }
      
      save(this.header);
      
      this.fileAccessor.commit();
      

    }

    /**
     * Only the lock file's modification time is set; the data file is not touched.
     */
    public void setLastModified(long lang){
        this.lockFile.setLastModified(lang);
    }
    
    /**
     * The caches may hold node objects changed since the last commit, so they are emptied, the
     * accessor rolls back, and the header is read again from the rolled-back file.
     */
    public void rollback()
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.rollback][" + this.filePath + "] Rolling back ...");
      }
      
      if (this.keyNodeCache != null) {
        this.keyNodeCache.clear();
      }
      if (this.valueNodeCache != null) {
        this.valueNodeCache.clear();
      }
      this.fileAccessor.rollback();
      this.header = loadHeaderFromDisk();
    }

    /**
     * Closes without flushing, which also deletes the lock file, then deletes the data file
     * through the manager when there is one.
     */
    public void deleteFile()
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.deleteFile][" + this.filePath + "] Deleting file ...");
      }
      close(false);

      if (this.fileManager != null)
      {
        this.fileManager.delete(this.file.getPath());
      }
      else
      {
        this.file.delete(); 
      }
    }

    /**
     * Freeze, unfreeze and the input stream are handled by the accessor; this class only adds
     * logging.
     */
    public void freeze() throws IOException
    {
      if (infoEnabled)
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.freeze][" + this.filePath + "] Freezing file ...");
      this.fileAccessor.freeze();
    }

    public void unfreeze()
    {
      if (infoEnabled)
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.unfreeze][" + this.filePath + "] Unfreezing file ...");
      this.fileAccessor.unfreeze();
    }

    public InputStream getFileInputStream(boolean bLatestView)
    {
      if (infoEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.getFileInputStream][" + this.filePath + "] Getting BlockFile InputStream ..." + " bLatestView=" + bLatestView);
      }
      
      return this.fileAccessor.getInputStream(bLatestView);
    }

    public FileHeader getHeader()
    {
      return this.header;
    }

    public String getFilePath()
    {
      return this.file.getPath();
    }

    public Row getValueInstance()
    {
      return this.valueInstance;
    }

    public Key2 getKeyInstance()
    {
      return this.keyInstance;
    }

    /**
     * Builds a header with -1 values and an unset unique-key flag, then fills it by loading the
     * block at offset 0.
     */
    private FileHeader loadHeaderFromDisk()
      throws DbException
    {
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.loadHeaderFromDisk][" + this.filePath + "] Loading header from disk ... ");
      }
      long lOffset = 0L;
      boolean bUniqueKey = false;
      this.fileAccessor.seek(0L);
      FileHeader fh = new FileHeader(this, (short)-1, (short)-1, (byte)-1, -1L, bUniqueKey, 0L, 0);
      fh.load(this.fileAccessor, 0L);
      return fh;
    }

    /**
     * Writes blk as a chain of segments of at most 16 units each. It keeps as much of the old
     * chain as it can, frees the rest, allocates what is still needed, then writes a block header
     * plus a slice of the serialized data into each segment. It also sets the chain start, chain
     * end and block start, and re-keys the cache under the new start.
     */
    private void saveBlock(Block blk, boolean bForceContinuousBlock)
      throws DbException
    {
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.saveBlock][" + this.filePath + "] Saving block ... " + " blk=" + (blk == null ? "null" : blk.toString()) + " bForceContinuousBlock=" + bForceContinuousBlock);
      }
      
      long lOldStartBlockOffset = blk.getBlockStart();
      WriteCursor wc = blk.getWriteCursor();
      LinkedList llExistingChainOffsets = blk.getChainOffsets();
      LinkedList llExistingChainUnitLengths = blk.getChainUnitLengths();
      if (llExistingChainOffsets.size() != llExistingChainUnitLengths.size())
      {
        throw new DbException("[BlockFile.saveBlock] (llExistingChainOffsets.size()=" + llExistingChainOffsets.size() + ")" + " != (llExistingChainUnitLengths.size()=" + llExistingChainUnitLengths.size() + ")");
      }
      ArrayList alArVector = new ArrayList(32);
      ArrayList alArVectorUnitLength = new ArrayList(32);
      Iterator itOffsets = llExistingChainOffsets.iterator();
      Iterator itLengths = llExistingChainUnitLengths.iterator();
      while (itOffsets.hasNext())
      {
        long lOffset = ((Long)itOffsets.next()).longValue();
        byte byUnitLength = ((Byte)itLengths.next()).byteValue();
        
        // A segment granted as continuous ends the reuse: the units still needed are under 16 and
        // this old segment is long enough for them all. E.g. 5 units needed and an old 16-unit
        // segment: the segment is kept and the count drops to -11.
        boolean bNewStartIsContinuous = wc.unitsRemaining < 16;
        boolean bOldStartIsContinuous = byUnitLength >= wc.unitsRemaining;
        boolean bContinuousBlockGranted = (bNewStartIsContinuous) && (bOldStartIsContinuous);
        // Only when continuous blocks are forced is an old segment dropped here; a full 16-unit
        // segment with 16 or more units left, or a granted continuous one, is still kept.
        if ((bForceContinuousBlock) && !((wc.unitsRemaining >= 16) && (byUnitLength == 16)) && (!bContinuousBlockGranted))
        {
          freeBlocks(lOffset, byUnitLength);
          break;
        }
        alArVector.add(new Long(lOffset));
        alArVectorUnitLength.add(new Byte(byUnitLength));
        // Reuse is in chain order, e.g. 20 units needed over old segments of 16 and 4 keep both
        // and leave 0 needed.
        wc.unitsRemaining -= byUnitLength;
        
        if (bContinuousBlockGranted) {
          break;
        }

      }

      // Old segments not reached by the reuse loop go back onto their free lists.
      while (itOffsets.hasNext())
      {
        long lOffset = ((Long)itOffsets.next()).longValue();
        byte byUnitLength = ((Byte)itLengths.next()).byteValue();
        freeBlocks(lOffset, byUnitLength);
      }

      // The rest is allocated in pieces of at most 16 units, e.g. 37 units become 16, 16 and 5.
      while (wc.unitsRemaining > 0)
      {
        byte byUnitLength = (byte)Math.min(wc.unitsRemaining, 16);
        long lOffset = allocateBlocks(byUnitLength);
        alArVector.add(new Long(lOffset));
        alArVectorUnitLength.add(new Byte(byUnitLength));
        wc.unitsRemaining -= byUnitLength;
      }
      // The chain lists are cleared here and filled again in the write loop, so afterwards they
      // list exactly the segments just written.
      llExistingChainOffsets.clear();
      llExistingChainUnitLengths.clear();
      // The whole block is serialized once, and each segment below writes the next slice of this
      // array.
      byte[] abyData = new byte[blk.getDataSize()];
      blk.serialize(abyData, 0, abyData.length);
      long lNewBlockStart = ((Long)alArVector.get(0)).longValue();
      long lNewChainEnd = ((Long)alArVector.get(alArVector.size() - 1)).longValue();
      blk.setBlockStart(lNewBlockStart);
      blk.setChainStart(lNewBlockStart);
      blk.setChainEnd(lNewChainEnd);
      
      int iCurrentWriteCursor = 0;
      for (int i = 0; i < alArVector.size(); i++)
      {
        long lNewOffset = ((Long)alArVector.get(i)).longValue();
        byte byLength = ((Byte)alArVectorUnitLength.get(i)).byteValue();
        // Each segment carries its unit length times the block size minus one block header, e.g. a
        // 16-unit segment of 64-byte blocks carries 1024 bytes minus Block.HEADER_SIZE.
        int iDataMaxLength = this.header.getBlockSize() * byLength - Block.HEADER_SIZE;
        if (lNewBlockStart == -1L) {
          lNewBlockStart = lNewOffset;
        }
        long lNextOffset = -1L;
        if (i + 1 < alArVector.size()) {
          lNextOffset = ((Long)alArVector.get(i + 1)).longValue();
        }
        this.fileAccessor.seek(lNewOffset);
        blk.setNextOffset(lNextOffset);
        blk.setUnitLength(byLength);
        
        // Each segment takes as many of the remaining bytes as fit, and the next offset written
        // into its header links it to the following segment, with -1 on the last.
        int iDataLength = Math.min((int)wc.bytesRemaining, iDataMaxLength);
        blk.setDataLength(iDataLength);
        blk.writeHeader((DataOutput) this.fileAccessor);

        this.fileAccessor.write(abyData, iCurrentWriteCursor, iDataLength);
        
        iCurrentWriteCursor += iDataLength;
        wc.bytesRemaining -= iDataLength;
        llExistingChainOffsets.add(new Long(lNewOffset));
        llExistingChainUnitLengths.add(new Byte(byLength));
      }

      // Any bytes left over mean the segments were too small for the serialized data, and this
      // throws DbException.
      if (wc.bytesRemaining != 0L)
      {
        throw new DbException("[BlockFile.saveBlock] Not all data can be written to blocks available");
      }

      long lNewBlockStart_ = blk.getBlockStart();
      Long LlOldOffset = new Long(lOldStartBlockOffset);
      Long LlNewOffset = new Long(lNewBlockStart_);
      // The cache entry under the old start is removed and the block is stored under its new
      // start, so a lookup by either offset reflects the move.
      if ((this.keyNodeCache != null) && ((blk instanceof TreeKeyNode)))
      {
        Block obj = (Block)this.keyNodeCache.remove(LlOldOffset);
        this.keyNodeCache.put(LlNewOffset, blk);
      }
      else if ((this.valueNodeCache != null) && ((blk instanceof TreeValueNode)))
      {
        Block obj = (Block)this.valueNodeCache.remove(LlOldOffset);
        this.valueNodeCache.put(LlNewOffset, blk);
      }
    }

    /**
     * Pushes a segment onto the free list for its unit length: its header gets the old list head
     * as its next offset, its body gets the free-node tag, and the header block records it as the
     * new head.
     */
    private void freeBlocks(long lBlockStart, byte byBlockUnitLength)
      throws DbException
    {
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.freeBlocks][" + this.filePath + "] Freeing block ..." + " lBlockStart=0x" + Long.toHexString(lBlockStart) + " byBlockUnitLength=" + byBlockUnitLength);
      }
      
      // Free lists exist per unit length up to 16, matching the largest segment saveBlock makes.
      if (byBlockUnitLength > 16)
      {
        throw new DbException("[BlockFile.freeBlocks] byBlockUnitLength=" + byBlockUnitLength + " cannot be greater than " + 16);
      }
      FreeNode fn = new FreeNode(this, lBlockStart);
      fn.setUnitLength(byBlockUnitLength);
      long lPrevFreeListHeadOffset = this.header.getHeadFreeBlock(byBlockUnitLength);
      
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.freeBlocks][" + this.filePath + "] lPrevFreeListHeadOffset=0x" + Long.toHexString(lPrevFreeListHeadOffset));
      }
      
      fn.setNextOffset(lPrevFreeListHeadOffset);
      fn.setChainStart(-1L);
      fn.setChainEnd(-1L);

      fn.setDataLength(FreeNode.FREE_NODE_TAG_LENGTH);
      this.fileAccessor.seek(lBlockStart);
      fn.writeHeader((DataOutput) this.fileAccessor);
      this.fileAccessor.write(FreeNode.FREE_NODE_TAG);

      this.header.setHeadFreeBlock(lBlockStart, byBlockUnitLength);
      // Saving the header here writes the new list head at once, outside commit.
      save(this.header);
    }

    /**
     * Returns the start of a run of byBlockUnitLength units, popped from that length's free list
     * when it has one, otherwise appended at the end of the file.
     */
    private long allocateBlocks(byte byBlockUnitLength)
    {
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.allocateBlocks][" + this.filePath + "] Allocating block ..." + " byBlockUnitLength=" + byBlockUnitLength);
      }
      // A head of -1 means the list for this length is empty.
      long lFreeListHower = this.header.getHeadFreeBlock(byBlockUnitLength);
      if (lFreeListHower != -1L)
      {
        long lNextFreeOffset = loadFromDisk((byte)0, lFreeListHower, null).getNextOffset();
        if (debugEnabled) {
          System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.allocateBlocks][" + this.filePath + "] Reusing free node," + " lFreeListHead=0x" + Long.toHexString(lFreeListHower) + " lNextFreeOffset=0x" + Long.toHexString(lNextFreeOffset));
        }
        
        // The popped node's next offset becomes the new head, and the header is saved at once.
        this.header.setHeadFreeBlock(lNextFreeOffset, byBlockUnitLength);
        save(this.header);
        return lFreeListHower;
      }
      long lEndOfFile = this.fileAccessor.length();
      if (debugEnabled) {
        System.out.println(DebugUtil.getLogPrefix() + "[BlockFile.allocateBlocks][" + this.filePath + "] Expanding file, lEndOfFile=0x" + Long.toHexString(lEndOfFile));
      }
      // The file grows by writing one byte at the last position of the new run, e.g. length 4096,
      // block size 64 and 3 units seek to 4287, so the file becomes 4288 bytes and 4096 is
      // returned.
      this.fileAccessor.seek(lEndOfFile + this.header.getBlockSize() * byBlockUnitLength - 1L);
      this.fileAccessor.write(-1);
      return lEndOfFile;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
      // The cast to T is unchecked because of erasure, so the throwable leaves as it is; the
      // RuntimeException return type lets callers write throw sneakyThrow(t), so the compiler sees
      // that branch end.
      throw (T) thrown;
    }

}
