package com.ixdaria.ani.util.nix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * File and system information on Linux, BSD and Solaris, read in Java from the files the
 * system publishes (/etc/os-release, /proc, /sys) and, for BSD and Solaris, from its commands.
 * Type codes: 0 folder, 1 missing, 2 file, 34 named pipe.
 */
public class NixUtil
{
	private static NixUtil instance;

	protected NixUtil()
	{
	}

	public static synchronized NixUtil getInstance()
	{
		if (instance == null)
			instance = new NixUtil();
		return instance;
	}

	// ---- system information

	/** NAME and VERSION of /etc/os-release (PRETTY_NAME when those are missing), e.g. "Debian GNU/Linux 12 (bookworm)". */
	public String getLinuxDistroVersion()
	{
		String name = null, version = null, pretty = null;
		for (String line : readLines("/etc/os-release"))
		{
			if (line.startsWith("NAME="))
				name = unquote(line.substring(5));
			else if (line.startsWith("VERSION="))
				version = unquote(line.substring(8));
			else if (line.startsWith("PRETTY_NAME="))
				pretty = unquote(line.substring(12));
		}
		if (name != null)
			return version != null ? name + " " + version : name;
		return pretty != null ? pretty : "";
	}

	public String getBsdVersion()
	{
		return run("uname", "-r");
	}

	public String getUBSVersion()
	{
		return run("uname", "-v");
	}

	public String getSosVersion()
	{
		return run("uname", "-r");
	}

	/** Vendor and product name from /sys/class/dmi/id, e.g. "QEMU Standard PC". */
	public String getLinuxSystemModel()
	{
		String vendor = first("/sys/class/dmi/id/sys_vendor");
		String product = first("/sys/class/dmi/id/product_name");
		return (vendor + " " + product).trim();
	}

	public String getBsdSystemModel()
	{
		return run("sysctl", "-n", "hw.model");
	}

	public String getSosSystemModel()
	{
		return run("uname", "-i");
	}

	/** The distinct "model name" entries of /proc/cpuinfo, joined by commas; uname -p elsewhere. */
	public String getCpuModel()
	{
		StringBuilder sb = new StringBuilder();
		java.util.LinkedHashSet<String> models = new java.util.LinkedHashSet<>();
		for (String line : readLines("/proc/cpuinfo"))
		{
			int idx = line.indexOf(':');
			if (idx > 0 && line.substring(0, idx).trim().equals("model name"))
				models.add(line.substring(idx + 1).trim());
		}
		for (String m : models)
			sb.append(sb.length() == 0 ? "" : ",").append(m);
		return sb.length() > 0 ? sb.toString() : run("uname", "-p");
	}

	/** MemTotal of /proc/meminfo in MB; -1 when unknown. */
	public long getLinuxRam()
	{
		for (String line : readLines("/proc/meminfo"))
		{
			if (line.startsWith("MemTotal:"))
			{
				String[] f = line.substring(9).trim().split("\\s+");
				try
				{
					return Long.parseLong(f[0]) / 1024;
				}
				catch (NumberFormatException e)
				{
					return -1;
				}
			}
		}
		return -1;
	}

	/** hw.physmem in MB; -1 when unknown. */
	public long getBsdRam()
	{
		try
		{
			return Long.parseLong(run("sysctl", "-n", "hw.physmem")) / 1024 / 1024;
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** The "Memory size: N Megabytes" line of prtconf; -1 when unknown. */
	public long getSosRam()
	{
		String out = run("/usr/sbin/prtconf");
		int idx = out.indexOf("Memory size:");
		if (idx < 0)
			return -1;
		String[] f = out.substring(idx + 12).trim().split("\\s+");
		try
		{
			return Long.parseLong(f[0]);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	// ---- files

	public boolean isFileExist(String path)
	{
		return Files.exists(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
	}

	public boolean delete(String path)
	{
		try
		{
			return Files.deleteIfExists(Paths.get(path));
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Creates the folder and its parents; true when it exists afterwards. */
	public boolean mkdir(String path, boolean keepErrorFormat)
	{
		File f = new File(path);
		return f.isDirectory() || f.mkdirs();
	}

	public boolean isLink(String path)
	{
		return Files.isSymbolicLink(Paths.get(path));
	}

	public boolean getIsPathLink(String path)
	{
		return isLink(path);
	}

	public boolean getIsPathDir(String path)
	{
		return Files.isDirectory(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
	}

	public boolean getIsPathFile(String path)
	{
		return Files.isRegularFile(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
	}

	public boolean getIsPathNamedPipe(String path)
	{
		try
		{
			BasicFileAttributes a = Files.readAttributes(Paths.get(path), BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			return a.isOther();
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** The target a link names, as written in the link. */
	public String readLinkTarget(File link)
	{
		try
		{
			return Files.readSymbolicLink(link.toPath()).toString();
		}
		catch (IOException | UnsupportedOperationException e)
		{
			return link.getPath();
		}
	}

	/** The target of a link as an absolute path (relative targets resolve against the link's folder). */
	public String getLinkAbsolutePath(File link)
	{
		try
		{
			Path t = Files.readSymbolicLink(link.toPath());
			if (!t.isAbsolute())
			{
				Path parent = link.getAbsoluteFile().toPath().getParent();
				t = parent == null ? t : parent.resolve(t);
			}
			return t.toString();
		}
		catch (IOException | UnsupportedOperationException e)
		{
			return link.getAbsolutePath();
		}
	}

	/** The path the link finally points to, after every link on the way. */
	public String getTargetPath(String path)
	{
		try
		{
			return new File(path).toPath().toRealPath().toString();
		}
		catch (IOException e)
		{
			return path;
		}
	}

	/** Type code of what the link finally points to. */
	public byte getFinalTargetType(String path)
	{
		Path p = Paths.get(path);
		if (!Files.exists(p))
			return 1;
		if (Files.isDirectory(p))
			return 0;
		if (Files.isRegularFile(p))
			return 2;
		return 34;
	}

	// ---- helpers

	private static java.util.List<String> readLines(String file)
	{
		java.util.List<String> lines = new java.util.ArrayList<>();
		try (BufferedReader r = new BufferedReader(new FileReader(file)))
		{
			String l;
			while ((l = r.readLine()) != null)
				lines.add(l);
		}
		catch (IOException e)
		{
			// not readable here: no lines
		}
		return lines;
	}

	private static String first(String file)
	{
		java.util.List<String> l = readLines(file);
		return l.isEmpty() ? "" : l.get(0).trim();
	}

	private static String unquote(String s)
	{
		s = s.trim();
		if (s.length() >= 2 && (s.startsWith("\"") || s.startsWith("'")))
			s = s.substring(1, s.length() - 1);
		return s;
	}

	/** Runs a command and returns its trimmed output; "" when it cannot run. */
	private static String run(String... cmd)
	{
		try
		{
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			StringBuilder sb = new StringBuilder();
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
			{
				String l;
				while ((l = r.readLine()) != null)
					sb.append(sb.length() == 0 ? "" : "\n").append(l);
			}
			p.waitFor();
			return p.exitValue() == 0 ? sb.toString().trim() : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}
	// ---- owner, mode and SELinux context of a file (restored by PostRestoreFileTask)

	private static Object unixAttribute(String path, String name) throws IOException
	{
		return Files.getAttribute(Paths.get(path), "unix:" + name, LinkOption.NOFOLLOW_LINKS);
	}

	public int getGUID(String path) throws IOException
	{
		return ((Integer) unixAttribute(path, "gid")).intValue();
	}

	public int getUID(String path) throws IOException
	{
		return ((Integer) unixAttribute(path, "uid")).intValue();
	}

	/** Permission bits with set-id and sticky bits (07777). */
	public int getMode(String path) throws IOException
	{
		return ((Integer) unixAttribute(path, "mode")).intValue() & 07777;
	}

	public void setFileModePermission(String path, int uid, int gid, int mode) throws IOException
	{
		Path p = Paths.get(path);
		Files.setAttribute(p, "unix:uid", Integer.valueOf(uid), LinkOption.NOFOLLOW_LINKS);
		Files.setAttribute(p, "unix:gid", Integer.valueOf(gid), LinkOption.NOFOLLOW_LINKS);
		Files.setAttribute(p, "unix:mode", Integer.valueOf(mode & 07777));
	}

	/** The SELinux context of the file; "" where there is none. */
	public String getSecurityContext(String path)
	{
		try
		{
			Process p = new ProcessBuilder("stat", "-c", "%C", path).redirectErrorStream(true).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = r.readLine();
			r.close();
			return p.waitFor() == 0 && line != null && line.indexOf(':') > 0 ? line.trim() : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public void setSecurityContext(String path, String context) throws IOException
	{
		try
		{
			Process p = new ProcessBuilder("chcon", context, path).redirectErrorStream(true).start();
			if (p.waitFor() != 0)
				throw new IOException("chcon " + context + " " + path + " failed");
		}
		catch (InterruptedException e)
		{
			throw new IOException(e);
		}
	}
}
