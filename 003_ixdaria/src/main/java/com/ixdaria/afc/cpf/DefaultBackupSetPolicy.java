package com.ixdaria.afc.cpf;

public class DefaultBackupSetPolicy
{
}
