/*
 * Specializes VmConfig for virtual machines backed up through VDDK with changed block tracking
 * (CBT). Static checks test the host OS, VDDK availability, the licence, the template state and
 * the CBT capability through the vim25 API. validate adds session and raw-disk checks on an
 * instance. enableChangeTracking reconfigures the VM through a server task and reports the
 * resulting CBT flag. Checked exceptions, mostly VddkException, are rethrown through sneakyThrow,
 * so several methods throw them without declaring them.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.vmware.vddk.VddkException;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;

public class VddkVm extends VmConfig {

   private static final ObjectType backupMethod = ObjectType.VirtualMachineVddk;
   
   /**
    * Extra names that addUuidKeys appends after the VmConfig keys.
    */
   private static final String[] stateFiles = {"checkpoint.vmState"};
   
   protected VddkVm(ConnectionContext serviceRoot, VirtualMachine vm, ListPair list) {
       
       super(serviceRoot, vm, list);  
   }

   VddkVm(ConnectionContext serviceRoot, short version, int key, int idx, String uuid, byte[] key2) {
       
       super(serviceRoot, version, key, idx, uuid, key2);       
   }
   
   /**
    * Returns null instead of an instance when the context or the VM is null.
    */
   public static 
   VddkVm create( ConnectionContext serviceRoot, VirtualMachine vm, ListPair list) {
                  
       VddkVm ret = null;
    
       if( serviceRoot != null && vm != null ) {

           ret = new VddkVm( serviceRoot, vm, list);
       }

       return ret;
   }
   
   @Override
   public 
   ObjectType getType2() {
       
       return( VddkVm.backupMethod);
   }
   
   @Override
   public
   String getContainerPath() {

       return( EntityKind.VddkVm.toString());
   }
   
   /**
    * Builds a second VddkVm for obj from a ListPair filled by this instance's exportTo, then
    * compares the two with equals. An obj that is not a VirtualMachine, or any exception, gives
    * false.
    */
   @Override
   public 
   boolean checkEntity(ManagedEntity obj) {
       
       boolean ret = false;
       
       if ( obj instanceof VirtualMachine ) {
                      
           try {
                              
               ListPair tmpPair = ListPair.create();
               
               exportTo( tmpPair);
              
               ret = equals( VddkVm.create( getContext(), (VirtualMachine)obj, tmpPair));
           }
           catch( Exception e) {

               ret = false;   
           }
       }
              
       return( ret);       
   }

   @Override
   protected 
   boolean shouldSkip( FileEntry file) {
       
       // Skips .vmsn and .vmss files in addition to whatever VmConfig skips.
       return( file.getName().endsWith( ".vmsn") || 
               file.getName().endsWith( ".vmss") ||
               super.shouldSkip( file));
   }

   @Override
   protected 
   boolean shouldSkipDisk( FileEntry file) {

       // Also skips .vmsd files among the disk files.
       return( file.getName().endsWith( ".vmsd") ||
               super.shouldSkipDisk( file));
   }

   @Override
   protected 
   void addUuidKeys(boolean arrayFlag, boolean fullListing, ArrayList retKeys) {

       super.addUuidKeys(arrayFlag, fullListing, retKeys);
       
       if( VddkVm.stateFiles != null) {

           for( String file : VddkVm.stateFiles) { 
           
               retKeys.add( file);
           }
       }
   }
   
   /**
    * Builds a plain VmConfig through VmConfig.create (with false) from this VM and its exported
    * list, then copies this instance's paths into it; any exception gives null.
    */
   public 
   VmConfig cloneConfig() {
       
       try {

           ListPair tmpPair = ListPair.create();
           
           exportTo(tmpPair);
           
           VmConfig tmpVm = VmConfig.create( getContext(), this.vm, tmpPair, false);
        
           tmpVm.copyPathsFrom( this);
           
           return tmpVm;
       }
       catch (Exception e) {

           return null;
       }
   }
   
   /**
    * The checks run in a fixed order, and the first one that fails throws a VddkException with its
    * reason, undeclared through sneakyThrow. A VM that passes them all gets whether CBT is
    * currently enabled, so false means supported but not yet enabled.
    */
   protected static
   boolean checkSupported( VMHostVCenter vmhost, VirtualMachine vm) {
       
       try {

       if( ! vmhost.isOsSupported()) {
           
           throw new VddkException( "Operating system is not support to use VDDK");
       }       
       
       if( ! vmhost.isVddkAvailable()) {
           
           throw new VddkException( "Server version is not support to use VDDK");
       }

       if( ! vmhost.checkVmVddkLicense( vm)) {

           throw new VddkException( "Server license is not support to use VDDK");
       }
       
       VirtualMachineConfigInfo vmCfg = vm.getConfig();

       if( vmCfg == null) {
           
           throw new VddkException( "VM is not in a valid connection status");
       }

       if( vmCfg.isTemplate()) {
           
           throw new VddkException( "VM template is not support to use VDDK");
       }
                          
       if( ! isChangeTrackingSupported( vm)) {
           
           throw new VddkException( "VM hardware version is not support to use VDDK");           
       }
       
       return( VddkVm.isChangeTrackingEnabled( vm));       
       }
       catch( Throwable thrown) {

           throw sneakyThrow( thrown);
       }
   }
   
   public 
   boolean isSupported2() {
       
       return( VddkVm.checkSupported( getContext().getHost(), this.vm));
   }
   
   /**
    * Stops at the first failing check: no VDDK session on the host, needsSerialization false, or
    * raw disks found once refreshDiskFlags has run.
    */
   public 
   void validate() throws VddkException {
        
       if( getContext().getHost().getVddkSession() == null) {
           
           throw new VddkException( "Fail to initialize VDDK library");           
       }

       if( ! needsSerialization()) {
           
           throw new VddkException( "VM is not in a valid connection status");
       }
       
       this.refreshDiskFlags();
       
       if( hasRawDisks()) {

          throw new VddkException( "VM raw disk is not support to use VDDK");
       }
   }
   
   public
   boolean isRawDevice() {
       
       return( false);
   }

   public
   boolean isChangeTrackingEnabled() {

       return( VddkVm.isChangeTrackingEnabled( this.vm));
   }

   /**
    * Reads the VM's configuration again, so its device list is current.
    */
   public
   void reloadDevices() {

       // Exceptions from reload are rethrown unchanged through sneakyThrow, and the disk flags are
       // refreshed only when reload succeeds.
       try {

           this.vm.reload();
       }
       catch( Exception e) {

           throw sneakyThrow( e);
       }

       refreshDiskFlags();
   }

   /**
    * Whether a virtual disk of the VM carries no change id, i.e. is not tracked yet.
    */
   public
   boolean hasDeviceWithoutChangeTracking() {

       VirtualDevice[] devices = this.vm.getConfig().getHardware().getDevice();

       for( int i = 0; devices != null && i < devices.length; i++) {

           if( devices[i] instanceof VirtualDisk) {

               VirtualDeviceBackingInfo backing = devices[i].getBacking();
               String changeId = null;

               // Only these five backing types carry a change id. A disk with any other backing
               // keeps changeId null and so counts as untracked.
               if( backing instanceof VirtualDiskFlatVer2BackingInfo)
                   changeId = ( ( VirtualDiskFlatVer2BackingInfo) backing).getChangeId();
               else if( backing instanceof VirtualDiskSparseVer2BackingInfo)
                   changeId = ( ( VirtualDiskSparseVer2BackingInfo) backing).getChangeId();
               else if( backing instanceof VirtualDiskSeSparseBackingInfo)
                   changeId = ( ( VirtualDiskSeSparseBackingInfo) backing).getChangeId();
               else if( backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
                   changeId = ( ( VirtualDiskRawDiskMappingVer1BackingInfo) backing).getChangeId();
               else if( backing instanceof VirtualDiskRawDiskVer2BackingInfo)
                   changeId = ( ( VirtualDiskRawDiskVer2BackingInfo) backing).getChangeId();

               if( changeId == null || changeId.length() == 0) {

                   return( true);
               }
           }
       }

       return( false);
   }

   /**
    * Every failure, including the template and suspended checks, is caught by the inner catch and
    * rethrown as a VddkException that carries it as the cause. A task that ends without success
    * gives the same exception with a null cause.
    */
   public 
   boolean enableChangeTracking( boolean enable) {

       try {
           
       Exception ex = null;
        
       try {
           
           if( isTemplate2()) {
               
               throw new VddkException( "VM template is not support to use VDDK");
           }

           if( getDefaultMode() == ConnectionState.Suspended) {
               
               throw new VddkException( "VM is suspended");
           }
           
           VirtualMachineConfigSpec config = new VirtualMachineConfigSpec();
           
           // The current change version goes into the spec, so the server can refuse the
           // reconfiguration if the configuration changed after it was read.
           config.setChangeVersion( this.vm.getConfig().getChangeVersion());
           
           config.setChangeTrackingEnabled( enable);
           
           Task task = this.vm.reconfigVM_Task( config);
           
           // On success the result is read again from the VM rather than taken from enable, so the
           // caller sees the flag the server actually applied.
           if ( getContext().waitForTask( task))  {
               
               return( VddkVm.isChangeTrackingEnabled( this.vm));
           }
           }
           catch( Exception e) {
               
               ex = e;
           }
       
           throw new VddkException( "Fail to enable Changed Block Tracking (CBT) option", ex); 
       }
       catch( Throwable thrown) {

           throw sneakyThrow( thrown);
       }
   }

   /**
    * A null vm throws a RuntimeException and a missing capability flag throws a VddkException;
    * both leave unchanged through sneakyThrow.
    */
   private static
   boolean isChangeTrackingSupported( VirtualMachine vm) {

       try {
       
           if ( vm == null) {

               throw new RuntimeException( "vm is NULL");
           }

           Boolean ret = vm.getCapability().getChangeTrackingSupported();
           
           if ( ret == null) {

               throw new VddkException( "VM hardware version is not support to use VDDK");
           }
           else { 
      
               return( ret.booleanValue());
           }
           }       
           catch( Throwable thrown) {

               throw sneakyThrow( thrown);
           }
   }
   
   /**
    * Follows the same rules as isChangeTrackingSupported, but reads the flag from the VM's config.
    */
   private static
   boolean isChangeTrackingEnabled( VirtualMachine vm) {

       try {

           if ( vm == null) {

               throw new RuntimeException( "vm is NULL");
           }

           Boolean ret = vm.getConfig().getChangeTrackingEnabled();

           if ( ret == null) {

               throw new VddkException( "VM hardware version is not support to use VDDK");
           }
           else {

               return( ret.booleanValue());
           }
           }
           catch( Throwable thrown) {

               throw sneakyThrow( thrown);
           }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable>
   RuntimeException sneakyThrow( Throwable thrown) throws T {

       // The cast to T is unchecked and erased, so the original throwable leaves as it is; the
       // RuntimeException return type only lets callers write throw sneakyThrow(...).
       throw (T) thrown;
   }
}
