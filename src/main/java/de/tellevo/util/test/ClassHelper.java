package de.tellevo.util.test;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses de.tellevo.util.test.TestHelper and some other tools to select java classes.
 *
 */
public final class ClassHelper {

    // Attention: Class must be in base package of search tree!!
    private static final String CLASS_PATH;
    private static final String SUBDIR;
    private final static String PKG           = "de.evrirel.eedb.network";

    static {
        // Stays null when the resource URI cannot be parsed, which makes SUBDIR null too and
        // loadAllBOClasses fail on a null directory.
        String path = null;
        try {
            path = ClassHelper.class.getClassLoader()
                                    .getResource("de/evrirel/eedb/network/businessobjects/Version.class")
                                    .toURI().getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        CLASS_PATH = path;
        // The resource path ends in "businessobjects/Version.class", which is 30 characters, so
        // cutting 30 leaves the directory of the network package root with its trailing slash.
        SUBDIR     = (CLASS_PATH != null) ? CLASS_PATH.substring( 0, CLASS_PATH.length() - 30 ) : null;
    }

    private static Set<String> getAllClassNames(String pkg, String directory) {
        return getAllClassNames(pkg, new File(directory));
    }

    /**
     * Walks the directory tree depth first and turns each .class file into a dotted name built
     * from the folder names below the start directory; an unreadable or missing directory gives an
     * empty set.
     */
    private static Set<String> getAllClassNames(String pkg, File directoryFile) {
        Set<String> allClasses = new HashSet<String>();
        File[] files = directoryFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Need to prepend diff'd package name for sub dirs
                    String newPkg = (pkg.length() == 0) ?
                            file.getName() : pkg + "." + file.getName();
                    allClasses.addAll(getAllClassNames(newPkg, file));
                } else if (file.getName().endsWith(".class")) {
                    // In a classes directory, so strip just filename and append pkg
                    String className = file.getName().substring(0, file.getName().length() - 6);
                    String pkgClassName = (pkg.length() == 0) ?
                            className : pkg + "." + className;
                    allClasses.add(pkgClassName);
                }
            }
        }
        return allClasses;
    }

    public static Set<Class<?>> loadAllClasses(String pkg, String directory) {
        Set<Class<?>> allClasses = new HashSet<Class<?>>();

        // First fetch the names of all classes
        Set<String> allClassNames = getAllClassNames(pkg, directory);

        // Then use the Class-loader to load each one
        ClassLoader classLoader = ClassHelper.class.getClassLoader();
        for (String className : allClassNames) {
            try {
                // Passing false loads without running static initializers, so scanning has no side
                // effects from class code.
                Class<?> clazz = Class.forName(className, false, classLoader);

                allClasses.add(clazz);
            } catch (ClassNotFoundException cnfe) {
                // Names that do not resolve under this class loader are skipped silently.
                ;
            }
        }
        return allClasses;
    }

    public static Set<Class<?>> loadAllBOClasses() {
        return loadAllClasses(PKG, SUBDIR);
    }

    /**
     * Builds a fresh cache each call, so every call loads all classes below baseDir again.
     */
    public static List<Class> getAllClassesExtending(final String baseDir, final Class superClass) {
        final DirectoryClassCache cache = new DirectoryClassCache(baseDir);
        return ClassHelper.recGetAllClassesExtending(cache, superClass);
    }

    /**
     * Collects concrete classes whose direct superclass is the given one; abstract ones are not
     * returned but searched again as the new superclass, so deeper concrete subclasses are found
     * through them.
     */
    private static List<Class> recGetAllClassesExtending(final DirectoryClassCache cache, final Class superClass) {
        final List<Class> result = new ArrayList<Class>();
        for (final Class c : cache.getClasses()) {
            if (c != null) {
                if ((c.getSuperclass() != null) && (c.getSuperclass().equals(superClass))) {
                    if (Modifier.isAbstract(c.getModifiers())) {
                        result.addAll(recGetAllClassesExtending(cache, c));
                    } else {
                        result.add(c);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Load a class from its filename. (including inner classes)
     *
     * @param filePath
     * @return reference to the class
     */
    public static Class loadClass(final String filePath) {
        // Anything that is not a .class or .java path yields null.
        if (!(filePath.contains(".class") || filePath.contains(".java"))) {
            return null;
        }
        String baseName = "";
        // For an inner class file only the part before the last "$" is used, so the outer class is
        // returned.
        if (filePath.contains("$")) {
            baseName = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1,
                                          filePath.lastIndexOf('$'));
        } else {
            try {
                baseName = filePath.substring(Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) + 1,
                                              filePath.lastIndexOf('.'));
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        String dirName = filePath.substring(0, Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')));
        Class c = null;
        int idx = 0;
        // Tries the bare name first, then prepends one parent folder per failure, e.g. "Foo",
        // "util.Foo", "tellevo.util.Foo", until it loads, the path runs out, or the remaining path
        // ends in ".".
        while ((c == null) && (idx >= 0) && !dirName.endsWith(".")) {
            try {
                c = ClassLoader.getSystemClassLoader().loadClass(baseName);
            } catch (ClassNotFoundException e) {
                idx = Math.max(dirName.lastIndexOf('/'), dirName.lastIndexOf('\\'));
                final String fragment = dirName.substring(idx + 1);
                baseName = fragment + "." + baseName;
                // When no separator is left idx is -1, so the path is used up and the loop ends.
                dirName = dirName.substring(0, Math.max(idx, 0));
            }
        }
        return c;
    }
}
