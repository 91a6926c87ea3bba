/*
 * Each child runs with two daemon threads that read its standard output and error line by line,
 * and a third that waits for its exit and then for both readers, so the finish callback follows
 * the last line. The overloads differ only in where these three events go and in how the child
 * starts. Events go either to a ProcessCallback or to a ProcessCaller, turned into method
 * references. The child starts either through ProcessBuilder in the current account or through the
 * native call under another account. Without waiting, the caller gets 0 at once, and the real code
 * reaches only the finish callback.
 */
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
        // Method references turn the callback's three fire methods into the sinks that start and
        // watch expect.
        return start(cmd, envp, dir, callback::fireOutput, callback::fireError, callback::fireFinish, wait);
    }

    /**
     * Runs the child under another Windows account. Needs the native library of WindowsUtil.
     */
    public static int launchAsUser(String[] cmd, String[] envp, File dir, ProcessCallback callback, boolean wait,
        String domain, String user, String password)
        throws IOException, InterruptedException
    {
        return watch(startAsUser(cmd, envp, dir, domain, user, password), cmd[0], callback::fireOutput, callback::fireError,
            callback::fireFinish, wait);
    }

    public static int launch(String[] cmd, String[] envp, File dir, ProcessCaller caller)
        throws IOException, InterruptedException
    {
        return launch(cmd, envp, dir, caller, true);
    }

    /** Runs the child under the Windows account of host (domain), login and password. */
    public static int launch(String[] cmd, String[] envp, File dir, ProcessCaller caller, boolean wait, String host,
        String login, String password)
        throws IOException, InterruptedException
    {
        // The host and login are passed on as the account's domain and user.
        return launchAsUser(cmd, envp, dir, caller, wait, host, login, password);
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
        return watch(startAsUser(cmd, envp, dir, domain, user, password), cmd[0], caller::broadcastOutput,
            caller::broadcastError, caller::broadcastFinished, wait);
    }

    /**
     * Starts the child under the Windows account through the native library of WindowsUtil; the
     * environment goes as NAME=VALUE entries each ended by a NUL character.
     */
    static java.lang.Process startAsUser(String[] cmd, String[] envp, File dir, String domain, String user, String password)
        throws IOException
    {
        // Checked first, so on an unsupported system the native library is never reached and the
        // caller gets an IOException naming the OS.
        if (!Settings.isLoginSupported())
            throw new IOException("Cannot run as user '" + user + "': not supported on " + Settings.osName);
        String env = null;
        if (envp != null)
        {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < envp.length; i++)
                sb.append(envp[i]).append('\0');
            // The extra NUL closes the block: {"A=1","B=2"} becomes "A=1\0B=2\0\0"; with a null
            // envp, null is passed on.
            env = sb.append('\0').toString();
        }
        java.lang.Process p = new com.ixdaria.afc.util.WindowsUtil().createProcessAsUser(user, domain, cmd,
            dir == null ? null : dir.getAbsolutePath(), env, "winsta0\\default", password);
        // A null from the native call is turned into an IOException naming the user.
        if (p == null)
            throw new IOException("Cannot run as user '" + user + "'");
        return p;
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
            // A given envp replaces the whole inherited environment rather than adding to it.
            env.clear();
            for (int i = 0; i < envp.length; i++)
            {
                int pos = envp[i].indexOf('=');
                // Entries without '=' or starting with it are dropped; only the first '=' splits,
                // so "X=a=b" sets X to "a=b".
                if (pos > 0)
                    env.put(envp[i].substring(0, pos), envp[i].substring(pos + 1));
            }
        }
        return watch(pb.start(), cmd[0], out, err, finish, wait);
    }

    /**
     * Passes the child's output lines on, and its end; waits for it when asked.
     */
    static int watch(final java.lang.Process p, String name, final Consumer<String> out, final Consumer<String> err,
        final IntConsumer finish, boolean wait)
        throws IOException, InterruptedException
    {
        // Closes the child's standard input at once, so a child reading it sees end of input
        // instead of waiting.
        p.getOutputStream().close();
        final Thread outReader = pump(p.getInputStream(), out, "[ProcessLauncher.out] " + name);
        final Thread errReader = pump(p.getErrorStream(), err, "[ProcessLauncher.err] " + name);
        Thread waiter = new Thread("[ProcessLauncher.wait] " + name)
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
                    // An interrupted wait reports -1 to the finish callback.
                    code = -1;
                }
                finish.accept(code);
            }
        };
        // Daemon threads do not keep the JVM alive after the caller returns.
        waiter.setDaemon(true);
        waiter.start();
        if (!wait)
            return 0;
        waiter.join();
        // Reached only after the waiter has run the finish callback.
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
                    // Lines are decoded with the platform's default charset and passed on without
                    // their line ends.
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
