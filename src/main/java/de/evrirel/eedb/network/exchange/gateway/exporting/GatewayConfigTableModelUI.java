/*
 * Backs the editable gateway configuration table of the exporter GUI. The constructor shows every
 * stored configuration table entry in state UNKNOWN, with no senders. calculateEntries recomputes
 * entries from each ECU's module instances, timeout-controlled transfers and buses. It marks
 * stored entries it finds OLD, creates and registers NEW entries in the configuration for
 * combinations that have none, and appends the leftovers as MISSING. It returns the list without
 * replacing the rows. Edits to four columns write through to the entries, and removeRow also
 * deletes the entry from the configuration.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.ModuleInstance;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.Assert;
import de.tellevo.util.PartitionMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tablemodel for the Gateway exporter GUI.
 */
public class GatewayConfigTableModelUI extends GatewayConfigTableModel {

    /**
     * COL_TP merges all dynamic values into one cell; COL_NM_MSG lists the NM messages comma
     * separated.
     */
    public static final int COL_TP = 11;
    public static final int COL_NM_MSG = 12;

    private static final String GUI_PREFIX = "GatewayConfigTableModel.Table.ColumnHeader.";

    /**
     * Thirteen column classes; the casts in setValueAt depend on column 1 being Integer, 6
     * Boolean, 7 Integer and 8 DiagProtocol.
     */
    private static final Class<?>[] COLUMN_CLASSES = { String.class, Integer.class, String.class, String.class,
            String.class, String.class, Boolean.class, Integer.class, ConfigTableEntry.DiagProtocol.class, String.class,
            String.class, String.class, String.class };

    private static final String[] COLUMN_NAMES = { ExchangeResources.getString(GUI_PREFIX + "Gateway"),
            ExchangeResources.getString(GUI_PREFIX + "Codierreihenfolge"),
            ExchangeResources.getString(GUI_PREFIX + "Steuergeraet"),
            ExchangeResources.getString(GUI_PREFIX + "SGIdentnummer"), ExchangeResources.getString(GUI_PREFIX + "TP2"),
            ExchangeResources.getString(GUI_PREFIX + "Bussystem"), ExchangeResources.getString(GUI_PREFIX + "KS"),
            ExchangeResources.getString(GUI_PREFIX + "DTC3"), ExchangeResources.getString(GUI_PREFIX + "Diagnose"),
            ExchangeResources.getString(GUI_PREFIX + "FRTP"), ExchangeResources.getString(GUI_PREFIX + "EmpfangsID"),
            ExchangeResources.getString(GUI_PREFIX + "TP2Dyn"), ExchangeResources.getString(GUI_PREFIX + "NM") };

    /**
     * Factory used to read ECUs and to register ECUs and new entries. It is assigned after the
     * superclass constructor and the column setup.
     */
    private final Factory fct;
    
    /**
     * There is one index array for each of the 13 columns, and each starts with its own column
     * index. For example, the array for column 2 is 2, 3, 0, 5, 10, and from column 4 on only
     * column 0 follows.
     */
    private static final int[][] SORTING_COLUMNS = new int[][] { new int[] { 0, 1, 3, 2, 5, 10 },
            new int[] { 1, 0, 3, 2, 5, 10 }, new int[] { 2, 3, 0, 5, 10 }, new int[] { 3, 2, 0, 5, 10 },
            new int[] { 4, 0 }, new int[] { 5, 0 }, new int[] { 6, 0 }, new int[] { 7, 0 }, new int[] { 8, 0 },
            new int[] { 9, 0 }, new int[] { 10, 0 }, new int[] { 11, 0 }, new int[] { 12, 0 } };

    
    /**
     * Default Constructor.
     * 
     * @param c configuration in use
     * @param pFct Factory
     */
    public GatewayConfigTableModelUI(Configuration c, Factory pFct) {
        super(pFct, c);
        setColumnClasses(COLUMN_CLASSES);
        setColumnNames(COLUMN_NAMES);
        setSortingColumns(SORTING_COLUMNS);
        fct = pFct;
        //in the beginning there are no senders
        Collection<ECU> senders = Collections.emptySet();
        for (ConfigTableEntry cE : getConfiguration().getConfigTableEntries()) {
            // Rows keep state UNKNOWN until entries are recomputed.
            addRowObject(new GatewayConfigTableModel.Entry(cE, senders, GatewayConfigTableModel.Entry.State.UNKNOWN));
        }
    }

    @Override
    public Configuration getConfiguration() {
        return super.getConfiguration();
    }
    
    /**
     * Builds a list of all (missing, old, new) {@link GatewayConfigTableModel.Entry Entries} considering the
     * gateway's current transfers and assigned modules.
     * 
     * @return actual input entries
     */
    public List<GatewayConfigTableModel.Entry> calculateEntries() {
        List<GatewayConfigTableModel.Entry> entries = new ArrayList<GatewayConfigTableModel.Entry>();
        // Every ECU read from the configuration is registered with the factory, and the instance
        // returned is the one used for lookups.
        for (ECU gw : fct.readAllObjectsFromConfiguration(getConfiguration(), ECU.class)) {
            ECU registeredGW = fct.registerObject(gw);
            addOldOrNewEntriesForGateway(entries, registeredGW);
        }
        // Must run after all gateways are processed, because it keeps only stored entries that
        // none of the collected entries refer to.
        addMissingEntries(entries);
        return entries;
    }

    private void addOldOrNewEntriesForGateway(Collection<GatewayConfigTableModel.Entry> entries, ECU gw) {
        for (ModuleInstance i : gw.getModuleInstances(getConfiguration())) {
            // Only module instances whose module is a processing module contribute entries.
            if (i.getModule() instanceof AbstractProcessingModule) {
                AbstractProcessingModule<?> p = (AbstractProcessingModule<?>) i.getModule();
                List<AbstractTransfer> trans = new ArrayList<AbstractTransfer>();
                // Only transfers that are timeout controlled for this gateway are kept. The
                // filtered list is built once per module instance and reused for each of its
                // buses.
                for (Object o : p.getTransfers(getConfiguration())) {
                    AbstractTransfer t = (AbstractTransfer) o;
                    if (t.isTimeOutControlled(getConfiguration(), gw)) {
                        trans.add(t);
                    }
                }
                for (Bus b : i.getBusses(getConfiguration())) {
                    for (AbstractTransfer t : trans) {
                        // Senders come grouped by an integer key, which is passed on as the
                        // protocol id. Example: keys 1 and 2 with senders only under 2 produce a
                        // single entry, for protocol id 2.
                        PartitionMap<Integer, ECU> senders = getSenders(b, t);
                        for (Integer k : senders.keySet()) {
                            if (!senders.getPartition(k).isEmpty()) {
                                entries.add(createOldOrNewEntry(gw, b, t, k, senders.getPartition(k)));
                            }
                        }
                    }
                }
            }
        }
    }

    private void addMissingEntries(Collection<GatewayConfigTableModel.Entry> oldOrNewEntries) {
        // A copy of the stored entries, so removals do not touch the configuration. Matching
        // follows ConfigTableEntry's equals and hashCode.
        HashSet<ConfigTableEntry> configEntries = new HashSet<ConfigTableEntry>(
                getConfiguration().getConfigTableEntries());
        for (GatewayConfigTableModel.Entry e : oldOrNewEntries) {
            configEntries.remove(e.getConfigTableEntry());
        }
        // One empty sender set is shared by all MISSING entries.
        Collection<ECU> senders = Collections.emptySet();
        for (ConfigTableEntry configEntry : configEntries) {
            oldOrNewEntries.add(new GatewayConfigTableModel.Entry(configEntry, senders, GatewayConfigTableModel.Entry.State.MISSING));
        }
    }

    private GatewayConfigTableModel.Entry createOldOrNewEntry(ECU gw, Bus b, AbstractTransfer t, Integer protId, Set<ECU> senders) {
        Assert.isNotNull(fct);
        ConfigTableEntry configEntry = getConfiguration().getConfigTableEntry(gw, t, b, protId);
        // No stored entry exists for this gateway, transfer, bus and protocol id, so one is added
        // to the configuration and registered as NEW. calculateEntries therefore changes the
        // configuration.
        if (configEntry == null) {
            configEntry = getConfiguration().addConfigTableEntry(gw, t, b, protId);
            configEntry = fct.registerNewObject(configEntry);
            return new GatewayConfigTableModel.Entry(configEntry, senders, GatewayConfigTableModel.Entry.State.NEW);
        }
        // An existing entry without a protocol id gets the key it was matched with.
        if (configEntry.getProtocolId() == null) {
            configEntry.setProtocolId(protId);
        }
        return new GatewayConfigTableModel.Entry(configEntry, senders, GatewayConfigTableModel.Entry.State.OLD);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt(int pRowIndex, int pColumnIndex) {
        GatewayConfigTableModel.Entry e = getRowObject(pRowIndex);
        switch (pColumnIndex) {
            case COL_TP:
                return getTP(e);
            case COL_NM_MSG:
                return CollectionsOps.commaSeparatedList(e.getNmMsgs());
            default:
                return super.getValueAt(pRowIndex, pColumnIndex);
        }
    }

    private String getTP(GatewayConfigTableModel.Entry e) {
        String sep = ", ";
        String tp1 = GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(0));
        String tp2 = GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(1));
        String tp3 = GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(2));
        String remainingTps = GatewayConfigTableModel.Entry.getIntsAsHex(e.getRemainingDynTps(3));
        String[] tps = { tp1, tp2, tp3, remainingTps };
        StringBuffer sb = new StringBuffer();
        // Null and empty parts are skipped, and the rest are joined with ", ". Example: "0x0012",
        // null, "0x0034", "" gives "0x0012, 0x0034".
        for (String s : tps) {
            if (s == null || s.isEmpty())
                continue;
            sb.append((sb.length() > 0) ? sep + s : s);
        }
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
     */
    @Override
    public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
        GatewayConfigTableModel.Entry e = getRowObject(pRowIndex);
        // Only the columns that isCellEditable allows write to the entry, and each cast expects
        // that column's class. The update event is fired for any column.
        switch (pColumnIndex) {
            case 1:
                e.setCode((Integer) pValue);
                break;
            case 6:
                e.setKS((Boolean) pValue);
                break;
            case 7:
                e.setDTC3((Integer) pValue);
                break;
            case 8:
                e.setDiagProtocol((ConfigTableEntry.DiagProtocol) pValue);
                break;
        }
        fireTableCellUpdated(pRowIndex, pColumnIndex);
    }

    /**
     * Returns a view representation of the column
     * 
     * @param pColumnIndex modelIndex
     * @return size in pixel or <code>null</code>
     */
    public static Integer preferredColumnWidth(int pColumnIndex) {
        // Widths exist only for columns 1, 3, 6, 7, 9 and COL_TP.
        switch (pColumnIndex) {
            case 1:
                return 35;
            case 3:
                return 35;
            case 6:
                return 15;
            case 7:
                return 55;
            case 9:
                return 50;
            case COL_TP:
                return 40;
            default:
                return null;
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        // These are the same four columns that setValueAt writes.
        return col == 1 || col == 6
                || col == 7 || col == 8;
    }

    @Override
    protected Object getKS(GatewayConfigTableModel.Entry e) {
        // A Boolean is returned to match the Boolean class of column 6, the KS column that
        // setValueAt edits.
        return e.isKs();
    }

    @Override
    public void removeRow(int i) {
        GatewayConfigTableModel.Entry e = getRowObject(i);
        // The configuration table entry is removed from the configuration before the row itself.
        // The assertion requires that entry to belong to this model's configuration.
        if (e.getConfigTableEntry() != null) {
            Assert.isEqual(e.getConfigTableEntry().getConfiguration(), getConfiguration());
            getConfiguration().removeConfigTableEntry(e.getConfigTableEntry());
        }
        super.removeRow(i);
    }
}
