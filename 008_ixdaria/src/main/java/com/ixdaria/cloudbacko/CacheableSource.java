package com.ixdaria.cloudbacko;

/**
 * Marks a restore source that may be kept open and shared between requests.
 */
public interface CacheableSource
{
}
