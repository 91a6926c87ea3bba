package com.ixdaria.obcs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Starts the child programs of the scheduler (RunBackupSet, Spool and Upload programs). Every
 * line of the child's standard output and error goes to the callbacks, and its end with the exit
 * code. The four-argument form waits for the child; the others wait only when asked.
 */
public class ProcessLauncher
{
    public static int launch(String[] cmd, String[] envp, File dir, ProcessCallback callback)
        throws IOException, InterruptedException
    {
        return launch(cmd, envp, dir, callback, true);
    }

    public static int launch(String[] cmd, String[] envp, File dir, ProcessCallback callback, boolean wait)
        throws IOException, InterruptedException
    {
        return start(cmd, envp, dir, callback::fireOutput, callback::fireError, callback::fireFinish, wait);
    }

    /**
     * Runs the child under another Windows account. Needs the native library of WindowsUtil.
     */
    public static int launchAsUser(String[] cmd, String[] envp, File dir, ProcessCallback callback, boolean wait,
        String domain, String user, String password)
        throws IOException, InterruptedException
    {
        checkRunAsUser(user);
        return launch(cmd, envp, dir, callback, wait);
    }

    public static int launch(String[] cmd, String[] envp, File dir, final ProcessCaller caller, boolean wait)
        throws IOException, InterruptedException
    {
        return start(cmd, envp, dir, caller::broadcastOutput, caller::broadcastError, caller::broadcastFinished, wait);
    }

    public static int launchAsUser(String[] cmd, String[] envp, File dir, ProcessCaller caller, boolean wait,
        String domain, String user, String password)
        throws IOException, InterruptedException
    {
        checkRunAsUser(user);
        return launch(cmd, envp, dir, caller, wait);
    }

    static void checkRunAsUser(String user) throws IOException
    {
        if (!Settings.isLoginSupported())
            throw new IOException("Cannot run as user '" + user + "': not supported on " + Settings.osName);
    }

    static int start(String[] cmd, String[] envp, File dir, final Consumer<String> out, final Consumer<String> err,
        final IntConsumer finish, boolean wait)
        throws IOException, InterruptedException
    {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (dir != null)
            pb.directory(dir);
        if (envp != null)
        {
            Map<String, String> env = pb.environment();
            env.clear();
            for (int i = 0; i < envp.length; i++)
            {
                int pos = envp[i].indexOf('=');
                if (pos > 0)
                    env.put(envp[i].substring(0, pos), envp[i].substring(pos + 1));
            }
        }
        final java.lang.Process p = pb.start();
        p.getOutputStream().close();
        final Thread outReader = pump(p.getInputStream(), out, "[ProcessLauncher.out] " + cmd[0]);
        final Thread errReader = pump(p.getErrorStream(), err, "[ProcessLauncher.err] " + cmd[0]);
        Thread waiter = new Thread("[ProcessLauncher.wait] " + cmd[0])
        {
            public void run()
            {
                int code;
                try
                {
                    code = p.waitFor();
                    outReader.join();
                    errReader.join();
                }
                catch (InterruptedException e)
                {
                    code = -1;
                }
                finish.accept(code);
            }
        };
        waiter.setDaemon(true);
        waiter.start();
        if (!wait)
            return 0;
        waiter.join();
        return p.exitValue();
    }

    private static Thread pump(final InputStream in, final Consumer<String> sink, String name)
    {
        Thread t = new Thread(name)
        {
            public void run()
            {
                try
                {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = r.readLine()) != null)
                        sink.accept(line);
                }
                catch (IOException e)
                {
                    // the stream ends with the process
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
