package com.ixdaria.ani.util;

/** One processor as the native utility reports it. Two entries are equal when all fields are. */
public class CpuInfo
{
	private final String deviceId;
	private final String name;
	private final String manufacturer;
	private final String model;
	private final long clockSpeed;
	private final String version;

	public CpuInfo(String deviceId, String name, String manufacturer, String model, long clockSpeed, String version)
	{
		this.deviceId = deviceId;
		this.name = name;
		this.manufacturer = manufacturer;
		this.model = model;
		this.clockSpeed = clockSpeed;
		this.version = version;
	}

	public String getDeviceId() { return deviceId; }
	public String getName() { return name; }
	public String getManufacturer() { return manufacturer; }
	public String getModel() { return model; }
	public long getClockSpeed() { return clockSpeed; }
	public String getVersion() { return version; }

	public boolean equals(Object o)
	{
		if (!(o instanceof CpuInfo))
			return false;
		CpuInfo c = (CpuInfo) o;
		return java.util.Objects.equals(deviceId, c.deviceId) && java.util.Objects.equals(name, c.name)
			&& java.util.Objects.equals(manufacturer, c.manufacturer) && java.util.Objects.equals(model, c.model)
			&& clockSpeed == c.clockSpeed && java.util.Objects.equals(version, c.version);
	}

	public int hashCode()
	{
		return java.util.Objects.hash(deviceId, name, model);
	}
}
