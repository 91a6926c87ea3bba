package com.ixdaria.obc;

public class RestoreContext
{
}
