/*
 * Maps the absolute path of each entry, in every directory under a base path that holds a .class
 * file, to the class ClassHelper.loadClass resolves for it; entries it returns null for are
 * skipped.
 */
package de.tellevo.util.test;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Class holding all classes under a given directory.
 *
 */
public class DirectoryClassCache {

    private HashMap<String, Class> pathToClass = new HashMap<String, Class>();

    public DirectoryClassCache(final String basePath) {
        final List<File> dirs = new ArrayList<File>();
        for (final File dir : TestHelper.getAllSubDirsContainingFile(basePath, ".class")) {
            for (final String file : dir.list()) {
                // The key is joined with "/", so getClassForPath only finds paths written in that
                // same form.
                final String filePath = dir.getAbsoluteFile() + "/" + file;
                final Class c = ClassHelper.loadClass(filePath);
                if (c != null) {
                    pathToClass.put(filePath, c);
                }
            }
        }
    }

    public Class getClassForPath(final String filePath) {
        return pathToClass.get(filePath);
    }

    public Collection<Class> getClasses() {
        return pathToClass.values();
    }

}
