/*
 * Walks a folder listing and turns each cloud item into a FileAttribute, one per call to next. In
 * a gzipped folder, file entries get their attributes from the client's zip-name parser; if
 * parsing fails, an error event is fired and the entry falls back to the plain listing values, as
 * folders and entries in other folders always do.
 */
package com.ixdaria.obcs;

import com.ixdaria.afc.cloud.CloudException;
import com.ixdaria.afc.cloud.EntryType;
import com.ixdaria.afc.cloud.FileAttribute;

import java.util.Iterator;
import java.util.List;

class OpenStackFolderIterator implements Iterator
{
    final OpenStackFolder folder;
    final List items;

    /**
     * Built once from items in the constructor, so each instance walks the list only once.
     */
    Iterator iterator;

    OpenStackFolderIterator(OpenStackFolder folder, List items)
    {
        this.folder = folder;
        this.items = items;

        this.iterator = this.items.iterator();
    }

    @Override
    public boolean hasNext()
    {
        return iterator.hasNext();
    }

    public FileAttribute nextAttribute()
    {
        // Assumes every list element is a CloudItem.
        CloudItem i = (CloudItem) this.iterator.next();

        FileAttribute attribute = null;
        if (folder.gzipped && !i.isFolder())
        {
            try
            {
                attribute = folder.client.parseZipName(i.getName());
            }
            catch (CloudException d)
            {
                // The error is reported and not rethrown, so one bad name does not stop the
                // listing.
                String s = "[OpenStackFolderIterator$Iterator.next] Failed to parseZipName, " + i.getName() + ", in " + folder.path + ". Treating it file as not gzipped ...";
                folder.client.getEventSupport().fireErrorEvent(s);
            }
        }

        // Folders, non-gzipped entries and unparsable names use the plain listing attributes
        if (attribute == null)
        {
            attribute = new FileAttribute(
                i.getName(),
                (i.isFolder() ? EntryType.DIRECTORY : EntryType.FILE),
                (i.getModifiedDate() == null ? 0L : i.getModifiedDate().getTime()),
                i.getSize(),
                0);
        }

        return attribute;
    }

    @Override
    public Object next()
    {
        return nextAttribute();
    }

    @Override
    public void remove()
    {

    }
}
