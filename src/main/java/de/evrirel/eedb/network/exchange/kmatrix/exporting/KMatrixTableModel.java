/*
 * Builds a Swing table model of signal-matrix rows for one bus. The constructor computes the rows
 * and stores them: signal entries from a KMatrix, void bit ranges between signals, and internal
 * signals of processing modules. It does this either for the session configuration alone or for
 * every sub-configuration, with the results merged by configuration. Columns run in three blocks:
 * a left static block, then one block per ECU (its own column plus module columns), then a short
 * right static block. Subclasses supply cell values per entry type and several column indices.
 * Options, deselected modules and ECU columns must all be set before the entries are calculated,
 * because the calculation reads them.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.CANMsgDbcSendType;
import de.evrirel.eedb.network.businessobjects.can.CANSignalTriggering;
import de.evrirel.eedb.network.businessobjects.can.InternalSignalTransfer;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.can.MessageTriggering;
import de.evrirel.eedb.network.businessobjects.can.ProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalPosition;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.BitRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixInternalEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixVoidEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelColumnGroup;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.InnerConfigurationMerger;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.factory.INISettings;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.StringUtilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for calculated KMatrix entries.
 */
public abstract class KMatrixTableModel extends AbstractTableModel implements
		SortableOverColumns {
	
	/**
	 * Prefix of shifted values and separator between the parts of a signal description.
	 */
	protected static final char LINE_BREAK = '\n';

	public static final String TO_BE_CONTINUED = " ..."; //$NON-NLS-1$

	/**
	 * Bus whose ECUs and messages are exported; passed to every KMatrix and helper lookup.
	 */
	private final Bus bus;

	/**
	 * Session configuration; used for ECU and module lookups even when entries are computed per
	 * sub-configuration.
	 */
	private final Configuration configuration;
	
	/**
	 * Number of static columns after the ECU block: the second blank column and the description,
	 * plus the configurations column in inner-config mode. Both names arrays minus these sizes
	 * give 31, so ECU columns start at index 31 in either mode.
	 */
	public static final int STATIC_RIGHT_PART_SIZE_CONFIG = 2;
	public static final int STATIC_RIGHT_PART_SIZE_INNER_CONFIG = 3;
	
	/**
	 * KMatrix of the configuration computed last; in inner-config mode it is replaced per
	 * sub-configuration and ends as the last one's.
	 */
	private KMatrix kMatrix;
	
	/**
	 * Rows of the table; null until a calculate method has run.
	 */
	private List<MultipleConfigEntry> kMatrixEntries;

	public static final String GUI_PREFIX = "KMatrix.Table.ColumnHeader.";
	
	// column names
	public static final String MESSAGE = ExchangeResources.getString(GUI_PREFIX + "Message");  //$NON-NLS-1$
	public static final String IDENTIFIER_HEX = ExchangeResources.getString(GUI_PREFIX + "IdentifierHex");  //$NON-NLS-1$
	public static final String IDENTIFIER_DEC = ExchangeResources.getString(GUI_PREFIX + "IdentifierDec");  //$NON-NLS-1$
    public static final String PROTOCOL = ExchangeResources.getString(GUI_PREFIX + "Protocol");  //$NON-NLS-1$
	public static final String MESSAGE_LENGTH = ExchangeResources.getString(GUI_PREFIX + "MessageLength"); //$NON-NLS-1$
	public static final String CYCLE_TIME1 = ExchangeResources.getString(GUI_PREFIX + "CycleTime1");  //$NON-NLS-1$
	public static final String CYCLE_TIME2 = ExchangeResources.getString(GUI_PREFIX + "CycleTime2");  //$NON-NLS-1$
	public static final String INHIBIT_TIME = ExchangeResources.getString(GUI_PREFIX + "InhibitTime");  //$NON-NLS-1$
	public static final String TYPE = ExchangeResources.getString(GUI_PREFIX + "Type");  //$NON-NLS-1$
	public static final String SEND_TYPE = ExchangeResources.getString(GUI_PREFIX + "SendType");  //$NON-NLS-1$
    public static final String SIGNAL_SEND_TYPE = ExchangeResources.getString(GUI_PREFIX + "SignalSendType");  //$NON-NLS-1$
    public static final String INACTIVE_REPETITION = ExchangeResources.getString(GUI_PREFIX + "InactiveRepetition");  //$NON-NLS-1$
    public static final String SIGNAL_ACTIVE_REPETITION = ExchangeResources.getString(GUI_PREFIX + "SignalActiveRepetition");  //$NON-NLS-1$
	public static final String SIGNAL = ExchangeResources.getString(GUI_PREFIX + "Signal");  //$NON-NLS-1$
	public static final String START_BYTE = ExchangeResources.getString(GUI_PREFIX + "StartByte");  //$NON-NLS-1$
	public static final String START_BIT = ExchangeResources.getString(GUI_PREFIX + "StartBit");  //$NON-NLS-1$
	public static final String SIGNAL_LENGTH = ExchangeResources.getString(GUI_PREFIX + "SignalLength");  //$NON-NLS-1$
	public static final String SIGNAL_SENDEART_ONCHANGE = ExchangeResources.getString(GUI_PREFIX + "SendeArtOnChange");  //$NON-NLS-1$
	public static final String MUX_SIGNAL = ExchangeResources.getString(GUI_PREFIX + "MUXSignal");  //$NON-NLS-1$
    public static final String MUX_GROUP = ExchangeResources.getString(GUI_PREFIX + "MUXGroup");  //$NON-NLS-1$
	public static final String INIT_VALUE = ExchangeResources.getString(GUI_PREFIX + "InitValue");  //$NON-NLS-1$
	public static final String ERROR_VALUE = ExchangeResources.getString(GUI_PREFIX + "ErrorValue");  //$NON-NLS-1$
	public static final String SIGNAL_SIGN = ExchangeResources.getString(GUI_PREFIX + "SignalSign");  //$NON-NLS-1$
    public static final String SIGNAL_KLEMME15AUS = ExchangeResources.getString(GUI_PREFIX + "SignalKlemme15aus"); //$NON-NLS-1$
	public static final String PHYSICAL_VALUE_RANGE = ExchangeResources.getString(GUI_PREFIX + "PhysicalValueRange");  //$NON-NLS-1$
	public static final String RAW_VALUE_MIN = ExchangeResources.getString(GUI_PREFIX + "RawValueMin");  //$NON-NLS-1$
	public static final String RAW_VALUE_MAX = ExchangeResources.getString(GUI_PREFIX + "RawValueMax"); //$NON-NLS-1$
	public static final String PHYSICAL_VALUE_OFFSET = ExchangeResources.getString(GUI_PREFIX + "PhysicalValueOffset");  //$NON-NLS-1$
	public static final String PHYSICAL_VALUE_FACTOR = ExchangeResources.getString(GUI_PREFIX + "PhysicalValueFactor");  //$NON-NLS-1$
	public static final String PHYSICAL_VALUE_UNIT = ExchangeResources.getString(GUI_PREFIX + "PhysicalValueUnit");  //$NON-NLS-1$
	public static final String LOGICAL_VALUE = ExchangeResources.getString(GUI_PREFIX + "LogicalValue");  //$NON-NLS-1$
	public static final String LOGICAL_DESC = ExchangeResources.getString(GUI_PREFIX + "LogicalDesc");   //$NON-NLS-1$
	public static final String SIGNAL_DESCRIPTION = ExchangeResources.getString(GUI_PREFIX + "SignalDescription"); //$NON-NLS-1$
	public static final String CONFIGURATIONS = ExchangeResources.getString(GUI_PREFIX + "Configurations");  //$NON-NLS-1$
	public static final String OLD_BIT_COMMENT = ExchangeResources.getString("KMatrix.Table.OldBitComment"); //$NON-NLS-1$
	public static final String KENNUNGSFOLGEN_COMMENT = ExchangeResources.getString("KMatrix.Table.KennungsfolgenComment"); //$NON-NLS-1$
	public static final String BLACK_COLUMN = ""; //$NON-NLS-1$

    /**
     * Static column names in table order; the ECU and module columns are inserted after the first
     * BLACK_COLUMN (index 30), which is why getColumnName shifts right-hand indices.
     */
    private static final String[] COLUMN_NAMES_INNER_CONFIG = {
        MESSAGE,
        IDENTIFIER_HEX,
        IDENTIFIER_DEC,
        MESSAGE_LENGTH,
        CYCLE_TIME1,
        CYCLE_TIME2,
        INHIBIT_TIME,
        TYPE,
        SEND_TYPE,
        INACTIVE_REPETITION,
        SIGNAL,
        START_BYTE,
        START_BIT,
        SIGNAL_LENGTH,
        SIGNAL_SENDEART_ONCHANGE,
        SIGNAL_ACTIVE_REPETITION,
        MUX_SIGNAL,
        MUX_GROUP,
        INIT_VALUE,
        ERROR_VALUE,
        SIGNAL_SIGN,
        SIGNAL_KLEMME15AUS,
        RAW_VALUE_MIN,
        RAW_VALUE_MAX,
        PHYSICAL_VALUE_RANGE,
        PHYSICAL_VALUE_UNIT,
        PHYSICAL_VALUE_OFFSET,
        PHYSICAL_VALUE_FACTOR,
        LOGICAL_VALUE,
        LOGICAL_DESC,
        BLACK_COLUMN,
        BLACK_COLUMN,
        SIGNAL_DESCRIPTION,
        CONFIGURATIONS
        
    };

    // same as the inner configuration columns, without the trailing configurations column
    private static final String[] COLUMN_NAMES_CONFIG = Arrays.copyOf(COLUMN_NAMES_INNER_CONFIG, COLUMN_NAMES_INNER_CONFIG.length-1);
   
	/**
	 * Resource key prefixes; an enum constant's name is appended to form the full key.
	 */
	public static final String MSG_TYPE_KEY_PREFIX = "KMatrix.MsgType.";

	public static final String SENDING_TYPE_KEY_PREFIX = "KMatrix.SendingType.";
	
	public static final String VOID = "void";

	/**
	 * Unstarred symbols tag the processing checks and starred ones tag the other sender and
	 * receiver checks in getSndRcvTag.
	 */
	protected static final String GW_SYMBOL_SENDER_SERVED = "S*";

	protected static final String GW_SYMBOL_SENDER_NOTSERVED = "0*";
    
	protected static final String GW_SYMBOL_RECEIVER = "E*";
    
	protected static final String SYMBOL_SENDER_SERVED = "S";

	protected static final String SYMBOL_SENDER_NOTSERVED = "0";
    
    protected static final String SYMBOL_RECEIVER = "E";
    
	protected static final String SYMBOL_DELIMITER = "/";

	protected final Factory filterFct;
	
	/**
	 * ECUs in sorted order; replaced as a whole by setEcus, which rebuilds ecuColumns to match.
	 */
	private List<ECU> ecus = new ArrayList<ECU>();

	/**
	 * One entry per ECU, each owning a contiguous run of table columns in the same order as ecus.
	 */
	private List<KMatrixEcuModuleColumn> ecuColumns = new ArrayList<KMatrixEcuModuleColumn>();

	/**
	 * Modules of all exported module instances not yet seen with a non-empty tag; getValue removes
	 * modules as their cells are read, so the set is only final after every cell has been
	 * rendered.
	 */
	protected transient Set<Module> unusedModules = new HashSet<Module>();
	
	/**
	 * Filled through the old-bit and cycle-time comment helpers that receive it while descriptions
	 * are built.
	 */
	private final Set<SignalMatrixEntry> oldBitAmbigiousSources = new HashSet<SignalMatrixEntry>();

	/**
	 * Module instances excluded from export; taken from the filter only in module mode, otherwise
	 * left empty.
	 */
	protected transient Collection<ModuleInstance> deselectedModuleInstances = new HashSet<ModuleInstance>();
	
	private final KMatrixRenamer renamer;

	/**
	 * Defaults to CONFIG type until the constructor replaces it with the filter's options.
	 */
	private ExcelExportOptions options = new ExcelExportOptions(ExcelExportOptions.ExcelType.CONFIG);
	
	/**
	 * Read once per instance from the INI parameter LegacyOldBitComment, default false; chooses
	 * which old-bit comment helper getSignalDescription calls.
	 */
	private final boolean legacyOldBitLogic = INISettings.getParameterAsBool("LegacyOldBitComment", false);

	/**
	 * Creates a KMatrixTableModel and calculates its entries.
	 */
	public KMatrixTableModel(Factory ff, Configuration configuration, Bus bus, ExportFilterKMatrix filter) {
		// Options and deselected modules are set before either calculation, because building ECU
		// columns reads the names array chosen by the options and the deselected instances. Any
		// subclass override of these calculation methods runs before the subclass's own field
		// initialisers and constructor body.
		filterFct = ff;
		this.configuration = configuration;
		this.bus = bus;
		this.renamer = new KMatrixRenamer(filter.getNameMapping());
		setConfigExportType(filter.options);
		if (filter.options.isModule()) {
		    deselectedModuleInstances = filter.getDeselectedModuleInstances();
		}
		if(!filter.options.isInnerConfig()){
			calculateKMatrixEntriesConfig();
		} else {
			calculateKMatrixEntriesInnerConfig();
		}
	}

	protected Factory getFilterFactory() {
		return filterFct;
	}

	/**
	 * Translates boolean to string flag.
	 */		
	public static String boolValue(boolean b) {
		return b ? "1" : ""; //$NON-NLS-1$
	}
	
	/**
	 * Adapts this model to the generic merger: cell values and column count come from the
	 * enclosing model.
	 */
	public class KMatrixInnerConfigMerger extends InnerConfigurationMerger {

		@Override
		public boolean isColumnWithConfigurations(int columnNum) {
			// Removes the ECU/module and cluster columns to map a table column back to a
			// names-array index. For example, with 5 ECU/module columns and no clusters, table
			// column 38 maps to 33, which is compared with the subclass's configurations column
			// number.
			return (columnNum - getNumberOfECUsAndModules() - getNumberOfClusters() == getColConfigurationsNumber());
		}

		@Override
		public Object getValueAt(HavingConfigurations entry, int columnNum) {
			return KMatrixTableModel.this.getValueAt(entry, columnNum);
		}

		@Override
		public int getColumnCount() {
			return KMatrixTableModel.this.getColumnCount();
		}
		
	}
	
	/**
	 * Each sub-configuration gets a fresh KMatrix, whose entries and void ranges are collected
	 * before moving on; void ranges read getKMatrix(), so they must follow calculateKMatrix for
	 * the same configuration. ECUs are the sorted union over all sub-configurations. Internal
	 * signals are gathered in a second pass because they walk ecuColumns, which exist only after
	 * setEcus. The merger finally combines the per-configuration entries.
	 */
	protected void calculateKMatrixEntriesInnerConfig() {
		List<ECU> ecusList = new ArrayList<ECU>();
		List<MultipleConfigEntry> entries = new ArrayList<MultipleConfigEntry>();
		List<Configuration> configs = getConfiguration().getAllSubConfigurations(true);
		for (Configuration currentConfiguration : configs) {
			calculateKMatrix(currentConfiguration);
			entries.addAll(getKMatrix().getEntries());
			entries.addAll(calculateVoidBetweenSignals(currentConfiguration));
			for (ECU ecu : getBus().getECUs(currentConfiguration)) {
				// An ECU present in several sub-configurations gets a single column block.
				if (!ecusList.contains(ecu)) {
					ecusList.add(ecu);
				}
			}
		}
		Collections.sort(ecusList);
		setEcus(ecusList);
		for (Configuration currentConfiguration : configs) {
			entries.addAll(calculateInternalSignalEntries(currentConfiguration));
		}
		entries = getInnerConfigMerger().mergeEntriesForInnerConfig(entries);
		setKMatrixEntries(entries);
	}

	/**
	 * A new merger is created for each call; subclasses may override to supply another merger.
	 */
	protected InnerConfigurationMerger getInnerConfigMerger() {
		return new KMatrixInnerConfigMerger();
	}
	
	/**
	 * Returns the value of a merged entry for the given column.
	 */
	protected Object getValueAt(HavingConfigurations mergedSignalMatrixEntry, int columnNum) {
		// Merged entries have no table row, so a fixed row of 1 is passed on; internal entries and
		// other types yield null.
		if(mergedSignalMatrixEntry instanceof SignalMatrixEntry){
			return getValueAt((SignalMatrixEntry)mergedSignalMatrixEntry, 1, columnNum);
		} else if (mergedSignalMatrixEntry instanceof SignalMatrixVoidEntry){
			return getValueAt((SignalMatrixVoidEntry) mergedSignalMatrixEntry, 1, columnNum);
		}
		return null;
	}
	
	/**
	 * Single-configuration path. ECU columns are built first so that internal signal entries can
	 * walk them; rows are signal entries, then void ranges, then internal signals.
	 */
	protected void calculateKMatrixEntriesConfig() {
		List<ECU> ecusList = new ArrayList<ECU>(getBus().getECUs(getConfiguration()));
		Collections.sort(ecusList);
		setEcus(ecusList);
		calculateKMatrix(getConfiguration());
		List<MultipleConfigEntry> entries = new ArrayList<MultipleConfigEntry>(getKMatrix().getEntries());
		entries.addAll(calculateVoidBetweenSignals(getConfiguration()));
		entries.addAll(calculateInternalSignalEntries(getConfiguration()));
		setKMatrixEntries(entries);
	}

	/**
	 * Replaces the current KMatrix, so later reads of getKMatrix() see this configuration's
	 * result.
	 */
	protected void calculateKMatrix(Configuration configuration) {
		setKMatrix(new KMatrix(filterFct, configuration, getBus()));
		getKMatrix().calculate(configuration);
	}

	/**
	 * Emits one void entry per bit range of each message structure, keyed by the map's integer key
	 * and tagged with the configuration. Messages without a structure contribute nothing.
	 */
	private Collection<SignalMatrixVoidEntry> calculateVoidBetweenSignals(Configuration currentConfiguration) {
		Collection<SignalMatrixVoidEntry> voidBetweenSignals = new ArrayList<SignalMatrixVoidEntry>();
		// get all messagestructures
		for (Message message : getKMatrix().getMessages()) {
			MessageStructure messageStructure = message.getMessageStructure();
			if (messageStructure != null) {
				// The bit ranges are looked up with the configuration being computed, and the entries
				// are tagged with it.
				Map<Integer, List<BitRange>> voidSignalMatrixEntries = messageStructure.getVoidBitRanges(currentConfiguration);
				for (Map.Entry<Integer, List<BitRange>> entry : voidSignalMatrixEntries.entrySet()) {
					Collection<BitRange> bitRanges = entry.getValue();
					for (BitRange bitRange : bitRanges) {
						voidBetweenSignals.add(new SignalMatrixVoidEntry(message, bitRange, entry.getKey(), currentConfiguration));
					}
				}
			}
		}
		return voidBetweenSignals;
	}
	
	/**
	 * Internal signals are collected only when options enable them and the export is in a module
	 * mode. Each signal is added at most once per call, however many active transfers or modules
	 * carry it; across sub-configurations the same signal can appear once per configuration before
	 * merging.
	 */
	private Collection<SignalMatrixInternalEntry> calculateInternalSignalEntries(Configuration currentConfiguration) {
		Collection<SignalMatrixInternalEntry> entries4InternalSignals = new ArrayList<SignalMatrixInternalEntry>();
		if (!options.useInternalSignals || (!options.isModule() && !options.isModuleSeparate())) {
			return entries4InternalSignals;
		}
		HashSet<Signal> internalSignals = new HashSet<Signal>();
		for (KMatrixEcuModuleColumn ecuCol : ecuColumns) {
			List<ModuleInstance> modules = ecuCol.getModules();
			for (ModuleInstance moduleInstance : modules) {
				if (moduleInstance.getModule() instanceof ProcessingModule) {
					for (InternalSignalTransfer st : ((ProcessingModule) moduleInstance.getModule()).getInternalTransfers()) {
						if (st.isActive(currentConfiguration) && !internalSignals.contains(st.getSignal())) {
							entries4InternalSignals.add(new SignalMatrixInternalEntry(st.getSignal(), currentConfiguration));
							internalSignals.add(st.getSignal());
						}
					}
				}
			}
		}
		return entries4InternalSignals;
	}

	public final Bus getBus() {
		return bus;
	}

	protected String getMessageName(Message pMessage) {
		return renamer.getMessageName(pMessage);
	}

	protected String getSignalName(Message pMessage, Signal pSignal, Integer pByte, Integer pBit) {
		return renamer.getSignalName(pMessage, pSignal, pByte, pBit);
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		// Static names plus every ECU and module column. For example, 33 names and 5 ECU/module
		// columns give 38 columns.
		return getColumnNames().length + getNumberOfECUsAndModules();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(final int column) {
		// Indices left of the first ECU column map directly to names; ECU blocks name their own
		// columns. Any remaining column lies right of the ECU block, so the block's width is
		// subtracted. For example, with 5 ECU/module columns in config mode, column 36 maps to
		// names[31], the second blank column.
		KMatrixEcuModuleColumn ecuColumn = findECUColumn(column);
		if (isLeftStaticColumn(column)) {
			return getColumnNames()[column];
		} else if (ecuColumn != null) {
			return ecuColumn.getColumnName(column);
		} else {
			return getColumnNames()[column - getNumberOfECUsAndModules()];
		}
	}

	public static int getStaticRightPartSize(ExcelExportOptions options) {
		if (!options.isInnerConfig()) {
			return STATIC_RIGHT_PART_SIZE_CONFIG;
		} else {
			return STATIC_RIGHT_PART_SIZE_INNER_CONFIG;
		}
	}

	public final Configuration getConfiguration() {
		return configuration;
	}

	/**
	 * @see de.tellevo.swing.table.SortableOverColumns#getInitiallySelectedColumn()
	 */
	public int getInitiallySelectedColumn() {
		return 0;
	}

	public KMatrix getKMatrix() {
		return kMatrix;
	}

	public List<MultipleConfigEntry> getKMatrixEntries() {
		// A new empty list is returned before calculation, so additions to it are not kept.
		return kMatrixEntries == null ? new ArrayList<MultipleConfigEntry>()
				: kMatrixEntries;
	}

	/**
	 * Sums the widths of all ECU blocks; recomputed on each call.
	 */
	public final int getNumberOfECUsAndModules() {
		int count = 0;
		for (KMatrixEcuModuleColumn ecuColumn : ecuColumns) {
			count += ecuColumn.size();
		}
		return count;
	}

	public boolean isModuleColumn(final int column) {
		KMatrixEcuModuleColumn ecuColumn = findECUColumn(column);
		// True only for columns inside an ECU block other than the ECU's own column.
		return (ecuColumn != null) && !ecuColumn.isECUColumn(column);
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return getKMatrixEntries().size();
	}

	public Object getRowObject(final int rowIndex) {
		return getKMatrixEntries().get(rowIndex);
	}

	public abstract int[] getSortingColumns(int column);

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		// Dispatches on entry type to the matching abstract overload; any other row type throws.
		Object kMatrixEntry = getKMatrixEntries().get(row);
		if (kMatrixEntry instanceof SignalMatrixEntry) {
			return getValueAt((SignalMatrixEntry) kMatrixEntry, row, column);
		} else if (kMatrixEntry instanceof SignalMatrixVoidEntry) {
			return getValueAt((SignalMatrixVoidEntry) kMatrixEntry, row, column);
		} else if (kMatrixEntry instanceof SignalMatrixInternalEntry) {
			return getValueAt((SignalMatrixInternalEntry) kMatrixEntry, row, column);
		} else {
			throw new IllegalStateException("KMatrixEntry must be either of type SignalMatrixVoidEntry or SignalMatrixEntry."); //$NON-NLS-1$
		}
	}

	protected abstract Object getValueAt(SignalMatrixEntry entry, int row, int column);

	/**
	 * ECU columns tag the ECU itself. Additional V and T columns tag the helper's set of
	 * processing or transformation modules for that ECU. Every other column in the block tags its
	 * single module instance.
	 */
	protected Object getValue(KMatrixEcuModuleColumn ecuCol, SignalMatrixEntry entry, int column) {
		if (ecuCol.isECUColumn(column)) {
			return getSndRcvTag(entry, ecuCol.ecu);
		} else if (ecuCol.isAdditionalVModuleColumn(column)) {
		    return getSndRcvTag(entry, 
		                         KMatrixHelper.getAdditionalModules(ecuCol.ecu, 
		                                                            getConfiguration(),
		                                                            getBus(),
		                                                            ProcessingModule.class,
		                                                            deselectedModuleInstances,
		                                                            options));
		} else if (ecuCol.isAdditionalTModuleColumn(column)) {
		    return getSndRcvTag(entry, 
                                 KMatrixHelper.getAdditionalModules(ecuCol.ecu,  
                                                                    getConfiguration(),
                                                                    getBus(),
                                                                    TransformationModule.class,
                                                                    deselectedModuleInstances,
                                                                    options));
		} else {
			String sndRcgTag = getSndRcvTag(entry, Collections.singleton(ecuCol.getModule(column)));
			// Side effect of rendering: a module whose cell shows any tag no longer counts as
			// unused.
			if (!sndRcgTag.isEmpty()) {
				unusedModules.remove(ecuCol.getModule(column).getModule());
			}
			return sndRcgTag;
		}
	}

	/**
	 * Internal signals are only shown against single module columns; ECU and additional-module
	 * columns stay blank.
	 */
	protected Object getValue(KMatrixEcuModuleColumn ecuCol, SignalMatrixInternalEntry entry, int column) {
		if (ecuCol.isECUColumn(column)) {
			return "";
		} else if (ecuCol.isAdditionalVModuleColumn(column)) {
		    return "";
		} else if (ecuCol.isAdditionalTModuleColumn(column)) {
		    return "";
		} else {
			return getSndRcvTag(entry, ecuCol.getModule(column));
		}
	}

	protected String getSndRcvTag(SignalMatrixEntry entry, ECU ecu) {
		String sndRcvTag = ""; //$NON-NLS-1$

		if (entry.isProcessingSenderServed(ecu)) {
			sndRcvTag = SYMBOL_SENDER_SERVED;
		} else if (entry.isSenderServed(ecu)) {
			sndRcvTag += GW_SYMBOL_SENDER_SERVED;
		} else if (entry.isProcessingSenderNotServed(ecu)) {
		    sndRcvTag = SYMBOL_SENDER_NOTSERVED;
		} else if (entry.isSenderNotServed(ecu)) {
            sndRcvTag += GW_SYMBOL_SENDER_NOTSERVED;
        }

		if (entry.isProcessingReceiver(ecu)) {
			if (sndRcvTag.length() > 0) {
				sndRcvTag += SYMBOL_DELIMITER;
			}
			sndRcvTag += SYMBOL_RECEIVER;
		} else if (entry.isReceiver(ecu)) {
			if (sndRcvTag.length() > 0) {
		    	sndRcvTag += SYMBOL_DELIMITER;
			}
			sndRcvTag += GW_SYMBOL_RECEIVER;
		}

		return sndRcvTag;
	}
	
	/**
	 * Same precedence and joining as the ECU overload, but each check is asked about a collection
	 * of module instances.
	 */
	protected String getSndRcvTag(SignalMatrixEntry entry, Collection<ModuleInstance> m) {
	    String sndRcvTag = ""; //$NON-NLS-1$

	    if (entry.isProcessingSenderServed(m)) {
	        sndRcvTag = SYMBOL_SENDER_SERVED;
	    } else if (entry.isSenderServed(m)) {
	        sndRcvTag += GW_SYMBOL_SENDER_SERVED;
	    } else if (entry.isProcessingSenderNotServed(m)) {
	        sndRcvTag = SYMBOL_SENDER_NOTSERVED;
	    } else if (entry.isSenderNotServed(m)) {
	        sndRcvTag += GW_SYMBOL_SENDER_NOTSERVED;
	    }
	    
        if (entry.isProcessingReceiver(m)) {
            if (sndRcvTag.length() > 0) {
                sndRcvTag += SYMBOL_DELIMITER;
            }       
            sndRcvTag += SYMBOL_RECEIVER;
        } else if (entry.isReceiver(m)) {
            if (sndRcvTag.length() > 0) {
                sndRcvTag += SYMBOL_DELIMITER;
            }       
            sndRcvTag += GW_SYMBOL_RECEIVER;
        }
	    return sndRcvTag;
	}

	/**
	 * Only processing modules carry internal transfers; other modules, and modules without a
	 * transfer for this signal, give an empty tag. Send and receive transfers together give "S/E",
	 * otherwise "S" or "E".
	 */
	protected String getSndRcvTag(SignalMatrixInternalEntry entry, ModuleInstance m) {
		if (!(m.getModule() instanceof ProcessingModule)) {
			return "";
		}

		boolean send = false;
		boolean recv = false;

		Collection<InternalSignalTransfer> internalTransfers = ((ProcessingModule) m.getModule()).findInternalTransfers(entry.getSignal());
		if (internalTransfers.isEmpty()) {
			return "";
		}
		for (InternalSignalTransfer st : internalTransfers) {
			if (st.isDirectionSend()) {
				send = true;
			} else {
				recv = true;
			}
		}

		if (send && recv) {
			return "S/E";
		}

		return send ? "S" : "E";
	}

	protected BigDecimal getCycleTime(Configuration cfg, MessageTriggering canTrg, CANSignalTriggering sigTrig) {
		// Without a message triggering there is no cycle time; otherwise the first cycle time for
		// cfg is returned. The signal triggering is not consulted here.
		return (canTrg == null) ? null :  canTrg.getCycleTime1(cfg);
	}

	protected BigDecimal getCycleTimeFast(Configuration cfg, MessageTriggering canTrg, CANSignalTriggering sigTrig) {
        return (canTrg == null) ? null : canTrg.getCycleTime2(cfg);
    }
	
	protected String getSendType(Configuration cfg, MessageTriggering canTrg) {
		if (canTrg == null) {
			return null;
		}
		// A null triggering or send type gives null; otherwise the enum name selects the localized
		// text.
		CANMsgDbcSendType sendType = canTrg.getDBCGenMsgSendType(cfg);
		if (sendType == null) {
			return null;
		}
		return ExchangeResources.getString(SENDING_TYPE_KEY_PREFIX + sendType.name());
	}
	
	protected Object getSignalKlemme15Aus(SignalMatrixEntry entry, Signal signal) {
		// Null when there is no signal or the KMatrix has no value for the entry; otherwise the
		// value's toString selects a resource key.
		return ((signal != null) && (getKMatrix().getKlemme15aus(entry) != null) ? ExchangeResources.getString("KMatrix.Klemme15Aus." + getKMatrix().getKlemme15aus(entry).toString()) : null);
	}

    protected Object getSignalSign(Signal signal) {
		return boolValue(signal.isSigned());
	}

	protected Object getStartBit(SignalPosition signalPosition) {
		// Intel signals use the position's own start bit. Other signals derive it from the first
		// bit position: for example, first bit 21 gives bit 21 % 8 = 5.
		if(signalPosition.getSignal().isWordTypeIntel()){
			return signalPosition.getStartBit();
		} else {
			Integer lsb = signalPosition.getFirstBitPosition();
			return lsb % 8;
		}
	}

	protected Object getStartByte(SignalPosition signalPosition) {
		// Intel signals use the position's start byte. Others compute a 1-based byte from the
		// first bit position: for example, first bit 21 gives 21 / 8 + 1 = 3.
		if(signalPosition.getSignal().isWordTypeIntel()){
			return signalPosition.getStartByte();
		} else {
			Integer lsb = signalPosition.getFirstBitPosition();
			return (lsb / 8) + 1;
		}
	}
	
	protected String getSignalDescription(Signal signal, Bus bus, Message message, SignalMatrixEntry entry) {
		// Trailing whitespace is stripped first, so the blank-line separators below are not
		// doubled.
		String description = signal.getDescription().replaceAll("\\s+$", "");

		String cycleTimeComment = KMatrixHelper.computeCycleTimeComment(entry, kMatrix, oldBitAmbigiousSources);
		if (cycleTimeComment != null) {
			// Each optional part is joined with a blank line only when text already exists, so a
			// description that starts empty does not begin with line breaks.
			description = description.concat((description.isEmpty() ? "" : "" + LINE_BREAK + LINE_BREAK) + cycleTimeComment);
		}

		String oldBitsComment;
		// Only the non-legacy helper receives oldBitAmbigiousSources.
		if (legacyOldBitLogic) {
			oldBitsComment = KMatrixHelper.computeLegacyOldBitComment(entry, kMatrix, renamer);
		} else {
			oldBitsComment = KMatrixHelper.computeOldBitComment(entry, kMatrix, renamer, oldBitAmbigiousSources);
		}
		if (oldBitsComment != null) {
			description = description.concat((description.isEmpty() ? "" : "" + LINE_BREAK + LINE_BREAK)
					+ OLD_BIT_COMMENT + LINE_BREAK + LINE_BREAK
					+ oldBitsComment);
		}
		
		String kennungsfolgenComment = computeKennungsfolgenComment(signal, entry);
		if (kennungsfolgenComment != null) {
			description = description.concat((description.isEmpty() ? "" : "" + LINE_BREAK + LINE_BREAK) + KENNUNGSFOLGEN_COMMENT + LINE_BREAK + kennungsfolgenComment);
		}
		if (bus != null) {
            // Appended with no separator and uses the session configuration, not the entry's;
            // skipped when no bus is given.
            String additionalBzComment = signal.getCommentForBZSignal(configuration, bus, message);
            if (additionalBzComment != null) {
                description = description.concat(additionalBzComment);
            }
        }

		return description;
	}

	private String computeKennungsfolgenComment(Signal signal, SignalMatrixEntry e) {
		MessageStructure struct = e.getMessage().getMessageStructure();
		// Applies only to CRC signals whose message structure has PDU constants for the entry's
		// configuration. Each value is written in lowercase hex with at least two digits, except
		// zero, which is "0x0". For example, 0, 5 and 255 give "0x0,0x05,0xff"; an empty constant
		// list gives an empty string rather than null.
		if (signal.isCRC() && struct != null && struct.getPDUConstants(e.getConfiguration()) != null) {
			StringBuffer sb = new StringBuffer();
			for (Integer i : struct.getPDUConstants(e.getConfiguration())) {
				sb.append(sb.length() == 0 ? "" : ",");
				sb.append(i == 0 ? "0x0" : String.format("0x%02X", i).toLowerCase());
			}
			return sb.toString();
		}
		return null;
	}

	protected abstract Object getValueAt(SignalMatrixVoidEntry entry, int row,
			int column);
	
	protected abstract Object getValueAt(SignalMatrixInternalEntry entry, int row,
			int column);

	public boolean isECUOrModuleColumn(int column) {
		return (findECUColumn(column) != null);
	}

	/**
	 * Returns the first ECU block that claims the column, or null for static columns.
	 */
	protected KMatrixEcuModuleColumn findECUColumn(int column) {
		for (KMatrixEcuModuleColumn ecuCol : ecuColumns) {
			if (ecuCol.isResponsible(column)) {
				return ecuCol;
			}
		}
		return null;
	}

	/**
	 * @return index of first ECU column
	 */
	public int getFirstEcuColumn() {
		// Names length minus the right static part; 31 in both modes with the present arrays.
		return getColumnNames().length - getStaticRightPartSize(getOptions());
	}

	protected boolean isLeftStaticColumn(int column) {
		return (column < getColumnNames().length - getStaticRightPartSize(getOptions()));
	}

	protected void setKMatrix(KMatrix newKMatrix) {
		kMatrix = newKMatrix;
	}

	/**
	 * Notifies table listeners, so views refresh after every recalculation.
	 */
	private void setKMatrixEntries(List<MultipleConfigEntry> newKMatrixEntries) {
		kMatrixEntries = newKMatrixEntries;
		fireTableDataChanged();
	}

	/**
	 * Config mode uses the array without the trailing configurations column.
	 */
	public String[] getColumnNames() {
	    if(!getOptions().isInnerConfig()){
	        return COLUMN_NAMES_CONFIG;
	    } else {
	        return COLUMN_NAMES_INNER_CONFIG;
	    }
	}

	public List<ECU> getEcus() {
		return ecus;
	}

	/**
	 * Resetting unusedModules here means modules from a previous ECU set are forgotten before the
	 * columns are rebuilt.
	 */
	private void setEcus(List<ECU> ecus) {
		this.ecus = ecus;
		ecuColumns = new ArrayList<KMatrixEcuModuleColumn>();
		unusedModules = new HashSet<Module>();
		createEcuColumns();
	}

	protected void createEcuColumns() {
		// Blocks are placed back to back: each starts where the previous ended, so an ECU block of
		// width 4 starting at 31 is followed by the next one at 35. Every exported module starts
		// out in unusedModules.
		int ecuCol = getFirstEcuColumn();
		for (ECU ecu : getEcus()){
			Collection<ModuleInstance> exportModuleInstances = KMatrixHelper.getExportModuleInstances(ecu, 
					 														 getConfiguration(),
				    														 getBus(),
				    														 null,
				    														 deselectedModuleInstances,
				    														 getOptions());
			KMatrixEcuModuleColumn ecuColumn = new KMatrixEcuModuleColumn(ecu, 
																		  null,
																		  getBus(), 
																		  getConfiguration(), 
																		  ecuCol, 
																		  exportModuleInstances, 
																		  deselectedModuleInstances,
																		  options);
			ecuColumns.add(ecuColumn);
			ecuCol += ecuColumn.size();
			for (ModuleInstance iModuleInstance : exportModuleInstances) {
				addUnusedModule(iModuleInstance.getModule());
			}
		}
	}
	
	protected void addUnusedModule(Module module) {
		unusedModules.add(module);
	}

	/**
	 * Collects findings only from signal rows; void and internal rows are skipped.
	 */
	public Set<String> getShiftedLines(){
		Set<String> shiftedLines = new HashSet<String>();
		Iterator<MultipleConfigEntry> entryIter = getKMatrixEntries().iterator();
		while(entryIter.hasNext()){
			Object entry = entryIter.next();
			if(entry instanceof SignalMatrixEntry){
				SignalMatrixEntry signalMatrixEntry = (SignalMatrixEntry)entry;
				shiftedLines.addAll(calculateShiftedLines(signalMatrixEntry));
			}
		}
		return shiftedLines;
	}
	
	/**
	 * Checks every physical and logical value column the subclass lists and reports "signal ->
	 * column" for each shifted value, naming the column at element - 1.
	 */
	private Set<String> calculateShiftedLines(SignalMatrixEntry entry) {
		Set<String> shiftedLines = new HashSet<String>();
		Signal sig = entry.getSignalPosition().getSignal();
		String signalName = sig.getName();
		for(int element : getPhysicalValueColumns()){
			if(hasShiftedLines(getPhysicalEncodingValue(sig, element))){
				shiftedLines.add(signalName + " -> " + getColumnName((element - 1)));  //$NON-NLS-1$
			}
		}
		for(int element : getLogicalValueColumns()){
			if(hasShiftedLines(getLogicalEncodingValue(sig, element))){
				shiftedLines.add(signalName + " -> " + getColumnName((element - 1)));  //$NON-NLS-1$
			}
		}
		return shiftedLines;
	}

	private boolean hasShiftedLines(String value) {
		// A value is shifted when it starts with a line break and has more after it: "\nabc"
		// qualifies, while "\n" alone and empty values do not.
		return (StringUtilities.notEmpty(value)) && (value.charAt(0) == LINE_BREAK) && (value.length() > 1);
	}
	
	public SortedSet<String> getRenamedElements(){
		return renamer.getRenamedElements();
	}

	public ExcelExportOptions getOptions() {
		return options;
	}

	public void setConfigExportType(ExcelExportOptions configExportType) {
	    this.options = configExportType;
	}
	
	/**
	 * Subclasses with cluster columns override this; it enters the configurations-column mapping
	 * in the merger.
	 */
	protected int getNumberOfClusters() {
		return 0;
	}
	
	public Collection<ExcelColumnGroup> getColumnGroups() {
		// Groups exist only in module mode and only for ECU blocks wider than one column. For
		// example, an ECU at column 31 with size 4 gives a group from 32 to 34.
		if (!options.isModule()) {
			return Collections.emptyList();
		}
		ArrayList<ExcelColumnGroup> colGroups = new ArrayList<ExcelColumnGroup>();
		for (KMatrixEcuModuleColumn col : ecuColumns) {
			if (col.size() > 1) {
				int groupStart = col.ecuCol + 1;			// skip the ECU column itself
				int groupEnd = col.ecuCol + col.size() - 1;
				colGroups.add(new ExcelColumnGroup(groupStart, groupEnd));
			}
		}
		return colGroups;
	}

	public Set<Module> getUnusedModules() {
		// Outside module mode no module columns are rendered, so an empty set is returned instead
		// of the tracked one.
		if (options.isModule()) {
			return unusedModules;
		}
		return Collections.emptySet();
	}

	public Set<SignalMatrixEntry> getOldBitEntriesWithAmbigiousSources() {
		return oldBitAmbigiousSources;
	}

	protected SignalMatrixEntry getFirstEntryForMessage(Message msg) {
		// Returns the first signal row whose message equals msg, in row order; null before
		// calculation or when there is no match.
		if (kMatrixEntries != null) {
			for (Object signalMatrixEntry : kMatrixEntries) {
				if ((signalMatrixEntry instanceof SignalMatrixEntry) && (((SignalMatrixEntry)signalMatrixEntry).getMessage() != null) && ((SignalMatrixEntry)signalMatrixEntry).getMessage().equals(msg)) {
					return (SignalMatrixEntry)signalMatrixEntry;
				}
			}
		}
		return null;
	}

	/**
	 * Subclasses map a column from the physical and logical column lists to the signal's encoding
	 * text; getShiftedLines scans these values.
	 */
	protected abstract String getPhysicalEncodingValue(Signal sig, int element);
	protected abstract String getLogicalEncodingValue(Signal sig, int element);
	public abstract int[] getPhysicalValueColumns();
	public abstract int[] getLogicalValueColumns();
	
	public final List<KMatrixEcuModuleColumn> getEcuColumns() {
		return ecuColumns;
	}
	
	/**
	 * Column indices below are supplied by each subclass; getColConfigurationsNumber is used as an
	 * index into the names array by the inner-config merger.
	 */
	protected abstract boolean isConfigurationColumn(int iRow, int iCol);
	
	public abstract int getColConfigurationsNumber();

	public abstract int getColLogicalDescNumber();

	public abstract int getColBlack1Number();

	public abstract int getColBlack2Number();

	public abstract int getMessageColNumber();

}
