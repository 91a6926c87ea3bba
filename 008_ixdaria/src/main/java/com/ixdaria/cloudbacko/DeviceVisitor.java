package com.ixdaria.cloudbacko;

/** Base of the views of the target devices that a job's plan preparation walks; DeviceScanner carries the disk entries. */
abstract class DeviceVisitor
{
}
