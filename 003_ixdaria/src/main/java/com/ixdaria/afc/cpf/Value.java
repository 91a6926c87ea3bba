package com.ixdaria.afc.cpf;

public class Value
{
}
