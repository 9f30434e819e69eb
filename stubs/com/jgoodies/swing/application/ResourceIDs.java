/*
 * Stand-in for com.jgoodies.swing.application.ResourceIDs (JGoodies UIF), which no registry
 * serves. Written from the project's calls only: keys of the Resource bundle read through
 * com.jgoodies.uif_lite.application.ResourceUtils.
 */
package com.jgoodies.swing.application;

public final class ResourceIDs {

    /** Icon of the about and support dialogs' headers. */
    public static final String ABOUT_ICON = "about.icon";

    private ResourceIDs() {
    }
}
