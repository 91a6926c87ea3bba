/*
 * Holds one disk's changed-block data for a backup: its identity (path, index, change id, key),
 * its labels, and a ChangeInfo of change names and changed extents. collectChanges opens the disk
 * through VddkLibrary, fills the ChangeInfo and closes the disk again. getBlockList and
 * getChangeIterator then pass that data, with the session and the change handle, to the VDDK
 * wrappers. write and readFrom save and restore only the ChangeInfo, using the inherited
 * serialization helpers. open, close and the two getters share the handle and changeHandle fields.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.VddkBlockList;
import com.ixdaria.afc.vmware.vddk.VddkChangeIterator;
import com.ixdaria.afc.vmware.vddk.VddkDisk;
import com.ixdaria.afc.vmware.vddk.VddkException;
import com.ixdaria.afc.vmware.vddk.VddkLibrary;
import com.ixdaria.afc.vmware.vddk.VddkSession;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.ArrayList;
import java.util.Iterator;

public class CbtDisk extends SerialNode implements VimEnumConstants {

   private String path = null;

   /**
    * Stays -1 until a disk drive or setIndex supplies a value; hasValidIdentity treats any
    * negative value as missing.
    */
   private int index = -1;

   private ChangeInfo changes;

   private String sourceId;

   private String diskKey;

   private String name;

   private String label;

   private String note;

   private VddkSession handle = null;

   /**
    * Native change handle from VddkLibrary.openDisk; 0 means no disk is open, and open checks it
    * before opening another.
    */
   private long changeHandle = 0;

   public CbtDisk( ConnectionContext serviceRoot, 
                   String snapshotInfo, 
                   String diskName, 
                   VmDiskDrive vddkDisk, 
                   String changeId, 
                   String smDiskKey) {

       super( serviceRoot);

       name = snapshotInfo;

       changes = new ChangeInfo( this);

       diskKey = smDiskKey;

       sourceId = changeId;

       if( vddkDisk != null) {
           
           path = vddkDisk.getRefId();
           
           index = vddkDisk.getVddkDiskKey();
       }

       // The label is the disk name, or the snapshot info when the name is null or empty; for
       // example, diskName "" gives a label equal to name.
       if( ( diskName != null) && ! diskName.equals( "")) {

           label = diskName;
       }
       else {

           label = snapshotInfo;
       }

       note = "";
   }

   public String checksum() {

       return path;
   }

   public String getKey() {

       return diskKey;
   }

   public int getIndex() {

       return index;
   }

   /**
    * The change id the changes are counted from (the base of the delta).
    */
   public String getSourceId() {

       return sourceId;
   }

   public String getLabel() {

       return label;
   }

   public String getName() {

       return name;
   }

   private boolean hasValidIdentity() {

       return ( index >= 0) && ( sourceId != null) && ( diskKey != null);
   }

   /**
    * Ready needs an index of 0 or more, a change id and a key, plus non-null change names and at
    * least one extent.
    */
   public boolean isReady() {

       return hasValidIdentity() && changes.hasData();
   }

   public void setPath( String vddkPath) {

       path = vddkPath;
   }

   public void setIndex( int diskIndex) {

       index = diskIndex;
   }

   @Override
   public void write( DataOutput output) {

       writeChanges( output, changes);
   }

   public void readFrom( DataInput input) {

       changes = readChanges( input, null);
   }

   /**
    * After the presence flag, the layout is the name count (0 when names is null), each name, then
    * the extent count and one offset/length pair per extent.
    */
   private void writeChanges( DataOutput output, ChangeInfo changes) {

       if( writePresent( output, changes)) {

           if( changes.names == null) {

               writeLength( output, 0);
           }
           else {

               writeLength( output, changes.names.size());

               for( String name : ( ArrayList<String>) changes.names) {

                   writeString( output, name);
               }
           }

           writeLength( output, changes.extents.size());

           for( Extent extent : ( ArrayList<Extent>) changes.extents) {

               writeLong( output, extent.offset);

               writeLong( output, extent.length);
           }
       }
   }

   private ChangeInfo readChanges( DataInput input, ChangeInfo racers) {

       if( readPresent( input)) {

           ChangeInfo changes = new ChangeInfo( this);

           // The name list is only created for a positive count, so a null list and an empty list
           // both read back as null.
           short count = readLength( input);

           if( count > 0) {

               changes.names = new ArrayList();

               for( int loop = 0; loop < count; loop++) {

                   changes.names.add( readString( input, ( String) null));
               }
           }

           count = readLength( input);

           for( int loop = 0; loop < count; loop++) {

               long offset = readLong( input, ( Long) null);

               long length = readLong( input, ( Long) null);

               changes.extents.add( new Extent( offset, length));
           }

           return changes;
       }
       else {

           return null;
       }
   }

   public void open( VddkSession connection, VddkDisk disk, boolean resume) throws VddkException {

       // An already open disk is closed first, so one instance holds at most one change handle.
       if( changeHandle != 0) {

           close();
       }

       this.handle = connection;

       this.changeHandle = VddkLibrary.openDisk( connection, disk, path, resume);
   }

   public void close() throws VddkException {

       VddkLibrary.closeDisk( handle, changeHandle);

       changeHandle = 0;
   }

   /**
    * Opens with resume set to true and closes in the finally block, so close runs even when a VDDK
    * call throws.
    */
   public void collectChanges( VddkSession connection, VddkDisk disk, ArrayList map) throws VddkException {

       open( connection, disk, true);

       try {

           changes.names = VddkLibrary.getChangeNames( connection, changeHandle);

           if( changes.names != null) {

               // Each map entry must be an Extent. Its offset is kept and its length is replaced
               // by computeChangedLength. New extents are appended to any already held, and
               // nothing is added when the library returns no names.
               for( Object data : map) {

                   Extent extent = ( Extent) data;        

                   long size = connection.computeChangedLength( changeHandle, extent.length.longValue());

                   changes.extents.add( new Extent( extent.offset.longValue(), size));
               }
           }
       }
       finally {

           close();
       }
   }

   /**
    * Passes the session and change handle as they stand; after collectChanges, whose close resets
    * changeHandle, the handle passed is 0.
    */
   public VddkBlockList getBlockList() throws VddkException {

       return( new VddkBlockList( handle, changeHandle, changes.names, changes.extents));
   }

   /**
    * Returns null instead of an iterator when there are no names or no extents.
    */
   public VddkChangeIterator getChangeIterator() throws VddkException {

       if( changes.hasData()) {

           return( new VddkChangeIterator( handle, changeHandle, changes.extents));
       }
       else {

           return( null);
       }
   }

   /**
    * Sums the extent lengths: for example, extents (0, 4096) and (8192, 1024) give 5120. The
    * result is 0 when there is no data.
    */
   public long getChangedSize() {

       long changedSize = 0;

       if( changes.hasData()) {

           Iterator iter = changes.extents.iterator();

           Extent changedExtent = null;

           while( iter.hasNext()) {

               changedExtent = ( Extent) iter.next();

               changedSize += changedExtent.length.longValue();
           }
       }

       return( changedSize);
   }

   public String getNote() {

       return( note);
   }
   
   public void setNote( String descr) {

       note = descr;       
   } 
   
   /**
    * Only forwards the key to VddkLibrary for the given session; no field of this disk is read or
    * set.
    */
   public void setKey( VddkSession connection, String key) {
       
       VddkLibrary.setKey( connection, key);
   }   
}
