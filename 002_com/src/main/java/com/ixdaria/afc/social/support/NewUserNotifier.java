/*
 * Sends a plain-text mail about a new User to a fixed recipient list built once in a static block.
 * The subject carries the user's email; the body holds the ID, name, IP, email and user agent. It
 * needs EmailManager.init to have run, or getInstance throws.
 */
package com.ixdaria.afc.social.support;

import com.ixdaria.gwsbackup.User;

import java.util.ArrayList;
import java.util.List;

/**
 * NewUserNotifier class
 * Overview
 *      This class sends a notification about a new user to the report
 *      e-mail address.
 */

public class NewUserNotifier
{
	private static final List<com.ixdaria.afc.mail.MailAddress> recipients = new ArrayList<com.ixdaria.afc.mail.MailAddress>();	
	 static{
		 recipients.add(new com.ixdaria.afc.mail.MailAddress("Family Vault Report", "report@familyvault.example"));
	 }
	
	public static void sendNewUserNotification(User user)
    {
        // A null user sends nothing.
        if(user == null)
        {
             return;
        }
        String userDetails = 
        		"Name='"          + user.getName()      + "'\r\n" +
        		"IP='"            + user.getIP()        + "', \r\n" +
        		"Email='"         + user.getEmail()     + "' \r\n" +
        		"UserAgent='"	  + user.getUserAgent() + "'";
      
        // Whether the mail was sent is not checked here; a disabled EmailManager sends nothing.
        EmailManager.getInstance().sendSimple(recipients, "Family Vault new user: " + user.getEmail(), "User ID=" + user.getID() + "\r\n" + userDetails);
    }
}
