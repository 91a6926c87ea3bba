/*
 * Bundles an exception with context values fixed at construction: a name, an instance name, a node
 * name and method names. It can also hold an optional result and query information, added later
 * through setResult and setQuery. toString joins the parts that are set into one summary line.
 * Getters return the stored references as they are, including the arrays.
 */
package com.ixdaria.obc;

/**
 * Wraps an exception together with descriptive context values.
 */
public class ErrorDetail {
    private String name;
    private Exception exception;
    private String instanceName;
    private String nodeName;
    private String[] methods;
    /**
     * The result and query fields keep these defaults until setResult or setQuery is called, and
     * toString leaves out any section whose string is still null.
     */
    private String result = null;
    private boolean resultFlag = false;
    private String query = null;
    private String queryDetail = null;
    private QueryItem[] details = null;
    private int detailCount = 0;
    private boolean queryFlag = false;

    public ErrorDetail(String name, Exception exception, String instanceName, String nodeName, String[] methods) {
        this.name = name;
        this.exception = exception;
        this.instanceName = instanceName;
        this.nodeName = nodeName;
        this.methods = methods;
    }

    public String getName3() {
        return name;
    }

    public Exception getException() {
        return exception;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String[] getMethods() {
        return methods;
    }

    /**
     * The flag stored here is the value isSuccessful reports; getResult returns the name.
     */
    public void setResult(String name, boolean supported) {
        result = name;
        resultFlag = supported;
    }

    public boolean isSuccessful() {
        return resultFlag;
    }

    public String getResult() {
        return result;
    }

    /**
     * The count is stored as given and is never checked against the length of details; toString
     * prints both independently.
     */
    public void setQuery(String name, String instance, QueryItem[] details, int count, boolean includeEmpty) {
        query = name;
        queryDetail = instance;
        this.details = details;
        detailCount = count;
        queryFlag = includeEmpty;
    }

    public String getQuery() {
        return query;
    }

    public String getQueryDetail() {
        return queryDetail;
    }

    public QueryItem[] getDetails() {
        return details;
    }

    public int getDetailCount() {
        return detailCount;
    }

    public boolean isQueryFlag() {
        return queryFlag;
    }

    @Override
    public String toString() {
        // For example, name "x", an IllegalStateException with message "m" and node "n" give "[x]
        // E: java.lang.IllegalStateException (Fault: m), N: n". When name is null the text starts
        // with " E:".
        String content = "";
        if (name != null) {
            content += "[" + name + "]";
        }
        if (exception != null) {
            content += " E: " + exception.getClass().getName();
            // A cause takes priority over the message, and its stack trace is also printed to
            // standard error as a side effect of building the string.
            if (exception.getCause() != null) {
                content += " (Cause: " + exception.getCause().toString() + ")";
                exception.getCause().printStackTrace();
            } else if (exception.getMessage() != null) {
                content += " (Fault: " + exception.getMessage() + ")";
            }
        }
        if (instanceName != null) {
            content += ", I: " + instanceName;
        }
        if (nodeName != null) {
            content += ", N: " + nodeName;
        }
        if (methods != null) {
            content += ", M";
            for (String info : methods) {
                content += ": " + info + " ";
            }
        }
        if (result != null) {
            content += ", R: " + result + " (" + resultFlag + ")";
        }
        if (query != null) {
            content += ", Q: " + query;
            // Query details and items are listed only when both queryDetail and details are
            // non-null; otherwise only the query name appears.
            if (queryDetail != null && details != null) {
                content += " - " + queryDetail + " (" + detailCount + " , " + queryFlag + ")";

                for (QueryItem info : details) {
                    content += ": " + info.toString() + " ";
                }
            }
        }
        return content;
    }
}
