/*
 * Defines a database connection pool: init sets the driver, URL, credentials, validation table and
 * sizing. getConnection hands out a connection, releaseConnection takes it back, and close shuts
 * the pool.
 */
package com.ixdaria.afc.social.support;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionPool
{
	public void init(String sDriverClass, String sUrl, String sUsername, String sPassword, String validationTable, int iInitialSize, int iGrowSize, int iMaxSize)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException;
    
	public void close();
	
	public Connection getConnection() throws SQLException;
	
	public void releaseConnection(Connection conn);
}
