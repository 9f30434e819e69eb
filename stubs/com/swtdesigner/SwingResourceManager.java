/*
 * Stand-in for com.swtdesigner.SwingResourceManager (the Swing resource helper of the SWT Designer
 * GUI builder), which no registry serves. Written from the project's calls only: icons looked up
 * by class and resource path, each image loaded once and shared.
 */
package com.swtdesigner;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public final class SwingResourceManager {

    private static final Map<URL, ImageIcon> ICONS = new HashMap<URL, ImageIcon>();

    private SwingResourceManager() {
    }

    /**
     * Loads an icon the way Class.getResource finds it: a path starting with "/" from the class
     * path root, any other relative to the class's package.
     *
     * @return the icon, or null if there is no such resource
     */
    public static ImageIcon getIcon(Class<?> pClass, String pPath) {
        URL url = pClass.getResource(pPath);
        if (url == null) {
            return null;
        }
        synchronized (ICONS) {
            ImageIcon icon = ICONS.get(url);
            if (icon == null) {
                icon = new ImageIcon(url);
                ICONS.put(url, icon);
            }
            return icon;
        }
    }
}
