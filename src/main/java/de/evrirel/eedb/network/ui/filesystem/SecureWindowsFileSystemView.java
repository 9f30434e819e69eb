/*
 * Wraps the platform's file system view and removes from the roots, folder listings and chooser
 * combo box every file whose absolute path SecureFileHandler.driveIsAllowed rejects; creating a
 * folder is passed through unchanged.
 */
package de.evrirel.eedb.network.ui.filesystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

/**
 * File system view of the platform that hides the drives forbidden by SecureFileHandler, so the
 * chooser offers neither them nor their files.
 */
public class SecureWindowsFileSystemView extends FileSystemView {

    /**
     * Taken once per instance; each overridden call forwards to it before filtering.
     */
    private final FileSystemView delegate = FileSystemView.getFileSystemView();

    @Override
    public File createNewFolder(File containingDir) throws IOException {
        return delegate.createNewFolder(containingDir);
    }

    @Override
    public File[] getRoots() {
        return allowed(delegate.getRoots());
    }

    @Override
    public File[] getFiles(File dir, boolean useFileHiding) {
        return allowed(delegate.getFiles(dir, useFileHiding));
    }

    @Override
    public File[] getChooserComboBoxFiles() {
        return allowed(delegate.getChooserComboBoxFiles());
    }

    /**
     * Keeps the input order; when no entry is allowed the result is an empty array, not null.
     */
    private static File[] allowed(File[] files) {
        final List<File> result = new ArrayList<File>();
        for (File file : files) {
            if (SecureFileHandler.driveIsAllowed(file.getAbsolutePath())) {
                result.add(file);
            }
        }
        return result.toArray(new File[result.size()]);
    }
}
