package com.ixdaria.afc.microsoft.exchange.mapi;

public class MAPIExMessageBackupManager
{
}
