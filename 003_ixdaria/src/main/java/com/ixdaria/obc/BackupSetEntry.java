package com.ixdaria.obc;

import com.ixdaria.afc.util.StringUtil;

public class BackupSetEntry
{
	private String key;

	private String id;

	private String type;

	private String platform;

	private String note = "";
	
	private BackupSetExtra extra = null;

	public BackupSetEntry(BackupSet backupSet, String key)
	{
		this.id = backupSet.getId();
		// the type slot holds the set id, as the 5-argument callers fill it and getJobId/getUserDir read it
		this.type = backupSet.getId();
		this.platform = backupSet.getType();
		this.note = backupSet.getNote();
		// Only "VMware Virtualization" sets get extra data; all others keep extra as null.
		if("VMware Virtualization".equals(platform))
			setExtra(new BackupSetExtra(backupSet.getHost(),backupSet.getUser(),backupSet.getPassword(),backupSet.getPort(),null));
		this.key = key;
	}

	public BackupSetEntry(String id, String type, String platform, String note, String key)
	{
		this.id = id;
		this.key = key;
		this.type = type;
		this.platform = platform;
		this.note = note;
	}

	public String getId()
	{
		return this.id;
	}

	public String getKey()
	{
		return this.key;
	}

	public String getType()
	{
		return this.type;
	}

	public String getPlatform()
	{
		return this.platform;
	}

	/** The set type (see getPlatform) and the job type (the set's version, as its note keeps it), under the names the restore uses. */
	public String getProductName() { return getPlatform(); }
	public String getJobType() { return getNote(); }
	/** A decrypt entry keeps its source folder as the key; the set's files lie in the folder named by its set id (the type). */
	public String getBaseDir() { return getKey(); }
	public String getUserDir() { return getType(); }

	public String getNote()
	{
		return this.note;
	}

	public BackupSetExtra getExtra()
	{
		return extra;
	}

	public void setExtra(BackupSetExtra extra)
	{
		this.extra = extra;
	}

	public Object clone()
	{
		// extra is copied through its own clone, so the copy never shares this entry's extra
		// reference.
		BackupSetEntry o = new BackupSetEntry(this.id, this.type, this.platform, this.note, this.key);
		if(this.extra!=null)
			o.setExtra((BackupSetExtra)this.extra.clone());
		return o;
	}

	public boolean equals(Object o)
	{
		// Throws ClassCastException for other types. A null argument throws NullPointerException
		// at getId(). Extra data must be both null or equal.
		BackupSetEntry object = (BackupSetEntry) o;

		boolean r =
				StringUtil.isEqual(this.id, object.getId())
						&& StringUtil.isEqual(this.key, object.getKey())
						&& StringUtil.isEqual(this.type, object.getType())
            && StringUtil.isEqual(this.platform, object.getPlatform())
						&& StringUtil.isEqual(this.note, object.getNote());
		
		if (this.extra == null && object.extra ==null) return r;
		if (this.extra == null || object.extra ==null) return false;
		return (r && this.extra.equals(object.getExtra()));
	}

}
