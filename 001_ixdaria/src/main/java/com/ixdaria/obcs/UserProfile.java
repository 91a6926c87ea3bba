/*
 * load parses the XML, fills the user fields and builds a fresh list of Job objects, one per
 * BACKUP_SET, each holding the schedules of its direct child elements; the list then replaces the
 * old one in one step. Reads and load share the object's lock, and getBackupSets hands out a copy,
 * so callers can walk the sets while a later load swaps the list.
 */
package com.ixdaria.obcs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user's profile as the scheduler reads it: the user and the backup sets with their
 * schedules, from the profile XML (ROOT, USER, BACKUP_SET with DAILY_SCHEDULE, WEEKLY_SCHEDULE
 * and CUSTOM_SCHEDULE children).
 */
public class UserProfile
{
    private final AppEnvironment env;
    private String userId = "";
    private String userName = "";
    /**
     * "" means the reply carried no ERROR attribute; ProfileLoader treats anything else as a
     * failed login.
     */
    private String error = "";
    private ArrayList backupSets = new ArrayList();

    public UserProfile(AppEnvironment env)
    {
        this.env = env;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getUserName()
    {
        return userName;
    }

    /**
     * The error the server answered a login with (e.g. PASSWORD_INCORRECT); "" when none.
     */
    public String getError()
    {
        return error;
    }

    public synchronized List getBackupSets()
    {
        return new ArrayList(backupSets);
    }

    public synchronized BackupSet2 getBackupSet(String id)
    {
        for (Iterator it = backupSets.iterator(); it.hasNext();)
        {
            BackupSet2 bs = (BackupSet2) it.next();
            if (bs.getId().equals(id))
                return bs;
        }
        return null;
    }

    public synchronized void load(InputStream in) throws IOException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // These settings keep the parser from reading external entities or an external DTD
            // named in the profile.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            doc = dbf.newDocumentBuilder().parse(in);
        }
        catch (Exception e)
        {
            // Any parser or I/O failure comes out as an IOException carrying the cause's message.
            throw new IOException("Invalid profile. Reason='" + e.getMessage() + "'");
        }
        Element root = doc.getDocumentElement();
        if (!"ROOT".equals(root.getTagName()))
            throw new IOException("Invalid profile. Root element '" + root.getTagName() + "' is not ROOT");
        // USER must be a direct child of ROOT, while BACKUP_SET elements are found at any depth.
        Element user = child(root, "USER");
        if (user == null)
            throw new IOException("Invalid profile. USER not found");
        error = attr(user, "ERROR", "");
        userId = attr(user, "ID", "");
        // The name falls back from LOGIN_NAME to NAME to "".
        userName = attr(user, "LOGIN_NAME", attr(user, "NAME", ""));

        ArrayList sets = new ArrayList();
        NodeList list = root.getElementsByTagName("BACKUP_SET");
        for (int i = 0; i < list.getLength(); i++)
            sets.add(readBackupSet((Element) list.item(i)));
        // The list is swapped only after every set has been read; a failing set leaves the old
        // list, though the user fields are already updated.
        backupSets = sets;
    }

    private BackupSet2 readBackupSet(Element e)
    {
        // The type is FILE when the attribute is absent or empty.
        BackupSet2 bs = new Job(env, attr(e, "ID", ""), attr(e, "NAME", ""), attr(e, "TYPE", "FILE"));
        bs.setUser(attr(e, "LAN_USERNAME", ""));
        bs.setPassword(attr(e, "LAN_PASSWORD", ""));
        bs.setDomain(attr(e, "LAN_DOMAIN", ""));
        bs.setLotusLibraryPath(attr(e, "NOTES_INI", ""));
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            // Text and comment nodes are skipped, and child elements with other tags are ignored.
            if (!(n instanceof Element))
                continue;
            Element s = (Element) n;
            String tag = s.getTagName();
            String id = attr(s, "ID", "");
            String name = attr(s, "NAME", "");
            String hour = attr(s, "HOUR", "0");
            String minute = attr(s, "MINUTE", "0");
            String duration = attr(s, "DURATION", "-1");
            String type = attr(s, "BACKUP_TYPE", "FILE");
            // A BACKUP_INTERVAL that is not an integer throws NumberFormatException out of load,
            // not an IOException.
            int interval = Integer.parseInt(attr(s, "BACKUP_INTERVAL", "-1"));
            // For daily and custom schedules, the flag after the interval is true when an interval
            // is given: "60" gives 60 and true, absent gives -1 and false; weekly ones always pass
            // false.
            if ("DAILY_SCHEDULE".equals(tag))
                bs.addSchedule(new DailySchedule(id, name, hour, minute, duration, type, interval, interval != -1, true));
            else if ("WEEKLY_SCHEDULE".equals(tag))
                bs.addSchedule(new WeeklySchedule(id, name, isY(s, "SUN"), isY(s, "MON"), isY(s, "TUE"), isY(s, "WED"),
                    isY(s, "THU"), isY(s, "FRI"), isY(s, "SAT"), hour, minute, duration, type, interval, false, true));
            else if ("CUSTOM_SCHEDULE".equals(tag))
                bs.addSchedule(new CustomSchedule(id, name, attr(s, "DATE", ""), hour, minute, duration, type,
                    interval, interval != -1, true));
        }
        return bs;
    }

    private static boolean isY(Element e, String name)
    {
        // Only an exact upper-case Y counts.
        return "Y".equals(e.getAttribute(name));
    }

    private static String attr(Element e, String name, String def)
    {
        String v = e.getAttribute(name);
        // DOM gives "" for an absent attribute, so absent and empty both yield the default.
        return (v == null || "".equals(v)) ? def : v;
    }

    private static Element child(Element parent, String name)
    {
        // Returns the first matching direct child element, or null.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(((Element) n).getTagName()))
                return (Element) n;
        return null;
    }
}
