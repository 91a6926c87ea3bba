/*
 * Shared string constants naming the type, wrong-key and job keys and the true and false values.
 */
package com.ixdaria.obc;

public class ProtocolKeys {
    public static String typeKey = "TYPE";

    public static String wrongKey = "WRONGKEY";

    public static String trueValue = "TRUE";

    public static String falseValue = "FALSE";

    public static String jobKey = "JOB";
}
