/*
 * A reply that stands for success and carries no data.
 */
package com.ixdaria.obc;

public class OkReply
	extends Reply
{
}
