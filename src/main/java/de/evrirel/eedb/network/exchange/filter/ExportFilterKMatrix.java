/*
 * Holds the settings for a communication-matrix spreadsheet export: either one bus or a FlexRay
 * cluster, plus a configuration, an optional mapping, cover-sheet properties, Excel options, a
 * renaming flag and module instances to leave out. A filter is built either from the Kmatrix
 * section of an XML job through initXMLType, or directly through the public constructors; fillType
 * writes the same settings back into a job. The ExcelType held in options decides the job label,
 * the export type and the document type. The shown code paths set cluster only when bus is null,
 * and getBusses, getExportCategory and getTargetElement branch on that.
 */
package de.evrirel.eedb.network.exchange.filter;

import de.evrirel.eedb.network.businessobjects.IVersion;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.busnetFilter.ElementListType;
import de.evrirel.eedb.network.busnetFilter.ElementType;
import de.evrirel.eedb.network.busnetFilter.JobType;
import de.evrirel.eedb.network.exchange.ExportType;
import de.evrirel.eedb.network.exchange.diff.ExportDiff;
import de.evrirel.eedb.network.exchange.diff.ExportDiffKMatrix;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions.ExcelType;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.KMatrixExporter;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.ObjectUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

public class ExportFilterKMatrix extends AbstractBusExportFilter {
	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	protected ExportFilterKMatrix(Factory fct, JobType job) throws MissingDataException {
		super(fct, job);
	}
	
	protected ExportFilterKMatrix(Factory fct, JobType job, boolean throwMissingDataException) throws MissingDataException {
		super(fct, job, throwMissingDataException);
	}
	
	@Override
	protected void initXMLType() throws MissingDataException {
		// A job that names a bus uses the bus-based init; otherwise the target is the FlexRay
		// cluster whose id the job gives.
		if (getXMLType().isSetBus()) {
			super.init(getXMLType().getBus(), getXMLType().getConfiguration(), getXMLType().getMapping());
		} else {
			super.init(getXMLType().getConfiguration(), getXMLType().getMapping());
			cluster = resolve(FlexRayCluster.class, getXMLType().getCluster().getElementID());
		}
		// Parsed from a string here; fillType turns it back into a string with propertiesToString.
		coverProperties = AbstractExportFilter.stringToProperties(getXMLType().getCoverProperties());
		// The three module and depth flags are folded into one ExcelType by getExcelType; the
		// sheet flags are passed through as they are.
		options = new ExcelExportOptions(getExcelType(), getXMLType().getCoverSheet(), getXMLType().getHistorySheet(), 
				getXMLType().getContentSheet(), getXMLType().getContentEIDSheet(), getXMLType().getInternalSignals());
		isRenamingFilter = getXMLType().getIsRenaming();
		initDeselectedModuleInstances(getXMLType().getDeselectedModuleInstances());
	}
	
	/**
	 * Always builds a new set, so the field is never null after loading a job, even when the list
	 * is absent. Ids that resolve to null are skipped, and repeated ids collapse into one entry.
	 */
	private void initDeselectedModuleInstances(ElementListType xmlModInstances) throws MissingDataException {
		deselectedModuleInstances = new HashSet<ModuleInstance>();
		if (xmlModInstances != null) {
			for (ElementType modInst : xmlModInstances.getElementArray()) {
				ModuleInstance mi = resolve(ModuleInstance.class, modInst.getElementID());
				if (mi != null) {
					deselectedModuleInstances.add(mi);
				}
			}
		}
	}
	
	/**
	 * listModules picks the module variants, innerConfig picks the INNER_ variants, and
	 * additionalModules adds _SEPARATE only when modules are listed. For example, listModules
	 * true, innerConfig false and additionalModules true gives CONFIG_MODULES_SEPARATE. With
	 * listModules false, additionalModules is ignored.
	 */
	private ExcelType getExcelType() {
		if (getXMLType().getListModules()) {
			if (getXMLType().getInnerConfig()) {
				return getXMLType().getAdditionalModules() ? ExcelType.INNER_CONFIG_MODULES_SEPARATE : ExcelType.INNER_CONFIG_MODULES;
			} else {
				return getXMLType().getAdditionalModules() ? ExcelType.CONFIG_MODULES_SEPARATE : ExcelType.CONFIG_MODULES;
			}
		} else {
			return getXMLType().getInnerConfig() ? ExcelType.INNER_CONFIG : ExcelType.CONFIG;
		}
	}
	
	private JobType.Type.Kmatrix getXMLType() {
		return xml.getType().getKmatrix();
	}

	
	// ---------------------------------------------------------------------------------------------
	// AbstractExportFilter implementation
	
	@Override
	public String getDocumentType() {
		// Module variants get their own document type; when options is null the base type is used.
		return options != null && options.isModule() ? "KMatrix_Module" : super.getDocumentType();
	}
	
	@Override
	protected void fillType(JobType.Type type) {
		JobType.Type.Kmatrix kmatrix = type.addNewKmatrix();
		// Mirrors the isSetBus branch in initXMLType, so a job that is written and then read back
		// targets the same bus or cluster.
		if (bus != null) {
			kmatrix.setBus(createElement(bus));
		} else {
			kmatrix.setCluster(createElement(cluster));
		}
		kmatrix.setConfiguration(createElement(getCfg()));
		
		if (mapping != null) {
			kmatrix.setMapping(AbstractExportFilter.propertiesToString(mapping));
		}
		
		if (coverProperties != null) {
			kmatrix.setCoverProperties(AbstractExportFilter.propertiesToString(coverProperties));
		}
		
		// An empty set is not written, and reading the job back then yields an empty set from
		// initDeselectedModuleInstances.
		if (deselectedModuleInstances != null && !deselectedModuleInstances.isEmpty()) {
			addElements(kmatrix.addNewDeselectedModuleInstances(), deselectedModuleInstances);
		}
		
		// These three flags are the ones getExcelType reads when the job is loaded again.
		kmatrix.setAdditionalModules(options.isModuleSeparate());
		kmatrix.setInnerConfig(options.isInnerConfig());
		kmatrix.setListModules(options.isModule());
		kmatrix.setCoverSheet(options.useCoverSheet);
		kmatrix.setHistorySheet(options.useHistorySheet);
		kmatrix.setContentSheet(options.useContentSheet);
		kmatrix.setContentEIDSheet(options.useContentEIDSheet);
		kmatrix.setInternalSignals(options.useInternalSignals);
		
		kmatrix.setIsRenaming(isRenamingFilter);
	}
	
	@Override
	public IFilterCalledExport<?> createExporter() {
		return new KMatrixExporter(getFactory());
	}
	
	@Override
	public String getJobTypeString() {
		if (options == null)
		{
			return "KMatrix";
		}
		// Each ExcelType has its own label; anything not matched falls through to the plain label
		// below.
		switch (options.excelType) {
			case CONFIG:
				return "KMatrix";
			case INNER_CONFIG:
				return "KMatrix (tief)";
			case CONFIG_MODULES:
				return "KMatrix (Module)";
			case CONFIG_MODULES_SEPARATE:
				return "KMatrix (Modulspalten)";
			case INNER_CONFIG_MODULES:
				return "KMatrix (Module tief)";
			case INNER_CONFIG_MODULES_SEPARATE:
				return "KMatrix (Modulspalten tief)";
		}
		return "KMatrix";

	}

	@Override
	public ExportCategory getExportCategory() {
		// A bus that is not a FlexRay channel is sorted by its class into LIN, Ethernet or CAN. A
		// FlexRay channel, or a null bus as in a cluster export, gives FlexRay.
		if (bus != null && !(bus instanceof FlexRayChannel)) {
			if (bus instanceof LINBus) {
				return ExportCategory.LIN;
			} else if (bus instanceof EthernetBus) {
				return ExportCategory.Ethernet;
			} else {
				return ExportCategory.CAN;
			}
		} else {
			return ExportCategory.FlexRay;
		}
	}

	@Override
	public ExportType getExportType() {
		if (options == null)
		{
			return ExportType.K_MATRIX;
		}
		// The separate and non-separate module variants share one export type, both for flat and
		// for deep exports.
		switch (options.excelType) {
		case CONFIG:
			return ExportType.K_MATRIX;
		case INNER_CONFIG:
			return ExportType.K_MATRIX_TIEF;
		case CONFIG_MODULES:
		case CONFIG_MODULES_SEPARATE:
			return ExportType.K_MATRIX_MODULE;
		case INNER_CONFIG_MODULES:
		case INNER_CONFIG_MODULES_SEPARATE:
			return ExportType.K_MATRIX_TIEF_MODULE;
		default:
			return ExportType.K_MATRIX;
		}
	}
	
	@Override
	public IVersion getTargetElement() {
		// A cluster target takes precedence over the base class's target element.
		return cluster != null ? cluster : super.getTargetElement();
	}
	
	@Override
	public boolean similarTo(AbstractExportFilter f) {
		// Compares every stored setting. Both filters need non-null options here, because their
		// fields are read directly.
		return 	(f instanceof ExportFilterKMatrix &&
				equalBus((ExportFilterKMatrix)f) &&
				ObjectUtilities.areObjectsEqual(getCfg(), ((ExportFilterKMatrix)f).getCfg()) && 
				ObjectUtilities.areObjectsEqual(isRenamingFilter(), ((ExportFilterKMatrix)f).isRenamingFilter()) &&
				ObjectUtilities.areObjectsEqual(mapping, ((ExportFilterKMatrix)f).mapping) &&
				ObjectUtilities.areObjectsEqual(coverProperties, ((ExportFilterKMatrix)f).coverProperties) &&
				ObjectUtilities.areObjectsEqual(options.excelType, ((ExportFilterKMatrix)f).options.excelType) &&
				ObjectUtilities.areObjectsEqual(options.useCoverSheet, ((ExportFilterKMatrix)f).options.useCoverSheet) &&
				ObjectUtilities.areObjectsEqual(options.useHistorySheet, ((ExportFilterKMatrix)f).options.useHistorySheet) &&
				ObjectUtilities.areObjectsEqual(options.useContentSheet, ((ExportFilterKMatrix)f).options.useContentSheet) &&
				ObjectUtilities.areObjectsEqual(options.useContentEIDSheet, ((ExportFilterKMatrix)f).options.useContentEIDSheet) &&
				ObjectUtilities.areObjectsEqual(options.useInternalSignals, ((ExportFilterKMatrix)f).options.useInternalSignals) &&
				ObjectUtilities.areObjectsEqual(deselectedModuleInstances, ((ExportFilterKMatrix)f).deselectedModuleInstances));
	}
	
	/**
	 * bus or cluster must be equal, the compared entries have to be set in both filters
	 */
	private boolean equalBus(ExportFilterKMatrix f) {
		// Two filters where bus and cluster are both null never count as equal here, even though
		// their fields match.
		return  (bus != null && f.bus != null && ObjectUtilities.areObjectsEqual(bus, f.bus)) ||
				(cluster != null && f.cluster != null && ObjectUtilities.areObjectsEqual(cluster, f.cluster));
	}

	@Override
	public ExportDiff getExportDiff() {
		return new ExportDiffKMatrix(this);
	}
	
	
	/**
	 * Returns whether this export is a simple 'renaming-filter' that only renames matrix elements
	 * like bus, ecu, message etc.
	 */
	@Override
	public boolean isRenamingFilter() {
		return isRenamingFilter;
	}
	
	public void setRenamingFilter(boolean isRenaming) {
		isRenamingFilter = isRenaming;
	}
	
	// ---------------------------------------------------------------------------------------------
	// ExportFilterKMatrix accessors
	
	public Collection<? extends Bus> getBusses()
	{ 
		// A bus export yields exactly that bus. A cluster export yields whichever of channels A
		// and B exist, so zero to two entries; on this path cluster must be non-null.
		if (bus != null)
			return Collections.singleton(bus);
		else 
		{
			Collection<FlexRayChannel> channelAB = new ArrayList<FlexRayChannel>();
			if (cluster.getFlexRayChannelA() != null)
				channelAB.add(cluster.getFlexRayChannelA());
			if (cluster.getFlexRayChannelB() != null)
				channelAB.add(cluster.getFlexRayChannelB());
			
			return channelAB;
		}
			
	}
	
	
	/** returns the flexray-cluster or null, if the export was requested for a flexray-channel */
	public final FlexRayCluster getCluster()
	{
		return cluster;
	}


	public final Collection<ModuleInstance> getDeselectedModuleInstances() {
		return deselectedModuleInstances;
	}

	// ---------------------------------------------------------------------------------------------
	// ExportFilterKMatrix fields

	public FlexRayCluster cluster;
	/**
	 * May be null when a constructor is given null; the label and export-type methods then fall
	 * back to the plain KMatrix values.
	 */
	public ExcelExportOptions options;
	public Properties coverProperties;
	private boolean isRenamingFilter;
	/**
	 * Null when a constructor is given null; after loading a job it is always a set.
	 */
	protected Collection<ModuleInstance> deselectedModuleInstances;
	
	// ---------------------------------------------------------------------------------------------
	// Constructors

	public ExportFilterKMatrix(Factory fct, Configuration c, Bus b, ExcelExportOptions excelOptions) {
		// The renaming flag defaults to true exactly when the bus is a LINBus, and no module
		// instances are deselected.
		this(fct, c, b, excelOptions, b instanceof LINBus, null);
	}
	
	public ExportFilterKMatrix(Factory fct, Configuration c, FlexRayCluster cl, ExcelExportOptions excelOptions, Collection<ModuleInstance> deselectedModInstances) {
		// Passing a null bus makes the renaming flag false, because null instanceof LINBus is
		// false; the cluster is then set as the target.
		this(fct, c, (Bus)null, excelOptions);
		cluster = cl;
		deselectedModuleInstances = deselectedModInstances;
	}
	
	public ExportFilterKMatrix(Factory fct, Configuration c, Bus b, ExcelExportOptions excelOptions, boolean isRenamingFilter, Collection<ModuleInstance> deselectedModInstances) {
		super(fct, c, b);
		options = excelOptions;
		this.isRenamingFilter = isRenamingFilter;
		deselectedModuleInstances = deselectedModInstances;
	}
}
