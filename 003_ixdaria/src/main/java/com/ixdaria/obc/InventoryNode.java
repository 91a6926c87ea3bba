/*
 * Holds one vSphere inventory entity for a selection tree: its reference, inventory path, leaf
 * name, status, type label, child nodes, and selectable and expandable flags. The stored reference
 * lets the live entity be rebuilt against a ServiceInstance when its children are listed.
 */
package com.ixdaria.obc;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

public class InventoryNode {
  final VMHostVCenter owner;

  private ManagedObjectReference moRef;

  private String path;

  private String name;

  private VMHostStatus status;

  private InventoryNode[] children;

  private String type;

  boolean selectable = false;

  private boolean expandable = false;

  public InventoryNode(VMHostVCenter owner, ConnectionContext conx, ManagedEntity obj, VMHostStatus status, InventoryNode[] children, String type, boolean selectable, boolean expandable) {
    this.owner = owner;
    moRef = obj != null ? obj.getMOR(): null;
    this.status = status;
    this.children = children;
    // Path lookup errors are ignored, and a null or empty result falls back to the vCenter
    // instance name.
    try {
      path = conx.getInventoryPath(obj);
    } catch (Exception ignored) {
    }
    if (path == null || "".equals(path)) {
      path = conx.getServer().getVCenterInstanceName();
    }
    // The name is the text after the last slash, e.g. "dc1/host/esx01" gives "esx01"; a path
    // without a slash is used whole.
    int sep = path.lastIndexOf("/");
    name = sep >= 0 ? path.substring(sep + 1): path;
    this.type = type;
    this.selectable = selectable;
    this.expandable = expandable;
  }

  public ManagedEntity toManagedEntity(ServiceInstance si) {
    // Returns null for a node built without an entity, and the listing methods then find no
    // children under it.
    return moRef != null ? MorUtil.createExactManagedEntity(si.getServerConnection(), moRef): null;
  }

  public boolean isValid() {
    return status == VMHostStatus.Valid;
  }

  public boolean isSelectable() {
    return selectable;
  }

  public boolean isExpandable() {
    return expandable;
  }

  public VMHostStatus getStatus() {
    return status;
  }

  public InventoryNode[] getChildren() {
    return children;
  }


  public String getPath() {
    return path;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return ConnectionContext.formatDisplayName(type, name);
  }
}
