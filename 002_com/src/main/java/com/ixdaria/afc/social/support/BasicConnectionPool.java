/*
 * Pools JDBC connections as PooledConnection wrappers, each pairing a connection with an in-use
 * flag. init stores the settings, registers the driver and opens initialSize connections.
 * getConnection hands out the first idle connection and replaces it if it fails validation. When
 * none is idle, it grows the pool by growSize up to maxSize and otherwise polls every 250 ms.
 * releaseConnection clears the flag on the matching wrapper. close waits for busy connections and
 * then closes every connection. Until init runs, connections is null and getConnection returns
 * null.
 */
package com.ixdaria.afc.social.support;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

public class BasicConnectionPool implements ConnectionPool
{
	/////////////////////////////////////////////
	// Data members
	/////////////////////////////////////////////	
	
	private String driverClass  = "";	
    private String url          = ""; 
    private String username     = ""; 
    private String password     = "";
    private String validationTable = "";
    /**
     * These defaults are replaced by init's arguments before any connection is opened.
     */
    private int initialSize     = 10;
    private int growSize        = 5;
    /**
     * A value of zero or less means no upper limit in addConnections; createConnection may lower
     * it to the database's reported maximum.
     */
    private int maxSize         = 50;
    private Vector<PooledConnection> connections = null;
    
	/////////////////////////////////////////////
	// Constructors
	/////////////////////////////////////////////    
    
	public BasicConnectionPool()
	{
		super();
	}

	/////////////////////////////////////////////
	// API
	/////////////////////////////////////////////

	@Override
	public synchronized void init(String sDriverClass, String sUrl, String sUsername, String sPassword, String validationTable, int iInitialSize, int iGrowSize, int iMaxSize)
	    throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException
	{
	    this.driverClass = sDriverClass;
	    this.url         = sUrl;
	    this.username    = sUsername;
	    this.password    = sPassword;
	    this.validationTable = validationTable;
	    this.initialSize = iInitialSize;
	    this.growSize    = iGrowSize;
	    this.maxSize     = iMaxSize;
	    
        // initialize returns at once if connections already exists, so a second init call changes
        // the settings but opens no connections.
        initialize();	    
	}
    
	@Override
	public synchronized Connection getConnection() throws SQLException
    {
        // Before init, or after close, callers get null rather than an exception.
        if (connections == null)
        {
            return null;
        } 
        Connection conn = acquireConnection();
        // This loop has no timeout. sleep keeps this object's monitor, so other getConnection
        // callers queue behind this one, while the unsynchronized releaseConnection can still free
        // a connection meanwhile.
        while (conn == null)
        {
            sleep(250);
            conn = acquireConnection();
        } 
        // Connections are always handed out in manual-commit mode, which also undoes the
        // setAutoCommit(true) that isValid may have done.
        conn.setAutoCommit(false);
        return(conn);
    } 

	@Override
	public void releaseConnection(Connection conn)
    {
        if (connections == null)
        {
            return;
        } 
        
        PooledConnection pConn = null;
        Enumeration<PooledConnection> enumerate = connections.elements();
        while (enumerate.hasMoreElements())
        {
            pConn = enumerate.nextElement();
            // Wrappers are matched by reference, so a connection that is not from this pool
            // changes nothing.
            if (conn == pConn.getConnection())
            {
                pConn.setInUse(false);
                break;
            } 
        } 
    }
    
    @Override
    public synchronized void close()
    {
        if (this.connections == null)
        {
            return;
        } 

        PooledConnection pConn = null;
        Enumeration<PooledConnection> enumerate = this.connections.elements();
        while(enumerate.hasMoreElements())
        {
            pConn = enumerate.nextElement();
            /* if connection is in use, we wait until the connection is closed */
            int iRetry = 0;
            // Ten retries of 500 ms give each busy connection up to about five seconds; it is then
            // closed anyway.
            while(iRetry < 10 && pConn.isInUse())
            {
                sleep(500);
                iRetry++;
            } 
            closeQuietly(pConn.getConnection());
        } 
        this.connections.removeAllElements();
        // A null vector makes getConnection return null and releaseConnection return at once; a
        // later init builds a fresh pool.
        this.connections = null;
    } 	
	
	/////////////////////////////////////////////
	// Internal methods
	/////////////////////////////////////////////
    
    private void addConnections(int iNumber)
        throws SQLException
    {
        PooledConnection pConn = null;
        Connection conn = null;
        int iCreatedNum = 0;

        // For example, with maxSize 50 and 48 connections, a request for 5 adds only 2.
        while (iCreatedNum < iNumber 
        	&& (this.maxSize <= 0 
        		|| this.connections.size() < this.maxSize))
        {
        	conn = createConnection();
            
        	pConn = new PooledConnection(conn);
            this.connections.addElement(pConn);
            iCreatedNum++;
        } 
    } 
    
    private Connection createConnection()
        throws SQLException
    {
        Connection conn = null;
        // If either credential is empty, only the URL is passed, so any credentials then have to
        // be carried in the URL.
        if("".equals(this.username) || "".equals(this.password))
        { 
            conn = DriverManager.getConnection(this.url);
        }
        else
        { 
            conn = DriverManager.getConnection(this.url, this.username, this.password);
        } 
        /* if this is the first connection, try to get the maximum
          	connection allowed and modify the configured maximum
          	size */
        if(this.connections.size() == 0)
        { 
            // JDBC reports 0 when there is no limit or it is unknown, which leaves maxSize
            // unchanged; a reported 20 with maxSize 50 lowers maxSize to 20.
            DatabaseMetaData metaData = conn.getMetaData();
            int iMaxCnn = metaData.getMaxConnections();
            if((iMaxCnn > 0) && (this.maxSize > iMaxCnn))
            { 
                this.maxSize = iMaxCnn;
            } 
        }   
        return conn;
    }
    
    private void initialize()
        throws
        ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, SQLException
    {
        if(connections != null)
        { 
            return;
        } 
       
        // The driver class is loaded by name and built through its no-argument constructor before
        // being registered with DriverManager.
        java.sql.Driver driver = (java.sql.Driver)Class.forName(driverClass).getDeclaredConstructor().newInstance();
        DriverManager.registerDriver(driver);
        
        this.connections = new Vector<PooledConnection>();
        // If opening a connection throws here, connections is already non-null, so a later init
        // returns early with the partly filled vector.
        addConnections(this.initialSize);
    }
    
    private Connection acquireConnection()
        throws SQLException
    {
        Connection conn = findIdleConnection();
        if(conn == null)
        { 
            // create new connections
            addConnections(growSize);
            // A second null means the pool is at maxSize with every connection busy, which makes
            // getConnection wait and retry.
            conn = findIdleConnection();
            
            if(conn == null)
            { 
                return null;
            } 
        } 
        return conn;
    } 
    
    private Connection findIdleConnection()
        throws SQLException
    {
        Connection conn = null;
        PooledConnection pConn = null;
        Enumeration<PooledConnection> enumerate = connections.elements();
        while(enumerate.hasMoreElements())
        { 
            pConn = enumerate.nextElement();
            // The first idle wrapper in vector order is taken, so earlier connections are
            // preferred.
            if(!pConn.isInUse())
            { 
                conn = pConn.getConnection();
                // The wrapper is marked in use before validation, so it stays reserved while a
                // dead connection is replaced.
                pConn.setInUse(true);
             
                if(!isValid(conn))
                { 
                    // create a new connection if the 
                    // idle connection is dead
                    conn = createConnection();
                    // isValid has already closed the dead connection; the new one takes its place
                    // in the same wrapper.
                    pConn.setConnection(conn);
                } 
                break;
            } 
        } 
        return conn;
    } 
    
    private boolean isValid(Connection conn)
    {
        try
        {
        	// With no validation table, setting autocommit serves as the liveness check; otherwise
        	// a count(*) query on the table must succeed.
        	if(this.validationTable.equals(""))
        	{
        		conn.setAutoCommit(true);
        	}
        	else
        	{
        		Statement stmt = conn.createStatement();
        		try
        		{
        			stmt.execute("select count(*) from " + this.validationTable);    
        		}
        		finally
        		{
        			stmt.close();
        		}
        	}
        	
            return(true); 
        }
        catch(SQLException sqle) 
        {
            // A failed check closes the connection so that the caller can replace it.
            closeQuietly(conn);
            return(false);
        }
    } 
    
    private void closeQuietly(Connection conn)
    {
        try
        {
            // Close errors are ignored because the connection is discarded either way.
            conn.close();
        }
        catch(SQLException sqle) { }
    } 
    
    private void sleep(int iMilliseconds)
    {
        try
        {
            // An interruption only ends this pause early; the caller's retry loop keeps going.
            Thread.sleep(iMilliseconds);
        }
        catch(InterruptedException e) { }
    }
}
