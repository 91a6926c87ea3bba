/*
 * Declares no members, so a class that implements it gains no methods.
 */
package com.ixdaria.afc.cpf;

public interface IGroupable
{
}
