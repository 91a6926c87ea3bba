/*
 * Abstract type that CacheFileStore returns for its file-backed cache handles.
 */
package com.ixdaria.cloudbacko;

public abstract class BaseCacheHandle extends CacheHandle
{

}
