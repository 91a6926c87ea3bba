/*
 * Records folder links as source/target prefix pairs and rewrites a path that lies under a
 * recorded source to the same relative location under its target. It returns "" when no mapping
 * applies.
 */
package com.ixdaria.obc;

import java.io.File;
import java.util.ArrayList;

public class PathMapping 
{             
    protected ArrayList mappings = new ArrayList();
    
    public void addMapping(String sourcePath, String targetPath)
    {
        // The target must be non-empty. One trailing backslash is dropped, so "E:\mail\" is stored
        // as "E:\mail".
        if (targetPath.substring(targetPath.length()-1).equals("\\"))
            targetPath = targetPath.substring(0, targetPath.length()-1);
        PathMappingEntry entry = new PathMappingEntry(this, sourcePath, targetPath);
        mappings.add(entry);
    }                 
    
    public String mapPath(String path)
    {          
        if (mappings.size() == 0)
            return "";
        
        // Searches newest-first, so the most recently added matching link wins.
        for (int i=mappings.size()-1;i>=0;i--)
        {
           String sourcePath = ((PathMappingEntry)(mappings.get(i))).sourcePath;
    
           // Only strict descendants match. For example, with source "C:\Data\mail" and target
           // "E:\mail", the path "C:\Data\mail\a.nsf" becomes "E:\mail\a.nsf", while
           // "C:\Data\mail" itself and "C:\Data\mailbox" return "".
           if (path.compareTo(sourcePath) > 0)
               if (path.startsWith(sourcePath))
                  if (path.substring(sourcePath.length(), sourcePath.length()+1).equals(File.separator))
                  return ((PathMappingEntry)mappings.get(i)).targetPath + path.substring(sourcePath.length());
        }            
        return "";
    }    
}
