/*
 * Keeps the DBTool connection settings (host, port, SID, working directory and default migration
 * file) in a properties file in the user's home folder. Every read and write goes to disk: a
 * getter reloads the whole file, and a setter loads it, changes one key and writes the whole file
 * back. The control user, its password and the TNS-names flag are held only in static fields, so
 * they last only as long as the JVM. saveInput copies an input panel into both kinds of storage in
 * one step.
 */
package de.evrirel.eedb.dbtool;

import de.tellevo.util.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class DBToolProperties
{
    /**
     * Built from the HOMEDRIVE and HOMEPATH environment variables; where they are not set, the
     * user's home folder.
     */
    private static final String WINDOWS_HOME_DIR = System.getenv("HOMEDRIVE") == null || System.getenv("HOMEPATH") == null
            ? System.getProperty("user.home") : System.getenv("HOMEDRIVE") + System.getenv("HOMEPATH");
    /**
     * Every get and set reads or writes this one file, so all callers in the JVM share the same
     * settings.
     */
    private static final File   CONFIG_FILE = new File(WINDOWS_HOME_DIR, "DBTool.properties");
    
    /**
     * These are the keys as written in the properties file; renaming one makes values saved under
     * the old key invisible.
     */
    private static final String HOST = "DBTool.host";
    private static final String PORT = "DBTool.port";
    private static final String SID = "DBTool.sid";
    private static final String DIRECTORY = "DBTool.directory";
    private static final String DEFAULT_FILE = "DBTool.defaultMigrationFile";

    /**
     * get(String) falls back to this map. When a key has neither a file value nor an entry here,
     * get throws, and the typed getters turn that into "".
     */
    private static Map<String, String> defaultValues = new HashMap<>();
    /**
     * Filled only by saveInput and never written to the file, so both stay null until saveInput
     * runs.
     */
    private static String user, pwd;
    private static boolean useTNSNames = true;
    
    /**
     * Builds a fresh Properties from disk on every call. A missing file yields an empty set after
     * logging, so the first set can create the file. Any other IOException propagates, and the
     * stream is closed in every case.
     */
    private static Properties loadProperties() throws IOException
    {
        Properties props = new Properties();
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(getConfigFile());
            props.load(fileInputStream);
        }
        catch (FileNotFoundException fnf)
        {
            LOG.logger().info("Could not load config file: " + DBToolProperties.getConfigFile().toString());
        }
        finally
        {
            if(fileInputStream != null) {
                fileInputStream.close();
            }
        }
        
        return props;
    }

    public static File getConfigFile()
    {
        return CONFIG_FILE;
    }

    /**
     * Read-modify-write of the whole file, which keeps the other keys. An IOException is only
     * logged, so the new value is silently lost.
     */
    public static void set(String pKey, String pValue)
    {
        try
        {
            Properties props = loadProperties();
            props.setProperty(pKey, pValue);
            storeProperties(props);
        }
        catch (IOException ioe)
        {
            LOG.logger().info(ioe);
        }
    }

    protected static String get(String pKey)
    {
        return get(pKey, getDefault(pKey));
    }

    /**
     * A read IOException is printed and then treated like a missing key. A missing key returns
     * defaultValue, and a null default throws IllegalArgumentException naming the key.
     */
    protected static String get(String pKey, String defaultValue)
    {
        String s = null;

        try 
        {
            s = loadProperties().getProperty(pKey);
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }

        if (s == null)
        {
            if (defaultValue == null)
                throw new IllegalArgumentException("No default value was specified for the key: " + pKey);
            return defaultValue;
        }
        else
        {
            return s;
        }
    }

    public static String getDefault(String pKey)
    {
        return defaultValues.get(pKey);
    }

    public static void setHost(String pNewHost)
    {
        set(HOST, pNewHost);
    }
    
    public static void setPort(String pNewPort)
    {
        set(PORT, pNewPort);
    }

    public static void setSid(String pNewSid)
    {
        set(SID, pNewSid);
    }
    
    public static void setDefaultMigrationFile(String pNewFolder)
    {
        set(DEFAULT_FILE, pNewFolder);
    }
    
    /**
     * Uses the one-argument get, so a port missing from both the file and the defaults comes back
     * as "" rather than an exception. The other typed getters follow the same pattern.
     */
    public static String getPort()
    {
        try
        {
            return get(PORT);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }

    public static String getHost()
    {
        try
        {
            return get(HOST);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }

    public static String getSid()
    {
        try
        {
            return get(SID);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }
    
    public static String getDefaultMigrationFile()
    {
        try
        {
            return get(DEFAULT_FILE);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }
    
    /**
     * Truncates and rewrites the file with a comment header; the stream is closed even when store
     * fails.
     */
    private static void storeProperties(Properties pProps) throws IOException
    {
        final FileOutputStream outputStream = new FileOutputStream(getConfigFile());
        try
        {
            pProps.store(outputStream, "DBTool configuration file");
        }
        finally
        {
            outputStream.close();
        }
    }
    
    /**
     * The user and password stay in memory. Each of the four setters does its own load and store,
     * so one call reads and writes the file four times, and a failure in one setter does not stop
     * the others.
     */
    public static void saveInput(DBToolInputPanel input)
    {
        user = input.getUserTextField().getText();
        pwd = String.valueOf(input.getPasswortTextField().getPassword());
        setPort(input.getPortTextField().getText());
        setHost(input.getHostTextField().getText());
        setSid(input.getSidTextField().getText());
        setDirectory(input.getDirectoryTextField().getText());
    }
    
    public static String getControlUserPwd()
    {
        return pwd;
    }
    
    public static String getControlUser()
    {
        return user;
    }

    public static String getDirectory()
    {
        try
        {
            return get(DIRECTORY);
        }
        catch (IllegalArgumentException e)
        {
            return "";
        }
    }

    public static void setDirectory(String pNewDir)
    {
        set(DIRECTORY, pNewDir);
    }

    /**
     * Memory only and true by default; it is not saved to the properties file.
     */
    public static void setUseTNSNames(boolean b)
    {
        useTNSNames = b;
    }
    
    public static final boolean useTNSNames()
    {
        return useTNSNames;
    }
}
