package com.ixdaria.afc.util;

public class TimeUtil
{
}
