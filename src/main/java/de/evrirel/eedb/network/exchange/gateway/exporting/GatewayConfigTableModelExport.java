/*
 * Builds a read-only table model that exports one gateway's configuration table, with one extra
 * text column for each function cluster contained in the configuration. The constructor drops
 * clusters the configuration does not contain and fixes the column names and classes. Building the
 * names also sorts the clusters, and the cluster column lookup depends on that order. It then adds
 * a row for every configuration entry of the given gateway, marked OLD when it has senders and
 * MISSING otherwise. getValueAt serves a synthetic gateway row at index 0, then reads the
 * remaining rows one lower and the columns one higher from the parent model.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.can.AbstractProcessingModule;
import de.evrirel.eedb.network.businessobjects.can.AbstractTransfer;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.wus.WUSEcuAssignment;
import de.evrirel.eedb.network.businessobjects.wus.WUSFunctionCluster;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.sessionmanagement.ConfigTableEntry;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Table model for the Gateway's configuration table with a special data export view including function clusters.
 */
public class GatewayConfigTableModelExport extends GatewayConfigTableModel {

    /**
     * Resource key prefix; each header text is looked up as this prefix followed by a column key.
     */
    private static final String PREFIX = "GatewayConfigTableModelExport.Table.ColumnHeader.";

    /**
     * These indices are compared with the column index after getValueAt has added one, so export
     * column 10 is COL_TP01 and export column 14 is COL_NM_MSG.
     */
    public static final int COL_TP01 = 11;
    public static final int COL_TP02 = 12;
    public static final int COL_TP03 = 13;
    public static final int COL_TP04 = 14;
    public static final int COL_NM_MSG = 15;
    /**
     * Export column 15, the first column after the 15 static ones, becomes 16 after the shift, and
     * getCluster maps it to clusters.get(0).
     */
    public static final int COL_FIRST_CLUSTER = 16;

    /**
     * One class for each static column, in the same order as STATIC_COL_NAMES;
     * calculateColumnClasses appends one String.class for each cluster.
     */
    private static final Class<?>[] STATIC_COLUMN_CLASSES = { Integer.class, String.class, String.class, String.class,
            String.class, Boolean.class, Integer.class, ConfigTableEntry.DiagProtocol.class, String.class, String.class,
            String.class, String.class, String.class, String.class, String.class};

    /**
     * Fifteen static headers; the four columns at indices 10 to 13 reuse one header key, and the
     * fourth of them collects every value from the fourth on.
     */
    private static final String[] STATIC_COL_NAMES = { ExchangeResources.getString(PREFIX + "Codierreihenfolge"),
            ExchangeResources.getString(PREFIX + "Steuergeraet"),
            ExchangeResources.getString(PREFIX + "SGIdentnummer"), ExchangeResources.getString(PREFIX + "TP2"),
            ExchangeResources.getString(PREFIX + "Bussystem"), ExchangeResources.getString(PREFIX + "KS"),
            ExchangeResources.getString(PREFIX + "DTC3"), ExchangeResources.getString(PREFIX + "Diagnose"),
            ExchangeResources.getString(PREFIX + "FRTP"), ExchangeResources.getString(PREFIX + "EmpfangsID"),
            ExchangeResources.getString(PREFIX + "TP2Dyn"), ExchangeResources.getString(PREFIX + "TP2Dyn"),
            // for the very rare case there are more than 3 dynamik parts
            ExchangeResources.getString(PREFIX + "TP2Dyn"), ExchangeResources.getString(PREFIX + "TP2Dyn"),
            ExchangeResources.getString(PREFIX + "NM"), };
    
    /**
     * Export column of row 0 that shows the gateway name.
     */
    private static final int FST_COL = 1;

    /**
     * Holds only clusters the configuration contains, sorted by order number; the element at index
     * i feeds cluster column COL_FIRST_CLUSTER + i in the shifted numbering.
     */
    private List<WUSFunctionCluster> clusters;
    private final ECU gw;

    /**
     * Default constructor.
     * 
     * @param ff Factory
     * @param c Configuration currently used
     * @param pGw Gateway to export
     */
    public GatewayConfigTableModelExport(Factory ff, Configuration c, ECU pGw) {
        super(ff, c);
        gw = pGw;
        clusters = new ArrayList<WUSFunctionCluster>();
        // The clusters are read from the factory, and the loop below removes every cluster the
        // configuration does not contain.
        clusters.addAll(ff.readAllObjects(WUSFunctionCluster.class));
        Iterator<WUSFunctionCluster> iterator = clusters.iterator();
        while (iterator.hasNext()) {
            WUSFunctionCluster cluster = iterator.next();
            if (!c.contains(cluster)) {
                iterator.remove();
            }
        }
        // Names must be computed before any cluster value is read, because calculateColumnNames
        // sorts clusters in place.
        setColumnNames(calculateColumnNames());
        setColumnClasses(calculateColumnClasses());
        for (ConfigTableEntry e : getConfiguration().getConfigTableEntries()) {
            // This is an identity comparison, so only entries that refer to this exact gateway
            // instance become rows.
            if (e.getGateway() == gw) {
                AbstractTransfer t = e.getTransfer();
                AbstractProcessingModule<?> mod = t.getOwner();
                Bus bus = e.getBus();
                // An entry counts as current only if its transfer is timeout controlled for gw,
                // the transfer's owning module sits on gw, and that module connects to the entry's
                // bus. Its senders then decide between OLD and MISSING, and every other entry is
                // MISSING with no senders.
                if (t.isTimeOutControlled(getConfiguration(), gw)
                        && gw.getModules(getConfiguration()).contains(mod)
                        && mod.getConnectedBusses(getConfiguration(), gw).contains(bus)) {
                    Collection<ECU> senders = getSenders(e);
                    if (senders.isEmpty()) {
                        addRowObject(new GatewayConfigTableModel.Entry(e, senders,
                                GatewayConfigTableModel.Entry.State.MISSING));
                    } else {
                        addRowObject(new GatewayConfigTableModel.Entry(e, senders,
                                GatewayConfigTableModel.Entry.State.OLD));
                    }
                } else {
                    Set<ECU> senders = Collections.emptySet();
                    addRowObject(new GatewayConfigTableModel.Entry(e, senders,
                            GatewayConfigTableModel.Entry.State.MISSING));
                }
            }
        }
        fireTableDataChanged();
    }
    
    private String[] calculateColumnNames() {
        // Example: with 3 clusters the array holds 18 names, the last 3 being cluster names.
        String[] columns = new String[STATIC_COL_NAMES.length + clusters.size()];
        System.arraycopy(STATIC_COL_NAMES, 0, columns, 0, STATIC_COL_NAMES.length);
        // Sorts the shared list in ascending order number, so header order and the index used by
        // getCluster stay aligned.
        Collections.sort(clusters, new Comparator<WUSFunctionCluster>() {
            @Override
            public int compare(WUSFunctionCluster o1, WUSFunctionCluster o2) {
                return o1.getOrderNumber() - o2.getOrderNumber();
            }
        });
        int i = STATIC_COL_NAMES.length;
        for (WUSFunctionCluster clu : clusters) {
            columns[i] = clu.getExtendedName();
            ++i;
        }
        return columns;
    }

    private Class<?>[] calculateColumnClasses() {
        Class<?>[] columns = new Class<?>[STATIC_COLUMN_CLASSES.length + clusters.size()];
        System.arraycopy(STATIC_COLUMN_CLASSES, 0, columns, 0, STATIC_COLUMN_CLASSES.length);
        int i = STATIC_COLUMN_CLASSES.length;
        // Every cluster column holds text, either "X" or empty.
        for (int j = 0; j < clusters.size(); ++j) {
            columns[i] = String.class;
            ++i;
        }
        return columns;
    }

    @Override
    public Object getValueAt(int pRow, int pColumnIndex) {
        int row = pRow;
        // Row 0 is synthetic and only answers the gateway name and protocol id columns; every
        // other cell of it is empty.
        if (row == 0) {
            switch (pColumnIndex) {
                //first row contains Gateway value and GW name is in the additional first Column
                case -1:
                    return gw.getName();
                case FST_COL:
                    return gw.getName();
                case 2:
                    return gw.getProtocolIdAsHexString();
                default:
                    return null;
            }
        } else {
            // Model row n > 0 is row object n - 1.
            row--;
        }
        // Export columns have no counterpart for the parent's column 0, so export column n is read
        // as column n + 1; for example export column 15 becomes 16, which is COL_FIRST_CLUSTER.
        int columnIndex = pColumnIndex + 1;
        GatewayConfigTableModel.Entry e = getRowObject(row);
        if (columnIndex >= COL_FIRST_CLUSTER) {
            WUSFunctionCluster cluster = getCluster(columnIndex);
            // A cell is marked "X" when at least one sender ECU is assigned to that cluster; a
            // column beyond the cluster count yields a null cluster and so an empty cell.
            return clusterContainsOneEcu(cluster, e.getSenders()) ? "X" : "";
        } else {
            switch (columnIndex) {
                case COL_TP01:
                    return GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(0));
                case COL_TP02:
                    return GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(1));
                case COL_TP03:
                    return GatewayConfigTableModel.Entry.getIntAsHex("0x%04x", e.getDynTp(2));
                case COL_TP04:
                    // The dynamic values from index 3 onward all go into this one cell.
                    return GatewayConfigTableModel.Entry.getIntsAsHex(e.getRemainingDynTps(3));
                case COL_NM_MSG:
                    return CollectionsOps.commaSeparatedList(e.getNmMsgs());
                default:
                    // The parent receives both the lowered row and the raised column.
                    return super.getValueAt(row, columnIndex);
            }
        }
    }

    /**
     * Checks, if the specified cluster contains at least one of the specified ECUs.
     * 
     * @param _cluster the cluster to test
     * @param _ecus the list of ECUs to look for
     * @return <code>true</code> if any of the ECUs is contained in the cluster, <code>false</code> otherwise
     */
    private boolean clusterContainsOneEcu(WUSFunctionCluster _cluster, Collection<? extends ECU> _ecus) {
        // A null cluster, or no ECUs to look for, yields false without reading any assignments.
        if (_cluster == null || _ecus == null || _ecus.isEmpty()) {
            return false;
        }
        for (WUSEcuAssignment ecuAss : _cluster.getEcuAssignments(false)) {
            if (_ecus.contains(ecuAss.getEcu())) {
                return true;
            }
        }
        return false;
    }

    private WUSFunctionCluster getCluster(int columnIndex) {
        // Example: column 17 gives idx 1, the second sorted cluster; any index outside the list
        // gives null.
        int idx = columnIndex - COL_FIRST_CLUSTER;
        if(idx >= 0 && idx < clusters.size()){
            return clusters.get(idx);
        }
        return null;
    }
    
    @Override
    public boolean isCellEditable(int pRow, int pCol) {
        // The export view is never editable.
        return false;
    }

    @Override
    protected Object getKS(GatewayConfigTableModel.Entry e) {
        // KS is rendered as the text "1" or as an empty string, not as a boolean.
        return e.isKs() ? "1" : "";
    }

    /**
     * Gets the gateway this table model belongs to.
     * @return gateway shown in this table
     */
    public ECU getGateway() {
        return this.gw;
    }
    
    @Override
    public int[] getSortingColumns(int col) {
        // The same key order 0, 2, 1, 4, 9 is returned whatever column is asked for.
        return new int[] { 0, 2, 1, 4, 9 };
    }

    @Override
    public int getRowCount() {
        // first row is reused for Gateway Name and ProtId -> therefore we have getRowCount+1 rows
        return super.getRowCount() + 1;
    }
    
    /**
     * Gets the number of clusters existing in this table.
     * @return number of clusters
     */
    public int getNumberOfClusters() {
        return this.clusters.size();
    }
    
    /**
     * Header text for the merged sheet cell above the cluster columns.
     */
    public String getFunctionClusterHeadline() {
        return ExchangeResources.getString(PREFIX + "FunctionCluster");
    }
}
