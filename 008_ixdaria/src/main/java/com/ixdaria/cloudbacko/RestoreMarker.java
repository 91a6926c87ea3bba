/*
 * Declares an empty class with no state or behaviour of its own.
 */
package com.ixdaria.cloudbacko;

public class RestoreMarker
{
}
