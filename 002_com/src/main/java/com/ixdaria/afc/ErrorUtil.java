package com.ixdaria.afc;

public class ErrorUtil
{
}
