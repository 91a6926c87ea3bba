/*
 * Cluster rule kinds; fromOrdinal maps a short to a constant by declaration position, so 3 gives
 * VmHost and reordering changes mappings.
 */
package com.ixdaria.obc;

/**
 * Cluster rule types, looked up by ordinal.
 */
public enum RuleType {
    Null,
    Affinity,
    AntiAffinity,
    VmHost,
    DiskAntiAffinity;

    private static final RuleType[] constants = copyValues();

    public static RuleType[] copyValues() {
        return RuleType.values().clone();
    }

    public static RuleType fromOrdinal(short index) {
        return constants[index];
    }
}
