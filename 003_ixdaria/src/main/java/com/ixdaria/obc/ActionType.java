package com.ixdaria.obc;

/**
 * Kinds of alarm actions, looked up by ordinal.
 */
public enum ActionType {
    Create,
    Method,
    RunScript,
    SendEmail,
    SendSNMP;

    private static final ActionType[] constants = copyValues();

    public static ActionType[] copyValues() {
        return ActionType.values().clone();
    }

    public static ActionType fromOrdinal(short index) {
        return constants[index];
    }
}
