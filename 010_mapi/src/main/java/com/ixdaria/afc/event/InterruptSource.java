package com.ixdaria.afc.event;

public class InterruptSource
{
}
