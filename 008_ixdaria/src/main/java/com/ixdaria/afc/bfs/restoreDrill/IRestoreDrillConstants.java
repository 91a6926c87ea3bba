package com.ixdaria.afc.bfs.restoreDrill;

/**
 * What a restore drill found for a range of restored data, and why. The values are stored by
 * ordinal and read back through {@link #STATUS_VALUES} and {@link #STATUS_REASON_VALUES}.
 */
public interface IRestoreDrillConstants
{
	enum Status
	{
		UNKNOWN, SUCCESS, INVALID_DETECTED, UNVERIFIABLE_DETECTED
	}

	enum StatusReason
	{
		UNKNOWN
	}

	Status[] STATUS_VALUES = Status.values();

	StatusReason[] STATUS_REASON_VALUES = StatusReason.values();
}
