/*
 * Declares an empty public class named Codec, with no fields or methods.
 */
package com.ixdaria.afc.codec;

public class Codec
{
}
