package com.ixdaria.afc.delta;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * Constants of chunked (in-file delta) data.
 */
public class DeltaConstants
{
	/**
	 * The checksum of a chunk's plain data, with the kind of checksum it is. Two checksums are
	 * equal when kind and value are.
	 */
	public static class ChunkChecksum implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The kinds of chunk checksum, stored by their code (the ordinal).
		 */
		public enum ChecksumTypes
		{
			CRC32, MD5, SHA256;

			/**
			 * The kind with the stored code, or null for an unknown code.
			 */
			public static ChecksumTypes getInstance(int code)
			{
				ChecksumTypes[] v = values();
				return code >= 0 && code < v.length ? v[code] : null;
			}
		}

		private final ChecksumTypes type;

		private final byte[] value;

		public ChunkChecksum(ChecksumTypes type, byte[] value)
		{
			this.type = type;
			this.value = value.clone();
		}

		public ChecksumTypes getType()
		{
			return type;
		}

		public byte[] getValue()
		{
			return value.clone();
		}

		/**
		 * The checksum of the given kind of len bytes of data from off.
		 */
		public static ChunkChecksum compute(byte[] data, int off, int len, ChecksumTypes type)
		{
			if (type == ChecksumTypes.CRC32)
			{
				CRC32 crc = new CRC32();
				crc.update(data, off, len);
				long v = crc.getValue();
				return new ChunkChecksum(type, new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
			}
			try
			{
				MessageDigest md = MessageDigest.getInstance(type == ChecksumTypes.MD5 ? "MD5" : "SHA-256");
				md.update(data, off, len);
				return new ChunkChecksum(type, md.digest());
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof ChunkChecksum && ((ChunkChecksum) o).type == type && Arrays.equals(((ChunkChecksum) o).value, value);
		}

		@Override
		public int hashCode()
		{
			return type.hashCode() * 31 + Arrays.hashCode(value);
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder(type.name()).append(':');
			for (byte b : value)
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
	}
}
