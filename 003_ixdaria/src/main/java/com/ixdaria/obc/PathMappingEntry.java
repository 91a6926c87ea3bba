/*
 * Holds one source-to-target prefix pair. PathMapping reads the package-private fields directly.
 */
package com.ixdaria.obc;

public class PathMappingEntry 
{
    String sourcePath;
    String targetPath;
    private final PathMapping owner;
    
    PathMappingEntry(PathMapping pathMapping, String sourcePath, String targetPath)
    {
        owner = pathMapping;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }
}
