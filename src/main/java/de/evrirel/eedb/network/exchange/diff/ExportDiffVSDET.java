/*
 * Supplies ExportDiff with one pattern: a line containing "Generated" with at least one character
 * before and after it.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

public class ExportDiffVSDET extends ExportDiff
{

    public ExportDiffVSDET(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ArrayList<String> getRegExes()
    {
        ArrayList<String> regExes = new ArrayList<String>();
        regExes.add("^.+Generated.+");
        return regExes;
    }
}
