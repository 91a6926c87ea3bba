/*
 * Walks a directory of encrypted backup files and writes a decrypted copy of each under an output
 * directory, rebuilding each file's original path from the backup's own metadata. main creates one
 * output subdirectory per top-level entry of the source and passes each to decryptTree, which
 * recurses down to single files. decryptFile reads the metadata through loadBackupInfo, resolves
 * the target with resolveOutputFile, opens a decrypting stream with the shared key and copies it
 * out. An error on one file is printed and the walk continues with the next.
 */
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.afc.util.DebugUtil;
import com.ixdaria.obc.BackupFile;
import com.ixdaria.obc.CryptoException;
import com.ixdaria.obc.CryptoInitException;
import com.ixdaria.obc.CryptoSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.swing.JComponent;

/**
 * Utility that can decrypt all backup encrypted files.
 * The usage is:
 * <pre>
 * java DecryptAll SOURCE_DIR OUTPUT_DIR KEY
 * </pre>
 */
public class DecryptAll extends JComponent {
	/**
	 * Key used for every file; main sets it from the third argument before any decryption starts.
	 */
	private String key;

	public static void main(String[] args) {
		System.out.println("[Start] DecryptAll");
		DecryptAll d = new DecryptAll();
		try {
			// Missing arguments raise an index exception, which the catch below prints.
			File source = new File(args[0]);
			File out = new File(args[1]);
			d.key = args[2];
			File[] roots = source.listFiles();
			for (int i=0; roots!=null && i<roots.length; i++) {
				d.decryptTree(new File(out, roots[i].getName()), roots[i]);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("[End] DecryptAll");
	}

	private void decryptTree(File outRoot, File source) {
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			for(int i=0; files!=null && i<files.length; i++) {
				decryptTree(outRoot, files[i]);
			}
		}
		else {
			decryptFile(outRoot, source);
		}
	}

	private void decryptFile(File outRoot, File source) {
		try {
			BackupFile backupInfo = loadBackupInfo(source);
			if (backupInfo == null) return;
			long lastModified = Long.parseLong(backupInfo.getLastModified());
			// Values above this threshold are parsed as date text with DebugUtil.parseDate;
			// smaller ones are used as milliseconds as they stand.
			if (lastModified > 19700000000000000l) {
				lastModified = DebugUtil.parseDate(
					backupInfo.getLastModified()).getTime();
			}

			File result = resolveOutputFile(outRoot, backupInfo.getFullPath());
			// A matching modification time means an earlier run already wrote this file.
			// File.lastModified returns 0 for a missing file, so a backup whose time is 0 is also
			// skipped.
			if (result.lastModified() == lastModified) {
				System.out.println("Same file exists. Skipping " + source + " (" + result.getPath() + ")");
				return;
			}
			System.out.println("Decrypting " + source + " (" + result.getPath() + ") ...");
			// The first 1536 bytes (1024+512) of the file are skipped before decryption begins.
			InputStream in = openDecryptingStream(source, 1024+512, backupInfo.getCrypto());
			try {
				File parent = result.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				OutputStream out = new FileOutputStream(result);
				try {
					int r;
					byte[] buff = new byte[8192];
					while ((r = in.read(buff)) != -1) {
						out.write(buff, 0, r);
					}
				}
				finally {
					out.close();
				}
			}
			finally {
				in.close();
			}
			// Set back the lastModified date
			result.setLastModified(lastModified);
			System.out.println("Decrypted successfully");
		}
		catch (Exception ex) {
			System.out.println("[Error] Error='" + ex.getMessage() + "'");
		}
	}

	private File resolveOutputFile(File root, String fullpath) {
		// For example, "C:\data\a.txt" becomes "C_\data\a.txt" and "/home/u/a" becomes "home/u/a"
		// under root. The normalized check rejects any result outside root, such as one built from
		// "../x", and decryptFile reports that as an error.
		String n = StringUtil.replace(fullpath, ":", "_");
		if (n.startsWith("/") || n.startsWith("\\")) n = n.substring(1);
		File result = new File(root, n);
		Path base = root.getAbsoluteFile().toPath().normalize();
		if (!result.getAbsoluteFile().toPath().normalize().startsWith(base)) {
			throw new IllegalArgumentException("Path '" + fullpath + "' is outside of '" + root.getPath() + "'");
		}
		return result;
	}

	private InputStream openDecryptingStream(File f, int skip, String crypto) throws CryptoException, CryptoInitException, IOException, InterruptedException, InvalidKeyException, NoSuchAlgorithmException {

		InputStream emi = new BufferedInputStream(
				new FileInputStream(f), 8192);
		boolean wrapped = false;
		// If building the settings or wrapping throws, the finally closes the file; once the
		// stream is wrapped, closing it falls to the caller.
		try {
			emi.skip(skip);
			CryptoSettings os = new CryptoSettings();
			os.setKey(key);
			os.decodeFlags(crypto);
			emi = os.wrapInputStream(emi);
			wrapped = true;
			return emi;
		}
		finally {
			if (!wrapped) emi.close();
		}
	}

	private BackupFile loadBackupInfo(File f) {
		String name = f.getName();
		// Only files whose name parses as a number are treated as backup files; index.dat and
		// other names return null and are skipped without a message.
		if ("index.dat".equals(name)) return null;
		try {
			Long.parseLong(name);
		}
		catch (NumberFormatException nfe) {
			return null;
		}

		try {
			return new BackupFile(f, null);
		}
		catch(Exception e) {
			System.out.println("'" + f.getPath() + "' is not a valid backup file.");
			return null;
		}
	}
}
