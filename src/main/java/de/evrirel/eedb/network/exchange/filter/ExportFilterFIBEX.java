/*
 * Describes a FlexRay FIBEX export over a list of clusters, with a Properties name mapping and two
 * flags. newFormat selects between the FIBEX 3.1 and FIBEX+ labels and export types, and
 * exactSenders is stored, written and compared. Values come either from the public constructors
 * or, through initXMLType, from a job's Fibex element; fillType writes the same fields back.
 * CentralFIBEXExporter performs the export, and ExportDiffFIBEX builds the diff.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffFIBEX;
import de.evrirel.eedb.network.exchange.fibex.exporting.CentralFIBEXExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ExportFilterFIBEX extends AbstractExportFilter
{
	public boolean newFormat;
	public boolean exactSenders;
	public List<FlexRayCluster> clusters;
	public Properties mapping;

	protected ExportFilterFIBEX(Factory fct, JobType job) throws MissingDataException
	{
		super(fct, job);
	}
	protected ExportFilterFIBEX(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException
	{
		super(fct, job, throwMissingDataException);
	}
	public ExportFilterFIBEX(Factory f, Configuration cfg, List<FlexRayCluster> _clusters, Properties mapping, boolean newFormat, boolean exactSenders)
	{
		super(f, cfg);
		// The list is copied, so later changes to the caller's list do not reach the filter. The
		// one-cluster constructor passes an immutable singleton list, which this copy turns into a
		// modifiable list.
		clusters = new ArrayList<FlexRayCluster>(_clusters);
		this.mapping = mapping;
		this.newFormat = newFormat;
		this.exactSenders = exactSenders;
	}
	public ExportFilterFIBEX(Factory f, Configuration cfg, FlexRayCluster cluster, Properties mapping, boolean newFormat, boolean exactSenders)
	{
		this(f, cfg, Collections.singletonList(cluster), mapping, newFormat, exactSenders);
	}

	protected void initXMLType() throws MissingDataException
	{
		super.init(getXMLType().getConfiguration());
		// The mapping is kept in the XML as a string; fillType turns it back with
		// propertiesToString.
		mapping = stringToProperties(getXMLType().getMapping());
		newFormat = getXMLType().getNewFormat();
		exactSenders = getXMLType().getExactSenders();
		// The list is reset before reading, so a document without a clusters element yields an
		// empty list rather than null. getTargetElement and similarTo rely on that.
		clusters = new ArrayList<FlexRayCluster>();
		ElementListType xmlClusters = getXMLType().getClusters();
		if(xmlClusters != null)
		{
			for(ElementType mod : xmlClusters.getElementArray())
			{
				clusters.add(resolve(FlexRayCluster.class, mod.getElementID()));
			}
		}
	}
	
	@Override
	public String getDocumentType()
	{
		// getJobTypeString returns the same label for the same flag.
		return newFormat ? "FIBEX 3.1" : "FIBEX+";
	}

	@Override
	public ExportType getExportType()
	{
		return newFormat ? ExportType.FIBEX_31 : ExportType.FIBEX_PLUS;
	}

	private JobType.Type.Fibex getXMLType()
	{
		return xml.getType().getFibex();
	}

	@Override
	protected void fillType(JobType.Type type)
	{
		JobType.Type.Fibex fibex = type.addNewFibex();
		fibex.setConfiguration(createElement(getCfg()));
		// Unlike the DBC filter, the mapping is written without a null check.
		fibex.setMapping(AbstractExportFilter.propertiesToString(mapping));
		fibex.setNewFormat(newFormat);
		fibex.setExactSenders(exactSenders);
		// The clusters element is only added when there is at least one cluster; reading a job
		// without it gives back an empty list.
		if(clusters != null && !clusters.isEmpty())
		{
			addElements(fibex.addNewClusters(), clusters);
		}
	}
	
	public IFilterCalledExport<?> createExporter()
	{
		return new CentralFIBEXExporter();
	}
	
	public NameMapping getNameMapping()
	{
		// Without a mapping the caller gets null; otherwise each call builds a new NameMapping
		// from the stored Properties.
		if(mapping == null)
		{
			return null;
		}
		NameMapping mappings = new NameMapping();
		mappings.initialize(mapping);
		return mappings;
	}
	public String getJobTypeString()
	{
		return newFormat ? "FIBEX 3.1" : "FIBEX+";
	}
	public INameable getTargetElement()
	{
		// The first cluster in list order is the target; an empty list gives null.
		return clusters.isEmpty() ? null : clusters.iterator().next(); 
	}
	public ExportCategory getExportCategory()
	{
		return ExportCategory.FlexRay;
	}
	public boolean similarTo(AbstractExportFilter f)
	{
		return f instanceof ExportFilterFIBEX && exactSenders == ((ExportFilterFIBEX)f).exactSenders && newFormat == ((ExportFilterFIBEX)f).newFormat && CollectionsOps.equals(clusters, ((ExportFilterFIBEX)f).clusters) && ObjectUtilities.areObjectsEqual(getCfg(), ((ExportFilterFIBEX)f).getCfg()) && ObjectUtilities.areObjectsEqual(mapping, ((ExportFilterFIBEX)f).mapping);
	}
	
	@Override
	public de.evrirel.eedb.network.exchange.diff.ExportDiff getExportDiff()
	{
		return new ExportDiffFIBEX(this);
	}
}
