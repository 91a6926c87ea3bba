/*
 * Per-listing cursor: the listed path plus an iterator over BlockDB rows.
 */
package com.ixdaria.obc;

import java.util.Iterator;

public class ListingHandle extends UploadState
{
    String path = null;
    Iterator entries = null;
}
