/*
 * Declares a checked exception type that adds no members to Exception.
 */
package com.ixdaria.obc;

public class BackupJobException extends java.lang.Exception
{}
