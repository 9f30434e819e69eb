package de.evrirel.eedb.network.ui;

import de.tellevo.util.LOG;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Soll alle Ressourcen, die das GUI benoetigt, verwalten.
 */
public class GUIResources {

    /**
     * Der Bundle wird nur intern verwendet, zum Aufbau des Strings. 
     */
    private static ResourceBundle bundle = null;

    /**
     * Diese Methode ermoeglicht es, dass der Bundle des GUIResources-Kit
     * bekannt ist.
     */
    public static final ResourceBundle getBundle() {
        // Lazy creation is done without synchronization. Two threads arriving at once may each
        // load the bundle, and the last assignment wins.
        if (bundle == null) {

            // If the "GUI" bundle is missing, this throws MissingResourceException and bundle
            // stays null, so the next call tries loading again.
            bundle = ResourceBundle.getBundle("GUI");

        }

        return bundle;
    }
    
    /**
     * Liefert den Text zum Key; fehlt er im Bundle, wird der Key selbst
     * zurueckgegeben.
     */    
    public static String getString(String _key) {
        try {
            // getBundle is called inside the try, so a missing bundle is caught here too, not only
            // a missing key.
            return getBundle().getString(_key);
        } catch (MissingResourceException me) {
            LOG.logger().error(me, me);

            // The key is returned as the fallback text, so callers always receive a non-null
            // string for a non-null key.
            return _key;
        }
    }

}
