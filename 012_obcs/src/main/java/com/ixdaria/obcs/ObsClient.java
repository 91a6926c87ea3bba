package com.ixdaria.obcs;

/**
 * A session with the backup server: its token goes in the X-Auth-Token header.
 */
public class ObsClient extends CloudSession
{
  public ObsClient(String accessToken)
  {
    super(accessToken);
  }
}
