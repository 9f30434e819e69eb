/*
 * Lays out the schedule table rows of one LIN bus as a sheet named after the bus, a space and
 * "ST", with its data from KMatrixLinScheduleTablesTableModel. Instead of alternating colours on
 * every row, it switches between plain and light-green styles whenever the value in column 8
 * changes, so consecutive rows with the same column-8 value share a colour. That switch is state
 * kept across calls and happens while column 0 is styled, so rows must be styled in order, with
 * column 0 first in each row.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting.lin;

import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.LINBus;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelExportOptions;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public class KMatrixLinScheduleTablesSheet extends DefaultExcelSheet
{
  private boolean     alternateCellStyle = false;
  /**
   * Columns whose value change flips the colour; criteriaValues holds the last value seen for each
   * of them, starting at null.
   */
  private static final int[] criteriaColumns = { 8 };
  private final Object[] criteriaValues = { null };

  private Bus bus;
  
  public static final String SHEET_NAME = "ST";

  public KMatrixLinScheduleTablesSheet(Configuration configuration, LINBus bus, ExcelWorkbook workbook, ExcelExportOptions configurationExportType)
  {
    super(workbook);
    setBus(bus);
    setRealTableModel(new KMatrixLinScheduleTablesTableModel(configuration, bus, configurationExportType));
    initializeCellStyles();
  }

  @Override
  public String getName()
  {
    return getBus().getName() + " " + SHEET_NAME;
  }

  public Bus getBus()
  {
    return bus;
  }
  private void setBus(Bus bus)
  {
    this.bus = bus;
  }

  @Override
  public CellStyle getStyleAt(final int row, final int column)
  {
    // Example: column 8 values A, A, B toggle at row 0 (A differs from the initial null), not at
    // row 1, and again at row 2, so rows 0 and 1 are light green and row 2 is plain.
    if (column == 0) toggleCellStyleWhenCriteriaChanged (row);

    if (column == 1
        || column == 4 
        || column == 9)
    {
      return alternateCellStyle ? cellStyleIntAlternate : cellStyleInt;
    }
    
    if (alternateCellStyle)
        return cellStyle_Alternate;
    else
        return getCellStyle();
  }

  /**
   * Initialize all styles which make some modifications to the normal cell style.
   */  
  private void initializeCellStyles()
  {
      cellStyle_Alternate = getExcelWorkbook().createCellStyle();
      setDefaultCellValues(cellStyle_Alternate);
      cellStyle_Alternate.setFont(createCellFont(IndexedColors.BLACK.getIndex()));
      cellStyle_Alternate.setFillPattern(CellStyle.SOLID_FOREGROUND);
      cellStyle_Alternate.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
      cellStyle_Alternate.setVerticalAlignment(CellStyle.VERTICAL_TOP);
  }  

  private void toggleCellStyleWhenCriteriaChanged(final int row)
  {
    boolean mustToggle = false;
    
    for (int col = 0; col < criteriaColumns.length; col++)
    {
      final Object val = getValueAt(row, criteriaColumns[col]);

      // Toggles when exactly one of the two values is null, or both are non-null and unequal; two
      // nulls count as unchanged.
      if ((val != null || criteriaValues[col] != null) && (val == null || !val.equals(criteriaValues[col])))
        mustToggle = true;
        
      criteriaValues[col] = val;
    }
    
    if (mustToggle)
      alternateCellStyle = !alternateCellStyle;
  }
  
  @Override
  public short getColumnWidth(int column)
  {
      // Widths are in 1/256 of a character: 3, 5 and 17 characters; columns 0 and 6 are wide,
      // columns 1 to 5 and 7 get the 5-character width.
      final short ONEDIGIT = 256 * 3;
      final short INTEGER = 256 * 5;
      final short WIDE = 256 * 17;
      
      switch (column)
      {
          case 0:
          case 6:
              return WIDE;

          case 1:
          case 2:
          case 3:
          case 4:
          case 5:
          case 7:
              return INTEGER;

          default:
              return ONEDIGIT;
      }
  }  
}
