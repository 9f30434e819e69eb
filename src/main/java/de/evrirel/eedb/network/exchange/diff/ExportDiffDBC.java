/*
 * Supplies ExportDiff with whole-line regular expressions for DBC text: the CM_ comment that
 * contains "Generated by", and the BA_DEF_DEF_ and BA_ entries for the five Version attributes.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;

import java.util.ArrayList;

public class ExportDiffDBC extends ExportDiff
{

    public ExportDiffDBC(AbstractExportFilter filter)
    {
        super(filter);
    }
    
    @Override
    protected ArrayList<String> getRegExes()
    {
        ArrayList<String> regExes = new ArrayList<String>();
        regExes.add("^CM_\\s{1}\".+Generated\\s{1}by.+\";$");
        regExes.add("^BA_DEF_DEF_\\s{2}\"VersionDay\".+;$");
        regExes.add("^BA_DEF_DEF_\\s{2}\"VersionMonth\".+;$");
        regExes.add("^BA_DEF_DEF_\\s{2}\"VersionNumber\".+;$");
        regExes.add("^BA_DEF_DEF_\\s{2}\"VersionWeek\".+;$");
        regExes.add("^BA_DEF_DEF_\\s{2}\"VersionYear\".+;$");
        regExes.add("^BA_\\s{2}\"VersionDay\".+;$");
        regExes.add("^BA_\\s{2}\"VersionMonth\".+;$");
        regExes.add("^BA_\\s{2}\"VersionNumber\".+;$");
        regExes.add("^BA_\\s{2}\"VersionWeek\".+;$");
        regExes.add("^BA_\\s{2}\"VersionYear\".+;$");
        return regExes;
    }
}
