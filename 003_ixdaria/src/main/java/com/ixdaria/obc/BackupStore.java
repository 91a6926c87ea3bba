/*
 * Abstract store that keeps a long timestamp per string key, supports lookup, removal and
 * membership checks, and reports its name, path, openness and emptiness.
 */
package com.ixdaria.obc;

import java.io.File;

public abstract class BackupStore extends StoreBase
{
    public abstract void putTimestamp(String s, long l);
    public abstract long getTimestamp(String s);
    public abstract void removeEntry(String s); 
    public abstract boolean isOpen(); 
    public abstract String getPath(); 
    public abstract boolean isEmpty(); 
    public abstract void setFile(File file);
    public abstract void setPath(String s);
    public abstract boolean contains(String s);
    public abstract String getName();
}
