/*
 * Stores a user's profile text and client details sent as JSON. doPost requires seven string
 * fields, parses UserID as a long and passes them, with the caller's remote address, to
 * setProfile. setProfile takes a connection from the pool kept in the servlet context, updates the
 * User row that matches both ID and install password, commits, writes a SaveProfile log entry and
 * commits again. Success replies with the Success ordinal and an empty message. Any exception
 * becomes a JSON error reply and is logged to the servlet context.
 */
package com.ixdaria.afc.social.cbh;

import com.ixdaria.afc.social.support.BaseServlet;
import com.ixdaria.afc.social.support.IConstant$ErrorType;
import com.ixdaria.afc.social.support.IConstant$LogTypeID;
import com.ixdaria.afc.social.support.IConstant$ResponseStatus;
import com.ixdaria.afc.social.support.RequestException;
import com.ixdaria.afc.social.support.InvalidUserException;
import com.ixdaria.afc.social.support.ConnectionPool;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.json.simple.JSONObject;

public class SetProfile extends BaseServlet
{     
	public SetProfile() 
	{}   
	
	public void init()
	{               
		
	}
	
	protected void doGet(
		HttpServletRequest request, 
		HttpServletResponse response) 
	{
		// GET is handled exactly as POST, so both go through the same parsing and update.
		doPost(request, response);
	}

	protected void doPost(
		HttpServletRequest request, 
		HttpServletResponse response) 
	{
		String logHeader = "[SetProfile.doPost] ";
		
		try
		{                        
			// Each field below is cast to String, so a JSON number or boolean throws
			// ClassCastException and ends in the error reply.
			JSONObject jsonRequest = this.readJsonObject(request);
			      
			String sCbfVersion = (String) jsonRequest.get("Version");
			if (sCbfVersion == null)
			{
				throw new RequestException(logHeader + "sCbfVersion cannot be null");
			}
		          
			String sUserID = (String) jsonRequest.get("UserID");
			if (sUserID == null)
			{
				throw new RequestException(logHeader + "sUserID cannot be null");
			}
			// Text that is not a whole number, such as "abc", throws NumberFormatException and
			// also ends in the error reply.
			long lUserID = Long.parseLong(sUserID);
          
			String sInstallPassword = (String) jsonRequest.get("Password");
			if (sInstallPassword == null)
			{
				throw new RequestException(logHeader + "sInstallPassword cannot be null");
			}
		          
			String sProfile = (String) jsonRequest.get("Profile");
			if (sProfile == null)
			{
				throw new RequestException(logHeader + "sProfile cannot be null");
			} 
		          
			String sCustomEncrypt = (String) jsonRequest.get("CustomEncrypt");
			if (sCustomEncrypt == null)
			{
				throw new RequestException(logHeader + "sCustomEncrypt cannot be null");
			}
			       
			String sClientOS = (String) jsonRequest.get("ClientOS");
			if (sClientOS == null)
			{
				throw new RequestException(logHeader + "sClientOS cannot be null");
			}
			         
			String sCountryID = (String) jsonRequest.get("CountryID");
			if (sCountryID == null)
			{
				throw new RequestException(logHeader + "sCountryID cannot be null");
			}          
			
			// The address comes from the connection, not from the JSON, and is used only in the
			// log detail.
			String sIP = request.getRemoteAddr();
			
			setProfile(sCbfVersion, lUserID, sInstallPassword,
				sProfile, sCustomEncrypt, sClientOS,
				sCountryID, sIP);
			
			JSONObject jsonResult = new JSONObject();
			// The code is the enum ordinal, so reordering the IConstant$ResponseStatus constants
			// changes the numbers clients receive.
			jsonResult.put("ResponseCode", IConstant$ResponseStatus.Success.ordinal());
			jsonResult.put("ErrorMessage", "");
			writeJsonObject(response, jsonResult);
		}
		catch(Exception e)
		{
			JSONObject jsonError = new JSONObject();
			jsonError.put("ResponseCode", IConstant$ResponseStatus.Error.ordinal());
			jsonError.put("ErrorMessage", e.getMessage());
			// The error type is Unknown whatever kind of exception was thrown.
			jsonError.put("ErrorType", IConstant$ErrorType.Unknown.ordinal());
			writeJsonObject(response, jsonError);
			
			getServletContext().log("[SetProfile] Unknown exception", e);		
		} 
	}
	
	/////////////////////////////////////////////
	// Internal methods
	/////////////////////////////////////////////
	
	private void setProfile(String sCbfVersion, long lUserID, String sInstallPassword, 
			String sProfile, String sCustomEncrypt, String sClientOS, 
			String sCountryID, String sIP) throws Exception
	{
		// The pool must be stored under this key before requests arrive; if it is absent, connPool
		// is null and the next call throws, which doPost reports as an error.
		ConnectionPool connPool = (ConnectionPool) getServletContext().getAttribute("CBF_CONN_POOL");
		
		Connection conn = null;
		PreparedStatement statement = null;
		
		try
		{
			// When the pool is a BasicConnectionPool, autocommit is off, so nothing is stored
			// until conn.commit().
			conn = connPool.getConnection();
			
			String stmtUpdateUser = "UPDATE User " +
					"SET Profile=?, CustomEncrypt=?, ClientOS=?, CountryID=?, " +
					"ClientVersion=?, LastProfile=? " +
					"WHERE ID=? AND InstallPassword=?";   

			Reader profileStream = null;
			
			int iStatus = 0;
			
			// Because the WHERE clause matches both ID and InstallPassword, a wrong password
			// updates zero rows instead of raising an SQL error.
			statement = conn.prepareStatement(stmtUpdateUser);
			try
			{
				try
				{
					profileStream = new StringReader(sProfile); 
						
					// Parameter indexes follow the placeholders in stmtUpdateUser: 1 to 6 fill the
					// SET list and 7 to 8 fill the WHERE clause.
					statement.setCharacterStream(1, profileStream);
					statement.setString(2, sCustomEncrypt);
					statement.setString(3, sClientOS);
					statement.setString(4, sCountryID);
					statement.setString(5, sCbfVersion);
					statement.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
					statement.setLong(7, lUserID);
			
					statement.setString(8, sInstallPassword);
					iStatus = statement.executeUpdate();	
				}
				finally
				{
					if (profileStream != null)
					{
						profileStream.close();
						profileStream = null;
					}
				}
			}
			finally
			{
				// The statement is closed whether executeUpdate returns or throws, and before
				// iStatus is checked.
				statement.close();
				statement = null;
			}
			
			// Zero rows means no user has this ID and password; the exception skips both commits.
			if(iStatus == 0)
			{
				throw new InvalidUserException(lUserID, sInstallPassword);
			}
			// The profile change is committed before logging, so a failure in logMessage cannot
			// undo it.
			conn.commit();
			
			String detail = 
		       		"IP='"            + sIP        + "', " +
		       		"ClientOS='"      + sClientOS        + "', " +
		       		"CustomEncrypt='" + sCustomEncrypt + "'";
			logMessage(conn, lUserID, IConstant$LogTypeID.SaveProfile, detail);
			// This second commit makes the log entry, written through the same connection,
			// durable.
			conn.commit();
		}
		finally
		{
			if(conn != null)
			{
				// The connection goes back to the pool on every path, including after
				// InvalidUserException.
				connPool.releaseConnection(conn);  
				conn = null;
			}
		}
	}

}
