/*
 * Builds the server request that fetches a named profile for a user, with an optional ACTION_TYPE
 * parameter, and points it at the GetProfile command URL.
 */
package com.ixdaria.obcs;

public class GetProfileCommand extends BackupServerRequest
{
  private String profileName;

  public GetProfileCommand(AppEnvironment env, String profileName, String username)
  {
    this(env, profileName, username, null);
  }

  public GetProfileCommand(AppEnvironment env, String profileName, String username, String actionType) {
    super(profileName, username, env);

    // A null action type leaves the parameter unset instead of sending an empty value.
    if (actionType != null) {
      setParameter("ACTION_TYPE", actionType);
    }
    this.profileName = profileName;
  }

  public String getUrl() {
    return buildCommandUrl(
      " GetProfile"
      .trim());
  }
}
