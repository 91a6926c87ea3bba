package com.ixdaria.cloudbacko;

/** The name of an extra piece of device info carried by a bare-metal job. */
public record DataKey(String name)
{
}
