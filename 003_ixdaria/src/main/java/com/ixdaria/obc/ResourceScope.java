/*
 * Resource scopes; fromOrdinal maps a short to a constant by declaration position, so 2 gives Host
 * and reordering changes mappings.
 */
package com.ixdaria.obc;

/**
 * Resource scopes, looked up by ordinal.
 */
public enum ResourceScope {
    Null,
    Base,
    Host,
    Level,
    Resources;

    private static final ResourceScope[] constants = copyValues();

    public static ResourceScope[] copyValues() {
        return ResourceScope.values().clone();
    }

    public static ResourceScope fromOrdinal(short index) {
        return constants[index];
    }
}
