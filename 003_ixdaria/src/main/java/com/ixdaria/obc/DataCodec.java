/*
 * Reads and writes primitive, boxed, string, calendar and enum values on DataInput and DataOutput.
 * Each IOException is rethrown unchecked, so callers need no throws clause. Boxed values and
 * strings sit behind a one-byte presence flag, written by writePresent and read by readPresent, so
 * every writer has a matching reader that must be called in the same order. Primitive reads do not
 * use their nullValue argument: they read directly, and a short stream ends in an EOFException.
 * writeObject adds a type tag so that mixed values can be read back without knowing their type in
 * advance.
 */
package com.ixdaria.obc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Binary codec of the inventory configuration nodes. Nullable values are written behind a
 * presence flag; every read returns the caller's null value when the flag says absent.
 */
public class DataCodec
{
	/**
	 * Tag bytes of writeObject and readObject. They are stored in the data, so renumbering one
	 * would make earlier data read back as a different type.
	 */
	private static final byte T_NULL = 0;
	private static final byte T_STRING = 1;
	private static final byte T_INTEGER = 2;
	private static final byte T_LONG = 3;
	private static final byte T_BOOLEAN = 4;
	private static final byte T_SHORT = 5;
	private static final byte T_BYTE = 6;
	private static final byte T_DOUBLE = 7;
	private static final byte T_FLOAT = 8;
	private static final byte T_CALENDAR = 9;

	public void writeBoolean(DataOutput output, boolean value)
	{
		try { output.writeBoolean(value); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public boolean readBoolean(DataInput input, boolean nullValue)
	{
		try { return input.readBoolean(); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeBoolean(DataOutput output, Boolean value)
	{
		// A null writes only the flag, set to false; readBoolean(input, Boolean) then returns its
		// nullValue.
		if (writePresent(output, value)) writeBoolean(output, value.booleanValue());
	}

	public Boolean readBoolean(DataInput input, Boolean nullValue)
	{
		return readPresent(input) ? Boolean.valueOf(readBoolean(input, false)) : nullValue;
	}

	public void writeByte(DataOutput output, byte value)
	{
		try { output.writeByte(value); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public byte readByte(DataInput input, byte nullValue)
	{
		try { return input.readByte(); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeShort(DataOutput output, short value)
	{
		try { output.writeShort(value); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public short readShort(DataInput input, short nullValue)
	{
		try { return input.readShort(); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeShort(DataOutput output, Short value)
	{
		if (writePresent(output, value)) writeShort(output, value.shortValue());
	}

	public Short readShort(DataInput input, Short nullValue)
	{
		return readPresent(input) ? Short.valueOf(readShort(input, (short) 0)) : nullValue;
	}

	public void writeInt(DataOutput output, int value)
	{
		try { output.writeInt(value); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public int readInt(DataInput input, int nullValue)
	{
		try { return input.readInt(); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeInt(DataOutput output, Integer value)
	{
		// Uses the same format as writeInteger, so data written by either method can be read by
		// readInt(DataInput, Integer) or readInteger.
		writeInteger(output, value);
	}

	public Integer readInt(DataInput input, Integer nullValue)
	{
		return readInteger(input, nullValue);
	}

	public void writeInteger(DataOutput output, Integer value)
	{
		if (writePresent(output, value)) writeInt(output, value.intValue());
	}

	public Integer readInteger(DataInput input, Integer nullValue)
	{
		return readPresent(input) ? Integer.valueOf(readInt(input, 0)) : nullValue;
	}

	public void writeLong(DataOutput output, long value)
	{
		try { output.writeLong(value); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public long readLong(DataInput input, long nullValue)
	{
		try { return input.readLong(); } catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeLong(DataOutput output, Long value)
	{
		if (writePresent(output, value)) writeLong(output, value.longValue());
	}

	public Long readLong(DataInput input, Long nullValue)
	{
		return readPresent(input) ? Long.valueOf(readLong(input, 0L)) : nullValue;
	}

	public void writeString(DataOutput output, String value)
	{
		try
		{
			// writeUTF rejects a string whose modified UTF-8 form exceeds 65535 bytes. That
			// IOException leaves here unchecked, after the presence flag has already been written.
			if (writePresent(output, value)) output.writeUTF(value);
		}
		catch (IOException e) { throw sneakyThrow(e); }
	}

	public String readString(DataInput input, String nullValue)
	{
		try
		{
			return readPresent(input) ? input.readUTF() : nullValue;
		}
		catch (IOException e) { throw sneakyThrow(e); }
	}

	public void writeCalendar(DataOutput output, Calendar value)
	{
		if (writePresent(output, value))
		{
			// Stored as epoch milliseconds followed by the zone ID, so the reader restores both
			// the instant and the zone.
			writeLong(output, value.getTimeInMillis());
			writeString(output, value.getTimeZone().getID());
		}
	}

	public Calendar readCalendar(DataInput input, Calendar nullValue)
	{
		if (!readPresent(input)) return nullValue;
		long time = readLong(input, 0L);
		// The zone string falls back to "GMT" when its flag is absent, and TimeZone.getTimeZone
		// also gives GMT for an ID it does not recognise.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(readString(input, "GMT")));
		cal.setTimeInMillis(time);
		return cal;
	}

	/**
	 * Writes a simple value (string, number, boolean, calendar) behind a type tag; any other
	 * type is written as its string form.
	 */
	public void writeObject(DataOutput output, Object value)
	{
		// Types are tested in order. Doubles and floats are written as their raw bit patterns, so
		// NaN and signed zero survive the round trip. A Calendar writes its own presence flag
		// after the tag. Any unlisted type comes back from readObject as a String, not as its
		// original class.
		if (value == null) { writeByte(output, T_NULL); }
		else if (value instanceof Integer) { writeByte(output, T_INTEGER); writeInt(output, ((Integer) value).intValue()); }
		else if (value instanceof Long) { writeByte(output, T_LONG); writeLong(output, ((Long) value).longValue()); }
		else if (value instanceof Boolean) { writeByte(output, T_BOOLEAN); writeBoolean(output, ((Boolean) value).booleanValue()); }
		else if (value instanceof Short) { writeByte(output, T_SHORT); writeShort(output, ((Short) value).shortValue()); }
		else if (value instanceof Byte) { writeByte(output, T_BYTE); writeByte(output, ((Byte) value).byteValue()); }
		else if (value instanceof Double) { writeByte(output, T_DOUBLE); writeLong(output, Double.doubleToLongBits((Double) value)); }
		else if (value instanceof Float) { writeByte(output, T_FLOAT); writeInt(output, Float.floatToIntBits((Float) value)); }
		else if (value instanceof Calendar) { writeByte(output, T_CALENDAR); writeCalendar(output, (Calendar) value); }
		else { writeByte(output, T_STRING); writeString(output, value.toString()); }
	}

	public Object readObject(DataInput input, Object nullValue)
	{
		// T_NULL and any tag not listed below return nullValue without reading further bytes.
		switch (readByte(input, T_NULL))
		{
			case T_INTEGER: return Integer.valueOf(readInt(input, 0));
			case T_LONG: return Long.valueOf(readLong(input, 0L));
			case T_BOOLEAN: return Boolean.valueOf(readBoolean(input, false));
			case T_SHORT: return Short.valueOf(readShort(input, (short) 0));
			case T_BYTE: return Byte.valueOf(readByte(input, (byte) 0));
			case T_DOUBLE: return Double.valueOf(Double.longBitsToDouble(readLong(input, 0L)));
			case T_FLOAT: return Float.valueOf(Float.intBitsToFloat(readInt(input, 0)));
			case T_CALENDAR: return readCalendar(input, null);
			case T_STRING: return readString(input, null);
			default: return nullValue;
		}
	}

	/**
	 * Lengths and counts are kept in a short.
	 */
	public void writeLength(DataOutput output, int value)
	{
		// The int is cast to a short: values up to 32767 round-trip, while 40000 comes back from
		// readLength as -25536.
		writeShort(output, (short) value);
	}

	public short readLength(DataInput input)
	{
		return readShort(input, (short) 0);
	}

	public void writeCount(DataOutput output, int count)
	{
		writeLength(output, count);
	}

	public short readCount(DataInput input)
	{
		return readLength(input);
	}

	/**
	 * Writes the presence flag of a value and returns it, so the caller writes the value only
	 * when present.
	 */
	public boolean writePresent(DataOutput output, Object value)
	{
		// Returning the flag lets callers write the flag and the value inside a single if, which
		// keeps presence and payload paired.
		writeBoolean(output, value != null);
		return value != null;
	}

	public boolean writeNullableObject(DataOutput output, Object value)
	{
		return writePresent(output, value);
	}

	public boolean readPresent(DataInput input)
	{
		return readBoolean(input, false);
	}

	/**
	 * An enum is kept as its ordinal, -1 for none.
	 */
	public void writeEnum(DataOutput output, Enum value)
	{
		// The ordinal ties the stored value to the enum's declaration order, so reordering the
		// constants changes what earlier data reads back as.
		writeShort(output, (short) (value == null ? -1 : value.ordinal()));
	}

	public short readOrdinal(DataInput input)
	{
		// The stored short is returned as read, including -1 for none; the -1 passed as nullValue
		// is not used.
		return readShort(input, (short) -1);
	}

	public short readEnumCount(DataInput input)
	{
		return readOrdinal(input);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
	{
		// The generic cast is erased at runtime, so the checked exception is thrown unchanged
		// while the signature declares nothing. The RuntimeException return type lets callers
		// write throw in front of the call.
		throw (T) t;
	}
}
