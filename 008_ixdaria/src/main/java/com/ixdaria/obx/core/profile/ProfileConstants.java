package com.ixdaria.obx.core.profile;

/**
 * Constants shared by the profile and restore configuration interfaces (none of their own yet).
 */
public interface ProfileConstants
{
}
