/*
 * Describes a command run around a set's backup by its id, name, path and working folder, as an
 * immutable value that compares by content.
 */
package com.ixdaria.obcs;

/**
 * A command run before or after the backup of a set, in its working folder.
 */
public class Command
{
    private final String id;
    private final String name;
    private final String path;
    private final String workingDir;

    public Command(String id, String name, String path, String workingDir)
    {
        this.id = id;
        this.name = name;
        this.path = path;
        this.workingDir = workingDir;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getPath() { return path; }

    public String getWorkingDir() { return workingDir; }
    /**
     * Two commands are equal only when all four fields match, with Objects.equals handling null
     * fields; hashCode hashes the same four fields so equal commands hash alike.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof Command))
            return false;
        Command x = (Command) o;
        return java.util.Objects.equals(id, x.id) && java.util.Objects.equals(name, x.name) && java.util.Objects.equals(path, x.path) && java.util.Objects.equals(workingDir, x.workingDir);
    }

    public int hashCode()
    {
        return java.util.Objects.hash(id, name, path, workingDir);
    }
}
