/*
 * Builds an Excel K-matrix export for the buses chosen by an ExportFilterKMatrix, on top of the
 * generic ExcelWorkbook. The constructor copies configuration, buses and cluster from the filter,
 * and calculateSheets fills the shared sheet list per bus before the inherited createSheets runs.
 * The overridden hooks createSheet, createHeaderCells and createContentCells then fill each Apache
 * POI sheet. They either generate headers, merges, freeze panes, an autofilter row and data rows
 * from the sheet's ExcelSheetInterface, or leave content and cover sheets to draw themselves.
 * Separately, getCheckResults runs consistency checks on the exported buses, cluster and messages,
 * and saveErrors writes those results with table-model findings into a German text log.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import com.lowagie.text.BadElementException;

import de.evrirel.eedb.network.businessobjects.DBObject;
import de.evrirel.eedb.network.businessobjects.IBNObject;
import de.evrirel.eedb.network.businessobjects.IDBObject;
import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.gateway.AusNSubTransformation;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.BusWithMessageTriggerings;
import de.evrirel.eedb.network.businessobjects.global.CANBus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.businessobjects.global.LINSchedule;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.businessobjects.global.SignalMatrixEntry;
import de.evrirel.eedb.network.checks.CheckMonitor;
import de.evrirel.eedb.network.checks.CheckRegistry;
import de.evrirel.eedb.network.checks.CheckResult;
import de.evrirel.eedb.network.checks.FlexRayChecks;
import de.evrirel.eedb.network.checks.GlobalChecks;
import de.evrirel.eedb.network.exchange.CoverMapping;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelSheetInterface;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.can.KMatrixCANSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.ethernet.KMatrixEthernetSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.flexray.KMatrixFlexRaySheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinHeaderSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinNodeAttributesSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinNodeAttributesTableModel;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinScheduleTablesSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinSheet;
import de.evrirel.eedb.network.exchange.kmatrix.exporting.lin.KMatrixLinTableModel;
import de.evrirel.eedb.network.exchange.s3.ExportHelper;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.util.IOUtils;

public class KMatrixWorkbook extends ExcelWorkbook
{
    /**
     * Base names of the content sheets; addCoverAndContentSheets appends a channel suffix to both
     * when more than one bus is exported.
     */
    public static final String INHALT_EID = "InhaltEID";
    public static final String INHALT = "Inhalt";
    private final Configuration configuration;
    
    /**
     * The empty list is replaced by the filter's buses in the constructor, before any sheet is
     * built.
     */
    private Collection<? extends Bus> busses = new ArrayList<Bus>();
    
    private final FlexRayCluster cluster;
    
    private final CoverMapping coverMapping;

    private final String exportFilePath;
    
    /**
     * True only while calculateSheets handles the first bus; it decides whether a cover sheet is
     * added and whether the "Kanal A" or "Kanal B" suffix is used.
     */
    private boolean firstBus = true;
    /**
     * Insertion index into getSheets(). Every generated sheet is added at this index and the index
     * is then increased, so the sheets stay at the front of the list in generation order, ahead of
     * any entries already there.
     */
    private int dataSheetCount = 0;

    /**
     * Every field read by calculateSheets and the sheet constructors is assigned first, because
     * those sheets receive this workbook and getConfiguration(). createSheets may only run once
     * calculateSheets has filled the sheet list.
     */
    public KMatrixWorkbook(ExportFilterKMatrix filter, WORKBOOK_TYPE wbType)
    {
        super(filter.getFactory(), wbType);
        configuration = filter.getCfg();
        busses = filter.getBusses();
        cluster = filter.getCluster();
        // Computed once here; getFilePath returns this stored value.
        exportFilePath = computeExportFilename(filter);
        coverMapping = new CoverMapping(filter.coverProperties);
        calculateSheets(filter);
        createSheets();
    }

    private String computeExportFilename(ExportFilterKMatrix filter)
    {
        return ExportHelper.finishFilename(filter, false, null);
    }


    /**
     * Inserts the optional cover sheet and content sheets for one bus at the current insertion
     * index, so they come before that bus's data sheet.
     */
    private void addCoverAndContentSheets(final KMatrixSheet kMatrixSheet, final ExcelExportOptions options)
    {
        // The cover sheet is built from the first bus's data sheet only, so a multi-bus export
        // gets at most one cover.
        if (options.useCoverSheet && firstBus)
        {
            getSheets().add(dataSheetCount++, new KMatrixCoverSheet(this, kMatrixSheet));
        }

        String inhaltName = INHALT;
        String inhaltEIDName = INHALT_EID;

        // Every bus after the first is labelled "Kanal B". For example, with two buses the first
        // gets "Inhalt (Kanal A)" and the second "Inhalt (Kanal B)"; a third bus would also get
        // the B suffix.
        if (busses.size() > 1)
        {
            String channelName = firstBus ? " (Kanal A)" : " (Kanal B)";

            inhaltName = inhaltName + channelName;
            inhaltEIDName = inhaltEIDName + channelName;
        }
        if (options.useContentSheet)
        {
            // With both options set, two content sheets are added and both get the EID flag true:
            // the plain sheet then lists only the non-EID entries, the EID sheet (by its name) the
            // EID ones. Only the plain-content-only case passes false and lists all entries.
            if (options.useContentEIDSheet)
            {
                getSheets().add(dataSheetCount++, new KMatrixContentSheet(this, kMatrixSheet, inhaltName, true));

                getSheets().add(dataSheetCount++, new KMatrixContentSheet(this, kMatrixSheet, inhaltEIDName, true));
            }
            else
            {
                getSheets().add(dataSheetCount++, new KMatrixContentSheet(this, kMatrixSheet, inhaltName, false));
            }
        }
        else
        {
            if (options.useContentEIDSheet)
            {
                getSheets().add(dataSheetCount++, new KMatrixContentSheet(this, kMatrixSheet, inhaltEIDName, true));
            }
        }
    }

    /**
     * Per bus, sheets are added in this order: the cover (first bus only, if enabled), content
     * sheets, the data sheet, then for LIN buses the schedule sheets and one node-attributes
     * sheet, and finally the history sheet if enabled. For example, one LIN bus with cover,
     * content and history and no inner config yields Cover, Inhalt, data, schedule, node
     * attributes, history at indices 0 to 5.
     */
    private void calculateSheets(ExportFilterKMatrix filter)
    {
        dataSheetCount = 0;
        // The cast below requires every element of the filter's bus collection to be a Bus.
        for (Object element : getBusses())
        {
            Bus bus = (Bus) element;

            KMatrixSheet kMatrixSheet = createKMatrixSheet(bus, filter);
            ExcelExportOptions options = filter.options;

            addCoverAndContentSheets(kMatrixSheet, options);

            // The data sheet is added after the cover and content sheets, which were built from it
            // but placed before it.
            getSheets().add(dataSheetCount++, kMatrixSheet);

            if (bus instanceof LINBus)
            {
                final List<KMatrixLinScheduleTablesSheet> scheduleSheets = calculateLINScheduleSheets(options, (LINBus) bus);
                
                for (KMatrixLinScheduleTablesSheet scheduleSheet : scheduleSheets)
                {
                    getSheets().add(dataSheetCount++, scheduleSheet);
                }
                

                getSheets().add(dataSheetCount++, new KMatrixLinNodeAttributesSheet(getConfiguration(), (LINBus) bus, this, options));
            }
            // The history sheet is added for any bus type, not just for LIN buses.
            if (options.useHistorySheet)
            {
                getSheets().add(dataSheetCount++, new KMatrixLinHeaderSheet(this, kMatrixSheet));

            }
            // Cleared after the first iteration, so later buses get no cover sheet and get the B
            // channel suffix.
            firstBus = false;
        }
    }

    /**
     * Chooses the data sheet class by runtime bus type. Any bus that is not CAN, LIN or Ethernet
     * must be a FlexRayChannel, or the cast in the last branch throws ClassCastException.
     */
    private KMatrixSheet createKMatrixSheet(Bus bus, ExportFilterKMatrix filter)
    {
        if (bus instanceof CANBus)
        {
            return new KMatrixCANSheet(getConfiguration(), (CANBus) bus, this, filter);
        } else if (bus instanceof LINBus)
        {
            return new KMatrixLinSheet(getConfiguration(), (LINBus) bus, this, filter);
        } else if (bus instanceof EthernetBus)
        {
            return new KMatrixEthernetSheet(getConfiguration(), (EthernetBus) bus, this, filter);
        } else
        {
            return new KMatrixFlexRaySheet(getConfiguration(), (FlexRayChannel) bus, this, filter);
        }
    }

    /**
     * Without inner configuration, returns a single schedule sheet for the workbook configuration.
     * With it, returns one sheet for each distinct LIN schedule used by the sub-configurations,
     * sorted by schedule name.
     */
    private List<KMatrixLinScheduleTablesSheet> calculateLINScheduleSheets(ExcelExportOptions options, LINBus linBus)
    {
        List<KMatrixLinScheduleTablesSheet> scheduleSheets = new ArrayList<KMatrixLinScheduleTablesSheet>();
        
        if (!options.isInnerConfig())
        {
            scheduleSheets.add(new KMatrixLinScheduleTablesSheet(getConfiguration(), linBus, this, options));
        }
        else
        {
            // Keyed by the schedule each sub-configuration returns for this bus, so
            // sub-configurations that share a schedule end up in the same partition.
            PartitionMap<LINSchedule, Configuration> linSchedule2ConfigPartitionMap = new PartitionMap<LINSchedule, Configuration>();
            
            for (Configuration cfg : getConfiguration().getAllSubConfigurations(true))
            {
                LINSchedule linSchedule = linBus.getLINSchedule(cfg);
                
                linSchedule2ConfigPartitionMap.putPartitionElement(linSchedule, cfg);
            }
            
            List<LINSchedule> sortedKeys = new ArrayList<LINSchedule>(linSchedule2ConfigPartitionMap.keySet());
            
            // A null schedule compares as an empty name, so it sorts before every schedule with a
            // non-empty name instead of failing the comparison.
            Collections.sort(sortedKeys, new Comparator<LINSchedule>()
            {
                @Override
                public int compare(LINSchedule s1, LINSchedule s2)
                {
                    String name1 = s1 == null ? "" : s1.getName();
                    String name2 = s2 == null ? "" : s2.getName();
                    
                    return name1.compareTo(name2);
                }
            });
            
            for (LINSchedule schedule : sortedKeys)
            {
                Set<Configuration> subconfigurations = linSchedule2ConfigPartitionMap.getPartition(schedule);
                
                if (!subconfigurations.isEmpty())
                {
                    // The sheet's content is built from one sub-configuration of the group, taken
                    // from the set's iterator. Its name lists every sub-configuration of the
                    // group, through StringUtilities.asSortedName.
                    final Configuration firstSubconfiguration = subconfigurations.iterator().next();
                    final String configNames = StringUtilities.asSortedName(subconfigurations);
                    
                    // The anonymous subclass only appends the group's configuration names to the
                    // sheet name, so sheets from different groups get distinct names.
                    scheduleSheets.add(new KMatrixLinScheduleTablesSheet(firstSubconfiguration, linBus, this, options)
                    {
                        @Override
                        public String getName()
                        {
                            return super.getName() + " " + configNames; 
                        }
                    });
                }
            }
        }
        
        return scheduleSheets;
    }
        
    public Collection<? extends Bus> getBusses()
    {
        return busses;
    }
    
    public Configuration getConfiguration()
    {
        return configuration;
    }
    
    /**
     * After the base class creates POI sheet i, CAN and LIN data sheets are auto-fitted up to
     * their table model's logical description column number. That number is narrowed to short for
     * autoFit.
     */
    @Override
    public Sheet createSheet(int i)
    {
        Sheet result = super.createSheet(i);
        
        if (getSheetInterface(i) instanceof KMatrixCANSheet)
        {
            autoFit(result, (short) ((KMatrixCANSheet) getSheetInterface(i)).getRealTableModel().getColLogicalDescNumber());   
        }
        else if (getSheetInterface(i) instanceof KMatrixLinSheet)
        {
            autoFit(result, (short) ((KMatrixLinSheet) getSheetInterface(i)).getRealTableModel().getColLogicalDescNumber());
        }
        else if (getSheetInterface(i) instanceof KMatrixLinNodeAttributesTableModel)
        {
            autoFit(result, (short) 5);
        }
        
        return result;
    }

    /**
     * Returns the first sheet in workbook order whose runtime class is assignable to the
     * requested type, or null when none matches.
     */
    public <T extends DefaultExcelSheet> T findSheet(Class<T> sheetClass)
    {
        for (DefaultExcelSheet sheet : getSheets())
        {
            if (sheetClass.isInstance(sheet))
            {
                return sheetClass.cast(sheet);
            }
        }
        
        return null;
    }
    
    /**
     * Reads only the first KMatrixSheet in workbook order, so in a multi-bus export later data
     * sheets are not consulted. The result is an empty set when no data sheet exists.
     */
    public Set<Module> getUnusedModules()
    {
        KMatrixSheet sheet = findSheet(KMatrixSheet.class);
        
        if (sheet != null)
        {
            return sheet.getRealTableModel().getUnusedModules();    
        }
        
        return Collections.emptySet();
    }
 
    /**
     * Like getUnusedModules, this consults only the first KMatrixSheet found and returns an empty
     * set when there is none.
     */
    public Set<SignalMatrixEntry> getOldBitEntriesWithAmbigiousSources()
    {
        KMatrixSheet sheet = findSheet(KMatrixSheet.class);  
        
        if (sheet != null)
        {
            return sheet.getRealTableModel().getOldBitEntriesWithAmbigiousSources();
        }
        
        return Collections.emptySet();
    }
 
    /**
     * Unlike the two getters above, this walks every sheet index and forms the union over all data
     * sheets. The HashSet removes duplicates but gives no order, which saveErrors then prints as
     * it comes.
     */
    public Set<String> getShiftedLines() 
    {
        Set<String> shiftedLines = new HashSet<String>(); 
        
        for (int sheetNum = 0; sheetNum < getSheetCount(); sheetNum++)
        {
            ExcelSheetInterface sheet = getSheetInterface(sheetNum);
            
            if (sheet instanceof KMatrixSheet)
            {
                KMatrixSheet kMatrixSheet = (KMatrixSheet) sheet;
                
                shiftedLines.addAll(kMatrixSheet.getRealTableModel().getShiftedLines());
            }
        }
        
        return shiftedLines;
    }

    /**
     * Collects results from two sources into one list: CheckResults added directly here, and every
     * check run through the monitor, which appends into the same list. Entries appear in call
     * order.
     */
    public List<CheckResult> getCheckResults(boolean isRenaming)
    {
        List<CheckResult> checkResults = new ArrayList<CheckResult>();
        Factory fct = getFactory();
        AddCheckResultsMonitor monitor = new AddCheckResultsMonitor(checkResults);
        
        // For each LIN data sheet, this collects the renamed names of signals used in more than
        // one frame, each keyed by message, signal, start byte and start bit. A non-empty set
        // produces one INFO result attached to the first exported bus.
        if(isRenaming)
        {
            Collection<String> signalList = new HashSet<String>();
                        
            for (DefaultExcelSheet sheet : getSheets())
            {
                if(sheet instanceof KMatrixLinSheet)
                {
                    final KMatrixLinSheet linSheet = (KMatrixLinSheet) sheet;
                    KMatrixLinTableModel linTableModel = (KMatrixLinTableModel) linSheet.getRealTableModel();

                    for (MultipleConfigEntry e : linTableModel.getKMatrixEntries())
                    {
                        if (e instanceof SignalMatrixEntry && linTableModel.hasMultipleUsage(e.getMessage(), e.getSignal()))
                        {
                            signalList.add(linTableModel.getRenamedSignalName(e.getMessage(), e.getSignal(), ((SignalMatrixEntry) e).getSignalPosition().getStartByte(),
                                            ((SignalMatrixEntry) e).getSignalPosition().getStartBit()));
                        }
                    }
                    
                    if(!signalList.isEmpty())
                    {
                        checkResults.add(
                            new CheckResult
                            (
                                null, 
                                getConfiguration(), 
                                (IDBObject) getBusses().iterator().next(), 
                                CheckResult.Status.INFO,
                                "Umbenannte Signale", 
                                "Folgende Signale, die in mehr als einem Frame verwendet werden, wurden umbennant: " + 
                                    CollectionsOps.commaSeparatedList(signalList)
                            )
                        );
                    }
                }
            }
        }
        
        // The bus-type checks below run only for single-bus exports. Their configuration-wide
        // checks are limited by setAdditionalFilter to the messages shown on the CAN and LIN data
        // sheets.
        if(getBusses().size() == 1)
        {
            Set<Message> filteredMessages = getFilteredMessagesFromSheets(KMatrixCANSheet.class, KMatrixLinSheet.class);
            
            if(getBusses().iterator().next() instanceof LINBus)
            {
                // The LIN check receives the object returned by DBObject.getOriginal for the bus,
                // not the bus from the filter.
                LINBus o = (LINBus) DBObject.getOriginal((IBNObject) getBusses().iterator().next());
                
                CheckRegistry.getInstance().createCheckInstance(GlobalChecks.LINBUS_SIGNAL_WITH_SEVERAL_FRAMES.class, fct).check(monitor, fct, o);
                
                GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
                
                gcCanLin.setAdditionalFilter(filteredMessages);
                gcCanLin.check(monitor, fct, configuration);
            }
            else if(getBusses().iterator().next() instanceof CANBus)
            {
                GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE gc = new GlobalChecks.CONFIG_CAN_MESSAGE_ID_EQUAL_LENGTH_ATTRIBUTE();

                gc.setAdditionalFilter(filteredMessages);
                gc.check(monitor, fct, configuration);
                
                GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN gcCanLin = new GlobalChecks.CONFIG_MESSAGE_LENGTH_CAN_LIN();
                
                gcCanLin.setAdditionalFilter(filteredMessages);
                gcCanLin.check(monitor, fct, configuration);
            }
            else
            {
                if(getBusses().iterator().next() instanceof EthernetBus)
                {
                    CheckRegistry.getInstance().createCheckInstance(GlobalChecks.DUPLICATE_ETHERNET_PDU_ID.class, fct).check(monitor, fct, configuration);
                }
            }
        }

        // The channel receive check runs only when the cluster obtained through getOriginal has
        // exactly two FlexRay channels.
        if(cluster != null)
        {
            FlexRayCluster c = (FlexRayCluster) DBObject.getOriginal(cluster);

            if(c.getFlexRayChannels().size() == 2)
            {
                CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CHANNEL_RECEIVE_CHECK.class, fct).check(monitor, fct, cluster);
            }
        }

        for (Bus o : getBusses())
        {
            // The invisible-elements check is skipped for internal users of the factory.
            if(!fct.getUser().isInternalUser())
            {
                CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_INVISIBLE_ELEMENTS.class, fct).check(monitor, fct, (Bus) DBObject.getOriginal(o));
            }
            
            // Each check here gets the bus returned by getOriginal, cast to
            // BusWithMessageTriggerings.
            if(o instanceof BusWithMessageTriggerings)
            {
                    BusWithMessageTriggerings bus = (BusWithMessageTriggerings) DBObject.getOriginal(o);
                    CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_ROUTING_MATRIX_CONSISTENCY.class, fct).check(monitor, fct, bus);
                    CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CONTRADICTORY_SNI.class, fct).check(monitor, fct, bus);
                    
                    CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CAN_CLASSIC_WITH_MULTI_PDU.class, fct).check(monitor, fct, bus);
            }
            
            
            if(o instanceof FlexRayChannel)
            {
                FlexRayChannel channel = (FlexRayChannel) DBObject.getOriginal(o);
                
                CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_CAN_MESSAGE_TRIGGERINGS.class, fct).check(monitor, fct, channel);
                CheckRegistry.getInstance().createCheckInstance(GlobalChecks.BUS_CAN_SIGNAL_TRIGGERINGS.class, fct).check(monitor, fct, channel);
                
                CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.MULTIPLEXED_PDU_WITH_INVALID_DYNAMIC_PARTS.class, fct).check(monitor, fct, channel);
                CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CHANNEL_SCHEDULING.class, fct).check(monitor, fct, channel);
                CheckRegistry.getInstance().createCheckInstance(FlexRayChecks.CHECK_PDUS_FOR_EXPLICIT_OR_INHERITED_AST_ENTRY.class, fct).check(monitor, fct, channel);
            }

            String version = o.getNumber(getConfiguration());
            
            // This warning is added directly rather than through the monitor. For example, a bus
            // number "3.1R" passes, while "3.1" or a null number gives the "Ungültige Version"
            // warning.
            if (version == null || (!version.endsWith("E") && !version.endsWith("R") && !version.endsWith("F")))
            {
                checkResults.add(new CheckResult(null, getConfiguration(), o, CheckResult.Status.WARNING, "Ungültige Version", "Die Version endet nicht mit 'E', 'R' oder 'F'"));
            }
            
            CheckRegistry.getInstance().createCheckInstance(GlobalChecks.CHECK_MOTOROLA_SIGNALS.class, fct).check(monitor, fct, (Bus) DBObject.getOriginal(o));
        }
        
        // Uses the factory's configuration, not the configuration field taken from the filter.
        CheckRegistry.getInstance().createCheckInstance(GlobalChecks.ECU_ROUTING_COMPLETENESS.class, fct).check(monitor, fct, fct.getConfiguration());

        // Both E2E check instances are created once and reused for the message structure of every
        // message on any data sheet type.
        GlobalChecks.E2E_WITHOUT_PDUCONSTANT e2eWithoutPduConstant = new GlobalChecks.E2E_WITHOUT_PDUCONSTANT();
        GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID e2eProfile4Check = new GlobalChecks.E2E_PROFILE4_WITHOUT_DATAID();
        for (Message message : getFilteredMessagesFromSheets(KMatrixLinSheet.class, KMatrixCANSheet.class, KMatrixEthernetSheet.class, KMatrixFlexRaySheet.class))
        {
            e2eWithoutPduConstant.check(monitor, fct, message.getMessageStructure());
            e2eProfile4Check.check(monitor, fct, message.getMessageStructure());
        }
        
        return checkResults;
    }
    
    /**
     * Returns the union of the messages in the K-matrix of every sheet that is an instance of at
     * least one given class. Null class entries are ignored.
     */
    @SafeVarargs
    private final Set<Message> getFilteredMessagesFromSheets(Class<? extends KMatrixSheet>... classFilter)
    {
        Set<Message> filterMessages = new HashSet<Message>();
        
        for (DefaultExcelSheet sheet : getSheets())
        {
            for(Class<? extends KMatrixSheet> clazz : classFilter)
            {
                if(clazz != null && clazz.isInstance(sheet))
                {
                    // Requires each matching sheet's real table model to be a KMatrixTableModel;
                    // other models would throw ClassCastException.
                    KMatrixTableModel tableModel = (KMatrixTableModel) sheet.getRealTableModel();

                    filterMessages.addAll(tableModel.getKMatrix().getMessages());
                    // Stops at the first matching class, so each sheet's messages are added at
                    // most once even when it matches several filters.
                    break;
                }
            }
        }
        
        return filterMessages;
    }
    
    /**
     * Writes the findings of all data sheets and the given check results as text into the stream.
     * Returns true only when there are renamed elements or check results; shifted lines, unused
     * modules and old-bit entries alone give false.
     */
    public boolean saveErrors(ByteArrayOutputStream functionalLogFile, Collection<CheckResult> checkResults) throws IOException
    {
        Set<String> signalsWithShiftedLines = getShiftedLines();
        Set<Module> unusedModules = getUnusedModules();
        Set<SignalMatrixEntry> oldBitEntriesWithAmbigiousSources = getOldBitEntriesWithAmbigiousSources();
        
        SortedSet<String> renamedElements = new TreeSet<String>();    
        PrintWriter errorPrintWriter = null;
        
        try
        {
            // The PrintWriter buffers its output, so the text reaches the byte stream only when
            // the writer is flushed or closed in the finally block.
            errorPrintWriter = new PrintWriter(functionalLogFile);
            
            if (!signalsWithShiftedLines.isEmpty())
            {
                errorPrintWriter.print("WARNUNG - Folgende Signalwerte enthalten verschobene Zeilen in Excel: ");
                Iterator<String> signalIter = signalsWithShiftedLines.iterator();
                while (signalIter.hasNext())
                {
                    String s = signalIter.next();
                    
                    // Each signal is quoted, with ", " only between names. For example, {a, b}
                    // prints 'a', 'b' followed by a period, in the set's iteration order.
                    errorPrintWriter.print("'" + s + "'");
                    if (signalIter.hasNext())
                    {
                        errorPrintWriter.print(", ");
                    }
                }
                
                errorPrintWriter.println(".");
            }
            
            if (!unusedModules.isEmpty())
            {
                errorPrintWriter.println();
                errorPrintWriter.print("WARNUNG - Folgende V/T-Module enthalten keine Sende/Empfangsbeziehungen bzw. Routings: ");
                errorPrintWriter.print(CollectionsOps.commaSeparatedList(unusedModules));
                errorPrintWriter.println();
                errorPrintWriter.println();
            }
            
            if (!oldBitEntriesWithAmbigiousSources.isEmpty())
            {
                errorPrintWriter.println();
                
                for (SignalMatrixEntry entry : oldBitEntriesWithAmbigiousSources)
                {
                    // For each entry, the position is printed, then every source structure
                    // followed by ", ". The two println calls after the loop end the block.
                    errorPrintWriter.print("WARNUNG - Altbit " + entry.getSignalPosition() + " referenziert mehrere Quellen: ");
                    
                    for (AusNSubTransformation subTrafo : entry.getSendingAusNSubTransformations())
                    {
                        errorPrintWriter.print(subTrafo.getSourceStructure() + ", ");        
                    }
                }

                errorPrintWriter.println();
                errorPrintWriter.println();
            }
            
            // Renamed elements from all data sheets are merged in a TreeSet, so duplicates are
            // dropped and lines are printed in sorted order.
            for (Object sheetObj : getSheets())
            {
                if (sheetObj instanceof KMatrixSheet)
                {
                    KMatrixSheet kMatrixSheet = (KMatrixSheet) sheetObj;
    
                    renamedElements.addAll(kMatrixSheet.getRenamedElements());
                }
            }
            
            for (String renamedElement : renamedElements)
            {
                errorPrintWriter.println(renamedElement);
            }
            
            // A result whose object is Nameable is printed as "<status> - <object name>: <name>,
            // <description>"; any other result omits the object name.
            for (CheckResult r : checkResults)
            {
                if(r.getObject() instanceof Nameable)
                {
                    errorPrintWriter.format("%s - %s: %s, %s%n", r.getStatus(), ((Nameable) r.getObject()).getName(), r.getName(), r.getDescription());
                }
                else
                {
                    errorPrintWriter.format("%s: %s, %s%n", r.getStatus(), r.getName(), r.getDescription());
                }
            }   
        }
        finally
        {
            // Closing the writer flushes the buffered text into functionalLogFile, and it also
            // runs when a print throws.
            if (errorPrintWriter != null)
            {
                errorPrintWriter.close();
            }
        }
        
        return !renamedElements.isEmpty() || !checkResults.isEmpty();
    }

    /**
     * A sheet that is an AdditionalKMatrixSheet builds its own content; every other sheet gets the
     * generic grid from its table model.
     */
    @Override
    protected void createContentCells(Sheet sheet, int sheetNum)
    {
        if (sheets.get(sheetNum) instanceof AdditionalKMatrixSheet)
        {
            ((AdditionalKMatrixSheet)sheets.get(sheetNum)).createContent();
        }
        else
        {
           createContentCellsForData(sheet, sheetNum);
        }
    }
    
    /**
     * Places the named image with its top-left corner at the given cell. Returns null when
     * getPicIndex could not load the image.
     */
    public Picture addGraphic(int anchorRow, int anchorCol, Sheet sheet, String imagePath)
    {
        int pictureIndex = getPicIndex(imagePath);
        
        if(pictureIndex != -1)
        {
            Drawing drawing = sheet.createDrawingPatriarch();
            CreationHelper helper = getWorkbook().getCreationHelper();
            ClientAnchor anchor = helper.createClientAnchor();
            // Only the top-left corner is set. MOVE_DONT_RESIZE makes the picture move with its
            // cell without being scaled when cells are resized.
            anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
            anchor.setCol1(anchorCol);
            anchor.setRow1(anchorRow);
            
            return drawing.createPicture(anchor, pictureIndex);
        }
        
        return null;
    }

    /**
     * Copies every model cell and its style into the POI sheet, then applies the sheet's content
     * merging areas.
     */
    private void createContentCellsForData(Sheet sheet, int sheetNum)
    {
        sheet.getPrintSetup().setPaperSize(PrintSetup.A3_PAPERSIZE);
        
        // Loop indices run from firstContentRow to firstContentRow + rowCount - 1, and model row =
        // index - firstContentRow. For example, firstContentRow 3 and rowCount 2 read model rows 0
        // and 1.
        for (int rowIndex = getSheetInterface(sheetNum).getFirstContentRow(); 
             rowIndex < getSheetInterface(sheetNum).getRowCount() + getSheetInterface(sheetNum).getFirstContentRow(); 
             rowIndex++)
        {
            // Rows are written one below the loop index, because row firstContentRow holds the
            // header-styled autofilter row made in createHeaderCellsForData. In the example above,
            // data lands in sheet rows 4 and 5.
            Row row = getWorkbook().getSheetAt(sheetNum).createRow(rowIndex + 1);

            for (int columnIndex = 0; columnIndex < getSheetInterface(sheetNum).getColumnCount(); columnIndex++)
            {
                Cell cell = row.createCell((short) columnIndex);

                // A null style from the model leaves the cell's default style in place.
                Object cellValue = getSheetInterface(sheetNum).getValueAt(rowIndex - getSheetInterface(sheetNum).getFirstContentRow(), columnIndex);
                CellStyle cellStyle = getSheetInterface(sheetNum).getStyleAt(rowIndex - getSheetInterface(sheetNum).getFirstContentRow(), columnIndex);

                setCellValue(cell, cellValue);

                if (cellStyle != null)
                {
                    cell.setCellStyle(cellStyle);
                }
            }
        }

        ExcelSheetInterface lExcelSheet = getSheetInterface(sheetNum);

        for (MergingArea mergingArea : lExcelSheet.getContentMergingAreas())
        {
            mergingArea.merge(getWorkbook().getSheetAt(sheetNum));
        }
    }
    
    /**
     * Content sheets draw their own header, history and cover sheets get none, and all other
     * sheets get the generated header. Every sheet then gets a freeze pane.
     */
    @Override
    protected void createHeaderCells(Sheet sheet, int sheetNum)
    {
        if (sheets.get(sheetNum) instanceof KMatrixContentSheet)
        {
            ((KMatrixContentSheet) sheets.get(sheetNum)).createHeaderContent();
        }
        else if (sheets.get(sheetNum) instanceof KMatrixLinHeaderSheet)
        {
            // no generated header cells for this sheet
        }
        else if(sheets.get(sheetNum) instanceof KMatrixCoverSheet)
        {
            // no generated header cells for this sheet
        }
        else
        {
            createHeaderCellsForData(sheet, sheetNum);
        }
        
        // The split row is firstContentRow + 1, so every header row and the autofilter row stay
        // visible while scrolling; the frozen column count comes from the sheet.
        sheet.createFreezePane(getSheetInterface(sheetNum).getFreezeColumns(), getSheetInterface(sheetNum).getFirstContentRow() + 1);    
    }
    
    /**
     * The image URL is the resource string "coversheet.image" with imagePath appended.
     */
    private InputStream getInputStream(String imagePath) throws BadElementException, MalformedURLException, IOException
    {
        URL imageName = ExchangeResources.getURL(ExchangeResources.getString("coversheet.image") + imagePath);
        return imageName.openStream();
    }

    /**
     * Reads the whole image into memory and registers it with the workbook. The result is the
     * picture index, or -1 after any failure.
     */
    private int getPicIndex(String imagePath)
    {
        InputStream is = null;
        int pictureIdx = -1;
        
        try
        {
            is = getInputStream(imagePath);      
            
            byte[] bytes = IOUtils.toByteArray(is);
            
            // The bytes are always registered as JPEG, whatever format the image file really has.
            pictureIdx = getWorkbook().addPicture(bytes, Workbook.PICTURE_TYPE_JPEG);
            
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return pictureIdx;
    }
    
    /**
     * Builds the header rows 0 to firstContentRow - 1 column by column, then applies the sheet's
     * merging areas. It resets the header row heights and styles the autofilter row at
     * firstContentRow.
     */
    private void createHeaderCellsForData(Sheet sheet, int sheetNum)
    {
        ExcelSheetInterface excelSheet = getSheetInterface(sheetNum);
        Collection<MergingArea> mergingAreas = excelSheet.getMergingAreas();

        for (short columnIndex = 0; columnIndex < excelSheet.getColumnCount(); columnIndex++)
        {
            // The column name goes into the first header row not covered by a merging area for
            // this column, so group headers above it stay intact.
            int firstUnmergedRow = MergingArea.getFirstUnmergedRow(columnIndex, mergingAreas);
          
            Row row = getRow(getWorkbook().getSheetAt(sheetNum), firstUnmergedRow);
            Cell cell = getCell(row, columnIndex);

            cell.setCellValue(excelSheet.getColumnName(columnIndex));
            
            // Styles the header cells from the name row down to the last header row; a null style
            // leaves a cell as it is.
            for (int rowIndex = firstUnmergedRow; rowIndex < getSheetInterface(sheetNum).getFirstContentRow(); rowIndex++)
            {
                row = getRow(getWorkbook().getSheetAt(sheetNum), rowIndex);
                cell = getCell(row, columnIndex);

                CellStyle headerStyle = excelSheet.getHeaderStyle(rowIndex, columnIndex);
                if (headerStyle != null)
                {
                    cell.setCellStyle(headerStyle);
                }
            }
            
            // A negative width from the sheet keeps POI's default column width.
            if (excelSheet.getColumnWidth(columnIndex) >= 0)
            {
                getWorkbook().getSheetAt(sheetNum).setColumnWidth(columnIndex, excelSheet.getColumnWidth(columnIndex));
            }

        	// If the name row is not the last header row, the cells below it are merged with it.
        	// For example, firstContentRow 3 and firstUnmergedRow 1 merge rows 1 to 2; with
        	// firstUnmergedRow 2 no merge is added.
        	if (firstUnmergedRow != getSheetInterface(sheetNum).getFirstContentRow() - 1)
            {
                getWorkbook().getSheetAt(sheetNum).addMergedRegion(new CellRangeAddress(firstUnmergedRow, (getSheetInterface(sheetNum).getFirstContentRow() - 1), columnIndex, columnIndex));
            }
        }

        // The sheet-defined merging areas are applied after the per-column vertical merges.
        Iterator<MergingArea> iter = mergingAreas.iterator();

        while (iter.hasNext())
        {
            MergingArea mergingArea = iter.next();

            mergingArea.merge(getWorkbook().getSheetAt(sheetNum));
        }
        
        for (int rowIndex = 0; rowIndex < getSheetInterface(sheetNum).getFirstContentRow(); rowIndex++)
        {
            Row row = getRow(getWorkbook().getSheetAt(sheetNum), rowIndex);
            
            // A height of -1 resets each header row to the default height.
            row.setHeightInPoints(-1);
        }

        // The filter covers the single row at firstContentRow across all columns; data rows start
        // one row below it.
        CellRangeAddress cellRangeAddress = new CellRangeAddress(getSheetInterface(sheetNum).getFirstContentRow(), getSheetInterface(sheetNum).getFirstContentRow(), 0, excelSheet.getColumnCount()-1);        
        sheet.setAutoFilter(cellRangeAddress);
        

        // This row carries the filter buttons, so it gets the header styles for each column as
        // well.
        int rowNo = getSheetInterface(sheetNum).getFirstContentRow();
        Row row = getRow(getWorkbook().getSheetAt(sheetNum), rowNo);

        for (int i = 0; i < excelSheet.getColumnCount(); i++)
        {
	        Cell cell = getCell(row, i);
	
	        CellStyle headerStyle = excelSheet.getHeaderStyle(rowNo, i);

	        if (headerStyle != null)
	        {
	            cell.setCellStyle(headerStyle);
	        }
        }
    }

    /**
     * Feeds every result a check reports straight into the collection passed in, not into a copy.
     * getCheckResults passes its own result list, so monitor results and directly added ones share
     * one list.
     */
    public static final class AddCheckResultsMonitor implements CheckMonitor
    {
        public final Collection<CheckResult> checkResults;

        public AddCheckResultsMonitor(Collection<CheckResult> pCheckResults)
        {
            checkResults = pCheckResults;
        }

        @Override
        public void receiveResult(CheckResult r)
        {
            checkResults.add(r);
        }

        @Override
        public void receiveResults(Collection<CheckResult> rs)
        {
            checkResults.addAll(rs);
        }
    }

    /**
     * Built once in the constructor from the filter's cover properties.
     */
    public CoverMapping getCoverMapping()
    {
        return coverMapping;
    }
    
    /**
     * Returns the export file name computed in the constructor through
     * ExportHelper.finishFilename.
     */
    public String getFilePath()
    {
        return exportFilePath;
    }
}
