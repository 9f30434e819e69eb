/*
 * Supplies ExportDiff with patterns for MOST XML output: the "Generated by" comment, an empty
 * comment, and the Date and Author elements.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

public class ExportDiffMOSTXML extends ExportDiff
{

    public ExportDiffMOSTXML(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ArrayList<String> getRegExes()
    {
        ArrayList<String> regExes = new ArrayList<String>();
        regExes.add("<!--Generated\\s{1}by.+-->");
        // Matches only the literal empty comment "<!---->".
        regExes.add("<!---->");
        regExes.add("<Date>.+</Date>$");
        regExes.add("<Author>.+</Author>$");
        return regExes;
    }
}
