/*
 * Declares an empty user identity type with no state or behaviour.
 */
package com.ixdaria.afc;

public class UserIdentity
{
}
