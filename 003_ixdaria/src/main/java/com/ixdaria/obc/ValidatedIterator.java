/*
 * Declares an Iterator with an added reset method, which FileBSetValidator implements as empty.
 */
package com.ixdaria.obc;

import java.util.Iterator;

public interface ValidatedIterator extends Iterator
{
    void reset();
}
