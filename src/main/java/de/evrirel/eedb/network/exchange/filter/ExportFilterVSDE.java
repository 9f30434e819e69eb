/*
 * Describes a VSDE export job as sets of configurations and busses plus an optional FlexRay
 * cluster. Filters are built either directly, from one configuration and bus or from whole
 * collections, or by reading a job's Vsde section, where element IDs are resolved and those that
 * don't resolve are dropped. fillType writes the same data back, the cluster as a single element
 * by its ID. The cluster, when set, takes precedence as the target element and as the export
 * label; otherwise the busses are used.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffVSDET;
import de.evrirel.eedb.network.exchange.vsde.VSDEDocumentExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class ExportFilterVSDE extends AbstractBusExportFilter {

	public Collection<Configuration> configs;
	
	public Collection<Bus> busses;
	
	public FlexRayCluster cluster;

	protected ExportFilterVSDE(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}
	
	protected ExportFilterVSDE(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job,throwMissingDataException);
	}
	
	/**
	 * The base class gets the first configuration and bus, or null for an empty collection. The
	 * singleton sets made by the four-argument constructor are then overwritten with full copies,
	 * so this order must stay.
	 */
	public ExportFilterVSDE(Factory fct,Collection<Configuration> c,Collection<? extends Bus> b) {
		this(fct, c.isEmpty() ? null : c.iterator().next(), b.isEmpty() ? null : b.iterator().next());
		this.configs = new HashSet<Configuration>(c);
		this.busses = new HashSet<Bus>(b);
	}
	
	public ExportFilterVSDE(Factory fct,Configuration c,Bus b) {
		this(fct, c ,b ,null);
	}
	
	public ExportFilterVSDE(Factory fct,Configuration c,Bus b, FlexRayCluster cluster) {
		super(fct,c,b);
		// Collections.singleton gives immutable sets; a null argument ends up as a one-element set
		// holding null.
		this.configs = Collections.singleton(c);
		busses = Collections.singleton(b);
		this.cluster = cluster;
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		initElements();
	}

	/**
	 * Replaces both sets; cluster is only assigned when the job has a Cluster element, so
	 * otherwise it keeps whatever value it had.
	 */
	private void initElements() throws MissingDataException {
		configs = new HashSet<Configuration>();
		busses = new HashSet<Bus>();
		
		ElementListType xmlConfigs = getXMLType().getConfigurations();
		if(xmlConfigs != null) for(ElementType config : xmlConfigs.getElementArray()) {
			Configuration configuration = resolve(Configuration.class, config.getElementID());
			if(configuration != null) configs.add(configuration);
			
			// The raw XML element is passed to super.init, whether or not it resolved, for each
			// entry while getCfg() is still null.
			if(getCfg() == null) {
				super.init(config);
			}
		}

		ElementListType xmlBusses = getXMLType().getBusses();
		if(xmlBusses != null) for(ElementType xmlBus : xmlBusses.getElementArray()) {
			Bus resolvedBus = resolve(Bus.class, xmlBus.getElementID());
			if(resolvedBus != null) busses.add(resolvedBus);
		}
		
		ElementType xmlCluster = getXMLType().getCluster();
		if(xmlCluster != null) {
			cluster = resolve(FlexRayCluster.class, xmlCluster.getElementID());
		}
	}

	private JobType.Type.Vsde getXMLType() {
		return xml.getType().getVsde();
	}
	
	@Override
	public String getDocumentType() {
		return "VSDE";
	}

	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Vsde vsde = type.addNewVsde();
		
		if(configs != null && !configs.isEmpty())
			addElements(vsde.addNewConfigurations(), configs);
		
		if(busses != null && !busses.isEmpty())
			addElements(vsde.addNewBusses(), busses);
		
		if(cluster != null) {
			ElementType e = vsde.addNewCluster();
			e.setElementID(cluster.getId());
		}
			
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new VSDEDocumentExporter(getFactory());
	}
	
	@Override
	public String getJobTypeString() {
		return  "VSDE";
	}

	@Override
	public IVersion getTargetElement() {
		if(cluster != null) return cluster;
		else if(CollectionsOps.notEmpty(busses)) return busses.iterator().next();
		return null;
	}

	@Override
	public String getExportObjectString() {
		// Unlike the service filter, this returns null when there is neither a cluster nor a bus,
		// rather than falling back to the base text.
		if(cluster != null) return getTargetElement().getName();
		else if(CollectionsOps.notEmpty(busses)) {
			return CollectionsOps.commaSeparatedList(busses);
		}
		return null;
	}
	
	@Override
	public INameable getTargetConfig() {
		// The configuration returned is the set's first by iteration, which hash sets do not tie
		// to insertion order.
		return configs != null && !configs.isEmpty() ? configs.iterator().next() : null;
	}

	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.VSDE;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		if (!(f instanceof ExportFilterVSDE)) return false;
	
		// All three parts must match; cluster is compared through ObjectUtilities because either
		// side may be null.
		return CollectionsOps.equals(busses, (((ExportFilterVSDE) f).busses)) &&
				CollectionsOps.equals(configs,((ExportFilterVSDE)f).configs) &&
				ObjectUtilities.areObjectsEqual(cluster, ((ExportFilterVSDE)f).cluster);
	}

	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffVSDET(this);
	}

	@Override
	public ExportType getExportType() {
		return ExportType.VSDE;
	}
}
