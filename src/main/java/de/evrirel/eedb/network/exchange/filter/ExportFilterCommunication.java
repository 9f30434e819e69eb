/*
 * Export filter for send/receive relationships between configurations and signals, with a flag for
 * communication inside a configuration. It passes a null configuration to the base class and keeps
 * its own sets of configurations and signals. These sets are filled either from the caller's
 * collections or by resolving the element IDs in the Communications section of a job. fillType
 * always writes the flag and writes each set only when it has members, while similarTo compares
 * the flag and both sets. Export goes through CommunicationExport and differences through
 * ExportDiffCommunication.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.communication.exporting.CommunicationExport;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffCommunication;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.Collection;
import java.util.HashSet;

public class ExportFilterCommunication extends AbstractExportFilter {

	public boolean innerConfig;//export inner config communication
	public Collection<Configuration> configs;
	public Collection<Signal> signals;

	protected ExportFilterCommunication(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}	
	protected ExportFilterCommunication(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}
	
	public ExportFilterCommunication(Factory f, Collection<Configuration> pConfigs, Collection<Signal> pSignals ,boolean inner) {
		// The cast selects the base constructor that takes a Configuration; no single
		// configuration is set, because the filter works on the configs set instead.
		super(f, (Configuration)null);
		// Both collections are copied into sets, which drops duplicates; neither argument may be
		// null, as the HashSet copy constructor rejects null.
		configs = new HashSet<Configuration>(pConfigs);
		signals = new HashSet<Signal>(pSignals);
		innerConfig= inner;
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		// Without an innerConfig attribute the flag is false.
		innerConfig = getXMLType().isSetInnerConfig() ? getXMLType().getInnerConfig() : false;
		this.initElements();
	}

	private void initElements() throws MissingDataException {
		// The sets are recreated so that only entries resolved from the job remain; IDs that
		// resolve to null are skipped in both loops.
		configs = new HashSet<Configuration>();
		signals = new HashSet<Signal>();
		ElementListType xmlConfigs = this.getXMLType().getConfigurations();
		if(xmlConfigs != null) {
			for(ElementType config : xmlConfigs.getElementArray()) {
				Configuration configuration = this.resolve(Configuration.class, config.getElementID());
				if(configuration != null) {
					configs.add(configuration);
				}
			}
		}
		ElementListType xmlSignals = this.getXMLType().getSignals();
		if(xmlSignals != null) {
			for(ElementType sig : xmlSignals.getElementArray()) {
				Signal signal = this.resolve(Signal.class, sig.getElementID());
				if(signal != null) {
					signals.add(signal);
				}
			}
		}
	}

	private JobType.Type.Communications getXMLType() {
		return xml.getType().getCommunications();
	}
	
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Communications comm = type.addNewCommunications();
		comm.setInnerConfig(innerConfig);
		// Empty sets are left out of the job, and initElements reads a missing list back as an
		// empty set, so an empty filter survives a round trip.
		if(!configs.isEmpty()) addElements(comm.addNewConfigurations(), configs);
		if(!signals.isEmpty()) addElements(comm.addNewSignals(), signals);
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new CommunicationExport( this.getFactory() );
	}

	@Override
	public String getJobTypeString() {
		return "Sende/Empfangsbeziehung";
	}
	
	@Override
	public ExportCategory getExportCategory() {
		return ExportCategory.Empfangsbeziehungen;
	}

	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Unlike the other filters, the base configuration is not compared, because this filter
		// never sets one.
		return 
		f instanceof ExportFilterCommunication &&
		this.innerConfig == ((ExportFilterCommunication)f).innerConfig &&
		CollectionsOps.equals(this.signals, ((ExportFilterCommunication)f).signals) &&
		CollectionsOps.equals(this.configs, ((ExportFilterCommunication)f).configs);
	}
	
	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffCommunication(this);
	}
	@Override
	public ExportType getExportType() {
		return ExportType.COMMUNICATION;
	}

}
