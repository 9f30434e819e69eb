/*
 * Compares two gateway-matrix Excel workbooks sheet by sheet. getSheetInfos classifies each sheet
 * of the first file by name and attaches the key columns used to match rows. compare hands both
 * files and that list to an ExcelComparator, runs it, and copies any error text to the error
 * stream. The constructor reads the filter's newFormat flag once, and that flag decides whether
 * the old or the new matrix column names serve as keys.
 */
package de.evrirel.eedb.network.exchange.diff;

import de.evrirel.eedb.network.exchange.filter.AbstractExportFilter;
import de.evrirel.eedb.network.exchange.filter.ExportFilterGateway;
import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayMatrixOldFormatTableModel;
import de.evrirel.eedb.network.exchange.gateway.exporting.GatewayMatrixTableModel;
import de.tellevo.diff.excel.ExcelComparator;
import de.tellevo.util.StringUtilities;

import java.io.File;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ExportDiffGWMatrix extends ExportDiff
{
    /**
     * Row keys for the old matrix layout; the four Rx mux columns are literal names, and unlike
     * the new list this one also keys on TX_CANMOSTMESSAGE_LENGTH.
     */
    private static final String[] KEY_COLS_GATEWAY_OLD = new String[]
    {
        // Rx
        GatewayMatrixOldFormatTableModel.RX_ECU,
        GatewayMatrixOldFormatTableModel.RX_BUS,
        GatewayMatrixOldFormatTableModel.RX_MESSAGE,
        GatewayMatrixOldFormatTableModel.RX_SIGNAL,
        GatewayMatrixOldFormatTableModel.RX_IDENTIFIER,
        GatewayMatrixOldFormatTableModel.RX_POSITION_BYTE,
        GatewayMatrixOldFormatTableModel.RX_POSITION_BIT,
        "Rx Position Byte Mux",
        "Rx Position Bit Mux",
        "Rx L\u00e4nge Mux",
        "Rx Code Mux",

        // Tx
        GatewayMatrixOldFormatTableModel.TX_POSITION_BYTE,
        GatewayMatrixOldFormatTableModel.TX_POSITION_BIT,
        GatewayMatrixOldFormatTableModel.TX_ECU,
        GatewayMatrixOldFormatTableModel.TX_BUS,
        GatewayMatrixOldFormatTableModel.TX_MESSAGE,
        GatewayMatrixOldFormatTableModel.TX_SIGNAL,
        GatewayMatrixOldFormatTableModel.TX_IDENTIFIER,
        GatewayMatrixOldFormatTableModel.TX_CANMOSTMESSAGE_LENGTH,
    };
    
    private static final String[] KEY_COLS_GATEWAY_NEW = new String[]
    {
            // Rx
            GatewayMatrixTableModel.RX_ECU,
            GatewayMatrixTableModel.RX_BUS,
            GatewayMatrixTableModel.RX_MESSAGE,
            GatewayMatrixTableModel.RX_SIGNAL,
            GatewayMatrixTableModel.RX_IDENTIFIER,
            GatewayMatrixTableModel.RX_POSITION_BYTE,
            GatewayMatrixTableModel.RX_POSITION_BIT,
            "Rx Position Byte Mux",
            "Rx Position Bit Mux",
            "Rx L\u00e4nge Mux",
            "Rx Code Mux",

            // Tx
            GatewayMatrixTableModel.TX_POSITION_BYTE,
            GatewayMatrixTableModel.TX_POSITION_BIT,
            GatewayMatrixTableModel.TX_ECU,
            GatewayMatrixTableModel.TX_BUS,
            GatewayMatrixTableModel.TX_MESSAGE,
            GatewayMatrixTableModel.TX_SIGNAL,
            GatewayMatrixTableModel.TX_IDENTIFIER,
    };

    /**
     * Key columns for every sheet whose name ends in "Konfigurationstabelle".
     */
    private static String[] KEY_COLS_CONFIG = new String[] { "Steuergerät", "SG-Identnr.(ex5Baud)" };

    /**
     * Rows of the "Switch_Konfig" sheet match on the Port column alone.
     */
    private static String[] KEY_COLS_SWITCH = new String[] { "Port" };

    private boolean newFormat = true;

    public ExportDiffGWMatrix(AbstractExportFilter filter)
    {
        super(filter);
        // The filter must be an ExportFilterGateway, or this cast throws ClassCastException;
        // newFormat is set only here, so it stays fixed for the instance.
        newFormat = ((ExportFilterGateway) filter).newFormat;
    }

    public static List<SheetInfo> getSheetInfos(File file, boolean newFormat)
    {
        List<SheetInfo> sheetInfos = new ArrayList<SheetInfo>();
        final String[] matrixKeyCols = newFormat ? KEY_COLS_GATEWAY_NEW : KEY_COLS_GATEWAY_OLD;
        
        for (String name : ExcelComparator.getSheetNames(file))
        {
            // Checks run in this order and every name gets an entry:
            // "Gateway_Konfigurationstabelle" becomes CONFIG, "Switch_Konfig" SWITCH,
            // "Gateway_BAP" BAP, and any other name, e.g. "Gateway_CAN", a GATEWAY_MATRIX sheet;
            // BAP shares the matrix key columns and differs only in type.
            if (name.endsWith("Konfigurationstabelle"))
                sheetInfos.add(new SheetInfo(name, SheetType.GATEWAY_MATRIX_CONFIG, KEY_COLS_CONFIG));
            else if (name.equals("Switch_Konfig"))
                sheetInfos.add(new SheetInfo(name, SheetType.GATEWAY_MATRIX_SWITCH, KEY_COLS_SWITCH));
            else if (name.equals("Gateway_BAP"))
                sheetInfos.add(new SheetInfo(name, SheetType.GATEWAY_MATRIX_BAP, matrixKeyCols));
            else
                sheetInfos.add(new SheetInfo(name, SheetType.GATEWAY_MATRIX, matrixKeyCols));
        }
        
        return sheetInfos;
    }

    @Override
    protected ExportDiffResult compare(OutputStreamWriter errorStream, File file1, File file2) throws Exception
    {
        ExcelComparator ec = ExcelComparator.getExcelComparator(file1);
        ec.setPrintFileName(false);
        // Sheet names come from file1 only, so a sheet present only in file2 gets no SheetInfo
        // here.
        ec.setUp(file1, file2, getSheetInfos(file1, newFormat));
        ec.compareSheets();
        ExportDiffResult result = ec.getResult();
        
        // The result is returned whether or not error text was written.
        if (StringUtilities.notEmpty(result.error))
        {
            errorStream.write(result.error);
        }
        return result;
    }
}
