/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdaria.nas.middleware;

public class Placeholder 
{
}
