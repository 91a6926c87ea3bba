package com.ixdaria.afc.cxp;

public class Value
{
}
