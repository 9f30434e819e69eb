/*
 * Describes a MOST database export job that has no parameters of its own. It passes no
 * configuration, writes only an empty mostdb element into a job document, and hands the work to
 * MOSTDBExport. Any two such filters count as similar.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffMOSTXML;
import de.evrirel.eedb.network.exchange.mostdb.MOSTDBExport;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

public class ExportFilterMOSTDB extends AbstractExportFilter{
    
    protected ExportFilterMOSTDB(Factory factory, JobType xml) throws MissingDataException {
        super(factory, xml);
    }
    
    protected ExportFilterMOSTDB(Factory factory, JobType xml, boolean throwMissingDataException) throws MissingDataException {
        super(factory, xml, throwMissingDataException);
    }
    
    /**
     * The cast picks the superclass constructor that takes a Configuration; this filter uses none.
     */
    public ExportFilterMOSTDB(Factory factory) {
        super(factory, (Configuration) null);
    }

    @Override
    protected void initXMLType() throws MissingDataException {
    // Currently there are no user parameters to be initialized.
    }

    /**
     * The empty element alone marks the job as a MOST-DB export.
     */
    @Override
    protected void fillType(JobType.Type type) {
        type.addNewMostdb();
    }

    @Override
    public IFilterCalledExport<?> createExporter() {
        return new MOSTDBExport(getFactory());
    }

    @Override
    public String getJobTypeString() {
       return "MOST-DB";
    }

    @Override
    public ExportCategory getExportCategory() {
        return ExportCategory.MOST;
    }

    @Override
    public ExportType getExportType() {
        return ExportType.MOST_DB;
    }

    /**
     * With no settings to compare, matching the class is enough.
     */
    @Override
    public boolean similarTo(AbstractExportFilter f) {
        return f instanceof ExportFilterMOSTDB;
    }

    @Override
    public ExportDiff getExportDiff() {
       return new ExportDiffMOSTXML(this);
    }
    
}
