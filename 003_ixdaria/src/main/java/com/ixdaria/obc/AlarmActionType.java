/*
 * Alarm action kinds indexed by declaration position. fromOrdinal(1) returns GroupAlarmAction, and
 * an index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
 */
package com.ixdaria.obc;

/**
 * Alarm action types, looked up by ordinal.
 */
public enum AlarmActionType {
    NoAlarmAction,
    GroupAlarmAction,
    AlarmTriggeringAction;

    private static final AlarmActionType[] constants = copyValues();

    public static AlarmActionType[] copyValues() {
        return AlarmActionType.values().clone();
    }

    public static AlarmActionType fromOrdinal(short index) {
        return constants[index];
    }
}
