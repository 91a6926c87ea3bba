package com.ixdaria.afc.cloud;

/**
 * A signed-in connection to a cloud service that a backup reads from or a restore writes to.
 */
public interface CloudConnector
{
}
