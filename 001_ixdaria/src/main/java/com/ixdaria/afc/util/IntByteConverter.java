package com.ixdaria.afc.util;

/**
 * A class to help convert java int into corresponding byte array.
 * This is a built-in class that assumes a 32-bit java int.
 */
public class IntByteConverter {

  private static long startTime = System.currentTimeMillis();

  /**
   * Big-endian: 0x01020304 gives {01, 02, 03, 04}.
   */
  public static final byte[] toBytes(int value) {
    return toBytesInOrder(value, true);
  }

  public static final byte[] toBytesInOrder(int value, boolean useBigEndian) {
    byte[] bytes = new byte[4];
    writeInt(value, bytes, 0, useBigEndian);
    return bytes;
  }

  /**
   * Little-endian writes {04, 03, 02, 01} for 0x01020304. With a null buffer nothing is written,
   * but the next offset (offset + 4) is still returned.
   */
  public static final int writeInt(int value, byte[] buffer, int offset,
      boolean useBigEndian) {
    if (buffer == null)
      return offset + 4;
    int v = value;
    buffer[offset + (useBigEndian ? 3 : 0)] = (byte) v;
    v >>= 8;
    buffer[offset + (useBigEndian ? 2 : 1)] = (byte) v;
    v >>= 8;
    buffer[offset + (useBigEndian ? 1 : 2)] = (byte) v;
    v >>= 8;
    buffer[offset + (useBigEndian ? 0 : 3)] = (byte) v;
    return offset + 4;
  }
}
