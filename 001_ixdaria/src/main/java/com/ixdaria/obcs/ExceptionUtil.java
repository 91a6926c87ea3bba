package com.ixdaria.obcs;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
    /**
     * With full, the whole trace (causes included); else only the exception's own line.
     */
    public static String getStackTrace(Throwable t, boolean full)
    {
        return full ? getStackTrace(t) : String.valueOf(t);
    }

    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
