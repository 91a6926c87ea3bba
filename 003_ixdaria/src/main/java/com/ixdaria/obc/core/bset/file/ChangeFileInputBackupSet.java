package com.ixdaria.obc.core.bset.file;

import com.ixdaria.afc.event.GeneralEvent;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.BackupSetBasic;
import com.ixdaria.obc.BfsAccessException;
import com.ixdaria.obc.DbIoException;
import com.ixdaria.obc.DecodingInputStream;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InputStream;

/**
 * A BackupSetBasic whose file contents are read back through a DecodingInputStream.
 */
public class ChangeFileInputBackupSet extends BackupSetBasic
{

    public ChangeFileInputBackupSet(String configPath, String bname, String bid, String userName, GeneralEvent genEvent) throws BfsAccessException, DbIoException
    {
        super(configPath, bname, bid, false, null, userName, genEvent);
    }

    //Opens the file's input stream wrapped in a decoding stream. The stream is closed if wrapping fails.
    @SneakyThrows
    public final InputStream openStream(BackupFile bf)
    {
        InputStream is = null;
        try
        {
            is = bf.getInputStream();
            return new DecodingInputStream(is);
        }
        catch (IOException e)
        {
            if (is != null)
            {
                // If close() throws, that exception replaces the original one.
                is.close();
            }
            // @SneakyThrows lets this checked IOException propagate without a throws clause.
            throw e;
        }
    }
}
