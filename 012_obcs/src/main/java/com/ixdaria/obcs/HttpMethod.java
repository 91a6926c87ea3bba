package com.ixdaria.obcs;

/** Methods of the storage REST requests. */
public enum HttpMethod
{
  GET, POST, PUT, DELETE, HEAD, PATCH, COPY, MOVE
}
