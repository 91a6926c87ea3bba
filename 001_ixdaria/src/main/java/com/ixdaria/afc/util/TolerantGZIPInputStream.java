/*
 * GZIP input stream that ends quietly when the trailer check fails, so callers keep the data
 * already inflated.
 */
package com.ixdaria.afc.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class TolerantGZIPInputStream extends GZIPInputStream {

  public TolerantGZIPInputStream(InputStream pInputStream, int pInt) throws IOException {
    super(pInputStream, pInt);
  }

  public TolerantGZIPInputStream(InputStream pInputStream) throws IOException {
    super(pInputStream);
  }

  public int read(byte[] pByte, int pInt, int pInt1) throws IOException {
    try {
      // Only an IOException with exactly that message becomes -1; any other failure is rethrown
      // unchanged.
      return super.read(pByte, pInt, pInt1);
    }
    catch (IOException ioe)
    {
      // Treat a corrupt GZIP trailer as the end of the stream.
      if ("Corrupt GZIP trailer".equals(ioe.getMessage()))
        return -1;
      else
    	throw ioe;
    }
  }

}
