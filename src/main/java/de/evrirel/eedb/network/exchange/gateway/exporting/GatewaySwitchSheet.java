/*
 * Configures how the gateway switch table is laid out in an Excel sheet. The constructor wraps a
 * GatewaySwitchTableModel built from the gateway, configuration, modules and bus name mappings.
 * The overrides then pick column widths, cell styles and header styles by that model's column
 * constants. Row 0 is the only header row and content starts at row 1, and getHeaderStyle relies
 * on that boundary to stop styling headers.
 */
package de.evrirel.eedb.network.exchange.gateway.exporting;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.ECU;
import de.evrirel.eedb.network.businessobjects.global.Module;
import de.evrirel.eedb.network.exchange.NameMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;

/**
 * Sheet for the gateway switch configuration in the Excel export
 */
public class GatewaySwitchSheet extends DefaultExcelSheet
{
   /**
    * Apache POI measures column widths in 1/256 of a character, so every width below is a multiple
    * of this unit; for example WIDTH_WIDE = 17 * 256 = 4352, about 17 characters.
    */
   protected static final short WIDTH_BASIS       = 256;
   protected static final short WIDTH_ONE_DIGIT   = 3 * WIDTH_BASIS;
   protected static final short WIDTH_BORDER      = WIDTH_BASIS;
   private static final short   WIDTH_INTEGER     = 5 * WIDTH_BASIS;
   private static final short   WIDTH_WIDE        = 17 * WIDTH_BASIS;
   protected static final short WIDTH_EXTRA_WIDE  = 24 * WIDTH_BASIS;

   /**
    * Caller-supplied name, returned unchanged by getName.
    */
   private final String         sheetName;

   public GatewaySwitchSheet(ECU gateway, GatewayMatrixWorkbook workbook, Configuration cfg, List<? extends Module> modules,
         Map<? extends Bus, NameMapping> bus2NameMapping, ExcelExportOptions options, String sheetName)
   {
      super(workbook);
      this.sheetName = sheetName;
      // The model takes its factory from the workbook passed in, so the workbook must be able to
      // supply it while the sheet is being constructed.
      setRealTableModel(new GatewaySwitchTableModel(gateway, workbook.getFactory(), cfg, modules, bus2NameMapping, options));
   }

   @Override
   public String getName()
   {
      return sheetName;
   }

   @Override
   public short getColumnWidth(final int column)
   {
      // Columns not listed here, including any index past the model's 13 columns, fall back to the
      // base sheet's default width.
      switch (column)
      {
         case GatewaySwitchTableModel.COL_POSNR:
         case GatewaySwitchTableModel.COL_RX_PRIO:
         case GatewaySwitchTableModel.COL_TX_PRIO:
            return WIDTH_ONE_DIGIT;
         case GatewaySwitchTableModel.COL_RX_SWITCHPORT:
         case GatewaySwitchTableModel.COL_TX_SWITCHPORT:
         case GatewaySwitchTableModel.COL_RX_VLAN:
         case GatewaySwitchTableModel.COL_TX_VLAN:
         case GatewaySwitchTableModel.COL_RX_FRAME:
         case GatewaySwitchTableModel.COL_TX_FRAME:
            return WIDTH_WIDE;
         case GatewaySwitchTableModel.COL_TX_VLAN_ID:
         case GatewaySwitchTableModel.COL_RX_VLAN_ID:
            return WIDTH_INTEGER;
         // The separator between the Rx and Tx halves is one width unit, about a single character.
         case GatewaySwitchTableModel.COL_BLACK:
            return WIDTH_BORDER;
         case GatewaySwitchTableModel.COL_TX_MULTICAST:
            return WIDTH_EXTRA_WIDE;
         default:
            return super.getColumnWidth(column);
      }
   }

   @Override
   public CellStyle getStyleAt(int row, int column)
   {
      // The position, VLAN-ID and priority columns get the _c style; every other content cell,
      // unknown indices included, gets the plain style.
      switch (column)
      {
         case GatewaySwitchTableModel.COL_POSNR:
         case GatewaySwitchTableModel.COL_RX_VLAN_ID:
         case GatewaySwitchTableModel.COL_RX_PRIO:
         case GatewaySwitchTableModel.COL_TX_VLAN_ID:
         case GatewaySwitchTableModel.COL_TX_PRIO:
            return getCellStyle_c();
         case GatewaySwitchTableModel.COL_BLACK:
            return getCellStyle_Border();
         default:
            return getCellStyle();
      }
   }

   @Override
   public CellStyle getHeaderStyle(int row, int column)
   {
      // Rows from getFirstContentRow onward are content and get no header style; with the values
      // below, only row 0 is styled as a header.
      if (row >= getFirstContentRow())
         return null;
      switch (column)
      {
         // The separator keeps its border style in the header row too, so the column looks the
         // same from top to bottom.
         case GatewaySwitchTableModel.COL_BLACK:
            return getCellStyle_Border();
         default:
            return super.getHeaderStyle(row, column);
      }
   }

   @Override
   public int getFirstContentRow()
   {
      return 1;
   }

   @Override
   public int getFirstHeaderRow()
   {
      return 0;
   }

}
