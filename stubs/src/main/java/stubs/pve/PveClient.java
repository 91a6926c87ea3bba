package stubs.pve;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Proxmox VE API (a host that cannot be had here): a cluster's hosts, their virtual
 * machines and disks, kept in memory for an address. A test or a setup registers the cluster at an
 * address and fills it; connect answers for a registered address only.
 */
public class PveClient
{
	/** A virtual machine: its id, name and disks (e.g. "scsi0"). */
	public record Vm(int vmid, String name, List<String> disks)
	{
	}

	private static final Map<String, PveClient> servers = new ConcurrentHashMap<String, PveClient>();

	private final Map<String, Map<Integer, Vm>> hosts = new TreeMap<String, Map<Integer, Vm>>();

	/** The cluster answering at host:port, made empty on first use. */
	public static PveClient register(String host, int port)
	{
		return servers.computeIfAbsent(host + ":" + port, k -> new PveClient());
	}

	public static PveClient connect(String host, int port, int timeoutSeconds) throws IOException
	{
		PveClient client = servers.get(host + ":" + port);
		if (client == null)
			throw new ConnectException("No Proxmox VE at " + host + ":" + port);
		return client;
	}

	public synchronized void addVm(String host, int vmid, String name, String... disks)
	{
		hosts.computeIfAbsent(host, k -> new TreeMap<Integer, Vm>()).put(vmid, new Vm(vmid, name, List.of(disks)));
	}

	public synchronized List<String> getNodes()
	{
		return new ArrayList<String>(hosts.keySet());
	}

	public synchronized List<Vm> getVms(String host)
	{
		Map<Integer, Vm> vms = hosts.get(host);
		return vms == null ? new ArrayList<Vm>() : new ArrayList<Vm>(vms.values());
	}
}
