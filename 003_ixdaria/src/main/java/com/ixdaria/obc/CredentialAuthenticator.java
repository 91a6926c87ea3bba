/*
 * Supplies one fixed username and password, given at construction, whenever java.net asks for
 * authentication.
 */
package com.ixdaria.obc;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CredentialAuthenticator extends Authenticator {
  final VMHostServer2 owner;
  private String username;

  private String password;

  public CredentialAuthenticator(VMHostServer2 owner, String n, String p) {
    super();
    this.owner = owner;
    username = n;
    password = p;
  }

  protected PasswordAuthentication getPasswordAuthentication() {
    // The password must be non-null; each request gets a fresh char array.
    return new PasswordAuthentication(username, password.toCharArray());
  }
}
