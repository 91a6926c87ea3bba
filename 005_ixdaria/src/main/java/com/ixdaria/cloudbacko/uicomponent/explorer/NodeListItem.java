package com.ixdaria.cloudbacko.uicomponent.explorer;

/** An item of a node's content list. */
public interface NodeListItem
{
}
