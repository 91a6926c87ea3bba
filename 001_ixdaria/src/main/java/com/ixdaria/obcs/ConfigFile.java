/*
 * Keeps a file's attributes in memory, in the order they were first added. Subclasses fill them by
 * implementing load(File), and save writes each one back as a key=value line in UTF-8, creating
 * any missing parent folders first.
 */
package com.ixdaria.obcs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A UTF-8 file of key=value lines, one attribute a line, kept in file order.
 */
public abstract class ConfigFile
{
    /**
     * LinkedHashMap keeps the order of first insertion, so replacing a value keeps its place and
     * save writes keys in their original order.
     */
    protected final Map attributes = new LinkedHashMap();

    private File file;

    public ConfigFile(File file)
    {
        this.file = file;
    }

    public File getFile()
    {
        return file;
    }

    public String getAttribute(String key)
    {
        return (String) attributes.get(key);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String key, String value)
    {
        // Removing the key, instead of storing null, keeps save from writing a "key=null" line.
        if (value == null)
            attributes.remove(key);
        else
            attributes.put(key, value);
    }

    protected void addAttribute(String key, String value)
    {
        attributes.put(key, value);
    }

    protected Set getAttributeEntries()
    {
        return attributes.entrySet();
    }

    public abstract void load(File file) throws ConfigFileException, IOException;

    /**
     * Rereads the file given to the constructor, using the subclass's parser.
     */
    public void load() throws ConfigFileException, IOException
    {
        load(file);
    }

    public synchronized void save() throws IOException
    {
        // The absolute form gives a bare name such as "a.cfg" the working folder as its parent;
        // the null check covers a file at a root.
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists())
            dir.mkdirs();
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try
        {
            for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                out.write(e.getKey() + "=" + e.getValue() + System.lineSeparator());
            }
        }
        finally
        {
            // Closing in finally flushes the buffered writer even when a write fails.
            out.close();
        }
    }
}
