package com.ixdaria.afc;

public class DebugSupport
{
}
