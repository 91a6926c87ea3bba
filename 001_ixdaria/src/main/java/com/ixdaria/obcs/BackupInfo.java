package com.ixdaria.obcs;

/**
 * One line of output of a child process, or its end (exit code).
 */
public class BackupInfo
{
    private final String text;
    private final int exitCode;

    public BackupInfo(String text)
    {
        this(text, 0);
    }

    public BackupInfo(String text, int exitCode)
    {
        this.text = text;
        this.exitCode = exitCode;
    }

    public int getExitCode()
    {
        return exitCode;
    }

    public String toString()
    {
        return text;
    }
}
