package com.ixdaria.obcs;

/**
 * The settings of a report run, handed to its log collector.
 */
public class ReportConfig
{
}
