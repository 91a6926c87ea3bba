/*
 * Checks that the data codec's writers and readers pair up over one byte stream: each read must
 * consume exactly what its matching write produced. A null that was written reads back as the
 * default the caller passes in. A second test checks when a field-length parameter list counts as
 * a complete block.
 */
package com.ixdaria.obc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class DataCodecTest
{
	/** Reads consume exactly what the writes produced, nulls included, in the same order. */
	@Test
	void roundTripKeepsOrderAndNulls() throws Exception
	{
		DataCodec codec = new DataCodec();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Calendar when = Calendar.getInstance();
		codec.writeString(out, null);
		codec.writeString(out, "vm-1");
		codec.writeInteger(out, null);
		codec.writeObject(out, Long.valueOf(7));
		codec.writeObject(out, "opt");
		codec.writeCalendar(out, when);
		codec.writeEnum(out, FileType.VmFloppyFile);
		// A null enum is written too. The readOrdinal below then gives a number for which
		// fromOrdinal returns null.
		codec.writeEnum(out, null);
		codec.writeCount(out, 3);
		out.close();

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// The string was written as null, so readString returns the default it was given, "none".
		assertEquals("none", codec.readString(in, "none"));
		assertEquals("vm-1", codec.readString(in, null));
		assertEquals(Integer.valueOf(-1), codec.readInteger(in, Integer.valueOf(-1)));
		assertEquals(Long.valueOf(7), codec.readObject(in, null));
		assertEquals("opt", codec.readObject(in, null));
		assertEquals(when.getTimeInMillis(), codec.readCalendar(in, null).getTimeInMillis());
		// readEnumCount and readOrdinal each read one enum slot from writeEnum, one for a value
		// and one for null, and fromOrdinal maps the number back.
		assertEquals(FileType.VmFloppyFile, FileType.fromOrdinal(codec.readEnumCount(in)));
		assertNull(FileType.fromOrdinal(codec.readOrdinal(in)));
		assertEquals(3, codec.readCount(in));
		// The stream is now drained, so no write left unread bytes. A further readInt throws
		// EOFException instead of returning its default.
		assertEquals(-1, in.read());
		assertThrows(EOFException.class, () -> codec.readInt(in, 0));
	}

	/** A parsed parameter list that had its begin and end markers is a complete block. */
	@Test
	void parsedParamListIsACompleteBlock() throws Exception
	{
		FieldLengthParamList p = new FieldLengthParamList();
		p.add("a", "1");
		// A list built with add has no begin or end markers, so it is not complete. Parsing its
		// getBytes output gives a complete one.
		assertFalse(p.isCompleteBlock());
		assertTrue(new FieldLengthParamList(p.getBytes()).isCompleteBlock());
	}
}
