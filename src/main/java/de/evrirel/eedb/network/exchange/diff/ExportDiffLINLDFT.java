/*
 * Supplies ExportDiff with patterns for LIN export lines that carry "Date:" or "Ersteller:"
 * followed by text.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

public class ExportDiffLINLDFT extends ExportDiff
{

    public ExportDiffLINLDFT(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ArrayList<String> getRegExes()
    {
        ArrayList<String> regExes = new ArrayList<String>();
        // Unlike the DBC and FIBEX patterns, these carry no ^ anchor.
        regExes.add("Date:.+$");
        regExes.add("Ersteller:.+$");
        return regExes;
    }
}
