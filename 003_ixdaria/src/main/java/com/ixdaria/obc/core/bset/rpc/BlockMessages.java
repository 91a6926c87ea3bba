package com.ixdaria.obc.core.bset.rpc;

/**
 * The log message, upload event and dialog counters that go with one block.
 */
public class BlockMessages extends LogItem
{
}
