/*
 * Pairs an offset with a length, both stored as boxed Long values.
 */
package com.ixdaria.obc;

public class Extent {

    public Extent( long o, long l) {

        offset = new Long( o);

        length = new Long( l);
    }

    public Long offset;

    public Long length;
}
