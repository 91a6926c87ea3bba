package com.ixdaria.afc;

public class IDNamePair
{
}
