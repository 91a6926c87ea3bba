package com.ixdaria.afc.util;

/** Windows 7 libraries (isLibrary, getLibraryFolders): the natives of WindowsUtil. */
public class LibraryUtil extends WindowsUtil
{
}
