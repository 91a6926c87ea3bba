/*
 * Declares an empty class with no members.
 */
package com.ixdaria.afc;

public class RunBackupProcess
{
}
