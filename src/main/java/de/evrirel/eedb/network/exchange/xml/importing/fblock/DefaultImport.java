package de.evrirel.eedb.network.exchange.xml.importing.fblock;

import de.evrirel.eedb.network.exchange.xml.importing.Import;
import de.evrirel.eedb.network.exchange.xml.importing.ImportContext;
import de.tellevo.util.LOG;

import java.util.SortedSet;
import java.util.TreeSet;

public class DefaultImport extends Import {

    /**
     * Shared across all instances, so the set accumulates unknown tag names over every import in
     * the process, sorted and without duplicates.
     */
    protected static SortedSet<String> unknownTags = new TreeSet<String>();

    /**
     * collect all method and property decription tags
     * 
     * @param tag -
     *            tag name
     */
    protected void addTag(String tag) {
        if (unknownTags == null)
            unknownTags = new TreeSet<String>();
        unknownTags.add(tag);
    }

    /**
     * Method for collection of all unknown tags.
     * 
     */
    @Override
    public Object createBusinessObject(ImportContext importContext) {
        // Records the element name only; returning null means no business object is created for
        // unknown tags.
        addTag(getDocumentNode().getName());
        return null;
    }

    /**
     * print out all unknown tags
     * 
     */
    static void printOutAllUnknowns() {
        // Logs the collected tag names in sorted order.
        LOG.logger().info("Unknown tags:");
        for (String string : unknownTags) {
            LOG.logger().info(string);
        }
    }
}
