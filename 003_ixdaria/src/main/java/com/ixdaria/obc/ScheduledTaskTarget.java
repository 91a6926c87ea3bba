package com.ixdaria.obc;

/**
 * What a saved vCenter scheduled task runs against: an inventory entity, a host profile, the
 * storage resource manager, or something else (not recreated).
 */
public enum ScheduledTaskTarget
{
	Unknown, ManagedEntity, Profile, StorageResourceManager
}
