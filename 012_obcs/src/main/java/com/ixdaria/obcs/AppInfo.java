package com.ixdaria.obcs;

/** Version of the client, sent with each request to the backup server. */
public class AppInfo
{
  public static final String version = "29.0.0";
}
