/*
 * A restore destination that holds a name and up to four InventoryNode references. It turns each
 * reference into a vSphere ManagedEntity through the service instance of a given VMHostVCenter
 * whenever asked. Each resolve method returns null for a null reference and otherwise reads scope,
 * so scope must then be non-null.
 */
package com.ixdaria.obc;

import com.vmware.vim25.mo.ManagedEntity;

public class ManagedEntityLocator extends RestoreDestination
{
	protected String name;
	protected InventoryNode primaryRef;
	protected InventoryNode secondaryRef;
	protected InventoryNode tertiaryRef;
	protected InventoryNode quaternaryRef;

	public ManagedEntityLocator()
	{
		name = null;
		primaryRef = null;
		secondaryRef = null;
		tertiaryRef = null;
		quaternaryRef = null;
	}
	
	public ManagedEntityLocator(String name, InventoryNode primary, InventoryNode secondary, InventoryNode tertiary, InventoryNode quaternary)
	{
		// Giving the entities explicitly clears useDefault; the no-argument constructor leaves
		// useDefault as the superclass set it, with every reference null.
		this.useDefault = false;
		this.name = name;
		this.primaryRef = primary;
		this.secondaryRef = secondary;
		this.tertiaryRef = tertiary;
		this.quaternaryRef = quaternary;
	}

	public String getName() {
		return name;
	}

	public InventoryNode getPrimaryRef() {
		return this.primaryRef;
	}

	public ManagedEntity resolvePrimary(VMHostVCenter scope) {
		// Nothing is cached, so every call resolves again against the scope passed in.
		return (primaryRef != null) ? primaryRef.toManagedEntity(scope.getServiceInstance()) : null;
	}

	public InventoryNode getSecondaryRef() {
		return this.secondaryRef;
	}

	public ManagedEntity resolveSecondary(VMHostVCenter scope) {
		return (secondaryRef != null) ? secondaryRef.toManagedEntity(scope.getServiceInstance()) : null;
	}

	public InventoryNode getTertiaryRef() {
		return this.tertiaryRef;
	}

	public ManagedEntity resolveTertiary(VMHostVCenter scope) {
		return (tertiaryRef != null) ? tertiaryRef.toManagedEntity(scope.getServiceInstance()) : null;
	}

	public InventoryNode getQuaternaryRef() {
		return this.quaternaryRef;
	}

	public ManagedEntity resolveQuaternary(VMHostVCenter scope) {
		return (quaternaryRef != null) ? quaternaryRef.toManagedEntity(scope.getServiceInstance()) : null;
	}
}
