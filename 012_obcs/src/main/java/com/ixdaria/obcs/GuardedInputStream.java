/*
 * Wraps a stream whose close() does nothing, so code that closes its input leaves it open;
 * closeUnderlying() really closes it.
 */
package com.ixdaria.obcs;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GuardedInputStream extends FilterInputStream {

  public GuardedInputStream(InputStream in)
  {
    super(in);
  }


  @Override
  public void close()
  {
    // Empty close()
  }


  public void closeUnderlying() throws IOException
  {
    super.close();
  }
}
