/*
 * Declares a login prompt that is given server, user and password lists, and returns a username,
 * password and OK or CANCEL.
 */
package com.ixdaria.obx.ui;

public interface VMwareHypervisorLoginRequestController
{
    public void setServers(String... servers);
    public void setUsers(String... names);
    public void setPasswords(String... passwords);
    public String getUsername();
    public String getPassword();

    enum OPTION
    {
        OK, CANCEL
    }
    
    public OPTION getOption();
}
