/*
 * Holds process-wide static state for the launchers. setApplicationMode picks the Globals that
 * carries the version and product texts. Flags for baseline and server use and a UUID prefix sit
 * alongside it. getGlobals, isValidVersion and isDevelopmentOrBusnetNG depend on
 * setApplicationMode having run first; until then globals is null.
 */
package de.evrirel.eedb.network;

import de.evrirel.eedb.network.factory.DBFactory;
import de.tellevo.util.StringUtilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApplicationContext
{
    
    /**
     * The DB editor modes and TEST_EDITOR share BusnetGlobals, and the two MOST modes share
     * MOSTEditorGlobals.
     */
    public static enum Mode { DB_EDITOR, DB_EDITOR_LOCAL, MOST_EDITOR, MOST_CONVERTER, TEST_EDITOR }
    private static Mode applicationMode;
    private static Globals globals;
    private static String uuidPrefix;

    private static boolean baselineMode = false;
    private static boolean isServer = false;
    
    private ApplicationContext() 
    {
    }
    
    /**
     * The application name reaches only BusnetGlobals; the MOST modes ignore it. A null mode
     * throws NullPointerException from the switch before reaching the default branch.
     */
    public static final void setApplicationMode(Mode pApplicationMode, String _applicationName)
    {
        applicationMode = pApplicationMode;
        
        switch (applicationMode)
        {
            case DB_EDITOR:
            case DB_EDITOR_LOCAL:
            case TEST_EDITOR:
                globals = new BusnetGlobals(_applicationName);
                break;
            case MOST_EDITOR:
            case MOST_CONVERTER:
                globals = new MOSTEditorGlobals();
                break;
            default:
                throw new RuntimeException("Invalid Application Mode=" + pApplicationMode);
        }
        
    }
    
    public static final Mode getApplicationMode()
    {
        return applicationMode;
    }
    
    public static final Globals getGlobals()
    {
        return globals;
    }
    
    public static boolean isDBEditor()
    {
        return applicationMode == Mode.DB_EDITOR || applicationMode == Mode.DB_EDITOR_LOCAL;
    }

    public static boolean isMOSTEditor()
    {
        return applicationMode == Mode.MOST_EDITOR || applicationMode == Mode.MOST_CONVERTER;
    }
    
    public static boolean isMOSTConverter()
    {
        return applicationMode == Mode.MOST_CONVERTER;
    }

    /**
     * The pattern is not anchored, so find takes the first digits-dot-digits it meets, and
     * BusnetGlobals' "9.12.0" gives "9.12". Any failure, including null globals, leaves appVersion
     * at "0". A null or empty DB version always gives false.
     */
    public static boolean isValidVersion(final String pDbVersion)
    {
        String appVersion = "0";

        // the major.minor part of the application version (e.g. "3.1" of "3.1.22.15")
        // must equal the version stored in the DB
        
        try
        {
            Matcher matcherApp = Pattern.compile("(\\d+\\.\\d+).*").matcher(getGlobals().getVersion());
            
            if (matcherApp.find())
            appVersion = matcherApp.group(1);
        }
        catch (Exception e)
        {
            // ignore
        }
        
        return (StringUtilities.notEmpty(pDbVersion) && pDbVersion.equals(appVersion));
    }
    
    public static String getUuidPrefix()
    {
        return uuidPrefix;
    }

    public static void setUuidPrefix(String uUID_PREFIX)
    {
        uuidPrefix = uUID_PREFIX;
    }
    
    public static final boolean isBaselineMode()
    {
        return baselineMode;
    }
    
    public static final void setBaselineMode(boolean baselineMode)
    {
        ApplicationContext.baselineMode = baselineMode;
    }

    public static final void setIsServer(boolean isServer)
    {
        ApplicationContext.isServer = isServer;
    }
    
    public static final boolean isServer()
    {
        return isServer;
    }

    /**
     * True only when the production connection string contains the fixed domain text; a null
     * string gives false.
     */
    public static final boolean isDevelopment()
    {
        return DBFactory.getDBProductionConnectionString() != null && DBFactory.getDBProductionConnectionString().contains("vendor.example");        
    }

    public static final boolean isDevelopmentOrBusnetNG()
    {
        // Needs globals to be set. The product name is trimmed and upper-cased, so any letter case
        // of BUSNETNG matches.
        return isDevelopment() || globals.getProductName().trim().toUpperCase().contains("BUSNETNG");
    }    
}
