/*
 * Builds the rows of the LIN node attribute table: one row per distinct non-master ECU found on
 * the bus across all sub-configurations of the given configuration. The constructor collects those
 * ECUs and records in a PartitionMap, keyed by 1-based row number, every configuration in which
 * each ECU appears. getValueAt then turns an ECU into display values: hex-formatted IDs,
 * newline-joined frame lists ordered by identifier, and its configurations' names via
 * StringUtilities.asSortedName. The export options decide whether the last column, the
 * configuration names, is shown.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ConfigurableFrameItem;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.sessionmanagement.Configuration;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.swing.table.SortableOverColumns;
import de.tellevo.util.NumberOps;
import de.tellevo.util.PartitionMap;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class KMatrixLinNodeAttributesTableModel extends AbstractTableModel implements SortableOverColumns
{
    private final static String TBD = "tbd";
    private static final String GUI_PREFIX = "KMatrixLinNodeAttributes.Table.ColumnHeader.";
    public final static String SLAVE = ExchangeResources.getString(GUI_PREFIX + "Slave");
    public final static String PROTOCOL = ExchangeResources.getString(GUI_PREFIX + "Protocol");
    public final static String RESPONSEERROR = ExchangeResources.getString(GUI_PREFIX + "ResponseError");
    public final static String NAD = ExchangeResources.getString(GUI_PREFIX + "NAD");
    public final static String CONFRAMES = ExchangeResources.getString(GUI_PREFIX + "ConFrames");
    public final static String MESSAGEIDS = ExchangeResources.getString(GUI_PREFIX + "MessageIDs");
    public final static String P2MIN = ExchangeResources.getString(GUI_PREFIX + "P2min");
    public final static String STMIN = ExchangeResources.getString(GUI_PREFIX + "STmin");
    public final static String SUPPLIERID = ExchangeResources.getString(GUI_PREFIX + "SupplierID");
    public final static String FUNCTIONID = ExchangeResources.getString(GUI_PREFIX + "FunctionID");
    public final static String VARIANTID = ExchangeResources.getString(GUI_PREFIX + "VariantID");
    public final static String CONFIGURATIONS = ExchangeResources.getString(GUI_PREFIX + "Configurations");
    /**
     * Order must match the COL_ indices below, because getColumnName indexes this array by column;
     * Configurations must stay last, because getColumnCount hides that column by dropping the
     * final entry.
     */
    protected final static String[] COLUMN_NAMES = new String[] { SLAVE, PROTOCOL, RESPONSEERROR, NAD, CONFRAMES, MESSAGEIDS, P2MIN, STMIN,
            SUPPLIERID, FUNCTIONID, VARIANTID, CONFIGURATIONS };
    public static final int COL_SLAVE = 0;
    public static final int COL_PROTOCOL = 1;
    public static final int COL_RESPONSEERROR = 2;
    public static final int COL_NAD = 3;
    public static final int COL_CONFRAMES = 4;
    public static final int COL_MESSAGEIDS = 5;
    public static final int COL_P2MIN = 6;
    public static final int COL_STMIN = 7;
    public static final int COL_SUPPLIERID = 8;
    public static final int COL_FUNCTIONID = 9;
    public static final int COL_VARIANTID = 10;
    public static final int COL_CONFIGURATIONS = 11;

    /**
     * Has a single entry, so getSortingColumns yields the slave column for selectedColumn 0, and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    private final static int[][] SORTING_COLUMNS = new int[][] { { COL_SLAVE } };

    private Bus bus;
    private Configuration configuration;
    private List<ECU> nodes;
    /**
     * Keys are 1-based row numbers, one more than the table row index, each mapped to the
     * configurations in which that row's ECU is present.
     */
    PartitionMap<Integer, Configuration> rowNumber2ConfigurationsMap = new PartitionMap<Integer, Configuration>();
    private ExcelExportOptions options;

    public KMatrixLinNodeAttributesTableModel(Configuration configuration, LINBus bus, ExcelExportOptions configExportType)
    {
        // Options are set first because getColumnCount reads them; nodes are computed last because
        // calculateNodes needs the configuration and the bus.
        setConfigExportType(configExportType);
        setConfiguration(configuration);
        setBus(bus);
        calculateNodes();
    }

    private void calculateNodes()
    {
        List<ECU> ecusList = new ArrayList<ECU>();
        // Next row number to assign, 1-based to match findEcuIndex. Example: sub-configurations C1
        // with E1 and E2, and C2 with E2 and E3, give nodes [E1, E2, E3] and the map 1→{C1},
        // 2→{C1, C2}, 3→{C2}.
        int columnNumber = 1;

        List<Configuration> configs = getConfiguration().getAllSubConfigurations(true);
        for (Configuration currentConfiguration : configs)
        {
            List<ECU> ecus = getBus().getECUs(currentConfiguration);
            for (ECU ecu : ecus)
            {
                // LIN masters never get a row; only the remaining nodes are listed.
                if (ecu.isLinMaster())
                {
                    continue;
                }

                // An ECU already listed only adds the current configuration to its existing row,
                // so each ECU object appears once, however many configurations contain it.
                int ecuIndex = findEcuIndex(ecusList, ecu);
                if (ecuIndex != -1)
                {
                    rowNumber2ConfigurationsMap.putPartitionElement(Integer.valueOf(ecuIndex), currentConfiguration);
                    continue;
                }

                ecusList.add(ecu);
                rowNumber2ConfigurationsMap.putPartitionElement(Integer.valueOf(columnNumber), currentConfiguration);
                columnNumber++;
            }
        }

        setNodes(ecusList);
    }

    /**
     * Returns the 1-based position of the ECU in the list, or -1 if it is absent; it compares by
     * identity, so an equal but distinct ECU object would get a row of its own.
     */
    private int findEcuIndex(List<ECU> ecus, ECU ecuToBeFound)
    {
        for (int ecuIndex = 1; ecuIndex <= ecus.size(); ecuIndex++)
        {
            if (ecus.get(ecuIndex - 1) == ecuToBeFound)
            {
                return ecuIndex;
            }
        }
        return -1;
    }

    public int getInitiallySelectedColumn()
    {
        return 0;
    }

    public Object getRowObject(int rowIndex)
    {
        return getNodes().get(rowIndex);
    }

    public int[] getSortingColumns(int selectedColumn)
    {
        return SORTING_COLUMNS[selectedColumn];
    }

    public int getRowCount()
    {
        return getNodes().size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        ECU ecu = (ECU) getRowObject(rowIndex);
        // Adds 1 because the partition map is keyed by 1-based row numbers.
        List<Configuration> configurations = getConfigurations(rowIndex + 1);
        return getValueAt(ecu, columnIndex, configurations);
    }

    /**
     * Only the configuration-name column uses the configurations argument; the ID, timing and
     * frame columns are read for the model's own configuration. Unknown column indices give null.
     */
    private Object getValueAt(final ECU ecu, int columnIndex, List<Configuration> configurations)
    {
        switch (columnIndex)
        {
            case COL_SLAVE:
                return ecu.getName();
            case COL_RESPONSEERROR:
                return ecu.getLinResponseError() != null ? ecu.getLinResponseError().getName() : null;
            case COL_NAD:
                // NAD is converted to a hex string with argument 2; the supplier and function IDs
                // below pass 4 and the variant passes 2, and each of those three shows "tbd"
                // instead when its value is null.
                return NumberOps.convertToHexString(ecu.getLinConfiguredNAD(), 2);
            case COL_PROTOCOL:
                return ecu.getLinProtocolVersionAsString();

            case COL_CONFRAMES:
                return getConFrames(ecu);
            case COL_MESSAGEIDS:
                return getMessageIDs(ecu);
            case COL_P2MIN:
                return NumberOps.convertBigDecimalToString(ecu.getLinP2Min(getConfiguration()), 2);
            case COL_STMIN:
                return NumberOps.convertBigDecimalToString(ecu.getLinSTMin(getConfiguration()), 2);

            case COL_SUPPLIERID:
                return ecu.getLinSupplierId(getConfiguration()) == null ? TBD : NumberOps.convertToHexString(ecu.getLinSupplierId(getConfiguration()), 4);
            case COL_FUNCTIONID:
                return ecu.getLinFunctionId(getConfiguration()) == null ? TBD : NumberOps.convertToHexString(ecu.getLinFunctionId(getConfiguration()), 4);
            case COL_VARIANTID:
                return ecu.getLinVariant(getConfiguration()) == null ? TBD : NumberOps.convertToHexString(ecu.getLinVariant(getConfiguration()), 2);

            case COL_CONFIGURATIONS:
                return getConfigurationNamesAsString(configurations);
            default:
                return null;
        }
    }

    /**
     * Joins the identifiers with "\n" as hex strings (argument 4), in the same sorted order as
     * getConFrames, so line n of the message ID cell belongs to line n of the frame cell.
     */
    private Object getMessageIDs(ECU ecu)
    {
        return CollectionsOps.insertSeparator(getConfigurableFrameItems(ecu), "\n",
                new CollectionsOps.ObjectWriter<ConfigurableFrameItem>()
                {

                    @Override
                    public String write(ConfigurableFrameItem obj)
                    {
                        return NumberOps.convertToHexString(obj.getIdentifier(), 4);
                    }
                });
    }

    private Object getConFrames(ECU ecu)
    {
        return CollectionsOps.insertSeparator(getConfigurableFrameItems(ecu), "\n",
                new CollectionsOps.ObjectWriter<ConfigurableFrameItem>()
                {

                    @Override
                    public String write(ConfigurableFrameItem obj)
                    {
                        return obj.getFrame().getName();
                    }
                });
    }

    /**
     * Sorts a new ArrayList copy, so the collection returned by the ECU keeps its own order.
     */
    private List<ConfigurableFrameItem> getConfigurableFrameItems(ECU ecu)
    {
        List<ConfigurableFrameItem> list = new ArrayList<ConfigurableFrameItem>(ecu.getLinConfigurableFrameItems(getConfiguration()));
        Collections.sort(list, new Comparator<ConfigurableFrameItem>()
        {

            @Override
            public int compare(ConfigurableFrameItem o1, ConfigurableFrameItem o2)
            {
                // Items with a null identifier sort first, and two nulls compare equal; for
                // example, identifiers b, null, a with a < b end up as null, a, b.
                if (o1.getIdentifier() == null || o2.getIdentifier() == null)
                {
                    return o1.getIdentifier() == null ? (o2.getIdentifier() == null ? 0 : -1) : 1;
                }
                return o1.getIdentifier().compareTo(o2.getIdentifier());
            }
        });

        return list;
    }

    private List<Configuration> getConfigurations(int rowIndex)
    {
        // Returns a new list, so changes made by callers do not reach the partition stored in the
        // map.
        return new ArrayList<Configuration>(rowNumber2ConfigurationsMap.getPartition(Integer.valueOf(rowIndex)));
    }

    private String getConfigurationNamesAsString(List<Configuration> configurations)
    {
        return StringUtilities.asSortedName(configurations);
    }
    
    public Bus getBus()
    {
        return bus;
    }

    public void setBus(Bus bus)
    {
        this.bus = bus;
    }

    public Configuration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(Configuration configuration)
    {
        this.configuration = configuration;
    }

    @Override
    public int getColumnCount()
    {
        // Without the inner-config option the count is 11 and the final Configurations column is
        // left out; with it, all 12 columns are shown.
        return !options.isInnerConfig() ? COLUMN_NAMES.length - 1 : COLUMN_NAMES.length;
    }

    public List<ECU> getNodes()
    {
        return nodes;
    }

    /**
     * Receives the list built in calculateNodes; table row i is element i.
     */
    private void setNodes(List nodes)
    {
        this.nodes = nodes;
    }

    @Override
    public String getColumnName(int column)
    {
        return COLUMN_NAMES[column];
    }

    public ExcelExportOptions getOptions()
    {
        return options;
    }

    public void setConfigExportType(ExcelExportOptions configExportType)
    {
        options = configExportType;
    }
}
