/*
 * Wraps a NativeFile as an UploadFileRef; the static unwrap lets listers reach the file without a
 * cast.
 */
package com.ixdaria.obc;

import com.ixdaria.ani.util.NativeFile;

public class NativeFileWrapper implements UploadFileRef
{
    private NativeFile file;
   
    NativeFileWrapper( NativeFile file )
    {
        this.file = file;
    }
   
    public NativeFile getFile()
    {
        return file;
    }
   
   
    static NativeFile unwrap( NativeFileWrapper obj )
    {
        return obj.file;
    }
}
