package com.ixdaria.obc;

/** Marks what is stored as rows of bytes in the block store (see SimpleRow). */
public interface ByteSerializable
{
}
