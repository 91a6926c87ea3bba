package com.ixdaria.obc;

import java.util.LinkedList;

/** An ObjectQueue on a linked list. */
class LinkedObjectQueue extends LinkedList<Object> implements ObjectQueue
{
}
