package com.ixdaria.afc.social.support;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Base of the social services' servlets: JSON request and reply bodies, and the activity log
 * (table <code>Log</code>, see schema.sql).
 */
public abstract class BaseServlet extends HttpServlet
{
	/**
	 * The request body as a JSON object.
	 */
	protected JSONObject readJsonObject(HttpServletRequest request) throws IOException, RequestException
	{
		try (Reader r = request.getReader())
		{
			Object o = new JSONParser().parse(r);
			if (!(o instanceof JSONObject))
			{
				throw new RequestException("Request body is not a JSON object");
			}
			return (JSONObject) o;
		}
		catch (org.json.simple.parser.ParseException e)
		{
			throw new RequestException("Request body is not JSON: " + e);
		}
	}

	/**
	 * Sends a JSON object as the reply (HTTP 200, UTF-8).
	 */
	protected void writeJsonObject(HttpServletResponse response, JSONObject json)
	{
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		try (Writer w = response.getWriter())
		{
			json.writeJSONString(w);
		}
		catch (IOException e)
		{
			getServletContext().log("[BaseServlet] Cannot write reply", e);
		}
	}

	/**
	 * Records an activity of a user.
	 */
	protected void logMessage(Connection conn, long lUserID, IConstant$LogTypeID type, String sDetail) throws SQLException
	{
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO Log (UserID, LogTypeID, Detail, LogTime) VALUES (?, ?, ?, ?)"))
		{
			ps.setLong(1, lUserID);
			ps.setInt(2, type.ordinal());
			ps.setString(3, sDetail);
			ps.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
	}
}
