/*
 * Lists the children of vSphere inventory nodes for a selection tree: locations (folders and
 * datacenters), hosts and clusters, resource pools and datastores. Each list method turns an
 * InventoryNode back into a live entity through the ConnectionContext's ServiceInstance, wraps
 * each suitable child in a new node with a status, sorts the level by display name, and returns
 * null instead of an empty list. Host checks go through the server's isConfigOptionValid with the
 * filter, and nothing expands until setFilter has set a non-empty filter. The list helpers near
 * the end walk a whole level type recursively through collectNodes.
 */
package com.ixdaria.obc;

import com.vmware.vim25.HostSystemConnectionState;
import com.vmware.vim25.mo.ClusterComputeResource;
import com.vmware.vim25.mo.ComputeResource;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class InventoryTreeBuilder {
  final VMHostVCenter owner;
  private ConnectionContext settings;

  /**
   * Passed to isConfigOptionValid for host checks; while it is null or empty, no node can be
   * expanded.
   */
  private String filter;

  public InventoryTreeBuilder(VMHostVCenter owner, ConnectionContext s) {
    this.owner = owner;
    filter = null;
    settings = s;
  }

  public void setFilter(String f) {
    filter = f;
  }

  /**
   * Gate for every list method: it needs a non-empty filter and a node marked expandable, so leaf
   * nodes end the recursion in collectNodes.
   */
  private boolean canExpand(InventoryNode n) {
    return filter != null && filter.length() > 0 && n != null && n.isExpandable();
  }

  private void sortList(ArrayList lst) {
    Collections.sort(lst, new InventoryNodeComparator(this));
  }

  /**
   * Under a folder, lists its child entities; under a datacenter, lists its VM folder's children
   * and types subfolders as VM folders.
   */
  public ArrayList listLocations(InventoryNode n) {
    if (! canExpand(n)) {
      return null;
    }
    ServiceInstance si = settings.getServiceInstance();
    ManagedEntity obj = n.toManagedEntity(si);
    ArrayList locations = new ArrayList();
    try {
      ManagedEntity[] children = null;
      boolean isDc = false;
      if (obj instanceof Folder) {
        children = ((Folder) obj).getChildEntity();
      } else if (obj instanceof Datacenter) {
        children = ((Datacenter) obj).getVmFolder().getChildEntity();
        isDc = true;
      }
      if (children != null && children.length > 0) {
        for (ManagedEntity child: children) {
          String type = null;
          // A folder starts as DatacenterNotFound and becomes Valid only when a datacenter can be
          // resolved for it; entities other than folders and datacenters are skipped.
          VMHostStatus status = VMHostStatus.DatacenterNotFound;
          if (child instanceof Folder) {
            type = isDc ? VSphereObjectKind.GeneralVmFolder.toString(): VSphereObjectKind.GeneralFolder.toString();
            if (settings.getDatacenter(child) != null) {
              status = VMHostStatus.Valid;
            }
          } else if (child instanceof Datacenter) {
            type = VSphereObjectKind.DataCenter.toString();
            status = VMHostStatus.Valid;
          } else {
            continue;
          }
          // Only Valid children are selectable, but every folder and datacenter stays expandable.
          locations.add(new InventoryNode(owner, settings, child, status, null, type, status == VMHostStatus.Valid, true));
        }
      }
    } catch (Exception ignored) {
    }
    // An exception stops the scan but keeps the children added so far, which are still sorted and
    // returned.
    if (locations.size() > 0) {
      sortList(locations);
      return locations;
    }
    return null;
  }

  /**
   * Lists hosts, clusters and folders under a folder, a datacenter's host folder, or a compute
   * resource; a compute resource with fewer than two hosts lists nothing.
   */
  public ArrayList listHostsAndClusters(InventoryNode n) {
    if (! canExpand(n)) {
      return null;
    }

    ServiceInstance si = settings.getServiceInstance();
    ManagedEntity obj = n.toManagedEntity(si);
    ArrayList groups = new ArrayList();
    try {
      ManagedEntity[] children = null;
      if (obj instanceof Folder) {
        children = ((Folder) obj).getChildEntity();
      } else if (obj instanceof Datacenter) {
        children = ((Datacenter) obj).getHostFolder().getChildEntity();
      } else if (obj instanceof ComputeResource) {
        children = ((ComputeResource) obj).getHosts();
        if (children.length <= 1) {
          children = null;
        }
      }
      if (children != null && children.length > 0) {
        for (ManagedEntity child: children) {
          // Each child has its own try, so one entity that fails to load is dropped without losing
          // its siblings.
          try {
          if (child instanceof Folder) {
            // Folders are containers only: InValid and not selectable, but expandable.
            groups.add(new InventoryNode(owner, settings, child, VMHostStatus.InValid, null, VSphereObjectKind.GeneralFolder.toString(), false, true));
          } else if (child instanceof ComputeResource) {
            VMHostStatus status = VMHostStatus.ClusterNoHost;
            ComputeResource server = (ComputeResource) child;
            // Only disconnected or unsupported hosts become child nodes, as alerts; supported
            // connected hosts just set valid.
            ArrayList nodes = new ArrayList();
            boolean valid = false;
            HostSystem[] hosts = server.getHosts();
            if (hosts != null && hosts.length > 0) {
              for (HostSystem h: hosts) {
                VMHostStatus s = null;
                if (h.getRuntime().getConnectionState() == HostSystemConnectionState.connected) {
                  if (settings.getServer().isConfigOptionValid(filter, settings.getComputeResource(child), h)) {
                    valid = true;
                  } else {
                    s = VMHostStatus.HostNotSupport;
                  }
                } else {
                  s = VMHostStatus.NotAccessible;
                }
                if (s != null) {
                  nodes.add(new InventoryNode(owner, settings, h, s, null, VSphereObjectKind.Host.toString(), false, false));
                }
              }
              // Some supported host among several gives InValid, because the cluster is then
              // expanded rather than chosen; exactly one supported host gives Valid; no supported
              // host gives ClusterAllHostsNotSupport for a cluster, HostNotSupport otherwise. E.g.
              // three hosts with one disconnected: valid, status InValid, one NotAccessible alert
              // child.
              if (valid) {
                if (hosts.length > 1) {
                  status = VMHostStatus.InValid;
                } else if (nodes.size() > 0) {
                  valid = false;
                } else {
                  status = VMHostStatus.Valid;
                }
              }
              if (! valid) {
                if (child instanceof ClusterComputeResource) {
                  status = VMHostStatus.ClusterAllHostsNotSupport;
                } else {
                  status = VMHostStatus.HostNotSupport;
                }
              }
            } else {
              // A compute resource without hosts keeps status ClusterNoHost and gets itself as its
              // single alert child.
              nodes.add(new InventoryNode(owner, settings, child, VMHostStatus.ClusterNoHost, null, VSphereObjectKind.Cluster.toString(), false, false));
            }
            // Selectable only with exactly one host and expandable only with more than one; a null
            // host array makes it neither.
            groups.add(new InventoryNode(owner, settings, child, status, (InventoryNode[]) nodes.toArray(new InventoryNode[nodes.size()]), VSphereObjectKind.Cluster.toString(),
              hosts != null && hosts.length == 1, hosts != null && hosts.length > 1));
          } else if (child instanceof HostSystem) {
            VMHostStatus status = VMHostStatus.NotAccessible;
            HostSystem h = (HostSystem) child;
            if (h.getRuntime().getConnectionState() == HostSystemConnectionState.connected) {
              if (settings.getServer().isConfigOptionValid(filter, settings.getComputeResource(child), h)) {
                status = VMHostStatus.Valid;
              } else {
                status = VMHostStatus.HostNotSupport;
              }
            }
            // A standalone host is selectable whatever its status, and never expandable.
            groups.add(new InventoryNode(owner, settings, child, status, null, VSphereObjectKind.Host.toString(), true, false));
          }
          } catch (Exception ignored) {
          }
        }
      }
    } catch (Exception ignored) {
    }
    if (groups.size() > 0) {
      sortList(groups);
      return groups;
    }
    return null;
  }
  /**
   * Lists pools under a compute resource (its root pool, labelled Cluster), a pool (its sub-pools,
   * with vApps labelled VApp), or a host (its compute resource's root pool, labelled by its own
   * kind). Every result is Valid, selectable and expandable.
   */
  public ArrayList listPoolNodes(InventoryNode n) {
    if (! canExpand(n)) {
      return null;
    }
    ServiceInstance si = settings.getServiceInstance();
    ManagedEntity obj = n.toManagedEntity(si);
    ArrayList nodes = new ArrayList();
    try {
      ResourcePool[] children = null;
      boolean isHost = false;
      if (obj instanceof ComputeResource) {
        children = new ResourcePool[1];
        children[0] = ((ComputeResource) obj).getResourcePool();
        isHost = true;
      } else if (obj instanceof ResourcePool) {
        children = ((ResourcePool) obj).getResourcePools();
      } else if (obj  instanceof HostSystem) {
        children = new ResourcePool[1];
        ComputeResource server = settings.getComputeResource(obj);
        children[0] = server.getResourcePool();
      }
      if (children != null && children.length > 0) {
        for (ResourcePool child: children) {
          String type = isHost ? VSphereObjectKind.Cluster.toString(): 
            child instanceof VirtualApp ? VSphereObjectKind.VApp.toString(): VSphereObjectKind.ResourcePool.toString();
          nodes.add(new InventoryNode(owner, settings, child, VMHostStatus.Valid, null, type, true, true));
        }
      }
    } catch (Exception ignored) {
    }
    if (nodes.size() > 0) {
      sortList(nodes);
      return nodes;
    }
    return null;
  }

  /**
   * Datastores reachable from a compute resource's hosts, from a single host, or from the hosts of
   * the compute resource that owns any other entity.
   */
  public ArrayList listDatastores(InventoryNode n) {
    if (! canExpand(n)) {
      return null;
    }
    ServiceInstance si = settings.getServiceInstance();
    ManagedEntity obj = n.toManagedEntity(si);
    ArrayList nodes = new ArrayList();
    ArrayList names = new ArrayList();
    try {
      ComputeResource server = null;
      HostSystem[] hosts = null;
      if (obj instanceof ComputeResource) {
        server = (ComputeResource) obj;
        hosts = server.getHosts();
      } else {
        server = settings.getComputeResource(obj);
        if (obj instanceof HostSystem) {
          hosts = new HostSystem[1];
          hosts[0] = (HostSystem) obj;
        } else {
          hosts = server != null ? server.getHosts() : null;
        }
      }
      if (server != null && hosts != null && hosts.length > 0) {
        for (HostSystem h: hosts) {
          try {
          ArrayList alerts = new ArrayList();
          VMHostStatus status = VMHostStatus.HostNotSupport;
          if (settings.getServer().isConfigOptionValid(filter, server, h)) {
            status = VMHostStatus.Valid;
          }
          // An unsupported host becomes an alert node that is attached as a child to every
          // datastore first seen through that host.
          if (status != VMHostStatus.Valid) {
            alerts.add(new InventoryNode(owner, settings, h, status, null, VSphereObjectKind.Host.toString(), false, false));
          }
          Datastore[] children = h.getDatastores();
          if (children != null && children.length > 0) {
            for (Datastore s: children) {
              String path = settings.getEntityPath(s, false);
              // Datastores are deduplicated by entity path, so one shared by several hosts appears
              // once, with the status and alerts of the first host that lists it.
              if (! names.contains(path)) {
                names.add(path);
                VMHostStatus childStatus = status;
                // Inaccessibility is checked before hasVmxnet3Nic, and either one replaces the
                // host's status; e.g. an inaccessible datastore on an unsupported host reports
                // NotAccessible.
                if (! s.getSummary().isAccessible()) {
                  childStatus = VMHostStatus.NotAccessible;
                } else if (VMHostVCenter.hasVmxnet3Nic(h, s)) {
                  childStatus = VMHostStatus.NfsDatastoreNotSupport;
                }
                nodes.add(new InventoryNode(owner, settings, s, childStatus, (InventoryNode[]) alerts.toArray(new InventoryNode[alerts.size()]), VSphereObjectKind.Datastore.toString(), true, false));
              }
            }
          }
          } catch (Exception ignored) {
          }
        }
      }
    } catch (Exception ignored) {
    }
    if (nodes.size() > 0) {
      sortList(nodes);
      return nodes;
    }
    return null;
  }

  public InventoryNode getRootNode() {
    // The root folder is only a starting point: InValid and not selectable, but expandable.
    return new InventoryNode(owner, settings, settings.getServiceInstance().getRootFolder(), VMHostStatus.InValid, null, VSphereObjectKind.RootFolder.toString(), false, true);
  }

  /**
   * This and the next two methods build unselectable, expandable starting nodes for the containing
   * datacenter or compute resource; if that lookup gives null, the node holds no entity and lists
   * nothing.
   */
  public InventoryNode getDatacenterNode(InventoryNode n) {
    if (n != null) {
      ServiceInstance si = settings.getServiceInstance();
      ManagedEntity obj = n.toManagedEntity(si);
      return new InventoryNode(owner, settings, settings.getDatacenter(obj), VMHostStatus.InValid, null, VSphereObjectKind.DataCenter.toString(), false, true);
    }
    return null;
  }

  public InventoryNode getClusterNode(InventoryNode n) {
    if (n != null) {
      ServiceInstance si = settings.getServiceInstance();
      ManagedEntity obj = n.toManagedEntity(si);
      return new InventoryNode(owner, settings, settings.getComputeResource(obj), VMHostStatus.InValid, null, VSphereObjectKind.Cluster.toString(), false, true);
   }
   return null;
  }

  public InventoryNode getHostNode(InventoryNode n) {
    if (n != null) {
      ServiceInstance si = settings.getServiceInstance();
      ManagedEntity obj = n.toManagedEntity(si);
      // A host stays a host, so listDatastores looks at it alone; anything else is widened to its
      // compute resource, which covers all of its hosts.
      return new InventoryNode(owner, settings, obj instanceof HostSystem ? obj : settings.getComputeResource(obj), VMHostStatus.InValid, null, obj instanceof HostSystem ? VSphereObjectKind.Host.toString(): VSphereObjectKind.Cluster.toString(), false, true);
    }
    return null;
  }

  /**
   * Returns "New Virtual Machine", or the first of "New Virtual Machine 1", "New Virtual Machine
   * 2" and so on that no VM uses; e.g. with the base name and "1" taken, it returns "New Virtual
   * Machine 2". Lookup failures only shrink the set of known names.
   */
  public String generateVmName(String prefix) {
    ArrayList existingVms = new ArrayList();
    try {
      ManagedEntity[] vms = settings.getServer().getInventoryNavigator().searchManagedEntities("VirtualMachine");
      for (ManagedEntity vm: vms) {
        try {
          existingVms.add(vm.getName());
        } catch (Exception ignored) {
        }
      }
    } catch (Exception ignored) {
    }
    int count = 1;
    String template = "New Virtual Machine";
    String vmName = template;
    while (existingVms.contains(vmName)) {
      vmName = template + " " + count++;
    }
    return vmName;
  }

  /**
   * Walks every location depth-first from the root's children and returns the selectable ones, or
   * null if there are none.
   */
  public ArrayList listAllLocations() {
    ArrayList locations = new ArrayList();

    ArrayList children = listLocations(getRootNode());
    if (children != null) {
      for (Iterator iter = children.iterator(); iter.hasNext(); ) {
        InventoryNode node = (InventoryNode) iter.next();
        collectNodes("Location", node, locations);
      }
    }
    if (locations.size() > 0) {
      return locations;
    }
    return null;
  }

  /**
   * Hosts and clusters throughout the datacenter containing n, found by walking down from its host
   * folder.
   */
  public ArrayList listHosts(InventoryNode n) {
    ArrayList hosts = new ArrayList();
    InventoryNode dc = getDatacenterNode(n);
    ArrayList children = listHostsAndClusters(dc);
    if (children != null) {
      for (Iterator iter = children.iterator(); iter.hasNext(); ) {
        InventoryNode node = (InventoryNode) iter.next();
        collectNodes("Host/Cluster", node, hosts);
      }
    }
    if (hosts.size() > 0) {
      return hosts;
    }
    return null;
  }

  /**
   * Resource pools throughout the compute resource containing n, starting from its root pool.
   */
  public ArrayList listResourcePools(InventoryNode n) {
    ArrayList pools = new ArrayList();
    InventoryNode cluster = getClusterNode(n);
    ArrayList children = listPoolNodes(cluster);
    if (children != null) {
      for (Iterator iter = children.iterator(); iter.hasNext(); ) {
        InventoryNode node = (InventoryNode) iter.next();
        collectNodes("Resource Pool", node, pools);
      }
    }
    if (pools.size() > 0) {
      return pools;
    }
    return null;
  }

  /**
   * Datastores of n's host, or of every host of its compute resource.
   */
  public ArrayList listStorage(InventoryNode n) {
    ArrayList storage = new ArrayList();
    InventoryNode host = getHostNode(n);
    ArrayList stores = listDatastores(host);
    if (stores != null) {
      for (Iterator iter = stores.iterator(); iter.hasNext(); ) {
        InventoryNode node = (InventoryNode) iter.next();
        collectNodes("Storage", node, storage);
      }
    }
    if (storage.size() > 0) {
      return storage;
    }
    return null;
  }

  /**
   * Pre-order walk: adds n when it is selectable, then recurses into its children of the same
   * kind, so each parent comes before its descendants and siblings stay in display-name order. An
   * unknown direction adds only n.
   */
  private void collectNodes(String direction, InventoryNode n, ArrayList nodes) {
    if (n.isSelectable()) {
      nodes.add(n);
    }
    ArrayList children = null;
    if ("Location".equals(direction)) {
      children = listLocations(n);
    } else if ("Host/Cluster".equals(direction)) {
      children = listHostsAndClusters(n);
    } else if ("Resource Pool".equals(direction)) {
      children = listPoolNodes(n);
    } else if ("Storage".equals(direction)) {
      children = listDatastores(n);
    }
    if (children != null) {
      for (Iterator iter = children.iterator(); iter.hasNext(); ) {
        InventoryNode node = (InventoryNode) iter.next();
        collectNodes(direction, node, nodes);
      }
    }
  }
}
