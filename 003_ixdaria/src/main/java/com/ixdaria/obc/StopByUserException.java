/*
 * Exception whose message is the BS_STOP_BY_USER resource text, looked up once at class
 * initialization and shared by every instance.
 */
package com.ixdaria.obc;

public class StopByUserException extends OracleSqlException
{
    private static final String STOP_MESSAGE = OracleDBBackupEngine2.getRes().getMessage("BS_STOP_BY_USER");

    public StopByUserException ()
    {
        super(STOP_MESSAGE);
    }    
}
