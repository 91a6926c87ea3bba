/*
 * Value object for a server login and endpoint whose setters normalize input: null user, password
 * and host become empty strings, any protocol other than https in any case becomes http, and an
 * empty or blank port becomes 443 for https or 80 otherwise. equals compares all five fields;
 * clone rebuilds through the constructors, so the copy is normalized the same way.
 */
package com.ixdaria.obcs;

public class ServerAddress {
    protected String user = "";
    protected String password = "";
    protected String protocol = "http";
    protected String host = "";
    protected String port = "";

    public ServerAddress() {
    }

    /**
     * Protocol is set before port because setPort reads it to choose the default; for example
     * HTTPS, host, and a blank port give https and 443.
     */
    public ServerAddress(String protocol, String host, String port) {
        setProtocol(protocol);
        setHost(host);
        setPort(port);
    }

    public ServerAddress(String user, String password, String protocol, String host, String port) {
        this(protocol, host, port);
        setUser(user);
        setPassword(password);
    }

    public String getUser() {
        return user;
    }
    
    public void setUser(String user) {
        this.user = (user == null) ? "" : user;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = (password == null) ? "" : password;
    }
    
    public String getProtocol() {
        return protocol;
    }
    
    public void setProtocol(String protocol) {
        this.protocol = "https".equalsIgnoreCase(protocol) ? "https" : "http";
    }

    public String getHost() {
        return host;
    }
    
    public void setHost(String host) {
        this.host = (host == null) ? "" : host;
    }
    
    public String getPort() {
        return port;
    }
    
    /**
     * The default follows the protocol at the time of the call, so a later setProtocol does not
     * change a port already defaulted; after the no-argument constructor the port stays empty
     * until setPort is called.
     */
    public void setPort(String port) {
        this.port = (port == null) ? "" : port.trim();
        if ("".equals(this.port)) {
            this.port = "https".equals(protocol) ? "443" : "80";
        }
    }
    
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerAddress)) {
            return false;
        }
        
        ServerAddress sa = (ServerAddress) obj;
        
        return user.equals(sa.getUser()) &&
               password.equals(sa.getPassword()) &&
               protocol.equals(sa.getProtocol()) &&
               host.equals(sa.getHost()) &&
               port.equals(sa.getPort());
    }
    
    public Object clone() {
        return new ServerAddress(user, password, protocol, host, port);
    }
}
