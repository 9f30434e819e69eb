/*
 * Stand-in for com.jgoodies.uif.util.SystemUtils (JGoodies UIF), which no registry serves. Written
 * from the project's calls only: screen resolution and the system properties shown in the about
 * dialog.
 */
package com.jgoodies.uif.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Properties;

public final class SystemUtils {

    /** True if the screen has fewer than 120 dots per inch. */
    public static final boolean IS_LOW_RESOLUTION = !GraphicsEnvironment.isHeadless()
        && Toolkit.getDefaultToolkit().getScreenResolution() < 120;

    private SystemUtils() {
    }

    /**
     * @return a copy of the system properties, extended by the screen size and resolution and the
     *         memory of the virtual machine
     */
    public static Properties getExtendedSystemProperties() {
        Properties properties = new Properties();
        properties.putAll(System.getProperties());
        if (!GraphicsEnvironment.isHeadless()) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screen = toolkit.getScreenSize();
            properties.setProperty("screen.size", screen.width + " x " + screen.height);
            properties.setProperty("screen.resolution", toolkit.getScreenResolution() + " dpi");
        }
        Runtime runtime = Runtime.getRuntime();
        properties.setProperty("memory.max", (runtime.maxMemory() / (1024 * 1024)) + " MB");
        properties.setProperty("memory.total", (runtime.totalMemory() / (1024 * 1024)) + " MB");
        properties.setProperty("memory.free", (runtime.freeMemory() / (1024 * 1024)) + " MB");
        properties.setProperty("processors", String.valueOf(runtime.availableProcessors()));
        return properties;
    }
}
