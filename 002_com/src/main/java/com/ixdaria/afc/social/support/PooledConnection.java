package com.ixdaria.afc.social.support;

import java.sql.Connection;

/**
 * PooledConnection class
 * Overview
 *      This class is used by BasicConnectionPool class to store database 
 *      connection and its status.
 */

public class PooledConnection
{
	/////////////////////////////////////////////
	// Data members
	/////////////////////////////////////////////
	
	Connection connection = null;
	boolean inUse = false;
	
	/////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////
	
	public PooledConnection(Connection connection)
	{
		super();
		
		this.connection = connection;
	}

	/////////////////////////////////////////////
	// API
	/////////////////////////////////////////////

	public Connection getConnection()
	{
		return connection;
	}

	
	public void setConnection(Connection connection)
	{
		this.connection = connection;
	}

	
	public boolean isInUse()
	{
		return inUse;
	}

	
	public void setInUse(boolean inUse)
	{
		this.inUse = inUse;
	}
}
