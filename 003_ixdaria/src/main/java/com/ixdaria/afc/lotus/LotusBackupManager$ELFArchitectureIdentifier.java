/*
 * Decides whether an ELF binary is 32- or 64-bit by reading its first 16 bytes. The private
 * constructor reads the header only when the file exists; readHeader checks the four magic bytes
 * and keeps the class byte in elfClass. getELFFileArchitecture is the only entry point: it maps
 * class 2 to 1 and class 1 to 0, the values the base class uses for 64-bit and 32-bit, and throws
 * for anything else.
 */
package com.ixdaria.afc.lotus;

import com.ixdaria.afc.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class LotusBackupManager$ELFArchitectureIdentifier
{
    public static int ELF_IDENT_SIZE = 16;

    public static int EI_MAG0_INDEX = 0;

    public static int EI_MAG1_INDEX = 1;

    public static int EI_MAG2_INDEX = 2;

    public static int EI_MAG3_INDEX = 3;

    public static int EI_CLASS_INDEX = 4;

    public static int ELFMAG0 = 0x7F;

    public static int ELFMAG1 = 0x45; // 'E'

    public static int ELFMAG2 = 0x4C; // 'L'

    public static int ELFMAG3 = 0x46; // 'F'

    public static int ELFCLASS32 = 1;

    public static int ELFCLASS64 = 2;

    private File file = null;

    private LotusBackupManager$ELFArchitectureIdentifier(String path)
    {
        file = new File(path);

        // A missing file skips the read and leaves elfClass at -1, so the call ends in the
        // invalid-class exception.
        if (FileUtil.exists(file))
        {
            readHeader();
        }
    }

    private void readHeader()
    {
        try
        {
            byte buf[] = new byte[ELF_IDENT_SIZE];

            InputStream in = null;
            try
            {
                in = new FileInputStream(file);

                // A single read call; if it returns fewer than 16 bytes, the header counts as
                // unreadable.
                int nRead = in.read(buf);
                if (nRead < ELF_IDENT_SIZE)
                    throw new Exception("Failed to read ELF file header, path=" + file.getAbsolutePath());
            }
            finally
            {
                if (in != null)
                    in.close();
            }

            // Parse the header
            if ((buf[EI_MAG0_INDEX] != ELFMAG0) || (buf[EI_MAG1_INDEX] != ELFMAG1) || (buf[EI_MAG2_INDEX] != ELFMAG2) || (buf[EI_MAG3_INDEX] != ELFMAG3))
            {
                throw new Exception("\"" + file.getAbsolutePath() + "\" is not an ELF file");
            }

            elfClass = buf[EI_CLASS_INDEX];
        }
        catch (Throwable t)
        {
            // Any failure, checked or not, is rethrown undeclared, and getArchitectureFromNotesIni
            // wraps it.
            throw sneakyThrow(t);
        }
    }

    private String getFilePath()
    {
        return file.getAbsolutePath();
    }

    /**
     * Field initializers run before the constructor body, so this -1 is set before readHeader can
     * overwrite it, even though it appears later in the class.
     */
    private int elfClass = -1;

    public static int getELFFileArchitecture(String path)
    {
        LotusBackupManager$ELFArchitectureIdentifier ai = new LotusBackupManager$ELFArchitectureIdentifier(path);

        if (ELFCLASS64 == ai.elfClass)
        {
            return 1;
        }
        else
        if (ELFCLASS32 == ai.elfClass)
        {
            return 0;
        }
        else
        {
            throw sneakyThrow(new Exception("Invalid ELF class \"" + ai.elfClass + "\", path=" + ai.getFilePath()));
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
