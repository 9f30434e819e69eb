/*
 * Stand-in for com.jgoodies.uif_lite.application.ResourceUtils (JGoodies UIF lite), which no
 * registry serves. Written from the project's calls only.
 *
 * Reads texts and icons from one resource bundle, whose path the program sets at start-up
 * (Network.initBundles: "de/evrirel/eedb/network/Resource", that is Resource.properties in that
 * package).
 *
 * Bundle format:
 *   <key>=<text>           read by getString(key)
 *   <key>=<resource path>  read by getIcon(key): the value is the class path of an image, e.g.
 *                          "Icons/ok16.gif" (a leading "/" is allowed), loaded as an ImageIcon.
 * A key the bundle lacks, or an image the class path lacks, gives null; callers such as
 * ElementResources test for that.
 */
package com.jgoodies.uif_lite.application;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public final class ResourceUtils {

    private static String bundlePath;

    private static ResourceBundle bundle;

    private ResourceUtils() {
    }

    /**
     * Sets the path of the bundle, in slash or dot form, e.g. "de/evrirel/eedb/network/Resource".
     * The bundle is loaded on the next look-up.
     */
    public static synchronized void setBundlePath(String pPath) {
        bundlePath = pPath;
        bundle = null;
    }

    private static synchronized ResourceBundle getBundle() {
        if (bundle == null) {
            if (bundlePath == null) {
                throw new IllegalStateException("ResourceUtils: no bundle path set");
            }
            bundle = ResourceBundle.getBundle(bundlePath.replace('/', '.'));
        }
        return bundle;
    }

    /**
     * @return the text stored under the key, or null if the bundle has no such key.
     */
    public static String getString(String pKey) {
        if (pKey == null) {
            return null;
        }
        try {
            return getBundle().getString(pKey);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /**
     * @return the image whose class path is stored under the key, or null if the key or the image
     *         is missing.
     */
    public static ImageIcon getIcon(String pKey) {
        String path = getString(pKey);
        return path == null ? null : readImageIcon(path.trim());
    }

    /**
     * Loads an image straight from the class path, e.g. "Icons/ant16.png".
     *
     * @return the image, or null if the class path has no such resource.
     */
    public static ImageIcon readImageIcon(String pPath) {
        String path = pPath.startsWith("/") ? pPath.substring(1) : pPath;
        URL url = ResourceUtils.class.getClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
