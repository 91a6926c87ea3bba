package com.ixdaria.obc;

/**
 * LocaleUtil under the name RunBackupSet uses.
 */
public class LocaleHelper extends LocaleUtil
{
}
