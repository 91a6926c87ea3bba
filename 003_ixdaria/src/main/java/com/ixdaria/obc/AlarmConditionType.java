/*
 * Alarm condition kinds; fromOrdinal maps a short to a constant by declaration position, so 3
 * gives Or and inserting constants shifts every mapping.
 */
package com.ixdaria.obc;

/**
 * Alarm condition types, looked up by ordinal.
 */
public enum AlarmConditionType {
    And,
    Event,
    Metric,
    Or,
    State

    ;

    private static final AlarmConditionType[] constants = copyValues();

    public static AlarmConditionType[] copyValues() {
        return AlarmConditionType.values().clone();
    }

    public static AlarmConditionType fromOrdinal(short index) {
        return constants[index];
    }
}
