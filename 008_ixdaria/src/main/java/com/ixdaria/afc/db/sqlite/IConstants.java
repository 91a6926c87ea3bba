/*
 * Holds shared regex patterns, a counter, system-property settings read once when the interface
 * loads, and parallel primitive/wrapper type tables.
 */
package com.ixdaria.afc.db.sqlite;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public interface IConstants
{
    /**
     * Removes one leading "(" and one trailing ")", with the whitespace beside each.
     */
    final static Pattern parenStripPattern = Pattern.compile("(^\\s*\\(|\\)\\s*$)");
    /**
     * Matches any text with a "(" somewhere before a ")".
     */
    final static Pattern parenMatchPattern = Pattern.compile("^.*\\(.*\\).*$");
    final static AtomicInteger counter = new AtomicInteger();
    final static Class byteArrayClass = new byte[0].getClass();

    /**
     * Null when the property is unset.
     */
    final static String cacheSize = System.getProperty("afc.db.sqlite.cacheSize");
    final static String pageSize = System.getProperty("afc.db.sqlite.pageSize");

    /**
     * False unless the property equals "true", in any case.
     */
    final static boolean debug = "true".equalsIgnoreCase(System.getProperty("afc.db.sqlite.debug"));

    // Directory for storing the temporary files of SQLite, taken from the system parameter
    // "afc.db.sqlite.temp.store.dir".
    final static String tempStoreDir = System.getProperty("afc.db.sqlite.temp.store.dir");

    final static Class[] primitiveTypes =
    {Boolean.TYPE, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE, Character.TYPE, Float.TYPE, Double.TYPE};

    /**
     * Same order as primitiveTypes, so index i pairs a primitive with its wrapper.
     */
    final static Class[] wrapperTypes = {Boolean.class, Byte.class, Short.class, Integer.class, Long.class,
    Character.class, Float.class, Double.class};
}
