package com.ixdaria.afc.cxp;

public interface ISetting
{
}
