package unnamed;

import com.ixdaria.afc.ErrorUtil;
import com.ixdaria.afc.SystemInfo;
import com.ixdaria.afc.net.CustomSSLSocketFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import lombok.SneakyThrows;

/**
 * Utility to dynamically extend classpath
 */
public abstract class ClassPathExtender
{
    private static final Class<?>[] PARAMETERS = new Class[] { URL.class };

    private static boolean bAddProvider = true;

    /**
     * Add jars from the given folder to java system classPath
     * 
     * @param sAppHome Application Home in absolute path
     * @param bVerbose print class extended to console when set to true
     */
    public static void extendClassPath(String sAppHome, boolean bVerbose)
    {
        extendClassPath(new File(sAppHome), bVerbose);
    }

    /**
     * Add jars from the given folder to java system classPath
     * 
     * @param fAppHome Application Home in absolute path
     * @param bVerbose print class extended to console when set to true
     */
    public static void extendClassPath(File fAppHome, boolean bVerbose)
    {
        extendClassPath(fAppHome, bVerbose, new LinkedList<String>(), true);
    }

    /**
     * <P>Add jars from the given folder to java system classPath.
     * <P>Also add the jars in the bin/&lt;X64|X86&gt; sub-folder only for multi-arch system
     *
     * @param fAppHome      Application Home in absolute path
     * @param bVerbose      print class extended to console when set to true
     * @param listJarsToSkip the list of jars to skip to add to the classpath
     * @param bApplyWorkarounds set to true to register BouncyCastle and apply the network workarounds
     */
    public static void extendClassPath(File fAppHome, boolean bVerbose, List<String> listJarsToSkip, boolean bApplyWorkarounds)
    {
        // Add jars from bin and its sub-folders to classpath
        File fBinAppHome = new File(fAppHome, "bin");
        addJars(fBinAppHome, bVerbose, listJarsToSkip, false);

        // Add hardware architecture specific bin library to classpath for multi-arch
        if (SystemInfo.isMultiArch)
        {       
            String sHardwareArchitecture = SystemInfo.is64Bit ? "X64" : "X86";
            File fBinLibraryAppHome = new File(fBinAppHome, sHardwareArchitecture);
            addJars(fBinLibraryAppHome, bVerbose, listJarsToSkip, true);
        }

        // Add jars from the lib folder to classpath
        File fApplicationLibHome = new File(SystemInfo.installHome, "lib");
        addJars(fApplicationLibHome, bVerbose, listJarsToSkip, false);

        if (bVerbose)
        {
            System.out.println("Classpath: " + SystemInfo.getClassPath());
        }

        if (bApplyWorkarounds)
        {
            applyNetworkWorkarounds();
        }
    }

    /**
     * Iterate through all folders and sub-folders and add all jars file found
     *
     * @param fFolder the folder to iterate
     * @param bVerbose print class extended to console when set to true
     * @param listJarsToSkip the list of jars to skip to add to the classpath
     * @param bIsBinLibrary set to true if the folder is a library folder under bin
     */
    public static void addJars(File fFolder, boolean bVerbose, List<String> listJarsToSkip, boolean bIsBinLibrary)
    {
        final File[] files = fFolder.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                if (bIsBinLibrary)
                {
                    if (pathname.isFile())
                    {
                        if (!pathname.getName().toLowerCase().endsWith(".jar"))
                            return false;

                        if (listJarsToSkip == null || listJarsToSkip.isEmpty())
                        {
                            return true;
                        } else
                        {
                            for (String sJarNameToSkip : listJarsToSkip)
                            {
                                if (Pattern.matches(sJarNameToSkip + ".*", pathname.getName()))
                                    return false;
                            }
                            return true;
                        }
                    } else
                    {
                        return true;
                    }
                } else
                {
                    if (!pathname.isFile())
                        return true;
                    
                    if (!pathname.getName().toLowerCase().endsWith(".jar"))
                            return false;
                    
                    if (listJarsToSkip == null || listJarsToSkip.isEmpty())
                    {
                        return true;
                    } else
                    {
                        for (String sJarNameToSkip : listJarsToSkip)
                        {
                            if (Pattern.matches(sJarNameToSkip + ".*", pathname.getName()))
                                return false;
                        }
                        return true;
                    }                              
                }
            }
        });

        if (files == null)
        {
            return;
        }

        for (File file : files)
        {
            try
            {
                if (file.isDirectory())
                {
                    addJars(file, bVerbose, listJarsToSkip, bIsBinLibrary);
                } else
                {
                    addJarToClassLoader(file, bVerbose);
                }
            } catch (Throwable error)
            {
                System.out.println("Error adding " + file + " to system classloader");
                error.printStackTrace();
            }
        }
    }

    /**
     * Add jar to system classLoader
     * 
     * @param file File jar file
     * @param bVerbose print class extended to console if set to true
     * @throws IOException when IO Error
     * @throws IllegalAccessException when access error
     * @throws NoSuchMethodException when no such method
     * @throws InvocationTargetException when invocation error
     */
    protected static void addJarToClassLoader(File file, boolean bVerbose)
        throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        File canonicalFile = file.getCanonicalFile();

        if (bVerbose)
        {
            System.out.println("Adding " + canonicalFile.getPath() + " to classpath ... ");
        }

        Method declaredMethod;
        try
        {
            ClassLoader systemClassLoader = ClassLoader.getSystemClassLoader();
            if (systemClassLoader instanceof URLClassLoader)
            {
                URLClassLoader classLoader = (URLClassLoader)systemClassLoader;
                URL url = canonicalFile.toURI().toURL();
                declaredMethod = URLClassLoader.class.getDeclaredMethod("addURL", PARAMETERS);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(classLoader, url);
            }
            else
            {
                declaredMethod = systemClassLoader.getClass().getDeclaredMethod("appendToClassPathForInstrumentation", String.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(systemClassLoader, canonicalFile.getPath());
            }

            if (bVerbose)
            {
                System.out.println("OK");
            }

        }
        catch (SecurityException se)
        {
            if (bVerbose)
            {
                System.out.println("Failed. Error=" + se.getMessage());
            }
            throw se;
        }
        catch (IllegalArgumentException ie)
        {
            if (bVerbose)
            {
                System.out.println("Failed. Error=" + ie.getMessage());
            }
            throw ie;
        }
    }

    /**
     * Register the BouncyCastle security provider. Only the first call does the work.
     */
    public static void addProvider()
    {
        if (!bAddProvider)
        {
            return;
        }
        try
        {
            final Object o;
            String bcProviderName = "org.bouncycastle.jce.provider.BouncyCastleProvider";

            Class<?> clazz = Class.forName(bcProviderName);
            Constructor constructor = clazz.getDeclaredConstructor();
            o = constructor.newInstance();

            // Add to the security provider
            final Method method = Security.class.getDeclaredMethod("addProvider", new Class[] { Provider.class });
            method.invoke(null, o);
        }
        catch (Throwable e)
        {
            final String sMsg = ErrorUtil.format(e, true);
            final String sErrMsg = "[AbstractCallInterface.addProvider][" + e.getClass().getName()
                                         + "] Failed to find BouncyCastle library file. Please add this to your classpath. Error=" + sMsg;
            throw new RuntimeException(sErrMsg, e);
        }
        finally
        {
            bAddProvider = false;
        }
    }

    /**
     * Apply network workarounds
     */
    protected static void applyNetworkWorkarounds()
    {
        // Make sure BouncyCastle is added as security provider before installing the SSL socket factory
        ClassPathExtender.addProvider();

        try
        {
            HttpsURLConnection.setDefaultSSLSocketFactory(new CustomSSLSocketFactory(null, null));
        }
        catch (NoSuchAlgorithmException ex)
        {
            final String sMsg = "[AbstractCallInterface.disableSSLForHttpsURLConnection] NoSuchAlgorithmException";
            throw new RuntimeException(sMsg, ex);
        }
        catch (KeyManagementException ex)
        {
            final String sMsg = "[AbstractCallInterface.disableSSLForHttpsURLConnection] KeyManagementException";
            throw new RuntimeException(sMsg, ex);
        }

        try
        {
            // Set the high mask bit of URI.H_DASH through a field setter handle
            Field fH_DASH = URI.class.getDeclaredField("H_DASH");
            removeFinalness(fH_DASH);

            Class<?> memberNamClazz = Class.forName("java.lang.invoke.MemberName");

            // First step: create a MemberName object
            Constructor<?> constructor = memberNamClazz.getDeclaredConstructor(Field.class, boolean.class);
            constructor.setAccessible(true);
            Object memberNameObj = constructor.newInstance(fH_DASH, true);

            // Second step: update the MemberName object's flags not to include "FINAL"
            Field flags = memberNamClazz.getDeclaredField("flags");
            flags.setAccessible(true);
            flags.setInt(memberNameObj, flags.getInt(memberNameObj) & ~Modifier.FINAL);

            // Third step: Use "getDirectFieldCommon" to get the method handle object for the field
            Method refKindMethod = memberNamClazz.getDeclaredMethod("getReferenceKind");
            refKindMethod.setAccessible(true);
            byte refKind = (byte)refKindMethod.invoke(memberNameObj);

            Lookup lu = MethodHandles.privateLookupIn(URI.class, MethodHandles.lookup());

            Method m_getDirectFieldCommon = lu.getClass().getDeclaredMethod("getDirectFieldCommon",
                                                                                           byte.class,
                                                                                           Class.class,
                                                                                           memberNamClazz,
                                                                                           boolean.class);
            m_getDirectFieldCommon.setAccessible(true);
            MethodHandle getFieldHandle = (MethodHandle)m_getDirectFieldCommon.invoke(lu,
                                                                                      refKind,
                                                                                      fH_DASH.getDeclaringClass(),
                                                                                      memberNameObj,
                                                                                      false);
            fH_DASH.setAccessible(true);
            long mask = 0x80000000L;
            long value = 0;
            value |= mask;
            getFieldHandle.invoke(Long.valueOf(value));
        }
        catch (Throwable fe)
        {
            System.out.println("[AbstractCallInterface.disableSSLForHttpsURLConnection]" +
                    " Failed to set high mask character for URI. Reason = " + fe.getMessage());
        }
    }

    @SneakyThrows
    public static void removeFinalness(Field field)
    {
        Method[] lookupMethods = Class.class.getDeclaredMethods();

        Field[] fields = null;

        if (SystemInfo.isOpenJ9)
        {
            Method getDeclaredFieldsImpl = Arrays.stream(lookupMethods)
                .filter(m -> Objects.equals(m.getName(), "getDeclaredFieldsImpl"))
                .findAny()
                .orElseThrow(() -> new Exception("Method not found."));
            getDeclaredFieldsImpl.setAccessible(true);
            fields = (Field[])getDeclaredFieldsImpl.invoke(Field.class);
        }
        else
        {
            Method getDeclaredFields0 = Arrays.stream(lookupMethods)
                .filter(m -> Objects.equals(m.getName(), "getDeclaredFields0"))
                .findAny()
                .orElseThrow(() -> new Exception("Method not found."));
            getDeclaredFields0.setAccessible(true);
            fields = (Field[])getDeclaredFields0.invoke(Field.class, false);
        }

        Field modifiers = Arrays.stream(fields).filter(f -> Objects.equals(f.getName(), "modifiers")).findAny().orElseThrow(() -> new Exception("Field not found."));
        modifiers.setAccessible(true);
        modifiers.setInt(field, field.getModifiers() & ~Modifier.FINAL);
    }
}
