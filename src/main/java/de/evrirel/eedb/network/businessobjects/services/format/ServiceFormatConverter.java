/*
 * Reads a FIBEX XML document as text lines and rejects it unless the VERSION value on the first
 * fx:FIBEX line that has one is a supported version. A 4.1.1vwg document is then upgraded to 4.1.2
 * by plain string edits, and the lines are joined back into one string. openAndConvert drives the
 * flow through readLines, isValidFormat, isFormat411, convert411to412 and linesToString. All edits
 * work line by line on one mutable list, as text rather than parsed XML, so each opening or
 * closing tag being rewritten must sit on a single line.
 */
package de.evrirel.eedb.network.businessobjects.services.format;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ServiceFormatConverter {
    /**
     * Compared against the lower-cased version value, so entries must be written in lower case.
     */
    public static final Set<String> VALID_FIBEX_VERSIONS = new HashSet<>();

    static {
        VALID_FIBEX_VERSIONS.add("4.1.1vwg");
        VALID_FIBEX_VERSIONS.add("4.1.2");
    }

    /**
     * The first line with both fx:FIBEX and VERSION=" decides the result, and later lines are not
     * looked at.
     */
    public static boolean isValidFormat(List<String> lines) {
        for (final String line : lines) {
            if (line.contains("<fx:FIBEX") && line.contains("VERSION=\"")) {
                // Adding 9 skips the nine characters of VERSION=" so vIdx points at the value's
                // first character. For example, VERSION="4.1.2" yields 4.1.2.
                final int vIdx = line.indexOf("VERSION=\"") + 9;
                final String version = line.substring(vIdx, line.indexOf("\"", vIdx));
                return VALID_FIBEX_VERSIONS.contains(version.toLowerCase());
            }
        }

        // A document with no fx:FIBEX line that carries a VERSION attribute counts as invalid.
        return false;
    }

    static public String openAndConvert(InputStream is) throws IOException, ParserConfigurationException, SAXException {
        List<String> lines = readLines(is);

        // check if valid
        if (!isValidFormat(lines)) {
            // This exception is unchecked, so a caller that catches only the declared checked
            // exceptions will not catch it.
            throw new RuntimeException("INVALID FIBEX VERSION OR INVALID FILE!");
        }

        // isFormat411 looks for 4.1.1vwg anywhere on an fx:FIBEX line, ignoring case, and not only
        // inside the VERSION value.
        if (isFormat411(lines)) {
            convert411to412(lines);
        }

        return linesToString(lines);
    }

    private static boolean isFormat411(List<String> lines) throws ParserConfigurationException, SAXException, IOException {
        for (final String line : lines) {
            if (line.contains("<fx:FIBEX") && line.toLowerCase().contains("4.1.1vwg")) {
                return true;
            }
        }

        return false;
    }

    static public void convert411to412(List<String> lines) throws ParserConfigurationException, SAXException, IOException {
        for (int i = 0; i < lines.size(); i++) {
            final String line = lines.get(i);
            if (line.contains("<fx:FIBEX")) {
                // replaceAll takes a regex: (?i) makes the match ignore case, and every occurrence
                // on the line is replaced.
                final String newLine = line.replaceAll("(?i)4.1.1vwg", "4.1.2");
                // Removing and re-inserting at index i sets the line in place. The break means
                // only the first fx:FIBEX line is rewritten.
                lines.remove(i);
                lines.add(i, newLine);
                break;
            }
        }

        // Each call renames a child tag only inside the given parent element. For example, fx:TAG
        // becomes fx:DATA-ID, but only within fx:MEMBER.
        replaceTags(lines, "fx:MEMBER", "fx:TAG", "fx:DATA-ID");
        replaceTags(lines, "service:INPUT-PARAMETER", "service:TAG", "service:DATA-ID");
        replaceTags(lines, "service:RETURN-PARAMETER", "service:TAG", "service:DATA-ID");
        replaceTags(lines, "fx:SERIALIZATION-ATTRIBUTES", "fx:INHERIT", "fx:PASS-ON-TO-SUBELEMENTS");
    }

    private static void replaceTags(List<String> lines, String parent, String searchString, String replaceString) {
        // isParent is set before the child rewrite, so a child on the parent's opening line is
        // included. It is cleared only after the rewrite, so a child on the closing line is still
        // renamed.
        boolean isParent = false;

        String parentStart = "<" + parent;
        String parentEnd = "</" + parent;

        String searchStringStart = "<" + searchString;
        String searchStringEnd = "</" + searchString;

        String replaceStringStart = "<" + replaceString;
        String replaceStringEnd = "</" + replaceString;

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.contains(parentStart)) {
                isParent = true;
            }

            if (isParent && line.contains(searchStringStart)) {
                // The search text is used as a regex. The tag names passed in contain only
                // letters, colons and hyphens, so they match literally.
                line = line.replaceAll(searchStringStart, replaceStringStart);
                lines.remove(i);
                lines.add(i, line);
            }

            // This tests the already updated line, so a child that opens and closes on the same
            // line has both tags renamed.
            if (isParent && line.contains(searchStringEnd)) {
                line = line.replaceAll(searchStringEnd, replaceStringEnd);
                lines.remove(i);
                lines.add(i, line);
            }

            if (line.contains(parentEnd)) {
                isParent = false;
            }
        }
    }

    private static String linesToString(List<String> lines) throws IOException {
        // Uses the platform line separator, so the original line endings are not kept, and the
        // output ends with a separator after the last line.
        String sep = System.getProperty("line.separator");

        StringBuffer buffy = new StringBuffer();

        for (final String string : lines) {
            buffy.append(string).append(sep);
        }

        return buffy.toString();
    }

    private static List<String> readLines(InputStream is) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        final BufferedReader r = new BufferedReader(new InputStreamReader(is));

        final List<String> myDict = new ArrayList<>();

        String line;
        while ((line = r.readLine()) != null) {
            myDict.add(line);
        }

        return myDict;
    }

}
