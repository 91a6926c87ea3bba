package com.ixdaria.afc;

public class ComboItem
{
}
