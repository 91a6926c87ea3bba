/*
 * Specializes VMHostVCenter for vCenter inventories. When SCP transfer is on, the SCP streams
 * created by the base class are kept in openStreams, and the connection count, completion, entry
 * path and percent queries read those streams by index; otherwise they defer to the base class. It
 * also sets which container paths count as root pools or are skipped, which parent entries come
 * before an object, how the instance name is chosen, and how VDDK compatibility and licensing are
 * judged.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.ani.util.VersionUtil;
import com.vmware.vim25.LicenseManagerLicenseInfo;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class VmwareVcenterBackupSet extends VMHostVCenter {
  /**
   * Holds the streams registered by createOutputStream in creation order, which the index-based
   * queries below rely on.
   */
  private ArrayList openStreams = new ArrayList();

  public VmwareVcenterBackupSet(final String hostName, final String username, final String password, String vmid, String name, BackupSetEvent evl, HypervisorType vmtype) {
    super(hostName, username, password, vmid, name, evl, vmtype);
  }

  @Override
  protected void closeStreams() {
    // Base streams close first; each SCP stream's close error is ignored so the remaining streams
    // still close, and then the list is emptied.
    super.closeStreams();
    for (Iterator iter = openStreams.iterator(); iter.hasNext(); ) {
      SCPOutputStream o = (SCPOutputStream) iter.next();
      try {
        o.close();
      } catch (Exception ignored) {
      }
    }
    openStreams.clear();
  }

  @Override
  protected void clearConnectionList() {
    // With SCP transfer on, the tracked streams are forgotten without being closed, and the base
    // list is left as it is.
    if (useScpTransfer()) {
      openStreams.clear();
    } else {
      super.clearConnectionList();
    }
  }

  @Override
  protected int getConnectionCount() {
    if (useScpTransfer()) {
      return openStreams.size();
    }
    return super.getConnectionCount();
  }

  @Override
  protected boolean isComplete(int index) {
    if (useScpTransfer()) {
      // An index outside the list counts as complete, just as getPercent reports 100 and
      // getEntryPath returns an empty string.
      if (index >= 0 && index < openStreams.size()) {
        return ((SCPOutputStream) openStreams.get(index)).isFinished();
      }
      return true;
    }
    return super.isComplete(index);
  }

  @Override
  protected String getEntryPath(int index) {
    if (useScpTransfer()) {
      if (index >= 0 && index < openStreams.size()) {
        SCPOutputStream o = (SCPOutputStream) openStreams.get(index);
        // The directory and file name are joined without adding a separator.
        return o.getRemoteDir() + o.getFileName();
      }
      return "";
    }
    return super.getEntryPath(index);
  }

  @Override
  protected int getPercent(int index) {
    if (useScpTransfer()) {
      if (index >= 0 && index < openStreams.size()) {
        SCPOutputStream o = (SCPOutputStream) openStreams.get(index);
        // Multiplying by 100 before dividing keeps whole-number precision, e.g. 150 of 600 bytes
        // gives 25. A zero-size stream reports from its finished state, because long division by
        // zero throws.
        if (o.getSize() == 0) {
          return o.isFinished() ? 100 : 0;
        }
        return (int) (o.getBytesWritten() * 100L / o.getSize());
      }
      return 100;
    }
    return super.getPercent(index);
  }

  @Override
  protected OutputStream createOutputStream(String target, long size) throws IOException {
    // Only SCP streams are tracked; other stream types are returned untouched.
    OutputStream o = super.createOutputStream(target, size);
    if (useScpTransfer() && (o instanceof SCPOutputStream)) {
      openStreams.add((SCPOutputStream) o);
    }
    return o;
  }

  @Override
  protected boolean isSharedAccess() {
    return useScpTransfer() || super.isSharedAccess();
  }

  @Override
  protected boolean isEsx() {
    // The V2 hypervisor types also count as ESX or ESXi here, besides whatever the base class
    // accepts.
    return vmType == HypervisorType.VM_ESX_V2 || super.isEsx();
  }

  @Override
  protected boolean isEsxi() {
    return vmType == HypervisorType.VM_ESXI_V2 || super.isEsxi();
  }

  @Override
  protected boolean isVimEnabled() {
    return false;
  }

  @Override
  protected String getVCenterInstanceName() {
    // Defaults to the host name; when VersionUtil.matchesVersion does not match the about-info
    // version against "4", the first ComputeResource's name is used instead. Lookup errors keep
    // the host name.
    String instanceName = hostName;
    try {
      if (! VersionUtil.matchesVersion(getServiceInstance().getAboutInfo().getVersion(), "4")) {
        String vmwareType = "ComputeResource";
        ManagedEntity[] mes = getInventoryNavigator().searchManagedEntities(vmwareType);
        if (mes != null && mes.length > 0)
          instanceName = mes[0].getName();
      }
    } catch (Exception ignored) {
    }

    return instanceName;
  }

  @Override
  public String getRootFolderId() {
    return VSphereObjectKind.RootServer.toString();
  }

  @Override
  public boolean isRootResourcePool(InventoryObject o) {
    // True when the container path exactly equals one of these five kind strings.
    for (final String type : new String[]{VSphereObjectKind.RootResourcePool.toString(), VSphereObjectKind.DataCenter.toString(), VSphereObjectKind.Host.toString(), VSphereObjectKind.HostFolder.toString(), VSphereObjectKind.Cluster.toString()}) {
      if (type.equals(o.getContainerPath())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isSkipped(InventoryObject o) {
    String categoryPath = o.getContainerPath();
    for (final String type: new String[] {VSphereObjectKind.VmFolder.toString(), VSphereObjectKind.DatastoreFolder.toString(),
      VSphereObjectKind.NetworkFolder.toString(), VSphereObjectKind.VCenterLicensing.toString(), VSphereObjectKind.VCenterServerSettings.toString(),
      VSphereObjectKind.VCenterCustomAttributes.toString(), VSphereObjectKind.VCenterMessageOfTheDay.toString(),
      VSphereObjectKind.VCenterScheduledTasks.toString(), VSphereObjectKind.VCenterHostProfiles.toString()}) {
      if (type.equals(categoryPath)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void addParentEntries(ManagedEntity obj, ArrayList stream, ArrayList size) {
    // Each entry is inserted at index 0, so the last one added ends up first, and every path is
    // paired with an empty size string so the two lists stay aligned by index. A compute resource
    // ends up as [root pool, compute resource, earlier entries].
    if (obj instanceof ComputeResource) {
      ComputeResource ms = helper.getComputeResource(obj);
      stream.add(0, helper.getEntityPath(ms, false));
      size.add(0, "");
      stream.add(0, helper.getEntityPath(ms.getResourcePool(), false));
      size.add(0, "");
    } else if (obj instanceof Datacenter) {
      Datacenter dc = helper.getDatacenter(obj);
      // Each datacenter folder lookup is guarded on its own, so a failing one is left out while
      // the others and the datacenter are still added; the result starts [datacenter, datastore
      // folder, network folder, VM folder, host folder].
      try {
        stream.add(0, helper.getEntityPath(dc.getHostFolder(), false));
        size.add(0, "");
      } catch (Exception ignored) {
      }
      try {
        stream.add(0, helper.getEntityPath(dc.getVmFolder(), false));
        size.add(0, "");
      } catch (Exception ignored) {
      }
      try {
        stream.add(0, helper.getEntityPath(dc.getNetworkFolder(), false));
        size.add(0, "");
      } catch (Exception ignored) {
      }
      try {
        stream.add(0, helper.getEntityPath(dc.getDatastoreFolder(), false));
        size.add(0, "");
      } catch (Exception ignored) {
      }
      stream.add(0, helper.getEntityPath(dc, false));
      size.add(0, "");
    }
  }

  @Override
  public boolean isVddkCompatible() {
    // Compatible exactly when VersionUtil.matchesVersion matches the server version against "4",
    // the opposite of the test in getVCenterInstanceName.
    return VersionUtil.matchesVersion(getServiceInstance().getAboutInfo().getVersion(), "4");
  }

  @Override
  protected boolean checkVddkLicense() {
    // Judges by the first HostSystem found: true only if every edition key among its license
    // manager's licenses is supported, so an empty array also gives true. No host, a null array or
    // an exception logs getLicenseFail, with the exception message if there is one, and returns
    // false.
    String msg = "";
    try {
      String type = "HostSystem";
      ManagedEntity[] mes = getInventoryNavigator().searchManagedEntities(type);
      if (mes != null && mes.length > 0) {
        HostSystem mo = (HostSystem) mes[0];
        LicenseManagerLicenseInfo[] licenses = mo.getLicenseManager().getLicenses();
        if (licenses != null) {
          for (LicenseManagerLicenseInfo license: licenses) {
            if (! isLicenseSupported(license.getEditionKey())) {
              return false;
            }
          }
          return true;
        }
      }
    } catch (Exception e) {
      msg = " " + e.getMessage();
    }
    logMessage("checkVddkSupportLicense [getLicenseFail" + msg + "]");
    return false;
  }

  @Override
  public boolean checkVmVddkLicense(VirtualMachine vm) {
    // The VM argument is not consulted; the answer comes from isVddkLicensed alone.
    return isVddkLicensed();
  }

  @Override
  public void registerVm(VmConfig v) {
  }

  @Override
  public void unregisterVm(VmConfig v) {
  }
}
