package com.ixdaria.afc.event;

/** One file sent or copied: kind, label, path, target path and percentage. */
public class UploadEvent extends FileProgressEvent
{
	public UploadEvent(String type, String label, String path, String target, int percentage)
	{
		super(type, label, path, target, percentage);
	}
}
