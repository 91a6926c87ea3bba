/*
 * Shared SQLite-layer constants, set once when the interface initializes and seen by implementers
 * as implicit public static final fields.
 */
package com.ixdaria.afc.db.sqlite;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public interface IConstants {
        // Matches a leading "(" or a trailing ")", each with surrounding whitespace
        Pattern stripParenthesesPattern = Pattern.compile("(^\\s*\\(|\\)\\s*$)");
        // Matches any text that contains a "(...)" group
        Pattern parenthesizedTextPattern = Pattern.compile("^.*\\(.*\\).*$");
        /**
         * One counter for all users of this interface, whose updates are atomic across threads.
         */
        AtomicInteger sequenceCounter = new AtomicInteger();
        Class byteArrayClass = new byte[0].getClass();
        /**
         * Each property is read once at initialization, so later changes go unseen, and an unset
         * property leaves the field null.
         */
        String cacheSize = System.getProperty("afc.db.sqlite.cacheSize");
        String pageSize = System.getProperty("afc.db.sqlite.pageSize");
        /**
         * Null or any value other than "true", in any letter case, gives false.
         */
        boolean debug = "true".equalsIgnoreCase(System.getProperty("afc.db.sqlite.debug"));
        String tempStoreDir = System.getProperty("afc.db.sqlite.temp.store.dir");
        // Primitive types, index-aligned with boxedTypes
        Class[] primitiveTypes = {boolean.class, byte.class, short.class, int.class, long.class,
                                  char.class, float.class, double.class};
        /**
         * Both arrays hold eight entries, so index 3 pairs int.class with Integer.class.
         */
        Class[] boxedTypes = {Boolean.class, Byte.class, Short.class, Integer.class, Long.class,
                              Character.class, Float.class, Double.class};
    }
