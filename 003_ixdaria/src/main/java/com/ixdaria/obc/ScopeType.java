/*
 * Scope kinds; fromOrdinal maps a short to a constant by declaration position, so 3 gives Vm, and
 * 4 throws.
 */
package com.ixdaria.obc;

/**
 * Scope types, looked up by ordinal.
 */
public enum ScopeType {
    Null,
    Base,
    Host,
    Vm;

    private static final ScopeType[] constants = copyValues();

    public static ScopeType[] copyValues() {
        return ScopeType.values().clone();
    }

    public static ScopeType fromOrdinal(short index) {
        return constants[index];
    }
}
