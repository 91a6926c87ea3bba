/*
 * Asks the server whether the free trial applies and keeps the answer for isLicensed.
 * checkLicenseReply first sets the server info for the trial and returns with the result false
 * when trials are disabled. It then sends a TrialCheckStub request and counts only a first reply
 * line equal to <Reply><OK/></Reply> as success. run wraps that call and prints any exception to
 * standard error.
 */
package com.ixdaria.obc;

import com.ixdaria.obc.core.AppConfig;
import com.ixdaria.obx.cxp.RdrObc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FreeTrialCheckTask extends BackupTask
{
    private boolean succeeded = false;

    private RdrObc rdrObc = null;

    public FreeTrialCheckTask(AppConfig config)
    {
        super(config);
    }

    public void checkLicenseReply() throws IOException
    {
        // Cleared first, so a disabled trial or a failed request never leaves an earlier success
        // in place.
        succeeded = false;

        try
        {
            LocateOBSCmd.setServerInfoByTrial(context);
        } catch (RdrObc.FreeTrialDisabledException e)
        {
            return;
        }

        TrialCheckStub stub = new TrialCheckStub(context);

        InputStream is = stub.send();

        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = br.readLine();

            if ("<Reply><OK/></Reply>".equals(line))
            {
                succeeded = true;
            }

            br.close();
        } finally
        {
            // Closed in finally, so the reply stream is released even when reading fails.
            is.close();
        }

    }

    public void run()
    {
        try
        {
            checkLicenseReply();
        } catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }

    public boolean isLicensed()
    {
        return succeeded;
    }

    public RdrObc getTrialResult()
    {
        return rdrObc;
    }
}
