package com.ixdaria.afc.social.support;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

/**
 * Starts the social services' web application: opens the database connection pool
 * (context attribute <code>CBF_CONN_POOL</code>) from the context parameters
 * <code>cbf.db.driver</code>, <code>cbf.db.url</code>, <code>cbf.db.user</code>,
 * <code>cbf.db.password</code>, and starts the application's lifecycle; stops both at the end.
 */
public class AppContextListener implements ServletContextListener
{
	public static final String CONN_POOL = "CBF_CONN_POOL";

	@Override
	public void contextInitialized(ServletContextEvent event)
	{
		ServletContext ctx = event.getServletContext();
		ConnectionPool pool = new BasicConnectionPool();
		try
		{
			pool.init(param(ctx, "cbf.db.driver", "com.mysql.cj.jdbc.Driver"), param(ctx, "cbf.db.url", ""), param(ctx, "cbf.db.user", ""),
					param(ctx, "cbf.db.password", ""), param(ctx, "cbf.db.validationTable", "User"), 1, 1, 10);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot open the database connection pool", e);
		}
		ctx.setAttribute(CONN_POOL, pool);
		AppLifecycle.getInstance(ctx).start();
	}

	@Override
	public void contextDestroyed(ServletContextEvent event)
	{
		ServletContext ctx = event.getServletContext();
		AppLifecycle.getInstance(ctx).stop();
		Object pool = ctx.getAttribute(CONN_POOL);
		if (pool instanceof ConnectionPool)
		{
			((ConnectionPool) pool).close();
		}
	}

	private static String param(ServletContext ctx, String name, String def)
	{
		String v = ctx.getInitParameter(name);
		return v == null ? def : v;
	}
}
