/*
 * Compares two K-matrix Excel workbooks. getSheetType classifies each sheet by name, and
 * getSheetInfos turns that into a SheetInfo with the row key columns; for matrix sheets it picks
 * the keys by the class of the filter's first bus. compare feeds both files and the list to an
 * ExcelComparator and writes any error text to the error stream.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.businessobjects.ethernet.EthernetBus;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterKMatrix;
import de.tellevo.diff.excel.ExcelComparator;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ExportDiffKMatrix extends ExportDiff
{
    /**
     * The leading space makes these match a separate word, so "LIN1 ST" is a schedule sheet but
     * "LIN1ST" is not.
     */
    private static final String ST = " ST";
    private static final String NA = " NA";
    
    /**
     * CAN and LIN keys are identical; FlexRay matches on PDU instead of Botschaft, and Ethernet
     * adds Frame and PDU-ID.
     */
    public static final String[] CAN_KEY_COLS               = new String[] { "Botschaft",  "Signal", "StartByte", "StartBit", "Signalsendeart" };
    public static final String[] LIN_KEY_COLS               = new String[] { "Botschaft",  "Signal", "StartByte", "StartBit", "Signalsendeart" };
    public static final String[] FR_KEY_COLS                = new String[] { "PDU",        "Signal", "StartByte", "StartBit", "Signalsendeart" };
    public static final String[] ETHERNET_KEY_COLS          = new String[] { "Frame", "PDU-ID [hex]",        "Signal", "StartByte", "StartBit", "Signalsendeart" };
    public static final String[] LIN_ST_COLS                = new String[] { "Schedule-Tabelle",  "Nr.",  "ID [hex]" };
    public static final String[] LIN_NA_COLS                = new String[] { "Slave" };
    public static final String[] NO_KEY_COLS                = new String[] { };    
    
    public ExportDiffKMatrix(AbstractExportFilter filter)
    {
        super(filter);
    }

    private static SheetType getSheetType(String sheetName)
    {
        // Order matters: "Bus ST" ends with " ST" and "Bus ST 2" contains " ST ", so both give
        // LIN_ST; ST is tested before NA, so "X ST NA" is LIN_ST; "InhaltEID" is tested first
        // because the "Inhalt" prefix would also catch it.
        if (sheetName.equals("Deckblatt"))
            return SheetType.COVER;
        
        if (sheetName.endsWith(ST) || sheetName.indexOf(ST + " ") != -1)
            return SheetType.LIN_ST;

        if (sheetName.endsWith(NA) || sheetName.indexOf(NA + " ") != -1)
            return SheetType.LIN_NA;
        
        if (sheetName.equals("Historie"))
            return SheetType.HISTORY;

        if (sheetName.startsWith("InhaltEID"))
            return SheetType.INHALT_EID;
        
        if (sheetName.startsWith("Inhalt"))
            return SheetType.INHALT;
        
        return SheetType.MATRIX;
    }

    private static String[] getKeyColumns(Class<? extends Bus> busClass)
    {
        // Classes are compared exactly, so a subclass of LINBus, FlexRayChannel or EthernetBus
        // gets the CAN key columns.
        if (busClass == LINBus.class)
            return LIN_KEY_COLS;
        else if (busClass == FlexRayChannel.class)
            return FR_KEY_COLS;
        else if (busClass == EthernetBus.class)
            return ETHERNET_KEY_COLS;
        else // CAN and everything else
            return CAN_KEY_COLS;
    }

    public static List<SheetInfo> getSheetInfos(File file, ExportFilterKMatrix filter)
    {
        final Collection<? extends Bus> busses = filter.getBusses();
        
        // Only the first bus's class is used, so every matrix sheet shares its keys; with no
        // busses the returned list is empty.
        return !busses.isEmpty() ? getSheetInfos(file, busses.iterator().next().getClass()) : new ArrayList<SheetInfo>();
    }

    public static List<SheetInfo> getSheetInfos(File file, Class<? extends Bus> busClass)
    {
        final List<SheetInfo> sheetInfos = new ArrayList<SheetInfo>();

        for (String name : ExcelComparator.getSheetNames(file))
        {
            SheetType sheetType = getSheetType(name);

            switch (sheetType)
            {
                case COVER:
                    sheetInfos.add(new SheetInfo(name, sheetType, NO_KEY_COLS));
                    break;
                case LIN_ST:
                    sheetInfos.add(new SheetInfo(name, sheetType, LIN_ST_COLS));
                    break;
                case LIN_NA:
                    sheetInfos.add(new SheetInfo(name, sheetType, LIN_NA_COLS));
                    break;
                // Catches MATRIX, INHALT and INHALT_EID; all three are stored as MATRIX with the
                // bus key columns, so the INHALT kinds never reach the comparator; placing this
                // before HISTORY does not change which case runs.
                default:
                    sheetInfos.add(new SheetInfo(name, SheetType.MATRIX, getKeyColumns(busClass)));
                    break;
                case HISTORY:
                    sheetInfos.add(new SheetInfo(name, sheetType, NO_KEY_COLS));
                    break;
            }
        }

        return sheetInfos;
    }

    @Override
    protected ExportDiffResult compare(OutputStreamWriter errorStream, File file1, File file2) throws Exception
    {
        ExcelComparator ec = ExcelComparator.getExcelComparator(file1);
        ec.setPrintFileName(false);
        // getFilter() must return an ExportFilterKMatrix, or the cast throws ClassCastException;
        // the sheets are read from file1 only.
        ec.setUp(file1, file2, getSheetInfos(file1, (ExportFilterKMatrix) getFilter()));
        ec.compareSheets();
        ExportDiffResult result = ec.getResult();
        
        if (StringUtilities.notEmpty(result.error))
            errorStream.write(result.error);
        
        return result;
    }
}
