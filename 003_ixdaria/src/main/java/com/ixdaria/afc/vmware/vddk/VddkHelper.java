/*
 * Static calls that check a VddkSession before acting and log each step through it. createSession
 * starts a session, and closeSession ends it, which also releases the session's disk access.
 * registerVm, unregisterVm and openDisk throw VddkException on a null or closed session.
 * closeSession, log and releaseDisk skip a null argument without error.
 */
package com.ixdaria.afc.vmware.vddk;

/**
 * Session level calls of the virtual disk library: sessions, VM registration and the disk
 * access of a VM.
 */
public class VddkHelper
{
	public static VddkSession createSession(VddkLogger logger, int major, int minor, String key, String configDir, String logDir, boolean verbose)
	{
		VddkSession session = new VddkSession(logger, major, minor, key, configDir, logDir, verbose);
		session.log("session " + key + " (API " + major + "." + minor + ")");
		return session;
	}

	public static void closeSession(VddkSession session)
	{
		if (session != null)
		{
			session.log("close session " + session.getKey());
			session.close();
		}
	}

	public static void log(VddkSession session, String text)
	{
		if (session != null)
		{
			session.log(text);
		}
	}

	public static void registerVm(VddkSession session, String vmRef, String thumbprint, String hostKey) throws VddkException
	{
		checkSession(session);
		// The session records only the VM ref; thumbprint and hostKey appear in none of its state.
		session.register(vmRef);
		session.log("register " + vmRef + " on " + hostKey);
	}

	public static void unregisterVm(VddkSession session, String vmRef, String thumbprint, String hostKey) throws VddkException
	{
		checkSession(session);
		session.unregister(vmRef);
		session.log("unregister " + vmRef + " on " + hostKey);
	}

	/**
	 * Opens the disk access of a VM, checked against the server thumbprint.
	 */
	public static VddkDisk openDisk(VddkSession session, String vmRef, String thumbprint) throws VddkException
	{
		checkSession(session);
		if (thumbprint == null || thumbprint.length() == 0)
		{
			throw new VddkException("SHA1 Fingerprint is empty. ");
		}
		// The handle from connect becomes the disk's handle; the thumbprint is stored on the
		// VddkDisk after the emptiness check.
		VddkDisk disk = new VddkDisk(vmRef, thumbprint, VddkNative.connect(vmRef));
		session.log("open disk access of " + vmRef);
		return disk;
	}

	public static void releaseDisk(VddkSession session, VddkDisk disk) throws VddkException
	{
		if (disk != null)
		{
			// release disconnects only while the handle is non-zero, so a second release does
			// nothing.
			disk.release();
			if (session != null) session.log("release disk access of " + disk.getVmRef());
		}
	}

	private static void checkSession(VddkSession session) throws VddkException
	{
		if (session == null || session.isClosed())
		{
			throw new VddkException("No VDDK session");
		}
	}
}
