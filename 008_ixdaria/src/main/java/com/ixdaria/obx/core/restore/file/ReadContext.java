package com.ixdaria.obx.core.restore.file;

/** The keys a restore task reads backed-up data with (see KeySourceProvider). */
public interface ReadContext extends KeySourceProvider
{
}
