/*
 * Supplies ExportDiff with two patterns for FIBEX output: lines beginning "Date:" and lines
 * beginning "Generated", each followed by at least one character.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

public class ExportDiffFIBEX extends ExportDiff
{

    public ExportDiffFIBEX(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ArrayList<String> getRegExes()
    {
        ArrayList<String> regExes = new ArrayList<String>();
        regExes.add("^Date:.+$");
        regExes.add("^Generated.+");
        return regExes;
    }
}
