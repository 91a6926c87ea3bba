/*
 * Stand-in for the commercial jscape SSH library's cipher table. The ciphers named here are
 * offered first (the preferred one before the others) when the session is opened.
 */
package com.jscape.inet.ssh.transport;

import java.util.ArrayList;
import java.util.List;

public class AlgorithmFactory
{
	private final List<String> ciphers = new ArrayList<String>();
	private String preferredCipher;

	/** Adds an SSH cipher name; the JCE transformation and key length are kept by the SSH library. */
	public void addCipher(String sshName, String transformation, int keyLength)
	{
		if (!ciphers.contains(sshName))
			ciphers.add(sshName);
	}

	public void setPrefferedCipher(String sshName)
	{
		preferredCipher = sshName;
	}

	/** The ciphers in the order to offer them, the preferred one first. */
	public List<String> getCiphers()
	{
		List<String> list = new ArrayList<String>(ciphers);
		if (preferredCipher != null)
		{
			list.remove(preferredCipher);
			list.add(0, preferredCipher);
		}
		return list;
	}
}
