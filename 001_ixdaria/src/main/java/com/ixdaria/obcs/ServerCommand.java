package com.ixdaria.obcs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A request of the scheduler to the backup server: an HTTP POST of the parameter list to
 * /obs/obc/NAME.obc on the host of the setting home's config.sys; the reply is returned as a
 * stream.
 */
public abstract class ServerCommand extends FieldLengthParamList
{
    protected final AppEnvironment env;
    protected final String loginName;

    public ServerCommand(String loginName, String password, AppEnvironment env)
    {
        this.env = env;
        this.loginName = loginName;
        putString("LOGIN_NAME", loginName);
        putString("PASSWORD", password);
        putString("SEQ", "0");
    }

    /**
     * The path and query of the request, built with buildCommand.
     */
    public abstract String getCommand();

    public void setParameter(String name, String value)
    {
        putString(name, value);
    }

    public void setBinaryParameter(String name, byte[] value)
    {
        putBytes(name, value);
    }

    /**
     * Example: buildCommand("GetProfile") gives "/obs/obc/GetProfile.obc?u=LOGIN&ver=...".
     */
    protected String buildCommand(String name)
    {
        String host;
        try
        {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            host = "localhost";
        }
        return "/obs/obc/" + name + ".obc?u=" + enc(loginName) + "&ver=" + enc("29.0.0") + "&os="
            + enc(Settings.osName) + "&host=" + enc(host);
    }

    private static String enc(String s)
    {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /**
     * Sends the request; the server's PROTOCOL (http or https) and HOST (host[:port]) come from
     * config.sys.
     */
    public InputStream execute() throws IOException
    {
        ServerConfigFile conf = env.getServerConfigFile();
        if (conf.getHost() == null && conf.getFile().exists())
        {
            try
            {
                conf.load();
            }
            catch (ConfigFileException e)
            {
                throw new IOException(e.getMessage());
            }
        }
        String protocol = conf.getProtocol();
        if (protocol == null || "".equals(protocol))
            protocol = "http";
        String host = conf.getHost();
        if (host == null || "".equals(host))
            throw new IOException("Backup server is not set in " + conf.getFile());
        HttpURLConnection c = (HttpURLConnection) new URL(protocol + "://" + host + getCommand()).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/octet-stream");
        OutputStream out = c.getOutputStream();
        try
        {
            write(out);
        }
        finally
        {
            out.close();
        }
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("Backup server replied " + c.getResponseCode() + " " + c.getResponseMessage());
        return c.getInputStream();
    }
}
