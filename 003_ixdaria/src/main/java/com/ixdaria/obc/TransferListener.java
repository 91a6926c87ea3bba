package com.ixdaria.obc;

/** A listener told of the bytes an EventInputStream moves; none is needed where null is given. */
public interface TransferListener extends Listener
{
}
