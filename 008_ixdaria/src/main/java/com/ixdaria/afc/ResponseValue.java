package com.ixdaria.afc;

public class ResponseValue
{
}
