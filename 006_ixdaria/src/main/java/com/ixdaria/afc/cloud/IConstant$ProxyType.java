/*
 * Lists the proxy kinds on offer; HTTP is the only constant.
 */
package com.ixdaria.afc.cloud;

public enum IConstant$ProxyType
{
	HTTP
}
