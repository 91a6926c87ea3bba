package com.ixdaria.cloudbacko.ui;

/**
 * The restore wizard's frame that holds its pages (RestorePanel) and shows their prompts.
 */
public interface RestorePanelContainer
{
}
