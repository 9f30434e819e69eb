package de.tellevo.util.test;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helper for Tests. E.g. to go through every java file I have.
 *
 */
public class TestHelper {

    /**
     * Finds all lines containing the given pattern in all java files of this project.
     *
     * @param _subString  - pattern to search for
     * @return list of lines containing the pattern
     */
    public static List<String> getAllJavaLinesWithPattern(final String _subString) {
        // A single pattern is wrapped in a set so both entry points share one search.
        final Set<String> patterns = new HashSet<String>();
        patterns.add(_subString);

        return getAllJavaLinesWithPatterns(patterns);
    }

    /**
     * Finds all lines containing the one of the given list of patterns in all java files of this project.
     *
     *
     * @param _subStrings  pattern list to search for
     *
     * @return list of lines containing one of the patterns
     */
    public static List<String> getAllJavaLinesWithPatterns(final Set<String> _subStrings) {
        final List<String> lines = new ArrayList<String>();
        // The "src" folder is resolved against the working directory, so results depend on where
        // the tests are started.
        final List<File> list = getAllJavaFiles( new File( "src" ).getAbsolutePath() );
        for ( final File file : list ) {
            final List<String> fileAsList = readFileToStringList( file, true );
            for (final String strLine : fileAsList  ) {
                if ( strLine != null ) {
                    for (final String subString : _subStrings) {
                        // A line matching several patterns is added once per matching pattern.
                        if ( strLine.contains( subString ) ) {
                            lines.add(strLine);
                        }
                    }
                }
            }
        }

        return lines;
    } // getAllJavaLinesWithPatterns

    /**
     * Reads a file and returns a list of its lines. Trailing // comments are cut off, comment lines may be skipped.
     *
     * @param file - file to read
     * @param extractComments - indicator if comment lines shall be skipped
     * @return list of lines
     */
    public static List<String> readFileToStringList(final File file, final boolean extractComments) {
        final List<String>   stringList        = new ArrayList<String>();
        FileInputStream fstream   = null;
        DataInputStream in        = null;
        BufferedReader  br        = null;
        try {
            // Open file
            fstream = new FileInputStream(file);
            // Get the object of DataInputStream
            in = new DataInputStream(fstream);
            // Uses the platform default charset.
            br = new BufferedReader(new InputStreamReader(in));
            String   strLine   = null;
            //Read File Line By Line.
            while ( (strLine = br.readLine()) != null ) {
                // Skipping any line holding "*" drops block comment lines but also code lines that
                // multiply or use wildcard imports.
                if ( extractComments && ((strLine.indexOf( '*' ) >= 0) || (strLine.indexOf( "//" ) == 0) ) ) {
                    continue;
                }
                // Greater than 0, not at least 0, because whole comment lines were already handled
                // above; a "//" inside a string literal also cuts the line here.
                if ( strLine.indexOf("//") > 0 ) {
                    strLine = strLine.substring(0, strLine.indexOf("//"));
                }
                stringList.add( strLine );
            }
        } catch (final FileNotFoundException e) {
            // Read errors are only printed; the lines read so far, or an empty list, are still
            // returned.
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (in != null) {
                    in.close();
                }
                if (fstream != null) {
                    fstream.close();
                }
            } catch (final IOException _e) {
                // do nothing
            }
        } // finally
        return stringList;
    } // readFileToStringList

    /**
     * Finds all files with a given extension in a directory. Also checks subdirectories
     *
     * @param baseDir - directory to search
     * @param ext     - extension
     * @return list of found files
     */
    public static List<File> getAllFilesWithExtension(final String baseDir, String ext) {
        final ArrayList<File> list = new ArrayList<File>();
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        final File dir = new File(baseDir);
        final String[] subFiles = dir.list();

        if ( (subFiles == null) || (subFiles.length == 0) ) {
            return list;
        }
        for (final String subFile : subFiles) {
            final File file = new File(dir.getAbsolutePath() + "/" + subFile);
            if (file.isDirectory()) {
                list.addAll(getAllFilesWithExtension(file.getAbsolutePath(), ext));
            }
            // Directories whose names end with the extension are added too, after their contents.
            if (file.getName().endsWith(ext)) {
                list.add(file);
            }
        }
        return list;
    } // getAllFilesWithExtension

    /**
     * Finds all java files in a directory. Also checks subdirectories
     *
     * @param baseDir - directory to search
     * @return list of found files
     */
    public static List<File> getAllJavaFiles(final String baseDir) {
        return getAllFilesWithExtension(baseDir, ".java");
    }

    /**
     * Finds all sub directories of a given directory, that contain a file having the extension.
     *
     * @param baseDir
     * @param ext
     * @return list of found directories
     */
    public static List<File> getAllSubDirsContainingFile(final String baseDir, String ext) {
        final ArrayList<File> list = new ArrayList<File>();
        if (!ext.startsWith(".")) {
            ext = "." + ext;
        }
        final File dir = new File(baseDir);
        final String[] subFiles = dir.list();

        if ( (subFiles == null) || (subFiles.length == 0) ) {
            return list;
        }
        for (final String subFile : subFiles) {
            final File file = new File(dir.getAbsolutePath() + "/" + subFile);
            if (file.isDirectory()) {
                list.addAll(getAllSubDirsContainingFile(file.getAbsolutePath(), ext));
            }
            // The contains check keeps a directory from being added once per matching file.
            if (file.getName().endsWith(ext) && !list.contains(dir)) {
                list.add(dir);
            }
        }
        return list;
    }

    /**
     * Finds the package name of a java file.
     *
     * @param file
     * @return pack or null
     */
    public static String getPackageFromFile( final File file ) {
        String pack = null;

        final List<String> fileAsList = readFileToStringList( file, true );
        for ( String strLine : fileAsList  ) {
            // Lowercasing means the returned package name is always lowercase.
            strLine = strLine.toLowerCase();
            if ( strLine.contains("package") ) {
                // 7 is the length of "package"; a line with "package" but no ";" after it makes
                // indexOf return -1 and substring throw.
                final int start = strLine.indexOf("package") + 7;
                pack = strLine.substring( start, strLine.indexOf( ';', start ) ).trim();
                break;
            }
        }

        return pack;
    }

    /**
     * Finds all busnet java files.
     *
     * @return list of found java files
     */
    public static List<File> getAllBusnetJavaFiles() {
        final File parentDir = new File("..");
        final List<File> list = new ArrayList<File>();
        for (final String dir : parentDir.list()) {
            if (dir.startsWith("busnet")) {
                // Builds paths with backslashes, so this only lists files on Windows style paths.
                final List<File> javaFiles = getAllJavaFiles(parentDir.getAbsolutePath() + "\\" + dir + "\\src");
                list.addAll(javaFiles);
            }
        }
        return list;
    } // getAllBusnetJavaFiles
}
