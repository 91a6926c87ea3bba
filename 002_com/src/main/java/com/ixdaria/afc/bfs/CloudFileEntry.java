package com.ixdaria.afc.bfs;

/**
 * A file entry of a cloud (SaaS) backup source, such as a SharePoint site item, as the restore
 * trees see it.
 */
public interface CloudFileEntry extends FileEntry
{
}
