package com.ixdaria.obc;

/**
 * @exclude A class representing a key with infinite possible values.
 * 
 */
final class InfinityKey implements Key2 {
    public byte[] toBytes() {
        return null;
    }

    public int size() {
        return 0;
    }

    public int parseBytes(byte[] bytes, int offset, int len) {
        return 0;
    }

    public Object clone() {
        return null;
    }

    /**
     * Equal to everything. Range checks therefore test for this key by identity instead of calling
     * compareTo.
     */
    public int compareTo(Object o) {
        return 0;
    }
}
