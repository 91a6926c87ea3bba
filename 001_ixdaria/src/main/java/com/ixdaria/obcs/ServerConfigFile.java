/*
 * Reads and writes a line-based key=value configuration file through the ConfigFile attribute
 * store, with typed accessors for login, language, host, protocol and proxy settings. Each backup
 * set is packed into one comma-separated attribute under a "BSET-" key and unpacked again by
 * getBackupSets. load replaces all attributes with the file's contents, and save writes only when
 * a file is attached. Per-schedule switches count as on unless their attribute reads "N".
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ServerConfigFile extends ConfigFile
{
    public ServerConfigFile(File file, String id, String pwd, String lang, String host, String protocol)
    {
        super(file);
        // Only sets the attributes in memory; nothing reaches disk until save is called.
        setId(id);
        setPassword(pwd);
        setLanguage(lang);
        setHost(host);
        setProtocol(protocol);
    }

    public ServerConfigFile(File file)
    {
        super(file);
    }

    public String getId()
    {
        return getAttribute("ID");
    }

    public void setId(String id)
    {
        setAttribute("ID", id);
    }
    
    public String getPassword()
    {
        return getAttribute("PWD");
    }

    public void setPassword(String pwd)
    {
        setAttribute("PWD", pwd);
    }

    public String getLanguage()
    {
        return getAttribute("LANG");
    }

    public void setLanguage(String lang)
    {
        setAttribute("LANG", lang);
    }

    public String getHost()
    {
        return getAttribute("HOST");
    }

    public void setHost(String host)
    {
        setAttribute("HOST", host);
    }

    public String getProtocol()
    {
        return getAttribute("PROTOCOL");
    }

    public void setProtocol(String protocol)
    {
        setAttribute("PROTOCOL", protocol);
    }

    public String getHttpProxyHost()
    {
        return getAttribute("http.proxyHost");
    }

    public String getHttpProxyPort()
    {
        return getAttribute("http.proxyPort");
    }

    public String getHttpsProxyHost()
    {
        return getAttribute("https.proxyHost");
    }

    public String getHttpsProxyPort()
    {
        return getAttribute("https.proxyPort");
    }

    public String getSock4Host()
    {
        return getAttribute("SOCK4_HOST");
    }

    public String getSock4Port()
    {
        return getAttribute("SOCK4_PORT");
    }

    public String getSock5Host()
    {
        return getAttribute("SOCK5_HOST");
    }

    public String getSock5Port()
    {
        return getAttribute("SOCK5_PORT");
    }

    public String getProxyUsername()
    {
        return getAttribute("PROXY_USERNAME");
    }

    public String getProxyPassword()
    {
        return getAttribute("PROXY_PASSWORD");
    }

    public void putBackupSet(String name, BackupSet backupSet)
    {
        // For example, the name "Docs" is stored under the key "BSET-Docs".
        String key = new StringBuffer().append("BSET-").append(name).toString();
        if (backupSet == null)
        {
            // The (String) cast picks the String overload of setAttribute for the null value.
            setAttribute(key, (String)null);
            return;
        }
        // The layout is retention,encryption[-keySize],resumable,description, e.g.
        // "30,AES-256,Y,Docs", or "30,,Y,Docs" without encryption. The key size suffix is written
        // only when the key size is not the default.
        String value = new StringBuffer().append(backupSet.getRetention())
               .append(",").append(backupSet.getEncryption())
               .append(backupSet.isDefaultKeySize() ? "" : new StringBuffer().append("-").append(backupSet.getKeySize()).toString())
               .append(",").append(backupSet.getResumableBackup())
               .append(",").append(backupSet.getDescription())
               .toString();
        setAttribute(key, value);
    }
    
    public BackupSet getBackupSet(String name)
    {
        // Rebuilds and parses the whole backup-set map on each lookup.
        return (BackupSet)getBackupSets().get(name);
    }
    
    public Map getBackupSets()
    {
        // Keys are the set names without the "BSET-" prefix.
        HashMap bsets = new HashMap(10);
        boolean hasChange = false;
        for (Map.Entry entry : (Set<Map.Entry>)getAttributeEntries())
        {
            String key = (String)entry.getKey();
            if (!key.startsWith("BSET-"))
                continue;
            key = key.substring("BSET-".length());
            
            String value = (String)entry.getValue();
            if (value == null)
                return null;
            int pos1 = value.indexOf(",");
            int pos2 = value.indexOf(",", pos1 + 1);
            int pos3 = value.indexOf(",", pos2 + 1);
            // An entry with fewer than three commas also makes the whole method return null.
            if (pos1 == -1 || pos2 == -1 || pos3 == -1)
                return null;
            String retention = value.substring(0, pos1);
            String enc = value.substring(pos1 + 1, pos2);
            String resumableBackup = value.substring(pos2 + 1, pos3);
            // The description is everything after the third comma, so it may itself hold commas;
            // "7,,N,a,b" gives retention "7", empty encryption, resumable "N" and description
            // "a,b".
            String desc = value.substring(pos3 + 1);
            // Key size is 128 when the encryption field has no '-' suffix.
            int keySize = 128;
            int pos = enc.indexOf("-");
            if (pos != -1)
            {
                // The text after '-' must be an integer, or NumberFormatException escapes the
                // method.
                keySize = Integer.parseInt(enc.substring(pos + 1));
                enc = enc.substring(0, pos);
            } else
            {
                
                if ("6.5.2.0".equals("5.5.0.9"))
                {
                    desc = StringUtil.remove(StringUtil.remove(desc, ",128"), ",256");
                    putBackupSet(key, new BackupSet(desc, enc, resumableBackup, retention, keySize));
                    hasChange = true;
                }
            }
            bsets.put(key, new BackupSet(desc, enc, resumableBackup, retention, keySize));
        }

        try
        {
            // Saves only when a parsed entry was rewritten; a save failure is printed and the map
            // is still returned.
            if (hasChange)
                save();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return bsets;
    }

    public boolean isRunSchedule(String scheduleName)
    {
        // A missing attribute gives null and counts as on; only "N", in any case, turns the
        // schedule off.
        if ("N".equalsIgnoreCase(getAttribute(new StringBuffer().append("RUN-SCHEDULE-").append(scheduleName).toString())))
            return false;
        else
            return true;
    }
    
    public void load(File file)
        throws ConfigFileException, IOException
    {
        // A missing file fails at once, before anything is cleared.
        if (!file.exists())
            throw new IOException(new StringBuffer().append("File \"")
                                                      .append(file.getName())
                                                      .append("\" does not exist.")
                                                      .toString());
        // clear all attribute first, otherwise might be re-load, the attributes cumulates
        attributes.clear();

        // The file is read as UTF-8 whatever the platform default is, and the finally block closes
        // the reader even when a line fails.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        String s = "";
        try
        {
            while ((s = in.readLine()) != null)
            {
                int index = s.indexOf("=");
                // Any line without '=', including a blank one, aborts the load; the attributes
                // read before it stay in place.
                if (index == -1)
                    throw new ConfigFileException("[ConfigFile.readAttrib] Character '=' not found ");
                // The line is split at the first '=', so values may contain '=' and "KEY=" stores
                // an empty value.
                addAttribute(s.substring(0, index), s.substring(index + 1));
            }
        }
        finally
        {
            in.close();
        }
    }
    
    public synchronized void save()
        throws IOException
    {    	
    	// Without an attached file this is a no-op rather than an error.
    	if (super.getFile() != null)
    	{ // only save when a file has been set
            super.save();	        	
    	}
    }
    
    public String toString()
    {
        return "Configuration File";
    }

    public boolean isOfflineAlertEnabled(String name)
    {
        // The key is "ENABLE_OFFLINE_ALERT" with the name appended directly, no separator; as with
        // schedules, only "N" turns it off.
        String alertStatus = getAttribute(new StringBuffer().append("ENABLE_OFFLINE_ALERT").append(name).toString());
        if ("N".equalsIgnoreCase(alertStatus))
            return false;
        else
            return true;
    }
}
