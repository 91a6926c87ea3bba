package com.ixdaria.obcs;

import java.io.InputStream;
import java.util.Map;

import com.ixdaria.afc.cloud.CloudException;

/**
 * Requests to the backup server's REST side: POST to a path and method with parameters.
 */
public interface ObsApi
{
  InputStream performStreamRequest(String url, String method, Map params) throws CloudException, ServiceException;

  Object performRequest(Class output, String url, String method, Map params, Map headers, InputStream payload)
    throws CloudException, ServiceException;
}
