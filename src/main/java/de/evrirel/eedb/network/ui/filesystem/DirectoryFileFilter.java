/*
 * Limits a file chooser to directories: accept passes an entry only when File.isDirectory is true,
 * under a fixed German description.
 */
package de.evrirel.eedb.network.ui.filesystem;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Filter, der nur Verzeichnisse akzeptiert.
 */
public class DirectoryFileFilter extends FileFilter {

    @Override
    public String getDescription() {
        return "Verzeichnisse";
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory();
    }
}
