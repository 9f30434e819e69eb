/*
 * Builds the rows and 67 columns of a gateway matrix table in an older column layout, with empty
 * divider columns between the column groups. The constructor either turns one GatewayMatrix into
 * entries, folding sub-transformation range entries together, or builds one matrix per
 * sub-configuration and merges them through an InnerConfigurationMerger. In both modes the entries
 * are then sorted, adjacent duplicates are dropped, and position numbers are assigned, in that
 * order. The entry-based getValueAt is the single column mapping used for display, sorting,
 * duplicate checks, position numbering and merging. exportOptions decides the mode and whether the
 * last column, the configuration names, is counted.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetHelper;
import de.evrirel.eedb.network.businessobjects.gateway.SubTransformationRange;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.HavingConfigurations;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.exchange.AbstractGatewayMatrixEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.GatewayMatrix;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.swing.table.SortingTableModel;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class provides a table model of AbstractGatewayMatrixEntrys for viewing them in a JTable with view from old EEDB tool.
 */

public class GatewayMatrixOldFormatTableModel extends AbstractGatewayMatrixTableModel implements SortableOverColumns, GatewayMatrixOldFormatConstants {

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // fields
  // ////////////////////////////////////////////////////////////////////////////////////////////
  private static final int[] SORTING_COLUMNS = { 1, 2, 49, 11, 28, 26, 27, 12, 13, 4, 9, 48, 57, 35, 36, 59, 60, 51, 56, 17, 18, 19, 20, 21, 22, 23, 24 };
  /**
   * Prefix for the resource keys of the localized column headers; headers built without it (SIB,
   * CONTROL_ERROR_MEMORY and the mux, Tx old/receive, 1:1 and variant headers) are fixed strings
   * and are not looked up.
   */
  public static final String GUI_PREFIX = "GatewayMatrix.Table.ColumnHeader.";
  /**
   * Each header is resolved once, when the class is loaded, so a resource change needs a reload to
   * show up.
   */
  public static final String POS_NR = ExchangeResources.getString(GUI_PREFIX + "PosNr");
  public static final String RX_ECU = ExchangeResources.getString(GUI_PREFIX + "RxECU");
  public static final String RX_BUS = ExchangeResources.getString(GUI_PREFIX + "RxBus");
  public static final String RX_VLAN = ExchangeResources.getString(GUI_PREFIX + "RxVLAN");
  public static final String RX_SOURCE_ADDRESS = ExchangeResources.getString(GUI_PREFIX + "RxSourceAddress");
  public static final String RX_SOURCE_PORT = ExchangeResources.getString(GUI_PREFIX + "RxSourcePort");
  public static final String RX_TARGET_ADDRESS = ExchangeResources.getString(GUI_PREFIX + "RxTargetAddress");
  public static final String RX_TARGET_PORT = ExchangeResources.getString(GUI_PREFIX + "RxTargetPort");
  public static final String RX_MESSAGE = ExchangeResources.getString(GUI_PREFIX + "RxMessage");
  public static final String RX_SIGNAL = ExchangeResources.getString(GUI_PREFIX + "Old.RxSignal");
  public static final String RX_CYCLE_TIME = ExchangeResources.getString(GUI_PREFIX + "RxCycleTime");
  public static final String RX_IDENTIFIER = ExchangeResources.getString(GUI_PREFIX + "RxIdentifier");
  public static final String RX_CANMOSTMESSAGE_LENGTH = ExchangeResources.getString(GUI_PREFIX + "RxCANMOSTMessageLength");
  public static final String RX_MOSTFBLOCK_ID = ExchangeResources.getString(GUI_PREFIX + "RxMOSTFBlockId");
  public static final String RX_MOSTFUNCTION_ID = ExchangeResources.getString(GUI_PREFIX + "RxMOSTFunctionId");
  public static final String RX_OPTYPE = ExchangeResources.getString(GUI_PREFIX + "RxOptype");
  public static final String TIME_OUT_CYCLE = ExchangeResources.getString(GUI_PREFIX + "TimeOutCycle");
  public static final String TIME_OUT_ALIVE = ExchangeResources.getString(GUI_PREFIX + "TimeOutAlive");
  public static final String TP_TRANSPORT_CHANNEL = ExchangeResources.getString(GUI_PREFIX + "TPTransportChannel");
  public static final String TCP_SESSIONCONNECT = ExchangeResources.getString(GUI_PREFIX + "TCPSessionConnect");
  public static final String BAES = ExchangeResources.getString(GUI_PREFIX + "Old.BAES");
  public static final String BAF = ExchangeResources.getString(GUI_PREFIX + "Old.BAF");
  public static final String SIB = "SIB SleepIndikationBit";
  public static final String CONTROL_ERROR_MEMORY = "Überwachung Fehlerspeicher";
  public static final String RX_POSITION_BYTE = ExchangeResources.getString(GUI_PREFIX + "RxPositionByte");
  public static final String RX_POSITION_BIT = ExchangeResources.getString(GUI_PREFIX + "RxPositionBit");
  public static final String RX_POSITION_LENGTH = ExchangeResources.getString(GUI_PREFIX + "RxPositionLength");
  public static final String TX_POSITION_BYTE = ExchangeResources.getString(GUI_PREFIX + "TxPositionByte");
  public static final String TX_POSITION_BIT = ExchangeResources.getString(GUI_PREFIX + "TxPositionBit");
  public static final String TX_POSITION_LENGTH = ExchangeResources.getString(GUI_PREFIX + "TxPositionLength");
  public static final String TX_CYCLE_TIME = ExchangeResources.getString(GUI_PREFIX + "TxCycleTime");
  public static final String TX_ECU = ExchangeResources.getString(GUI_PREFIX + "TxECU");
  public static final String TX_BUS = ExchangeResources.getString(GUI_PREFIX + "TxBus");
  public static final String TX_MESSAGE = ExchangeResources.getString(GUI_PREFIX + "TxMessage");
  public static final String TX_VLAN = ExchangeResources.getString(GUI_PREFIX + "TxVLAN");
  public static final String TX_SOURCE_ADDRESS = ExchangeResources.getString(GUI_PREFIX + "TxSourceAddress");
  public static final String TX_SOURCE_PORT = ExchangeResources.getString(GUI_PREFIX + "TxSourcePort");
  public static final String TX_TARGET_ADDRESS = ExchangeResources.getString(GUI_PREFIX + "TxTargetAddress");
  public static final String TX_TARGET_PORT = ExchangeResources.getString(GUI_PREFIX + "TxTargetPort");
  public static final String TX_SIGNAL = ExchangeResources.getString(GUI_PREFIX + "TxSignal");
  public static final String TX_IDENTIFIER = ExchangeResources.getString(GUI_PREFIX + "TxIdentifier");
  public static final String TX_CANMOSTMESSAGE_LENGTH = ExchangeResources.getString(GUI_PREFIX + "TxCANMOSTMessageLength");
  public static final String TX_MOSTFBLOCK_ID = ExchangeResources.getString(GUI_PREFIX + "TxMOSTFBlockId");
  public static final String TX_MOSTFUNCTION_ID = ExchangeResources.getString(GUI_PREFIX + "TxMOSTFunctionId");
  public static final String TX_OPTYPE = ExchangeResources.getString(GUI_PREFIX + "TxOptype");
  public static final String TX_SIGNAL_INIT_VALUE = ExchangeResources.getString(GUI_PREFIX + "TxSignalInitValue");
  // no name needed, just a black divider column.
  public static final String BLACK_COLUMN = "";
  public static final String RX_POSITION_BYTE_MUX = "Rx Position Byte Mux";
  public static final String RX_POSITION_BIT_MUX = "Rx Position Bit Mux";
  public static final String RX_POSITION_LENGTH_MUX = "Rx Länge Mux";
  public static final String RX_POSITION_CODE_MUX = "Rx Code Mux";
  public static final String TX_OLD_BYTE = "Tx Veraltet (Byte)";
  public static final String TX_OLD_BIT = "Tx Veraltet (Bit)";
  public static final String TX_RECEIVE_BYTE = "Tx Empfangen (Byte)";
  public static final String TX_RECEIVE_BIT = "Tx Empfangen (Bit)";
  public static final String ONE_TO_ONE = "1 zu 1";
  public static final String ONE_ON_ONE = "1 auf 1";
  public static final String TX_MOST_SENDTYPE = "Tx MOST Send-Type";
  public static final String VARIANT = "Variante";
  public static final String DESCRIPTION = ExchangeResources.getString(GUI_PREFIX + "Aenderungen");
  public static final String CONFIGURATIONS = ExchangeResources.getString(GUI_PREFIX + "Configurations");

  /**
   * The array index is the column number used by getValueAt, SORTING_COLUMNS, CRITERIA_COLUMNS and
   * the checks for column 66, so inserting or moving a name shifts all of those together; the
   * BLACK_COLUMN slots (16, 25, 29, 34, 38, 44, 47) always yield null.
   */
  private static final String[] COLUMN_NAMES = { POS_NR, // 0
      RX_ECU, // 1
      RX_BUS, // 2
      RX_VLAN, // 3
      RX_MESSAGE, // 4
      RX_SOURCE_ADDRESS, // 5
      RX_SOURCE_PORT, // 6
      RX_TARGET_ADDRESS, // 7
      RX_TARGET_PORT, // 8
      RX_SIGNAL, // 9
      RX_CYCLE_TIME, // 10
      RX_IDENTIFIER, // 11
      RX_MOSTFBLOCK_ID, // 12
      RX_MOSTFUNCTION_ID, // 13
      RX_OPTYPE, // 14
      RX_CANMOSTMESSAGE_LENGTH, // 15
      BLACK_COLUMN, // 16
      TIME_OUT_CYCLE, // 17
      TIME_OUT_ALIVE, // 18
      CONTROL_ERROR_MEMORY, // 19
      TP_TRANSPORT_CHANNEL, // 20 Rx TP Kanal
      TCP_SESSIONCONNECT, // 21
      BAES, // 22
      BAF, // 23
      SIB, // 24
      BLACK_COLUMN, // 25
      RX_POSITION_BYTE, // 26
      RX_POSITION_BIT, // 27
      RX_POSITION_LENGTH, // 28
      BLACK_COLUMN, // 29
      RX_POSITION_BYTE_MUX, // 30 "Rx Position Byte Mux"
      RX_POSITION_BIT_MUX, // 31 "Rx Position Bit Mux"
      RX_POSITION_LENGTH_MUX, // 32 "Rx Länge Mux"
      RX_POSITION_CODE_MUX, // 33 "Rx Code Mux"
      BLACK_COLUMN, // 34
      TX_POSITION_BYTE, // 35
      TX_POSITION_BIT, // 36
      TX_POSITION_LENGTH, // 37
      BLACK_COLUMN, // 38
      TX_CYCLE_TIME, // 39
      TX_OLD_BYTE, // 40
      TX_OLD_BIT, // 41
      TX_RECEIVE_BYTE, // 42
      TX_RECEIVE_BIT, // 43
      BLACK_COLUMN, // 44
      ONE_TO_ONE, // 45
      ONE_ON_ONE, // 46
      BLACK_COLUMN, // 47
      TX_ECU, // 48
      TX_BUS, // 49
      TX_VLAN, // 50
      TX_MESSAGE, // 51
      TX_SOURCE_ADDRESS, // 52
      TX_SOURCE_PORT, // 53
      TX_TARGET_ADDRESS, // 54
      TX_TARGET_PORT, // 55
      TX_SIGNAL, // 56
      TX_IDENTIFIER, // 57
      TX_CANMOSTMESSAGE_LENGTH, // 58
      TX_MOSTFBLOCK_ID, // 59
      TX_MOSTFUNCTION_ID, // 60
      TX_OPTYPE, // 61 Tx Optype_id
      TX_MOST_SENDTYPE, // 62 Tx MOST Send-Type
      TX_SIGNAL_INIT_VALUE, // 63 Signal-InitValue
      VARIANT, // 64 variante
      DESCRIPTION, // 65 Aenderungen
      CONFIGURATIONS }; // 66 Konfiguration

  // columns whose change leads to a new PosNr
  private static final int[] CRITERIA_COLUMNS = { 11, 2, 12, 13 };

  /**
   * Filled only by initializePositions and read by column 0, so column 0 is null for every entry
   * while sorting and duplicate elimination run in the constructor.
   */
  private final Map<AbstractGatewayMatrixEntry, Integer> positions = new HashMap<AbstractGatewayMatrixEntry, Integer>();
  /**
   * Read by the constructor and by getColumnCount; isInnerConfig selects the per-sub-configuration
   * mode and also whether column 66 is exposed.
   */
  private ExcelExportOptions exportOptions;
  /**
   * A TreeSet keeps the names sorted and without repeats when several sub-configurations report
   * the same element; in the single-configuration mode the whole set is replaced by the matrix's
   * own set.
   */
  private SortedSet<String> renamedElements = new TreeSet<String>();
  /**
   * getEntries hands out this list itself, so sorting and removing duplicates change it in place.
   */
  private List<AbstractGatewayMatrixEntry> entries = new ArrayList<AbstractGatewayMatrixEntry>();

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // constructors
  // ////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * creates a GatewayMatrixOldFormatTableModel for gateway gw based on configuration cfg, the Factory and modules to create the Gateway Entries. the initialization will also sort and eliminate
   * duplicates.
   */
  public GatewayMatrixOldFormatTableModel(ECU gw, Factory ff, Configuration cfg, List<? extends Module> pModules, Map<? extends Bus, NameMapping> pBus2NameMapping, ExcelExportOptions options) {
    // Must be set first, because getColumnCount, and through it equals and the merger, read it
    // during the steps below.
    exportOptions = options;
    // Single-configuration mode: one matrix for cfg, with range entries folded by
    // calculateEntries.
    if (!options.isInnerConfig()) {
      GatewayMatrix gatewayMatrix = new GatewayMatrix(gw, ff, cfg, pModules, pBus2NameMapping);
      setEntries(calculateEntries(gatewayMatrix));
      // The sort must come before initializePositions, because position numbers depend on which
      // rows end up next to each other.
      sortAndEliminateDuplicates();
      initializePositions();
      setRenamedElements(gatewayMatrix.getRenamedElements());
    } else {
      // Collects the entries of every sub-configuration into one list so the merger can combine
      // rows that appear in several of them.
      List<HavingConfigurations> gatewayMatrixEntries = new ArrayList<HavingConfigurations>();
      List<Configuration> configs = cfg.getAllSubConfigurations(true);
      for (Configuration currentConfiguration : configs) {
        GatewayMatrix gatewayMatrix = new GatewayMatrix(gw, ff, currentConfiguration, pModules, pBus2NameMapping);
        gatewayMatrixEntries.addAll(gatewayMatrix.getEntries());
        renamedElements.addAll(gatewayMatrix.getRenamedElements());
      }
      
      // Adapter that lets the merger read rows through this model's column mapping; only column
      // 66, the configuration names, is reported as holding configurations.
      InnerConfigurationMerger merger = new InnerConfigurationMerger() {

        @Override
        public boolean isColumnWithConfigurations(int columnNum) {
          return (columnNum == 66);
        }

        @Override
        public Object getValueAt(HavingConfigurations entry, int columnNum) {
          // The cast holds because the list passed to the merger is filled only from
          // GatewayMatrix.getEntries.
          return GatewayMatrixOldFormatTableModel.this.getValueAt((AbstractGatewayMatrixEntry) entry, columnNum);
        }

        @Override
        public int getColumnCount() {
          // In this mode getColumnCount returns the full 67 columns, so the merger also sees
          // column 66.
          return GatewayMatrixOldFormatTableModel.this.getColumnCount();
        }};
        
      // The merged list replaces the collected one; its elements are then appended to the
      // initially empty entries list.
      gatewayMatrixEntries = merger.mergeEntriesForInnerConfig(gatewayMatrixEntries);
      for (HavingConfigurations innerConfig : gatewayMatrixEntries) {
        entries.add((AbstractGatewayMatrixEntry) innerConfig);
      }
      // calculateEntries is not called in this branch, so range entries are not folded by
      // destination bus here.
      sortAndEliminateDuplicates();
      initializePositions();
    }
  }

  /**
   * Keeps entries without a range unchanged; for range entries, the first one with a given range
   * and destination bus is kept and later ones only add their Tx ECUs to it. Example: A(range R,
   * bus B1), B(R, B1), C(R, B2) gives A, now also holding B's Tx ECUs, and C.
   */
  protected List<AbstractGatewayMatrixEntry> calculateEntries(GatewayMatrix gatewayMatrix) {
    List<AbstractGatewayMatrixEntry> relevantEntries = new ArrayList<AbstractGatewayMatrixEntry>();
    for (AbstractGatewayMatrixEntry entry : gatewayMatrix.getEntries()) {
      SubTransformationRange range = entry.getRange();
      if (range == null) {
        // no subtransformation
        relevantEntries.add(entry);
      } else {
        // Only entries collected so far are searched; entries with a null range can never match,
        // since rangeEntry's range is not null here.
        AbstractGatewayMatrixEntry addedEntry = findMatchingRangeEntry(entry, relevantEntries);
        // didn't find a matching range entry
        if (addedEntry == null) {
          relevantEntries.add(entry);
        } else {
          // we found a matching range entry: add TxEcus
          addedEntry.addTxECUs(entry.getTxEcus());
        }
      }
    }
    return relevantEntries;
  }

  private AbstractGatewayMatrixEntry findMatchingRangeEntry(AbstractGatewayMatrixEntry rangeEntry, List<AbstractGatewayMatrixEntry> addedEntries) {
    for (AbstractGatewayMatrixEntry entry : addedEntries) {
      // Both range and destination bus are compared by reference, not with equals, so two distinct
      // but equal-looking range objects stay as separate rows.
      if (entry.getRange() == rangeEntry.getRange() && entry.getDestinationBus() == rangeEntry.getDestinationBus()) {
        return entry;
      }
    }
    // null tells calculateEntries to add the range entry as a new row.
    return null;
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // methods
  // ////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  @Override
  public int getColumnCount() {
    // Outside the inner-configuration mode the last column, CONFIGURATIONS at index 66, is hidden,
    // leaving 66 columns.
    if (!exportOptions.isInnerConfig()) {
      return COLUMN_NAMES.length - 1;
    } else {
      return COLUMN_NAMES.length;
    }
  }

  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  @Override
  public String getColumnName(int column) {
    // The index must be below COLUMN_NAMES.length; the name of column 66 can be read even when
    // getColumnCount hides it.
    return COLUMN_NAMES[column];
  }

  /**
   * @see GatewayMatrixTableModel#getInitiallySelectedColumn()
   */
  @Override
  public int getInitiallySelectedColumn() {
    return 0;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  @Override
  public int getRowCount() {
    // Counts the live list, so it reflects duplicate removal as soon as it happens.
    return getEntries().size();
  }

  /**
   * gets the AbstractGatewayMatrixEntry on row rowIndex
   * 
   * @see GatewayMatrixTableModel#getRowObject(int)
   */
  @Override
  public AbstractGatewayMatrixEntry getRowObject(int rowIndex) {
    return getEntries().get(rowIndex);
  }

  /**
   * @see SortableOverColumns#getSortingColumns(int)
   */
  @Override
  public int[] getSortingColumns(int selectedColumn) {
    // we do our own sorting in the constructor
    return null;
  }

  /**
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  @Override
  public Object getValueAt(int row, int column) {
    // Row lookup then the entry-based mapping, so the table and the internal steps always agree on
    // column contents.
    return getValueAt(getRowObject(row), column);
  }

  // ////////////////////////////////////////////////////////////////////////////////////////////
  // private methods
  // ////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * @param e
   *          entry for which the value of column is calculated
   * @param column
   *          column for which the value of e is calculated
   * @return value of AbstractGatewayMatrixEntr e for column column
   */
  public Object getValueAt(AbstractGatewayMatrixEntry e, int column) {
    /*
     * as the methods of AbstractGatewayMatrixEntry may produce null, this will be set to null here instead of "null"
     */
    switch (column) {
    case 0:
      // null until initializePositions has run for this entry.
      return positions.get(e);
    case 1: // ecu
      return e.getRxEcus();
    case 2: // bus
      return e.getRxBus();
    case 3:
      return e.getRxBusID();
    case 4:
      return e.getRxMsg();
    case 5:
      // Addresses go through EthernetHelper.compressIPaddress, as do columns 7, 52 and 54.
      return EthernetHelper.compressIPaddress(e.getRxSourceAddress());
    case 6:
      return e.getRxSourcePort();
    case 7:
      return EthernetHelper.compressIPaddress(e.getRxTargetAddress());
    case 8:
      return e.getRxTargetPort();
    case 9:
      // For range entries the signal column is left empty; their position columns 26 to 28 and 35
      // to 37 come from the range instead.
      return ((e.getRange() == null) ? e.getRxSig() : null);
    case 10:
      return e.getRxCycleTime();
    case 11:
      return e.getRxId(false);
    case 12:
      return e.getRxMOSTFBlockId();
    case 13:
      return e.getRxMOSTFunctionId();
    case 14:
      return e.getRxOpType();
    case 15:
      return e.getRxLength();
    case 16:
      return null;
    case 17:
      return e.getTOCycle();
    case 18:
      return e.getTOAlive();
    case 19:
      return e.getCtrlErrMem();
    case 20:
      return e.getTp();
    case 21:
      // Shown as the string "1" when true and as an empty cell otherwise.
      return e.isRxFrameTCPAndSession() ? "1" : null;
    case 22:
      return e.getBAES();
    case 23:
      return e.getBAF();
    case 24:
      return e.getSIB();
    case 25:
      return null;
    case 26:
      // The range columns use the Src byte start on the Rx side (here) and the Dst byte start on
      // the Tx side (column 35).
      return ((e.getRange() == null) ? e.getRxPosByte() : e.getRange().getStartByteSrc());
    case 27:
      // The true here and the false in column 36 follow the same Rx/Tx split as the Src/Dst byte
      // calls.
      return ((e.getRange() == null) ? e.getRxPosBit() : e.getRange().getStartWithinByte(true));
    case 28:
      // A range has one length, so columns 28 and 37 show the same value for range entries.
      return ((e.getRange() == null) ? e.getRxPosLength() : e.getRange().getLength());
    case 29:
      return null;
    case 30:
      return e.getRxPosByteMux();
    case 31:
      return e.getRxPosBitMux();
    case 32:
      return e.getRxLengthMux();
    case 33:
      return e.getRxCodeMux();
    case 34:
      return null;
    case 35:
      return (e.getRange() == null) ? e.getTxPosByte() : e.getRange().getStartByteDst();
    case 36:
      return (e.getRange() == null) ? e.getTxPosBit() : e.getRange().getStartWithinByte(false);
    case 37:
      return (e.getRange() == null) ? e.getTxPosLength() : e.getRange().getLength();
    case 38:
      return null;
    case 39:
      // The Tx cycle time is blanked whenever the BAF value (column 23) equals "1".
      return StringUtilities.equals(e.getBAF(), "1") ? null : e.getTxCycleTime();
    case 40:
      return e.getTxPosByteOOD();
    case 41:
      return e.getTxPosBitOOD();
    case 42:
      return e.getTxPosByteRec();
    case 43:
      return e.getTxPosBitRec();
    case 45:
      return e.get1zu1();
    case 46:
      return e.get1auf1();
    case 48:
      return e.getTxEcus();
    case 49:
      return e.getTxBus();
    case 50:
      return e.getTxBusID();
    case 51:
      return e.getTxMsg();
    case 52:
      return EthernetHelper.compressIPaddress(e.getTxSourceAddress());
    case 53:
      return e.getTxSourcePort();
    case 54:
      return EthernetHelper.compressIPaddress(e.getTxTargetAddress());
    case 55:
      return e.getTxTargetPort();
    case 56:
      return ((e.getRange() == null) ? e.getTxSig() : null);
    case 57:
      return e.getTxId(false);
    case 58:
      return e.getTxLength();
    case 59:
      return e.getTxMOSTFBlockId();
    case 60:
      return e.getTxMOSTFunctionId();
    case 61:
      return e.getTxOpTypeId();
    case 62:
      return e.getTxMOSTSendType();
    case 63:
      return (e.getRange() == null ? e.getTxSigInitValue() : null);
    case 65:
      return e.getDescr();
    case 66:
      // Only visible in the inner-configuration mode, because getColumnCount hides this column
      // otherwise.
      return e.getConfigurationNames();
    default:
      // Reached by the divider columns 44 and 47, by column 64, and by any index outside 0 to 66.
      return null;
    }
  }

  /**
   * calculates the position number (PosNr) for each entry, which is the unique number of each set of entries with same Rx identifier, Rx bus, Rx MOST FBlock id and Rx MOST function id.
   */
  private void initializePositions() {
    // One slot for each CRITERIA_COLUMNS entry, in the same order. The first row always gets
    // PosNr 1, whether or not its criteria are null.
    Object[] criteriaValues = { null, null, null, null };
    // Starts at 0 so the posNr == 0 check below forces the first row to 1.
    int posNr = 0;
    for (AbstractGatewayMatrixEntry e : getEntries()) {
      boolean mustIncrement = false;
      for (int col = 0; col < CRITERIA_COLUMNS.length; col++) {
        Object val = getValueAt(e, CRITERIA_COLUMNS[col]);
        // A criterion differs unless both values are null or they are equal. Example with columns
        // 11, 2, 12, 13: rows (10, X, null, null), (10, X, null, null), (11, X, null, null) get 1,
        // 1, 2.
        if (!((val == null) && (criteriaValues[col] == null)) && (!((val != null) && val.equals(criteriaValues[col])))) {
          mustIncrement = true;
        }
        // Every slot is updated even after a difference is found, so the next row is always
        // compared with the whole previous row.
        criteriaValues[col] = val;
      }
      if (mustIncrement || posNr == 0) {
        posNr++;
      }
      // Numbers only go up, so a later row whose criteria match an earlier group that is not
      // directly above it gets a new number.
      positions.put(e, posNr);
    }
  }

  /**
   * Sorts the entries (for merging multiple senders to one message) and eliminates duplicates (for lines where all columns have the same content)
   */
  private void sortAndEliminateDuplicates() {
    // The same list object as the entries field, so the sort and the removals below change the
    // model's rows directly.
    List<AbstractGatewayMatrixEntry> possibleDuplicates = getEntries();
    // Compares the SORTING_COLUMNS in order (Rx ECU, Rx bus, Tx bus, Rx identifier, ...) and
    // returns the first non-zero result from SortingTableModel.compareObjects.
    Collections.sort(possibleDuplicates, new Comparator<AbstractGatewayMatrixEntry>() {
      @Override
      public int compare(AbstractGatewayMatrixEntry lhs, AbstractGatewayMatrixEntry rhs) {
        for (int col : SORTING_COLUMNS) {
          Object o1 = getValueAt(lhs, col);
          Object o2 = getValueAt(rhs, col);
          int res = SortingTableModel.compareObjects(o1, o2);
          if (res != 0) {
            return res;
          }
        }
        // Collections.sort is stable, so entries that tie on every sorting column keep their
        // earlier relative order.
        return 0;
      }
    });

    // Holds the last kept entry; each following entry is compared only with it, so only duplicates
    // that end up next to each other are removed.
    AbstractGatewayMatrixEntry curr = null;
    Iterator<AbstractGatewayMatrixEntry> i = possibleDuplicates.iterator();
    while (i.hasNext()) {
      AbstractGatewayMatrixEntry next = i.next();
      if ((curr != null) && equals(curr, next)) {
        // Removing through the iterator is what allows deleting from the list while walking over
        // it.
        i.remove();
      } else {
        curr = next;
      }
    }
  }

  /**
   * is true if all columns of both entries are equal (except configuration, as we want to merge them)
   */
  final boolean equals(AbstractGatewayMatrixEntry e1, AbstractGatewayMatrixEntry e2) {
    // Runs up to getColumnCount, so in the single-configuration mode column 66 is not reached;
    // column 0 compares null with null while positions is still empty.
    for (int i = 0; i < getColumnCount(); i++) {
      // don't compare configurations
      if (i != 66) {
        Object v1 = getValueAt(e1, i);
        Object v2 = getValueAt(e2, i);
        // Same reference, including both null, counts as equal; otherwise a null v1 or a failing
        // equals ends the check.
        if (v1 != v2) {
          if ((v1 == null) || !v1.equals(v2)) {
            return false;
          }
        }
      }
    }
    return true;
  }
  
  /**
   * Looks up the row's entry in the current list, so the row index must be valid for it.
   */
  public Bus getGatewayMatrixEntrySourceBus(int row){
    AbstractGatewayMatrixEntry entry = getRowObject(row);
    return entry.getSourceBus();
  }
  
  public Bus getGatewayMatrixEntryDestinationBus(int row){
    AbstractGatewayMatrixEntry entry = getRowObject(row);
    return entry.getDestinationBus();
  }

  /**
   * Returns the set itself rather than a copy.
   */
  public SortedSet<String> getRenamedElements() {
    return renamedElements;
  }

  /** @return config options */
  public ExcelExportOptions getExportOptions() {
    return exportOptions;
  }

  /** set config options */
  public void setConfigExportType(ExcelExportOptions options) {
    // Switching the inner-configuration flag here changes getColumnCount without rebuilding or
    // re-merging the entries.
    exportOptions = options;
  }

  @Override
  public List<AbstractGatewayMatrixEntry> getEntries() {
    return entries;
  }

  /** set entries of the matrix */
  public void setEntries(List<AbstractGatewayMatrixEntry> entries) {
    // Replaces the list without re-sorting or recomputing positions, so column 0 stays null for
    // entries that positions does not hold.
    this.entries = entries;
  }

  public void setRenamedElements(SortedSet<String> renamedElements) {
    // Replaces the set instead of adding to it.
    this.renamedElements = renamedElements;
  }

}
