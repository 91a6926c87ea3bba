/*
 * Holds where restored files go: the no-argument form keeps the default location with a null path,
 * while the path form records a path and turns the default off.
 */
package com.ixdaria.obc;

public class RestoreDestination {
    protected boolean useDefault = true;
    protected String path = null;

    public RestoreDestination() {
    }

    public RestoreDestination(String dest) {
        useDefault = false;
        path = dest;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String dest) {
        path = dest;
    }

    public boolean isUsingDefault() {
        return useDefault;
    }

}
