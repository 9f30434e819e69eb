/*
 * Describes a DBC export job for one CAN bus. It is built either from a bus and configuration or,
 * through initXMLType, from a job's Dbc element. fillType writes bus, configuration and an
 * optional mapping back into that element. DBCExport performs the export, and ExportDiffDBC builds
 * the diff.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.dbc.exporting.DBCExport;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffDBC;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

public class ExportFilterDBC extends AbstractBusExportFilter
{
	public ExportFilterDBC(Factory fct, Configuration c, CANBus b)
	{
		super(fct, c, b);
	}
	protected ExportFilterDBC(Factory fct, JobType job) throws MissingDataException
	{
		super(fct, job);
	}
	protected ExportFilterDBC(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException
	{
		super(fct, job, throwMissingDataException);
	}
	
	protected void initXMLType() throws MissingDataException
	{
		// Hands the bus, configuration and mapping stored in the Dbc element to the superclass;
		// getXMLType reads the Dbc element of the job's type.
		super.init(getXMLType().getBus(), getXMLType().getConfiguration(), getXMLType().getMapping());
	}

private JobType.Type.Dbc getXMLType()
{
	return xml.getType().getDbc();
}
	protected void fillType(JobType.Type type)
	{
		JobType.Type.Dbc dbs = type.addNewDbc();
		dbs.setBus(createElement(bus));
		dbs.setConfiguration(createElement(getCfg()));
		// The mapping is optional, so a filter without one produces a Dbc element with no mapping
		// entry.
		if(mapping != null)
		{
			dbs.setMapping(AbstractExportFilter.propertiesToString(mapping));
		}
	}
	
	public CANBus getBus()
	{
		return (CANBus)bus;
	}
	
	public IFilterCalledExport<?> createExporter()
	{
		return new DBCExport(getFactory());
	}
	public String getJobTypeString()
	{
		return "DBC";
	}
	public ExportCategory getExportCategory()
	{
		return ExportCategory.CAN;
	}
	public boolean similarTo(AbstractExportFilter f)
	{
		// Two filters count as similar only when both are DBC filters with equal bus,
		// configuration and mapping; no other state is compared.
		return f instanceof ExportFilterDBC && ObjectUtilities.areObjectsEqual(bus, ((ExportFilterDBC)f).bus) && ObjectUtilities.areObjectsEqual(getCfg(), ((ExportFilterDBC)f).getCfg()) && ObjectUtilities.areObjectsEqual(mapping, ((ExportFilterDBC)f).mapping);
	}
	
	@Override
	public de.evrirel.eedb.network.exchange.diff.ExportDiff getExportDiff()
	{
		return new ExportDiffDBC(this);
	}
	
	@Override
	public ExportType getExportType()
	{
		return ExportType.DBC;
	}
}
