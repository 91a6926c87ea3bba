/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.ixdaria.afc;

public class FileEntry
{
}
