package com.ixdaria.cloudbacko.uicomponent.explorer;

/** A node whose contents a node list shows. */
public interface ListParentNode
{
}
