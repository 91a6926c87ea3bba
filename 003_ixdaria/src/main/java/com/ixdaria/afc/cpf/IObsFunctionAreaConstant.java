/*
 * An empty interface that declares no constants or methods at all.
 */
package com.ixdaria.afc.cpf;

public interface IObsFunctionAreaConstant
{
}
