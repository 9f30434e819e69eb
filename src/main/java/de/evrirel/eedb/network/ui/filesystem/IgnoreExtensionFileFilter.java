/*
 * Swing filter that lets every file and directory through, so the chooser matches by file name
 * alone.
 */
package de.evrirel.eedb.network.ui.filesystem;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter, der alle Dateien akzeptiert.
 *
 */
public class IgnoreExtensionFileFilter extends FileFilter {

    @Override
    public String getDescription() {
        return "Nur Dateiname (*.*)";
    }

    @Override
    public boolean accept(File f) {
        return true;
    }
}
