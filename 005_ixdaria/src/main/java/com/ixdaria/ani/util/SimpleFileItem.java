package com.ixdaria.ani.util;

public class SimpleFileItem
{
}
