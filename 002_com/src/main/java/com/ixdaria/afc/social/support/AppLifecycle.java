/*
 * Keeps one lazily created instance tied to the ServletContext passed on the first getInstance
 * call; later calls return that instance and ignore their argument. start only sets a flag once,
 * and stop does nothing.
 */
package com.ixdaria.afc.social.support;

import jakarta.servlet.ServletContext;

public class AppLifecycle
{
	private static AppLifecycle instance = null;
	
	private boolean started = false;
	
	private ServletContext servletContext = null;
	
	/**
	 * Singleton 
	 */
	public static AppLifecycle getInstance(ServletContext servletContext)
	{
		if(instance == null)
		{
			instance = new AppLifecycle(servletContext);
		}
		
		return instance;
	}
	
	private AppLifecycle(ServletContext servletContext)
	{
		this.servletContext = servletContext;
	}
	
	public void start()
	{
		if(this.started)
		{
			return;
		}
		else
		{
			this.started = true;
		}
	}
	
	public void stop()
	{
	}
}
