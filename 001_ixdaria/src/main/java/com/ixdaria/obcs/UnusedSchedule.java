/*
 * Declares an empty class with no fields or methods.
 */
package com.ixdaria.obcs;

public class UnusedSchedule 
{
}
