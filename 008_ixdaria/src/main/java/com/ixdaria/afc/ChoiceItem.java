package com.ixdaria.afc;

public class ChoiceItem
{
}
