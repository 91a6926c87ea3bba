/*
 * Sends GetProfile with the id and password from config.sys, reads the whole reply (unzipping it
 * when gzipped) and checks it before anything is kept. A bare Reply element means no profile: OK
 * leaves everything as it was, and any other reply is thrown as a ServerException. A profile is
 * first parsed into a scratch UserProfile, and only when its USER has no ERROR is it written to
 * Profile.sys and loaded into the environment's profile.
 */
package com.ixdaria.obcs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import com.ixdaria.afc.util.TolerantGZIPInputStream;

/**
 * Fetches the user's profile from the backup server (GetProfile), keeps it as the local
 * config/Profile.sys and loads it into the environment's profile.
 */
public class ProfileLoader
{
    protected final AppEnvironment env;

    public ProfileLoader(AppEnvironment env)
    {
        this.env = env;
    }

    /**
     * Null for a plain fetch; ServerLogin overrides it with LOGIN.
     */
    protected String getActionType()
    {
        return null;
    }

    public void load() throws Exception
    {
        ServerConfigFile conf = env.getServerConfigFile();
        GetProfileCommand cmd = new GetProfileCommand(env, conf.getId(), conf.getPassword(), getActionType());
        byte[] reply = readAll(cmd.execute());
        String text = new String(reply, "UTF-8").trim();
        // an error reply: <Reply><ERROR_NAME/></Reply>
        if (text.startsWith("<Reply>"))
        {
            if (text.startsWith("<Reply><OK/>"))
                return;
            throw new ServerException(text);
        }
        UserProfile profile = new UserProfile(env);
        profile.load(new ByteArrayInputStream(reply));
        if (!"".equals(profile.getError()))
            throw new ServerException("Login failed. Error='" + profile.getError() + "'");
        save(reply);
        env.getProfile().load(new ByteArrayInputStream(reply));
    }

    protected void save(byte[] profile) throws IOException
    {
        File f = new File(env.getSettingsDir(), "config" + File.separator + "Profile.sys");
        // Creates the config folder if needed; an existing file is overwritten.
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try
        {
            out.write(profile);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Reads the whole reply, unpacking it when it is gzipped.
     */
    static byte[] readAll(InputStream raw) throws IOException
    {
        PushbackInputStream in = new PushbackInputStream(raw, 2);
        try
        {
            byte[] magic = new byte[2];
            // Peeks at up to two bytes and pushes them back, so the data read afterwards starts at
            // the first byte either way; an empty stream gives n of -1 and nothing to unread.
            int n = in.read(magic);
            if (n > 0)
                in.unread(magic, 0, n);
            // 1f 8b is the gzip header.
            InputStream src = (n == 2 && (magic[0] & 0xff) == 0x1f && (magic[1] & 0xff) == 0x8b)
                ? new TolerantGZIPInputStream(in) : in;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int r;
            while ((r = src.read(buf)) != -1)
                bos.write(buf, 0, r);
            return bos.toByteArray();
        }
        finally
        {
            // Closing the pushback stream closes the server's stream too.
            in.close();
        }
    }
}
