/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixdaria.obc;

class UnusedPlaceholder
{

}
