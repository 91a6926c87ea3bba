/*
 * Holds one tree node's backup source and the backup file records kept for it. The records come in
 * two parallel sets picked by a latest flag: one for the full side and one for the latest side. A
 * root entry gets its children from a host's vSphere list, a normal entry from an inventory
 * object, and an extend entry stands for a path by name alone. buildEntry turns the source into a
 * BackupFile3 through the scanner factory. buildVddkEntry chooses a full or delta disk config from
 * the prior delta chain and the size limits, carries the prior records it keeps forward with
 * addEntry, and builds the new record. Handled and done flags record each side's progress.
 */
package com.ixdaria.obc;

import com.ixdaria.afc.event.BackupSetEvent;
import com.ixdaria.afc.util.VmNameFormatter;
import com.ixdaria.afc.vmware.vddk.BrokenDeltaException;
import com.ixdaria.afc.vmware.vddk.VddkDeltaException;
import com.ixdaria.afc.vmware.vddk.VddkDeltaEntry;
import com.ixdaria.afc.vmware.vddk.VddkDeltaReader;
import com.ixdaria.afc.vmware.vddk.VddkDeltaStream;
import com.ixdaria.afc.vmware.vddk.VddkSettings;
import com.ixdaria.obc.core.ObcRes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class BackupEntry
{
	private String kind;                // root, normal or extend

	private VMHostVCenter backupSet;    // for root entries

	private InventoryObject source;

	private String extendName;

	private boolean enabled;

	/**
	 * The full-side and latest-side fields below come in pairs; every accessor that takes a
	 * boolean latest uses the latest field when it is true and the full one otherwise.
	 */
	private boolean fullHandled;

	private BackupFile3 fullEntry;

	private boolean fullDone;

	/**
	 * Records carried forward for the full side; buildVddkEntry appends the prior records it keeps
	 * here through addEntry.
	 */
	private ArrayList entriesFull;

	/**
	 * Prior delta records for the full side, filled by addDeltaEntry and read by buildVddkEntry as
	 * the chain to build on.
	 */
	private ArrayList entriesDelta;

	private boolean latestHandled;

	private BackupFile3 latestEntry;

	private boolean latestDone;

	private boolean localQuotaExceeded;

	private boolean remoteQuotaExceeded;

	private ArrayList entriesLatest;

	private ArrayList deltaLatest;

	private final FileSourceScanner factory;

	BackupEntry(FileSourceScanner factory, VMHostVCenter backupSet)
	{
		this.factory = factory;
		this.extendName = "";
		this.enabled = true;
		this.fullHandled = false;
		this.fullDone = false;
		this.entriesFull = new ArrayList();
		this.entriesDelta = new ArrayList();
		this.latestHandled = false;
		this.latestDone = false;
		this.entriesLatest = new ArrayList();
		this.deltaLatest = new ArrayList();
		this.kind = "root";
		this.backupSet = backupSet;
	}

	BackupEntry(FileSourceScanner factory, InventoryObject source)
	{
		this.factory = factory;
		this.extendName = "";
		this.enabled = true;
		this.fullHandled = false;
		this.fullDone = false;
		this.entriesFull = new ArrayList();
		this.entriesDelta = new ArrayList();
		this.latestHandled = false;
		this.latestDone = false;
		this.entriesLatest = new ArrayList();
		this.deltaLatest = new ArrayList();
		this.kind = "normal";
		this.source = source;
	}

	BackupEntry(FileSourceScanner factory, String extendName)
	{
		this.factory = factory;
		this.extendName = "";
		this.enabled = true;
		this.fullHandled = false;
		this.fullDone = false;
		this.entriesFull = new ArrayList();
		this.entriesDelta = new ArrayList();
		this.latestHandled = false;
		this.latestDone = false;
		this.entriesLatest = new ArrayList();
		this.deltaLatest = new ArrayList();
		this.kind = "extend";
		this.extendName = extendName;
	}

	public String getKind()
	{
		return this.kind;
	}

	public InventoryObject getSource()
	{
		return this.source;
	}

	public void setSource(InventoryObject source)
	{
		this.source = source;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Uses the host's vSphere list only when there is no source, so a root entry later given a
	 * source through setSource lists that source's children instead; null when neither is set.
	 */
	Collection getChildCollection()
	{
		if (this.source != null)
		{
			return this.source.getSortedChildren();
		} else
		{
			return this.backupSet != null ? this.backupSet.listVSphere() : null;
		}
	}

	/**
	 * Extend entries are named by their path, normal ones by the source's parent path, and root
	 * entries, or normal ones without a source, by an empty string; findChild and findNode in
	 * BackupTreeNode match on this value.
	 */
	public String getName()
	{
		return this.kind.equals("extend") ? this.extendName : (this.kind.equals("normal") && this.source != null ? this.source.getParentPath() : "");
	}

	public String getPath()
	{
		return this.source != null ? this.source.getEntityKey() : "";
	}

	public String getLocation()
	{
		return this.source != null ? this.source.getContainerPath() : "";
	}

	public boolean isFileSource()
	{
		return this.source instanceof InventoryItem;
	}

	public boolean isVmSource()
	{
		return this.source instanceof VmConfig;
	}

	public boolean isDiskSource()
	{
		return this.source instanceof FileVmVddkDiskConfig;
	}

	public boolean isVmWithDisk()
	{
		return this.source instanceof VmConfig && ((VmConfig) this.source).removeFromInventory();
	}

	/**
	 * A file item goes through buildFileEntry with the item itself attached, and when this side
	 * already has an entry its last-modified value is first passed to the item through
	 * setFileSizeHint. Other sources use buildSourceEntry for normal entries and buildPathEntry
	 * for root and extend entries.
	 */
	BackupFile3 buildEntry(boolean latest)
	{
		if (this.source instanceof InventoryItem)
		{
			BackupFile3 previous = this.getEntry(latest);
			if (previous != null)
			{
				((InventoryItem) this.source).setFileSizeHint(previous.getLongLastModified());
			}

			return this.buildFileEntry((InventoryItem) this.source);
		} else
		{
			return "normal".equals(this.kind) ? this.buildSourceEntry(this.source) : this.buildPathEntry(this.source, this.extendName);
		}
	}

	/**
	 * Builds the disk record for a VDDK backup of a disk source by choosing between a full config
	 * and a delta on top of the prior chain. Returns null when nothing new is written, when VDDK
	 * is not used, or on any error. The prior delta records that the chosen path keeps are passed
	 * to addEntry for the same side.
	 */
	BackupFile3 buildVddkEntry(VMHostVCenter host, String destination, boolean latest, boolean useVddk, String requestedType, long minFullSize, int maxDeltaCount, int maxDeltaRatio, BackupSetEvent event, ObcRes res)
	{
		FileVmVddkDiskConfig diskConfig = null;
		FileVmVddkDeltaConfig deltaConfig = null;
		ArrayList deltaEntries = this.getDeltaEntries(latest);
		if (this.source instanceof FileVmVddkDiskConfig)
		{
			diskConfig = (FileVmVddkDiskConfig) this.source;
		}

		// Only a disk source with VDDK on takes the chain logic; the else branch at the end
		// carries every prior delta record forward.
		if (diskConfig != null && useVddk)
		{
			String vmName = VmNameFormatter.format(this.source.getEntityKey());
			// Any requested type other than F or D becomes an incremental, I.
			String type = "I";
			if ("F".equals(requestedType))
			{
				type = "F";
			} else if ("D".equals(requestedType))
			{
				type = "D";
			}

			try
			{
				// The full config, built with no base name and an empty uuid, is the fallback
				// whenever a delta cannot or should not be used; a null here is thrown into the
				// catch at the end, which leads to a null return.
				FileVmVddkDeltaConfig fullConfig = diskConfig.createDeltaConfig(host.getVddkSession(), host.getVddkDisk(), null, destination, "", type);
				if (fullConfig == null)
				{
					throw new VddkDeltaException("VM virtual device is not support to use VDDK [Reason: Fail to generate full disk config]");
				}

				// A delta is tried only when prior delta records exist and a full backup was not
				// requested.
				if (deltaEntries != null && deltaEntries.size() != 0 && !"F".equals(type))
				{
					BackupFile3[] chain = null;
					int nextIndex = 0;

					try
					{
						// loadDeltaEntries orders the records into a chain, and records of the
						// list that fall outside it are carried forward unchanged.
						chain = this.loadDeltaEntries(host, deltaEntries);
						BackupFile3[] unchained = this.excludeEntries(deltaEntries, chain);
						if (unchained != null && unchained.length > 0)
						{
							for (int index = 0; index < unchained.length; ++index)
							{
								this.addEntry(unchained[index], latest);
							}
						}

						if (!"D".equals(type))
						{
							nextIndex = chain.length - 1;
						} else if (chain.length > 1)
						{
							// For D with at least two links, chain[1] is tried as the base first,
							// giving snapshot id 2 and carrying chain[2] onward forward. If that
							// config reports changes or throws, nextIndex and deltaConfig are
							// reset so the block below bases the delta on chain[0].
							try
							{
								nextIndex = 1;
								BackupFile3 base = chain[nextIndex++];
								deltaConfig = diskConfig.createDeltaConfig(host.getVddkSession(), host.getVddkDisk(), VMwareDeltaUtil.getVmwareName(base), destination, VMwareDeltaUtil.getVmwareUuid(base), type);
								deltaConfig.setSnapshotId(nextIndex);
								if (deltaConfig.hasChanges())
								{
									nextIndex = 0;
									deltaConfig = null;
								} else
								{
									for (int index = nextIndex; index < chain.length; ++index)
									{
										this.addEntry(chain[index], latest);
									}
								}
							} catch (VddkDeltaException deltaError)
							{
								nextIndex = 0;
								deltaConfig = null;
							}
						}

						// The base is chain[nextIndex], the snapshot id is one more than that
						// index, and the chain records after the base are carried forward: for D
						// from chain[0], a chain of 3 gives id 1 and carries chain[1] and
						// chain[2].
						if (deltaConfig == null)
						{
							try
							{
								BackupFile3 base = chain[nextIndex++];
								deltaConfig = diskConfig.createDeltaConfig(host.getVddkSession(), host.getVddkDisk(), VMwareDeltaUtil.getVmwareName(base), destination, VMwareDeltaUtil.getVmwareUuid(base), type);
								deltaConfig.setSnapshotId(nextIndex);
								for (int index = nextIndex; index < chain.length; ++index)
								{
									this.addEntry(chain[index], latest);
								}
							} catch (BrokenDeltaException brokenError)
							{
								for (int index = 0; index < chain.length; ++index)
								{
									this.addEntry(chain[index], latest);
								}

								this.logBrokenDelta(event, res, vmName, fullConfig.getDisk().getNote());
								deltaConfig = fullConfig;
							}
						}
					} catch (VddkDeltaException deltaError)
					{
						BackupFile3[] unchained = this.excludeEntries(deltaEntries, chain);
						if (unchained != null && unchained.length > 0)
						{
							for (int index = 0; index < unchained.length; ++index)
							{
								this.addEntry(unchained[index], latest);
							}
						}

						this.logBrokenDelta(event, res, vmName, fullConfig.getDisk().getNote());
						deltaConfig = fullConfig;
					}

					// Limits apply only to a non-full config with changes. Each limit that trips
					// carries chain[0] up to the base forward, logs a CBT warning when the disk
					// has a note, and switches to the full config.
					if (deltaConfig != null && !"F".equals(deltaConfig.getBackupType()) && deltaConfig.hasChanges())
					{
						// A maxDeltaCount of -1 turns the count check off; with a limit of 3 and a
						// chain of 5 taken as I, nextIndex is 5, so a full backup is made.
						if (maxDeltaCount != -1 && maxDeltaCount < nextIndex)
						{
							for (int index = 0; index < nextIndex; ++index)
							{
								this.addEntry(chain[index], latest);
							}

							String cbtError = fullConfig.getDisk().getNote();
							if (cbtError != null && !"".equals(cbtError))
							{
								this.logCbtWarning(event, res, vmName);
							}

							deltaConfig = fullConfig;
							host.logVddk("Delta file to many");
						} else
						{
							long fullSize = fullConfig.getDataSize();
							// The size checks are skipped when the full size is not positive,
							// which also keeps the ratio below from dividing by zero.
							if (fullSize > 0L)
							{
								// A disk smaller than minFullSize is backed up in full: with a
								// minimum of 1000 and a full size of 800 the delta is dropped.
								if (fullSize < minFullSize)
								{
									for (int index = 0; index < nextIndex; ++index)
									{
										this.addEntry(chain[index], latest);
									}

									String cbtError = fullConfig.getDisk().getNote();
									if (cbtError != null && !"".equals(cbtError))
									{
										this.logCbtWarning(event, res, vmName);
									}

									deltaConfig = fullConfig;
									host.logVddk("Delta full file size to small");
								} else if (maxDeltaRatio != -1)
								{
									long deltaSize = deltaConfig.getDataSize();
									if (deltaSize > 0L && deltaSize * 100L / fullSize > maxDeltaRatio)
									{
										for (int index = 0; index < nextIndex; ++index)
										{
											this.addEntry(chain[index], latest);
										}

										String cbtError = fullConfig.getDisk().getNote();
										if (cbtError != null && !"".equals(cbtError))
										{
											this.logCbtWarning(event, res, vmName);
										}

										deltaConfig = fullConfig;
										host.logVddk("Delta ratio over");
									}
								}
							}
						}
					}
				} else
				{
					// When there are no prior records or a full backup was requested, any prior
					// records are carried forward and the full config is used.
					if (deltaEntries != null && deltaEntries.size() > 0)
					{
						Iterator iterator = deltaEntries.iterator();

						while (iterator.hasNext())
						{
							BackupFile3 deltaEntry = (BackupFile3) iterator.next();
							this.addEntry(deltaEntry, latest);
						}
					}

					String cbtError = fullConfig.getDisk().getNote();
					if (cbtError != null && !"".equals(cbtError))
					{
						this.logCbtWarning(event, res, vmName);
					}

					deltaConfig = fullConfig;
				}

				if (deltaConfig == null)
				{
					throw new VddkDeltaException("VM virtual device is not support to use VDDK [Reason: Fail to generate disk config]");
				}

				// Without changes nothing is written, and the method logs that and returns null.
				if (deltaConfig.hasChanges())
				{
					// The data is read either by the config itself in process or through a reader
					// registered with the host, whose stream is closed even when reading fails.
					if (VddkSettings.inProcess)
					{
						deltaConfig.generate(host.getVddkSession(), host.getVddkDisk());
					} else
					{
						VddkDeltaReader reader = new VddkDeltaReader(host.getVddkSession(), host.getVddkDisk(), deltaConfig.getDisk(), deltaConfig.getDiskKey(), deltaConfig.getRawDataString().getBytes(), deltaConfig.getChangeKey());
						host.registerReader(reader);

						VddkDeltaStream stream = reader.open();

						try
						{
							deltaConfig.applyData(stream.read());
						} finally
						{
							stream.close();
						}
					}

					BackupFile3 entry = this.buildFileEntry(deltaConfig);
					VMwareDeltaUtil.setVmwareIdFromParts(entry, deltaConfig.getDiskKey(), deltaConfig.getSnapshotId(), deltaConfig.getChangeId(), deltaConfig.getBackupType(), deltaConfig.getBaseId(), deltaConfig.getVersion());
					return entry;
				}

				host.logVddk("Same VDDK delta info");
			} catch (Exception error)
			{
				String reason = error.getMessage();
				String message = res.getMessage("VMWARE_VDDK_DELTA_ERROR") + " " + res.getMessage("VIRTUAL_MACHINE") + " = \"" + vmName + "\"";
				if (reason != null && !"".equals(reason))
				{
					message = message + " " + res.getMessage("REASON") + " = \"" + reason + "\"";
				}

				event.fireLogErrorEvent(message);
				event.fireLogLocalErrorEvent(message);
			}

			return null;
		} else
		{
			// Without VDDK, or for a source that is not a disk, every prior delta record is
			// carried forward and no record is built.
			Iterator iterator = deltaEntries.iterator();

			while (iterator.hasNext())
			{
				BackupFile3 deltaEntry = (BackupFile3) iterator.next();
				this.addEntry(deltaEntry, latest);
			}

			return null;
		}
	}

	// entries of the list that are not part of the given delta chain
	private BackupFile3[] excludeEntries(ArrayList entries, BackupFile3[] chain)
	{
		// Works on a copy so the caller's list stays as it is. Each chain record removes its first
		// equal match, and null is returned when nothing is left, so records A, B, C with chain B,
		// C give {A}.
		ArrayList remaining = new ArrayList();
		Iterator iterator = entries.iterator();

		while (iterator.hasNext())
		{
			BackupFile3 entry = (BackupFile3) iterator.next();
			remaining.add(entry);
		}

		if (chain != null && chain.length > 0)
		{
			for (int index = 0; index < chain.length; ++index)
			{
				remaining.remove(chain[index]);
			}
		}

		if (remaining.size() > 0)
		{
			BackupFile3[] result = new BackupFile3[remaining.size()];
			result = (BackupFile3[]) remaining.toArray(result);
			return result;
		} else
		{
			return null;
		}
	}

	/**
	 * Each record becomes a VddkDeltaEntry built from its VMware id, and records for which create
	 * returns null are dropped. VMwareDeltaUtil.buildDeltaArray then orders the rest. An empty
	 * list or an empty ordering throws, which buildVddkEntry treats as a broken chain, and each
	 * chain id is logged through the host.
	 */
	private BackupFile3[] loadDeltaEntries(VMHostVCenter host, ArrayList entries) throws VddkDeltaException
	{
		if (entries.size() == 0)
		{
			throw new VddkDeltaException("VDDK delta is broken");
		} else
		{
			ArrayList links = new ArrayList();
			Iterator iterator = entries.iterator();

			while (iterator.hasNext())
			{
				BackupFile3 entry = (BackupFile3) iterator.next();
				VddkDeltaEntry link = VddkDeltaEntry.create(VMwareDeltaUtil.getVmwareId(entry), entry);
				if (link != null)
				{
					links.add(link);
				}
			}

			Object[] ordered = VMwareDeltaUtil.buildDeltaArray(links);
			if (ordered != null && ordered.length != 0)
			{
				BackupFile3[] chain = new BackupFile3[ordered.length];

				for (int index = 0; index < chain.length; ++index)
				{
					chain[index] = (BackupFile3) ordered[index];
					host.logVddk(VMwareDeltaUtil.getVmwareId(chain[index]));
				}

				return chain;
			} else
			{
				throw new VddkDeltaException("VDDK delta is broken");
			}
		}
	}

	private void logCbtWarning(BackupSetEvent event, ObcRes res, String vmName)
	{
		// Emitted only when VDDK debug is on and both event and res are given.
		if (VddkSettings.debug && event != null && res != null)
		{
			String message = "[Debug]" + " " + res.getMessage("VMWARE_VDDK_VM_CBT_ERROR") + " " + res.getMessage("VIRTUAL_MACHINE") + " = \"" + vmName + "\"";
			event.fireLogWarnEvent(message);
			event.fireLogLocalWarnEvent(message);
		}

	}

	private void logBrokenDelta(BackupSetEvent event, ObcRes res, String vmName, String cbtError)
	{
		// Logs two info messages, the second naming the VM, then the CBT warning when the disk
		// note is not empty; nothing is logged without event and res.
		if (event != null && res != null)
		{
			String message = res.getMessage("BROKEN_LINK_DELTA_TPLATE");
			event.fireLogInfoEvent(message);
			event.fireLogLocalInfoEvent(message);
			message = res.getMessage("VMWARE_VDDK_DELTA_ERROR_IDXNEW", vmName);
			event.fireLogInfoEvent(message);
			event.fireLogLocalInfoEvent(message);
			if (cbtError != null && !"".equals(cbtError))
			{
				this.logCbtWarning(event, res, vmName);
			}
		}

	}

	private BackupFile3 buildSourceEntry(InventoryObject object)
	{
		// Returns null without a source or parent link; a disabled entry still gets a record, but
		// with empty raw data.
		return object != null && object.getParentLink() != null ? this.factory.createFileObject(null, object.getParentLink(), object.getAddressIfChanged(), this.isEnabled() ? object.getRawDataString() : "", object.getContainerPath(), object.getShortName(), object.getTypeLabel()) : null;
	}

	private BackupFile3 buildPathEntry(InventoryObject object, String path)
	{
		// These defaults apply when there is no source: the hidden VM folder as location and a
		// name taken from the path.
		String rawData = "";
		String location = VMHostVCenter.getVmHiddenFolderName();
		String name = path;
		String typeLabel = "";

		try
		{
			// A path ending in the VM folder name is named by that folder name; otherwise the name
			// is the last segment, so a/b/c gives c and a path without a slash stays whole. A null
			// path throws here and is ignored.
			if (name.endsWith(VMHostVCenter.getVmFolderName()))
			{
				name = VMHostVCenter.getVmFolderName();
			} else
			{
				name = name.substring(name.lastIndexOf("/") + 1);
			}
		} catch (Exception ignored)
		{
			;
		}

		// A source, when present, overrides every default except the path.
		if (object != null)
		{
			rawData = this.isEnabled() ? object.getRawDataString() : "";
			location = object.getContainerPath();
			name = object.getShortName();
			typeLabel = object.getTypeLabel();
		}

		return this.factory.createFileObject(null, path, null, rawData, location, name, typeLabel);
	}

	private BackupFile3 buildFileEntry(InventoryItem item)
	{
		return this.factory.createFileObject(item, item.getParentLink(), item.getAddressIfChanged(), this.isEnabled() ? item.getRawDataString() : "", item.getContainerPath(), item.getShortName(), item.getTypeLabel());
	}

	public boolean matchesFilter(BackupSet backupSet)
	{
		// Only a normal entry with a source can fail: it fails when the source's applyFilter,
		// given whether the set selects this entry's name, returns false; every other entry
		// matches.
		return this.getKind().equals("normal") && this.getSource() != null && !this.getSource().applyFilter(backupSet.isSelectedVm(this.getName())) ? false : true;
	}

	/** Whether the account's VM quota left this VM out of the local copy (true) or the server backup. */
	public boolean isQuotaExceeded(boolean local)
	{
		return local ? this.localQuotaExceeded : this.remoteQuotaExceeded;
	}

	public void setLocalQuotaExceeded()
	{
		this.localQuotaExceeded = true;
	}

	public void setRemoteQuotaExceeded()
	{
		this.remoteQuotaExceeded = true;
	}

	/** A disk read through the disk library keeps the delta files of its earlier backups. */
	public boolean acceptsDeltaEntries()
	{
		return isDiskSource();
	}

	public boolean isVddkDeltaReady()
	{
		// True only for a VM source whose snapshots are removed and which is powered on.
		if (this.getSource() instanceof VmConfig)
		{
			VmConfig vmConfig = (VmConfig) this.getSource();
			return vmConfig.isSnapshotsRemoved() && vmConfig.isPoweredOn();
		} else
		{
			return false;
		}
	}

	public BackupFile3 getEntry(boolean latest)
	{
		return latest ? this.latestEntry : this.fullEntry;
	}

	public void setEntry(BackupFile3 entry, boolean latest)
	{
		if (latest)
		{
			this.latestEntry = entry;
		} else
		{
			this.fullEntry = entry;
		}

	}

	public void addEntry(BackupFile3 entry, boolean latest)
	{
		if (latest)
		{
			this.entriesLatest.add(entry);
		} else
		{
			this.entriesFull.add(entry);
		}

	}

	public ArrayList getEntries(boolean latest)
	{
		return latest ? this.entriesLatest : this.entriesFull;
	}

	public void addDeltaEntry(BackupFile3 entry, boolean latest)
	{
		if (latest)
		{
			this.deltaLatest.add(entry);
		} else
		{
			this.entriesDelta.add(entry);
		}

	}

	public ArrayList getDeltaEntries(boolean latest)
	{
		return latest ? this.deltaLatest : this.entriesDelta;
	}

	public boolean hasEntry(boolean latest)
	{
		return latest ? this.latestDone : this.fullDone;
	}

	public void markFullDone()
	{
		this.fullDone = true;
	}

	public void markLatestDone()
	{
		this.latestDone = true;
	}

	public boolean isHandled(boolean latest)
	{
		return latest ? this.latestHandled : this.fullHandled;
	}

	public void markFullHandled()
	{
		this.fullHandled = true;
	}

	public void markLatestHandled()
	{
		this.latestHandled = true;
	}

	public BackupEntry copy()
	{
		// Starts from the root constructor and then overwrites every other field, so the kind is
		// kept. The four lists are new but hold the same record objects, and the source, the
		// backup set and the two single entries are shared.
		BackupEntry copy = new BackupEntry(this.factory, this.backupSet);
		copy.kind = this.kind;
		copy.backupSet = this.backupSet;
		copy.source = this.source;
		copy.extendName = this.extendName;
		copy.enabled = this.enabled;
		copy.fullHandled = this.fullHandled;
		copy.fullEntry = this.fullEntry;
		copy.fullDone = this.fullDone;
		Iterator iterator = this.entriesFull.iterator();

		while (iterator.hasNext())
		{
			BackupFile3 entry = (BackupFile3) iterator.next();
			copy.entriesFull.add(entry);
		}

		iterator = this.entriesDelta.iterator();

		while (iterator.hasNext())
		{
			BackupFile3 entry = (BackupFile3) iterator.next();
			copy.entriesDelta.add(entry);
		}

		copy.latestHandled = this.latestHandled;
		copy.latestEntry = this.latestEntry;
		copy.latestDone = this.latestDone;
		copy.localQuotaExceeded = this.localQuotaExceeded;
		copy.remoteQuotaExceeded = this.remoteQuotaExceeded;
		iterator = this.entriesLatest.iterator();

		while (iterator.hasNext())
		{
			BackupFile3 entry = (BackupFile3) iterator.next();
			copy.entriesLatest.add(entry);
		}

		iterator = this.deltaLatest.iterator();

		while (iterator.hasNext())
		{
			BackupFile3 entry = (BackupFile3) iterator.next();
			copy.deltaLatest.add(entry);
		}

		return copy;
	}
}
