package com.ixdaria.afc.cloud;

import java.util.Properties;

/**
 * Options of a connection to a destination, by name; none set means the destination's defaults.
 */
public class CloudOptions extends Properties
{
}
