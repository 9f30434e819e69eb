package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractPortRequirement;
import de.evrirel.eedb.network.businessobjects.services.Service;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.autosar41.AUTOSAR41Exporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.ObjectUtilities;

import java.util.Collection;
import java.util.HashSet;

/** 
 * Export filter for AUTOSAR 4.x.
 * If filter parameter pBusses and pServices are empty, all elements of those element 
 * types are always exported.
 */
public class ExportFilterAUTOSAR41 extends AbstractExportFilterAUTOSAR {

	/**
	 * These collections are never null after any constructor or initBusses/initServices, so
	 * fillType can call isEmpty and notEmpty on them directly.
	 */
	private Collection<Bus> busses;
	private Collection<Service> services;
	private boolean useSchema43;
	private boolean exportFiona;
	private boolean exportTP;
	private boolean exportErrors;
	private Port cpuPort;
	private boolean basisPort;
	private boolean useAdaptiveSchema;

	protected ExportFilterAUTOSAR41(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}

	protected ExportFilterAUTOSAR41(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}
	
	/** Constructor to export cyclic communication messages of all busses in all ecus. */
	public ExportFilterAUTOSAR41(Factory f, Configuration c) {
		super(f, c);
		this.busses   = new HashSet<Bus>();
		this.services = new HashSet<Service>();
	}

	/**
	 * Constructor to filter cyclic communication messages by ECUs and busses.
	 * @param f The factory.
	 * @param c The configuration to use.
	 * @param pEcus Either the ECUs to which the exported messages must be send or by which these
	 * messages are sent, or pEcus may be null or empty in which case any ECUs are accepted.
	 * @param pBusses Either the busses on which the exported messages must be sent or by which
	 * these messages are sent, or pBusses may be null or empty in which case messages on any
	 * busses are accepted.
	 */
	public ExportFilterAUTOSAR41(Factory f, Configuration c, Collection<ECU> pEcus,
			Collection<Bus> pBusses) {
		super(f, c, pEcus);
		this.services = new HashSet<Service>();
		this.busses   = new HashSet<Bus>();
		if(pBusses != null) this.busses.addAll(pBusses);
	}

	/**
	 * Constructor to filter by ECUs and services.
	 * @param f The factory.
	 * @param c The configuration to use.
	 * @param pEcus either the ECUs to which the exported services must be sent or by which
	 * these services are offered, or pEcus may be null or empty in which case any ECUs are accepted.
	 * @param pServices either the services to export or pServices is null or empty in which case
	 * all services are exported.
	 * @param useAdaptive Defines if ara::com export should be used.
	 */
	public ExportFilterAUTOSAR41(Factory f, Configuration c,
			Collection<ECU> pEcus, Collection<Service> pServices,
			boolean useAdaptive) {
		// The cast to Collection<Bus> picks the ECU/bus constructor over this one, so busses start
		// empty, which means all busses.
		this(f, c, pEcus, (Collection<Bus>)null);
		if(pServices != null) this.services.addAll(pServices);
		this.useAdaptiveSchema = useAdaptive;
		// A service filter always uses the 4.3 schema and exports Fiona, whatever the defaults in
		// initXMLType would give.
		this.useSchema43       = true;
		this.exportFiona       = true;
	}

	/**
	 * Constructor to filter ECUs and busses, plus a CPU port reference. If pEcus and pBusses are both 
	 * not empty an Ethernet interconnection between the given ECUs and busses is exported.<br>
	 * @param f The factory.
	 * @param c The configuration to use.
	 * @param cpuPort May be <b>null</b>. A target of a relation that defines the connection
	 * to the the basis software modules in the Autosar ECU model.
	 * @param basisPort Flag whether the given port is the (AUTOSAR) basis port or a diag port. This flag is only evaluated
	 * if cpuPort is not <b>null</b>.
	 * @param pEcus Either the ECUs to which the exported messages must be send or by which these
	 * messages are sent, or pEcus may be null or empty in which case any ECUs are accepted.
	 * @param pBusses Either the busses on which the exported messages must be sent or by which
	 * these messages are sent, or pBusses may be null or empty in which case messages on any
	 * busses are accepted.<br>
	 * Note that if both pEcus and pBusses are not empty an exchange between the given ECUs and busses
	 * is just defined but not further restricted. 
	 */
	public ExportFilterAUTOSAR41(Factory f, Configuration c, Port cpuPort, boolean basisPort, Collection<ECU> pEcus, Collection<Bus> pBusses) {
		this(f, c, pEcus, pBusses);
		this.cpuPort = cpuPort;
		this.basisPort = basisPort;
	}

	public Collection<Bus> getBusses() {
		return busses;
	}
	
	/** @return May be <b>null</b>.
	 * @see #ExportFilterAUTOSAR41(Factory, Configuration, Port, boolean, Collection, Collection) */
	public Port getCpuPort() {
		return cpuPort;
	}
	
	/** @return True if the driver must be on a basis port. */
	public boolean isBasisPort() {
		return basisPort;
	}

	private JobType.Type.Autosar41 getXMLType() {
		return xml.getType().getAutosar41();
	}

	@Override
	protected void initXMLType() throws MissingDataException {
		super.init(getXMLType().getConfiguration());
		createUUIDs = getXMLType().isSetGenerateUUIDs() ? getXMLType().getGenerateUUIDs() : true;
		// Unset XML flags fall back to these defaults. UUIDs, TP and errors default to true;
		// schema 4.3, Fiona, basis port and adaptive default to false.
		useSchema43 = getXMLType().isSetUseSchema430() ? getXMLType().getUseSchema430() : false;
		exportFiona = getXMLType().isSetExportFiona() ? getXMLType().getExportFiona() : false;
		exportTP    = getXMLType().isSetExportTP() ? getXMLType().getExportTP() : true;
		exportErrors = getXMLType().isSetExportErrors() ? getXMLType().getExportErrors() : true;
		basisPort   = getXMLType().isSetBasisPort() ? getXMLType().getBasisPort() : false;
		useAdaptiveSchema = getXMLType().isSetUseAdaptive() ? getXMLType().getUseAdaptive() : false;
		// initElements must run after the flags are set, because subclasses override it and may
		// read them.
		initElements();
	}

	/**
	 * Initializes non-generic (type-specific) content elements of the filter.
	 * <br>Subclasses should override this method.
	 * @throws MissingDataException If required data could not be resolved.
	 */
	protected void initElements() throws MissingDataException {
		initECUs(this.getXMLType().getEcus());
		initBusses(this.getXMLType().getBusses());
		initServices(this.getXMLType().getServices());
		// cpuPort is replaced only when the XML names one. Otherwise it keeps whatever value it
		// already held.
		if(getXMLType().getCpuPort() != null) {
			this.cpuPort = this.resolve(Port.class, getXMLType().getCpuPort().getElementID());
		}
	}

	protected void initBusses(ElementListType xmlBusses) throws MissingDataException {
		busses = new HashSet<Bus>();
		// When the list is marked "all", no bus is resolved and the set stays empty, which
		// fillType writes back as "all". References that resolve to null are dropped.
		if(xmlBusses != null && xmlBusses.getAll() == null && xmlBusses.getElementArray() != null) {
			for(ElementType config : xmlBusses.getElementArray()) {
				Bus resolvedBus = this.resolve(Bus.class, config.getElementID());
				if(resolvedBus != null) {
					this.busses.add(resolvedBus);
				}
			}
		}
	}

	protected void initServices(ElementListType xmlServices) throws MissingDataException {
		services = new HashSet<Service>();
		// Unlike busses, services are not checked for an "all" marker. An empty result simply
		// writes no services element.
		if(xmlServices != null && xmlServices.getElementArray() != null) {
			for(ElementType config : xmlServices.getElementArray()) {
				Service resolvedService = this.resolve(Service.class, config.getElementID());
				if(resolvedService != null) {
					this.services.add(resolvedService);
				}
			}
		}
	}

	/**
	 * Fills the XML document type with non-generic export filter specific content.
	 * Overrides {@link AbstractExportFilter#fillType(JobType.Type)}.
	 * 
	 * @see AbstractExportFilter#fillType(de.evrirel.eedb.network.busnetFilter.JobType.Type)
	 */
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Autosar41 asr = type.addNewAutosar41();
		asr.setConfiguration(createElement(this.getCfg()));
		asr.setGenerateUUIDs(createUUIDs);
		asr.setUseSchema430(useSchema43);
		asr.setExportTP(exportTP);
		asr.setExportFiona(exportFiona);
		asr.setExportErrors(exportErrors);
		asr.setUseAdaptive(useAdaptiveSchema);
		// An empty ECU or bus set is written as "all", so it round-trips to an empty set again.
		if(fullSD || ecus.isEmpty()) asr.addNewEcus().addNewAll();
		else addElements(asr.addNewEcus(), ecus);		
		if(busses.isEmpty()) asr.addNewBusses().addNewAll();
		else addElements(asr.addNewBusses(), busses);
		// The services element is written only when services are present. Reading it back with no
		// element gives an empty set.
		if(CollectionsOps.notEmpty(services)) addElements(asr.addNewServices(), services);
		// basisPort is written only together with cpuPort, since it has no meaning without a port.
		if(cpuPort != null) {
			asr.setCpuPort(createElement(cpuPort));
			asr.setBasisPort(basisPort);
		}
	}

	@Override
	public IFilterCalledExport<?> createExporter() {
		return new AUTOSAR41Exporter(getFactory());
	}

	@Override
	public String getJobTypeString() {
		return "AUTOSAR 4.x";
	}

	@Override
	public ExportCategory getExportCategory() {
		// The same filter class reports as AUTOSAR 4.3 or 4.1 depending on the schema flag. The
		// same flag also picks AR430 or AR421 in getArVersionFromExportType.
		return this.useSchema43 ? ExportCategory.AUTOSAR43 : ExportCategory.AUTOSAR41;
	}

	/**
	 * Every field that fillType writes takes part in the comparison, so two filters that serialise
	 * the same way are similar.
	 */
	@Override
	public boolean similarTo(AbstractExportFilter f) {
		return 
			f instanceof ExportFilterAUTOSAR41 &&
			fullSD == ((ExportFilterAUTOSAR41) f).fullSD &&
			createUUIDs == ((ExportFilterAUTOSAR41) f).createUUIDs &&
			useSchema43 == ((ExportFilterAUTOSAR41) f).useSchema43 && 
			exportFiona == ((ExportFilterAUTOSAR41) f).exportFiona &&
			exportTP == ((ExportFilterAUTOSAR41) f).exportTP &&
			exportErrors == ((ExportFilterAUTOSAR41) f).exportErrors &&
			useAdaptiveSchema == ((ExportFilterAUTOSAR41) f).useAdaptiveSchema &&
			CollectionsOps.equals(ecus, ((ExportFilterAUTOSAR41) f).ecus) &&
			CollectionsOps.equals(busses, ((ExportFilterAUTOSAR41) f).busses) &&
			CollectionsOps.equals(services, ((ExportFilterAUTOSAR41) f).services) &&
			ObjectUtilities.areObjectsEqual(cpuPort, ((ExportFilterAUTOSAR41) f).getCpuPort()) &&
			basisPort == ((ExportFilterAUTOSAR41) f).basisPort &&
			ObjectUtilities.areObjectsEqual(getCfg(), ((AbstractExportFilterAUTOSAR) f).getCfg());
	}

	/** Overrides {@link de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR#useForSBTChanges() } */
	@Override
	protected boolean useForSBTChanges() {
		return true;
	}

	/** Overrides {@link de.evrirel.eedb.network.exchange.filter.AbstractExportFilterAUTOSAR#isRelevantForSVAPilot(AbstractPortRequirement) } */
	@Override
	public boolean isRelevantForSVAPilot(AbstractPortRequirement req) {
		// In addition to the parent check, a requirement counts only when the export is full or
		// its ECU name is among the filtered ECUs.
		return super.isRelevantForSVAPilot(req) && (isFullSD() || this.getEcuNames().contains(req.getEcuNameRef()));
	}

	public final boolean isUseSchema43() {
		return useSchema43;
	}

	public final void setUseSchema43(boolean useSchema43) {
		this.useSchema43 = useSchema43;
	}

	public final void setExportFiona(boolean exportFiona) {
		this.exportFiona = exportFiona;
	}

	@Override
	public boolean exportFiona() {
		return exportFiona;
	}

	public final void setExportTP(boolean exportTP) {
		this.exportTP = exportTP;
	}

	public final boolean isExportingTP() {
		return exportTP;
	}

	@Override
	protected String getArVersionFromExportType() {
		return this.isUseSchema43() ? "AR430" : "AR421";
	}

	/** @return True if AUTOSAR model should contain information about transmission errors. */
	public boolean exportErrors() {
		return exportErrors;
	}

	public final void setExportErrors(boolean exportErrors) {
		this.exportErrors = exportErrors;
	}
	
	@Override
	public ExportType getExportType() {
		return ExportType.ASR4;
	}

	public final Collection<Service> getServices() {
		return services;
	}

	/**
	 * @return True if the export should implement Com features into the ARXML.
	 */
	public final boolean isUseAdaptiveSchema() {
		return this.useAdaptiveSchema;
	}
}
