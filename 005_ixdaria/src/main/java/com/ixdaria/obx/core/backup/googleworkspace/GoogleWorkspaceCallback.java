package com.ixdaria.obx.core.backup.googleworkspace;

/**
 * A page that works on the items of a Google Workspace domain through a {@link GoogleWorkspaceManager}.
 */
public interface GoogleWorkspaceCallback
{
}
