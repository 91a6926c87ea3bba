/*
 * Exception subtype of LotusExpt that only passes its message to the superclass.
 */
package com.ixdaria.afc.lotus;

public class LotusExpt$InvalidVM extends LotusExpt
{
	public LotusExpt$InvalidVM(String msg)
	{
		super(msg);
	}	
}
