/*
 * Checks ComputerInfo's main output against this JVM's own properties, and its string helpers on a
 * hand-built instance.
 */
package com.ixdaria.afc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ComputerInfoTest
{
	/** Job C13: the main prints this machine's OS, model, CPU, RAM and time zone. */
	@Test
	void mainPrintsThisMachine()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Captures standard output; the finally block restores it even if main throws.
		System.setOut(new PrintStream(buf, true));
		try
		{
			ComputerInfo.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("OS_NAME = " + System.getProperty("os.name")), out);
		assertTrue(out.contains("TIMEZONE = " + TimeZone.getDefault().getID()), out);
		// (?s) lets .* span the lines of the output; RAM size must be either -1 or digits.
		assertTrue(out.matches("(?s).*RAM_SIZE = (-1|\\d+).*"), out);
	}

	@Test
	void osNameWithArchAndPrefixRules()
	{
		ComputerInfo info = new ComputerInfo("id", " Linux ", "", "", -1, "UTC");
		// The OS name is trimmed and joined to the JVM's os.arch with a single space.
		assertEquals("Linux " + System.getProperty("os.arch"), info.getOSNameWithArch());
		assertEquals("VMware-Xeon", info.addPrefix("VMware Virtual Platform", "Xeon"));
		// A blank value becomes an empty string.
		assertEquals("", info.validateInfo("   "));
		assertEquals("", info.getEncryptedCpuModel());
	}
}
