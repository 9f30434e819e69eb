/*
 * Builds an Excel gateway-matrix export for a single gateway ECU and writes a text log of check
 * results for it. The constructor reads the filter settings, sorts the gateway's module instances
 * into ordinary, switch and BAP groups, and registers one sheet per concern before the inherited
 * sheet creation runs. saveErrors runs routing, topology, message and E2E checks, then prints the
 * sorted results, the bus name mappings and the renamed elements into a caller-supplied byte
 * stream. The helper methods all take the matrix entries from the sheet named after the gateway,
 * so that sheet must be registered before saveErrors is called.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.CANMessage;
import de.evrirel.eedb.network.businessobjects.can.LINFrame;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.can.MessageStructure;
import de.evrirel.eedb.network.businessobjects.communication.AbstractInfo;
import de.evrirel.eedb.network.businessobjects.communication.StructureInfo;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetModule;
import de.evrirel.eedb.network.businessobjects.gateway.TransformationModule;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.GatewayMatrixType;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.businessobjects.global.Port;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.checks.RoutingChecks;
import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.util.CompareTo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Every sheet this workbook creates is printed on A3 paper, through the createSheet override
 * below.
 */
public class GatewayMatrixWorkbook extends ExcelWorkbook {

    /**
     * Name of the BAP matrix sheet. Because it differs from the gateway's name, the entry lookups
     * that match on the gateway's name never pick this sheet.
     */
    public static final String GATEWAY_BAP = "Gateway_BAP";

    private static final String GUI_PREFIX = "GatewayMatrix.Workbook."; 
    /**
     * Both header strings are read from the exchange resources once, when the class is
     * initialised, and are used only in the bus-mapping part of the error log.
     */
    public static final String BUS_NAMEMAPPING_HEADER = ExchangeResources.getString(GUI_PREFIX + "BusNameMappingHeader");
    public static final String BUS_NAMEMAPPING_EMPTY_HEADER = ExchangeResources.getString(GUI_PREFIX + "BusNameMappingEmptyHeader");
    
    private final ECU gateway;
    /**
     * Maps each bus to the name mapping chosen in the filter. saveErrors lists these pairs, or
     * prints the empty header when the map has no keys.
     */
    private final Map<? extends Bus, NameMapping> bus2NameMapping;
    private final List<? extends Module> modules;
    /**
     * Chooses between GatewayMatrixSheet (true) and GatewayMatrixOldFormatSheet (false), both for
     * the main sheet and for the BAP sheet.
     */
    private final boolean newFormat;
    /**
     * When true, the four TP routing sheets are created, and saveErrors adds the FR and CAN sheet
     * errors to its results.
     */
    private final boolean useTPRoutings;
    
    /**
     * The TP routing sheets stay null unless useTPRoutings is true, so read them only behind that
     * flag.
     */
    private GatewayTPRoutingTableSheet tpRoutingSheetFR;
    private GatewayTPRoutingTableSheet tpRoutingSheetCAN;
    private GatewayTPRoutingTableSheet tpRoutingSheetLIN;
	private GatewayTPRoutingTableSheet tpRoutingSheetETH;
	/**
	 * Stays null unless at least one switch port is found on the gateway's Ethernet modules.
	 */
	private GatewaySwitchConfigSheet switchConfigSheet;
    /**
     * Stays null unless at least one exported module instance has the SWITCH gateway type.
     */
    private GatewaySwitchSheet switchSheet;

    public GatewayMatrixWorkbook(Factory pProxiedFactory, ExportFilterGateway filter) {
        // The workbook is created in the XLSX streaming mode.
        super(pProxiedFactory, WORKBOOK_TYPE.XLSX_STREAM);

        this.bus2NameMapping = filter.getBusMappings();
        this.gateway = filter.ecu;
        this.modules = filter.modules;
        this.newFormat = filter.newFormat;
        this.useTPRoutings = filter.tpRoutings;
        // The filter's innerConfig flag selects the export options type. calculateSheets fills
        // getSheets() before the inherited createSheets is called on the next line.
        calculateSheets(filter.innerConfig ? ExcelExportOptions.ExcelType.INNER_CONFIG : ExcelExportOptions.ExcelType.CONFIG);
        
        createSheets();
    }

    /**
     * Sorts the gateway's module instances into groups and registers the sheets. Each sheet is
     * inserted at index 0, so the final order is the reverse of insertion. With every optional
     * sheet present, the order is main matrix, config table, switch config, BAP, switch, then the
     * ETH, LIN, CAN and FR TP sheets.
     */
    private void calculateSheets(ExcelExportOptions.ExcelType configExportType) {
		final Configuration cfg = getFactory().getConfiguration();
    	ExcelExportOptions options = new ExcelExportOptions(configExportType);
    	List<Module> allModules = new ArrayList<>();
    	List<Module> switchModules = new ArrayList<>();
    	List<Module> bapModules = new ArrayList<>();
    	
    	// The loop runs over module instances, not modules, and the lists do not remove
    	// duplicates.
    	for (ModuleInstance modInst : gateway.getModuleInstances(cfg)) {
            Module module = modInst.getModule();
    		// Only modules that the filter selected take part in any of the three groups.
    		if(!this.modules.contains(module))
    			continue;

    		// SWITCH is tested before BAP, so an instance that has both types lands only in
    		// switchModules. The continue statements keep each instance in exactly one list.
    		if(modInst.hasExportGatewayType(cfg, GatewayMatrixType.SWITCH)) {
    			switchModules.add(module);
    			continue;
            } 
    		
    		if(modInst.hasExportGatewayType(cfg, GatewayMatrixType.BAP)) {
    			bapModules.add(module);
    			continue;
    		} 
    		
    		allModules.add(module);
    	}
    	
    	AbstractGatewayMatrixSheet gwSheet;
    	// The main sheet is built first because the TP routing sheets below take its table model.
    	if (newFormat) {
            gwSheet = new GatewayMatrixSheet(gateway.getName(), gateway, this, cfg, allModules, bus2NameMapping, options);
        } else {
	        gwSheet = new GatewayMatrixOldFormatSheet(gateway.getName(), gateway, this, cfg, allModules, bus2NameMapping, options);
    	}

        if (useTPRoutings) {
	        // All four TP sheets share the main sheet's table model and differ only in the TP
	        // type.
	        tpRoutingSheetFR = new GatewayTPRoutingTableSheet(this, gateway, cfg, ECU.TPType.FR, gwSheet.getGatewayMatrixTableModel());
	        tpRoutingSheetCAN = new GatewayTPRoutingTableSheet(this, gateway, cfg, ECU.TPType.CAN, gwSheet.getGatewayMatrixTableModel());
	        tpRoutingSheetLIN = new GatewayTPRoutingTableSheet(this, gateway, cfg, ECU.TPType.LIN, gwSheet.getGatewayMatrixTableModel());
	        tpRoutingSheetETH = new GatewayTPRoutingTableSheet(this, gateway, cfg, ECU.TPType.ETHERNET, gwSheet.getGatewayMatrixTableModel());
			// The four inserts at index 0 reverse the order, giving ETH, LIN, CAN, FR.
			getSheets().add(0, tpRoutingSheetFR);
	        getSheets().add(0, tpRoutingSheetCAN);
	        getSheets().add(0, tpRoutingSheetLIN);
	        getSheets().add(0, tpRoutingSheetETH);
        }
        
        //FIXME  - is this the right concept?
    	// FIXME for multiple Switches.
        Set<ModuleInstance> modInstances = gateway.getModuleInstances(cfg, EthernetModule.class, null);
        // Collects switch ports from every Ethernet module instance of the gateway, whether or not
        // the filter selected that module. Using a HashSet drops ports that are reached through
        // more than one instance.
        Collection<Port> switchports = new HashSet<>();
		// The cast to EthernetModule relies on getModuleInstances having been restricted to
		// EthernetModule.class.
		for (ModuleInstance moduleInstance : modInstances) {
			switchports.addAll(((EthernetModule)moduleInstance.getModule()).getSwitchPorts());
		}  
		
		if(!switchModules.isEmpty()) {
			switchSheet = new GatewaySwitchSheet(gateway, this, cfg, switchModules, bus2NameMapping, options, "Switch");
			getSheets().add(0, switchSheet);
		}
		
		// The BAP sheet uses the same format switch as the main sheet, but under the fixed
		// GATEWAY_BAP name.
		if(!bapModules.isEmpty()) {
			if (newFormat) {
		        getSheets().add(0, new GatewayMatrixSheet(GATEWAY_BAP, gateway, this, cfg, bapModules, bus2NameMapping, options));
		    } else {
		        getSheets().add(0, new GatewayMatrixOldFormatSheet(GATEWAY_BAP, gateway, this, cfg, bapModules, bus2NameMapping, options));
		    }
		}
		
		if(!switchports.isEmpty()) {
			switchConfigSheet = new GatewaySwitchConfigSheet(gateway, this, cfg, switchports);
			getSheets().add(0, switchConfigSheet);
		}
		
		// These last two inserts put the config table second and the main matrix sheet first.
		getSheets().add(0, new GatewayConfigTableSheet(this, gateway, cfg));
        getSheets().add(0, gwSheet);
        

    }

	
	/**
	 * Runs all gateway checks, then writes the log into functionalLogFile. Each result line is
	 * followed by the bus-mapping block, a blank line and the sorted renamed elements. It returns
	 * true when at least one check result or TP sheet error was collected. The bus-mapping and
	 * renamed-element parts do not affect the return value.
	 */
	public boolean saveErrors(ByteArrayOutputStream functionalLogFile) throws IOException {
        final List<CheckResult> results = new ArrayList<>();
        SortedSet<String> allRenamedElements = new TreeSet<>();
        PrintWriter errorPrintWriter = null;
        try {
        	errorPrintWriter = new PrintWriter(functionalLogFile);
        	
	    	// The monitor only gathers results into the shared list. Sorting and printing happen
	    	// after every check has run.
	    	CheckMonitor m = new CheckMonitor() {
	            public void receiveResult(CheckResult r) {
	                results.add(r);
	            }
	
	            public void receiveResults(Collection<CheckResult> rs) {
	                results.addAll(rs);
	            }
	        };
	        
	        final Factory fct = getFactory();
	        final Configuration cfg = fct.getConfiguration();
			
	    	// Checks that take cfg cover the whole configuration, while those that take gateway or
	    	// a module cover only that object.
	    	CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_ROUTING_COMPLETENESS.class, fct).check(m, fct, cfg);
	    	
	    	{
		    	Set<ECU> ecus = new HashSet<>();
		    	// The filter holds the value returned by DBObject.getOriginal for the gateway, and
		    	// the per-module checks below also run on the modules returned by getOriginal.
		    	ecus.add((ECU)DBObject.getOriginal(gateway));
		    	
		        // TModules BAF/BAES consistency prüfen
		    	CheckRegistry.getInstance().createCheckInstance(GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.class, fct).setAdditionalFilter(ecus);
		
	            // Only the selected modules whose getOriginal value is a TransformationModule get
	            // the BAF/BAES consistency check.
	            for (Module iModule : modules) {
	            	Module orig = ((Module)DBObject.getOriginal(iModule)); 
		            if (orig instanceof TransformationModule) {
		            	CheckRegistry.getInstance().createCheckInstance(GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.class, fct).check(m, fct, (Module)DBObject.getOriginal(iModule));
		            }
		        }
		        
		    	// Resetting the filter to null closes the bracket that was opened before the
		    	// module loop.
		    	CheckRegistry.getInstance().createCheckInstance(GlobalChecks.TMODULE_BAF_BAES_CONSISTENCY.class, fct).setAdditionalFilter(null);
	    	}
			
	        CheckRegistry.getInstance().createCheckInstance(RoutingChecks.DoubleRoutingsCheck.class, fct).check(m, fct, gateway);
	        CheckRegistry.getInstance().createCheckInstance(RoutingChecks.LoopRoutingsCheck.class, fct).check(m, fct, gateway);
	        CheckRegistry.getInstance().createCheckInstance(RoutingChecks.NonExistentBusRoutingsCheck.class, fct).check(m, fct, cfg);	
	        CheckRegistry.getInstance().createCheckInstance(RoutingChecks.KDSignalTimoutCheck.class, fct).check(m, fct, gateway);
	
	        CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_MIXED_ROUTER.class, fct).check(m, fct, cfg);
	        CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_VLAN_COMPLETE.class, fct).check(m, fct, cfg);
	        CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_TOPOLOGY_LAYER.class, fct).check(m, fct, cfg);
	
	        // Switch checks run only for transformation modules that are exported both as SWITCH
	        // and as a TModule.
	        for (ModuleInstance mi : gateway.getModuleInstances(cfg)) {
	            if (mi.getModule() instanceof TransformationModule && mi.hasExportGatewayType(cfg, GatewayMatrixType.SWITCH)
	            		&& mi.isExportTModule(cfg)) {
	            	for(Bus bus : mi.getBusses(cfg)) {
	            		if (bus instanceof EthernetBus) {
	            			CheckRegistry.getInstance().createCheckInstance(RoutingChecks.SwitchIncludesPDUCheck.class, fct).check(m, fct, mi.getModule());
	            			CheckRegistry.getInstance().createCheckInstance(RoutingChecks.SwitchSameVLANCheck.class, fct).check(m, fct, mi.getModule());
	            			CheckRegistry.getInstance().createCheckInstance(RoutingChecks.SwitchOnlyMulticastCheck.class, fct).check(m, fct, mi.getModule());
	            			// The break runs the three switch checks once per module instance,
	            			// even when it has several Ethernet buses.
	            			break;
	            		}
	            	}
	            }
	        }            
	        
	        // GlobalChecks
	        Collection<Message> canMessages = new HashSet<Message>();
	        Collection<Message> linMessages = new HashSet<Message>();
	        Collection<Message> allMessages = new HashSet<Message>();
	
	        // Each call fills its collection from the main matrix entries. CAN messages are taken
	        // only from CAN buses and LIN frames only from LIN buses. The HashSets drop messages
	        // that are reached through several entries.
	        updateCanLinMessages(fct, canMessages, true);
	        updateCanLinMessages(fct, linMessages, false);
	        
	        // Die Fehler von CAN and LIN Messages werden in verschiedenen Checks gesucht, jedoch werden die Fehler in einem Fehlerprotokoll gezeigt.
	        allMessages.addAll(canMessages);
	        allMessages.addAll(linMessages);
	        
	        // The CAN ID and length-attribute check is limited to CAN messages, while the length
	        // check on the next lines covers the union of CAN and LIN messages.
	        GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE gc = new GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE();
	        gc.setAdditionalFilter(canMessages);
	        gc.check(m, fct, cfg);
	        GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
	        gcCanLin.setAdditionalFilter(allMessages);
	        gcCanLin.check(m, fct, cfg);
	        
	        GlobalChecks.E2E_WITHOUT_PDUCONSTANT e2eWithoutPduConstant = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
	        GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID e2eProfile4Check = new GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID();
	        
	        // Each distinct message structure, whether on the source or the destination side, is
	        // checked once by both E2E checks.
	        for (MessageStructure messageStructure : getAllMessageStructures()) {
	            e2eWithoutPduConstant.check(m, fct, messageStructure);
	            e2eProfile4Check.check(m, fct, messageStructure);
	        }
	        
	        GlobalChecks.CONTRADICTORY_SNI contradictorySNI = new GlobalChecks.CONTRADICTORY_SNI();
	        GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU multiPDUCheck =  new GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU(); 
	        // Buses come from both ends of every entry and are kept only if they carry message
	        // triggerings. The set ensures that each bus is checked once.
	        for (BusWithMessageTriggerings bus : getAllBusesWithMessageTriggerings()) {
	            contradictorySNI.check(m, fct, bus);
	            multiPDUCheck.check(m, fct, bus);
	        }
	        
	        // The TP sheet fields are non-null here only because useTPRoutings also guarded their
	        // creation.
	        if(useTPRoutings) {
		        results.addAll(tpRoutingSheetFR.getErrors());
		        results.addAll(tpRoutingSheetCAN.getErrors());
			}
	        
	        if (!results.isEmpty()) {
	            Collections.sort(results, new Comparator<CheckResult>() {
	            	
	                @Override
	                public int compare(CheckResult o1, CheckResult o2) {
	                    // Results are ordered by object first, then status, check name and
	                    // description, so every finding for one object is grouped together.
	                    return CompareTo.lexCompareTo(
	                            o1.getObject(), o2.getObject(), 
	                            o1.getStatus(), o2.getStatus(),
	                            o1.getName(), o2.getName(),
	                            o1.getDescription(), o2.getDescription());
	                }
	            });
	            
	            for (CheckResult r : results) {
	            	// Each line reads status, object name, check name and description, separated
	            	// as "status - object: check: description". The cast requires every result
	            	// object to be Nameable; any other object throws a ClassCastException.
	            	errorPrintWriter.format("%s - %s: %s: %s%n", r.getStatus(), ((Nameable) r.getObject()).getName(), r.getName(), r.getDescription());
	            }
	        }
	        
            // Lists the mapping file for each bus, one tab-indented line per bus, in the map's key
            // iteration order.
            if (!bus2NameMapping.keySet().isEmpty()) {
            	errorPrintWriter.println(BUS_NAMEMAPPING_HEADER);
                for (Bus bus : bus2NameMapping.keySet()) {
                    String busName = bus.getNameAndNumber(getFactory().getConfiguration());
                    NameMapping nameMapping = bus2NameMapping.get(bus);
                    // Uses the bus's name together with its number in the current configuration,
                    // not its plain name.
                    errorPrintWriter.println("\t"+busName + " -> " + nameMapping.getFileName());
                }
            } else {
            	errorPrintWriter.println(BUS_NAMEMAPPING_EMPTY_HEADER);
            }
            
            errorPrintWriter.println();
            
            // Renamed elements come from every new-format sheet, including the BAP sheet.
            // Old-format sheets contribute none.
            for (Object sheetObj : getSheets()) {
                if(sheetObj instanceof GatewayMatrixSheet) {
                    GatewayMatrixSheet gatewayMatrixSheet = (GatewayMatrixSheet) sheetObj;
                    allRenamedElements.addAll(gatewayMatrixSheet.getRenamedElements()); 
                }
            }
            
            // The TreeSet prints the renamed elements sorted and without repeats.
            for (String renamedElement : allRenamedElements) {
                errorPrintWriter.println(renamedElement);
            }
            
        } finally {
	        // Closing the PrintWriter flushes its buffered text into the byte stream, even when a
	        // check throws.
	        if(errorPrintWriter != null)
	        	errorPrintWriter.close();
        }
        // The results list is still readable after the writer is closed, so the return value
        // reflects every collected finding.
        return !results.isEmpty();
    }

	/**
	 * Only sheets named after the gateway are read, which excludes the BAP sheet. The old-format
	 * and new-format branches do the same work through their shared table-model accessor.
	 */
	private void updateCanLinMessages(Factory fct, Collection<Message> messages, boolean isCan) {
        for (DefaultExcelSheet s : getSheets()) {
        	
            if(s instanceof GatewayMatrixOldFormatSheet && s.getName().equals(gateway.getName())) {
                GatewayMatrixOldFormatSheet gatewayMatrixOldFormatSheet = (GatewayMatrixOldFormatSheet) s;
                AbstractGatewayMatrixTableModel tableModel = gatewayMatrixOldFormatSheet.getGatewayMatrixTableModel();
                for (AbstractGatewayMatrixEntry entry : tableModel.getEntries()) {
                    updateMessages(fct, messages, entry, isCan);
                }
            } else if(s instanceof GatewayMatrixSheet && s.getName().equals(gateway.getName())) {
            	GatewayMatrixSheet gatewayMatrixSheet = (GatewayMatrixSheet) s;
            	AbstractGatewayMatrixTableModel tableModel = gatewayMatrixSheet.getGatewayMatrixTableModel();
            	for (AbstractGatewayMatrixEntry entry : tableModel.getEntries()) {
                    updateMessages(fct, messages, entry, isCan);
                }
            }
        }
    }

	/**
	 * Gathers the structures of both the source and destination info of every main-matrix entry,
	 * skipping null infos and null structures. The set removes duplicates.
	 */
	private Collection<MessageStructure> getAllMessageStructures() {
        Collection<MessageStructure> allMessageStructures = new HashSet<MessageStructure>();
        
        for (AbstractGatewayMatrixEntry entry : getGatewayMatrixEntrys()) {
            AbstractInfo sourceInfo = entry.getSrcInfo();
            AbstractInfo destInfo = entry.getDstInfo();
            if(sourceInfo != null && sourceInfo.getStructure() != null) {
            	allMessageStructures.add(sourceInfo.getStructure());
            }
            if(destInfo != null && destInfo.getStructure() != null) {
            	allMessageStructures.add(destInfo.getStructure());
            }
        }
        
        return allMessageStructures;
    }
    
    /**
     * A bus that is not a BusWithMessageTriggerings, or is null, fails the instanceof test and is
     * skipped.
     */
    private Collection<BusWithMessageTriggerings> getAllBusesWithMessageTriggerings() {
        Collection<BusWithMessageTriggerings> busesWithMessageTriggerings = new HashSet<BusWithMessageTriggerings>();
        for (AbstractGatewayMatrixEntry entry : getGatewayMatrixEntrys()) {
            Bus sourceBus = entry.getSourceBus();
            Bus destinationBus = entry.getDestinationBus();
            if (sourceBus instanceof BusWithMessageTriggerings) {
                BusWithMessageTriggerings sourceBusWithMessageTriggerings = (BusWithMessageTriggerings) sourceBus;
                busesWithMessageTriggerings.add(sourceBusWithMessageTriggerings);
            }
            if (destinationBus instanceof BusWithMessageTriggerings) {
                BusWithMessageTriggerings destinationBusWithMessageTriggerings = (BusWithMessageTriggerings) destinationBus;
                busesWithMessageTriggerings.add(destinationBusWithMessageTriggerings);
            }
        }
        return busesWithMessageTriggerings;
    }
    
    /**
     * The isCan flag selects the CAN or the LIN filter and applies it to both ends of the entry.
     */
    private void updateMessages(Factory fct, Collection<Message> messages, AbstractGatewayMatrixEntry entry, boolean isCan) {
        if (isCan) {
            setCANMessagesFromStructure(fct, messages, entry.getSrcInfo(),entry.getSourceBus());
            setCANMessagesFromStructure(fct, messages, entry.getDstInfo(), entry.getDestinationBus());
        } else {
            setLINMessagesFromStructure(fct, messages, entry.getSrcInfo(), entry.getSourceBus());
            setLINMessagesFromStructure(fct, messages, entry.getDstInfo(), entry.getDestinationBus());
        }
    }
    
    /**
     * Adds CAN messages only when the bus is a CAN bus and the info is a StructureInfo with a
     * non-null structure. The messages come from the structure's messages in the current
     * configuration, and anything else is ignored.
     */
    private void setCANMessagesFromStructure(Factory fct, Collection<Message> messages, AbstractInfo aInfo, Bus bus) {
        if (bus instanceof CANBus && aInfo != null && aInfo instanceof StructureInfo && aInfo.getStructure() != null) {
            for (Message message : aInfo.getStructure().getMessagesInConfiguration(fct.getConfiguration())) {
                if (message instanceof CANMessage) {
                    messages.add(message);
                }
            }
        }
    }

    /**
     * This is the LIN counterpart of the CAN method. It requires a LIN bus and keeps only LINFrame
     * messages.
     */
    private void setLINMessagesFromStructure(Factory fct, Collection<Message> messages, AbstractInfo aInfo, Bus bus) {
        if (bus instanceof LINBus && aInfo != null && aInfo instanceof StructureInfo && aInfo.getStructure() != null) {
            for (Message message : aInfo.getStructure().getMessagesInConfiguration(fct.getConfiguration())) {
                if (message instanceof LINFrame) {
                    messages.add(message);
                }
            }
        }
    }

    /**
     * Returns the entries of the first matrix sheet whose name equals the gateway's name, which is
     * the main sheet at index 0. If the gateway is null or no such sheet exists, it returns a new
     * empty list, so callers can iterate without a null check.
     */
    private Collection<AbstractGatewayMatrixEntry> getGatewayMatrixEntrys() {
        for (DefaultExcelSheet s : getSheets()) {
            if (s instanceof AbstractGatewayMatrixSheet) {
                if (gateway != null && s.getName().equals(gateway.getName())) {
                    AbstractGatewayMatrixSheet gatewayMatrixSheet = (AbstractGatewayMatrixSheet) s;
                    AbstractGatewayMatrixTableModel tableModel = gatewayMatrixSheet.getGatewayMatrixTableModel();
                    return tableModel.getEntries();
                }
            }
        }
        return new ArrayList<AbstractGatewayMatrixEntry>();
    }

    @Override
    public Sheet createSheet(int pSheetNumber) {
        Sheet sheet = super.createSheet(pSheetNumber);
        // Sets A3 paper size on every sheet after the inherited method creates it.
        sheet.getPrintSetup().setPaperSize(PrintSetup.A3_PAPERSIZE);
        return sheet;
    }

    

}
