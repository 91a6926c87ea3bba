package com.ixdaria.nas.middleware;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The NAS middleware API in a servlet container: the query string (GET) or the URL-encoded body
 * (POST) goes to {@link ApiHandler}, whose JSON reply is sent back.
 */
public class ApiServlet extends HttpServlet
{
	private final ApiHandler handler = new ApiHandler();

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		reply(response, handler.processText(request.getQueryString()));
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		reply(response, handler.processText(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8)));
	}

	private static void reply(HttpServletResponse response, String json) throws IOException
	{
		response.setContentType("application/json");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json);
	}
}
