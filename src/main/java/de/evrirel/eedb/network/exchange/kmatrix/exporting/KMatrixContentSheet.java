package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.ContentEntryComparator;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

import java.util.Collections;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;

/**
 * The class exports the content sheet of a KMatrix consisting of the columns
 * "Message", "Id" and "Row".
 */
public class KMatrixContentSheet extends AdditionalKMatrixSheet
{

  /** Number of entries listed downwards in a single column group. */
  private static final int maxRowsCount     = 45;

  private final String     sheetName;
  private final boolean    onlyTypeEID;

  /** Attributes for alternating cell style between green and white */
  private boolean          alternateCellStyle = true;

  protected static final String GUI_PREFIX = "KMatrix.Content.ColumnHeader.";

  public KMatrixContentSheet (ExcelWorkbook pWorkbook, KMatrixSheet matrixSheet, String sheetName, boolean onlyTypeEID)
  {
    super(matrixSheet);

    this.sheetName = sheetName;
    this.onlyTypeEID = onlyTypeEID;

    initializeCellStyles ();
  }

  public static final String MESSAGE = ExchangeResources.getString ("KMatrix.Content.ColumnHeader.Message");

  public static final String ID      = ExchangeResources.getString ("KMatrix.Content.ColumnHeader.Id");

  public static final String ROW     = ExchangeResources.getString ("KMatrix.Content.ColumnHeader.Row");

  @Override
  public String getName ()
  {
    return sheetName;
  }

  /**
   * Returns a list of content entries filtered for the KMatrix content sheet to be exported
   */
  private List<KMatrixContentEntry> getEntries ()
  {
    KMatrixContent content = kMatrixSheet.getContent ();

    // A sheet whose name contains "EID" lists only EID entries, whatever onlyTypeEID says.
    if (getName ().contains ("EID")) { return content.getEntriesFiltered (true); }

    // onlyTypeEID, despite its name, gives the non-EID entries.
    if (isOnlyTypeEID ()) { return content.getEntriesFiltered (false); }

    // The unfiltered list is the content's own list, so the sort in createContent reorders it in
    // place.
    return content.getEntries ();
  }

  /**
   * Computes the number of columns of the content sheet, depending on the number of content entries.
   */
  private int computeColumnCount (int contentSize)
  {
    // Each group of up to 45 entries takes four columns, so the result is rounded up: 46 entries
    // give 2 groups and 8 columns, 45 give 4 columns, 0 give 0.
    if (contentSize % maxRowsCount == 0)
    {
      return 4 * (contentSize / maxRowsCount);
    }
    else
    {
      return 4 * (contentSize / maxRowsCount + 1);
    }
  }

  public void createHeaderContent ()
  {
    Row row; // Temporary local variable
    row = KMatrixWorkbook.getRow (getSheetInterface (), 0);

    // Get the number of columns of the content sheet
    int columnCount = computeColumnCount (getEntries ().size ());

    // Set minimum to 4
    if (columnCount == 0)
      columnCount = 4;

    // With no entries the header still gets one four-column group.
    for (short columnIndex = 0; columnIndex < columnCount; columnIndex++)
    {
      Cell cell = KMatrixWorkbook.getCell (row, columnIndex);

      // Write column headers
      cell.setCellValue (getColumnName (columnIndex + 1));

      CellStyle headerStyle = getHeaderStyle (0, columnIndex);

      if (headerStyle != null)
        cell.setCellStyle (headerStyle);
    }
  }

  /**
   * Export the content sheet for the KMatrix.
   */
  public void createContent ()
  {
    // Retrieve the entries
    List<KMatrixContentEntry> entries = getEntries ();

    // Sort entries ascending
    Collections.sort (entries, new ContentEntryComparator ());

    CreationHelper createHelper = getExcelWorkbook ().getWorkbook ().getCreationHelper ();

    int maxRows = maxRowsCount;
    int contentSize = entries.size ();
    // This is the same rounded-up group count as computeColumnCount, before multiplying by four.
    int columnGroupCount = contentSize % maxRows == 0 ? contentSize / maxRows : contentSize / maxRows + 1;
    int contentEntryIndex;
    // First row reserved for header
    for (int rowIndex = getSheetInterface ().getFirstRowNum () + 1; rowIndex <= maxRows; rowIndex++)
    {
      // Create the row
      Row row = getSheetInterface ().createRow (rowIndex);

      for (int columnIndex = 0; columnIndex < columnGroupCount; ++columnIndex)
      {
        boolean dataExists = true;

        // compute the entry to be inserted in this cell
        contentEntryIndex = maxRows * columnIndex + (rowIndex - 1);

        // Create empty cells in the row
        Cell messageNameCell = row.createCell (4 * columnIndex + 0);
        Cell messageIdCell = row.createCell (4 * columnIndex + 1);
        Cell messageRowCell = row.createCell (4 * columnIndex + 2);
        Cell messageEmptyCell = row.createCell (4 * columnIndex + 3);

        // check whether there is data to fill any cell in that row
        if (contentEntryIndex >= contentSize)
        {
          dataExists = false;
        }

        if (dataExists)
        {
          // Retrieve the content of the entry, write content to cells
          KMatrixContentEntry entry = entries.get (contentEntryIndex);
          getExcelWorkbook ().setCellValue (messageNameCell, entry.getMessageName ());
          Hyperlink link = createHelper.createHyperlink (Hyperlink.LINK_DOCUMENT);
          // Internal hyperlink
          // choose attribute topmost (first row of table) plus rowNumber determined by LINE
          link.setAddress ("'" + kMatrixSheet.getName () + "'" + "!A" + (entry.getLine () + kMatrixSheet.getFirstContentRow () + 2));
          messageNameCell.setHyperlink (link);
          getExcelWorkbook ().setCellValue (messageIdCell, entry.getProtocolIdAsHexString ());
          getExcelWorkbook ().setCellValue (messageRowCell, entry.getLine ()+5);
          getExcelWorkbook ().setCellValue (messageEmptyCell, " ");
        }

        // add cellstyle in every cell
        for (int index = 0; index < 4; ++index)
        {
          // A fresh copy of the style is made for each cell, so the bottom border, the white fill
          // and the link font do not change the shared base styles.
          CellStyle cellStyle = getContentCellStyle (columnIndex, index, rowIndex, maxRows, dataExists);

          if (cellStyle != null)
          {
            // apply hyperlink blue underline style to the message name cell
            if (index == 0)
            {
              // Underline and color
              Font hlink_font = getExcelWorkbook ().createFont ();
              hlink_font.setUnderline (Font.U_SINGLE);
              hlink_font.setColor (IndexedColors.BLUE.getIndex ());
              cellStyle.setFont (hlink_font);
            }

            switch (index)
            {
              case 0:
                messageNameCell.setCellStyle (cellStyle);
                break;
              case 1:
                messageIdCell.setCellStyle (cellStyle);
                break;
              case 2:
                messageRowCell.setCellStyle (cellStyle);
                break;
              case 3:
                messageEmptyCell.setCellStyle (cellStyle);
                break;
            }
          }
        }
      }
      // The row style is toggled once per row, so green and white alternate across all groups of a
      // row together.
      toggleCellStyle ();
    }

    // Resize columns
    int columnCount = computeColumnCount (entries.size ());
    for (short columnIndex = 0; columnIndex < columnCount; columnIndex++)
    {
      getSheetInterface ().autoSizeColumn (columnIndex);
    }
  }


  private CellStyle getContentCellStyle (int columnIndex, int index, int rowIndex, int maxRows, boolean dataExists)
  {
    CellStyle cellStyle = getStyleAt (0, 4 * columnIndex + index);
    if (cellStyle == null) { return null; }

    CellStyle result = createCellStyleCopy (cellStyle);

    // Only the last row of each group gets a bottom border, closing off the block.
    if (result != null && rowIndex == maxRows)
    {
      result.setBorderBottom (CellStyle.BORDER_THIN);
    }

    // Padding cells are filled white, so the alternating green does not run past the last entry.
    if (result != null && !dataExists)
    {
      result.setFillForegroundColor (IndexedColors.WHITE.getIndex ());
      result.setFillPattern (CellStyle.SOLID_FOREGROUND);
    }

    return result;
  }

  /**
   * @return The column headers names in the XLS for the KMatrixContentSheet
   */
  public String getColumnName (int column)
  {
    // The column number is 1-based here, so 1, 2 and 3 give Message, Id and Row, and every fourth
    // column is a blank spacer.
    int modResult = column % 4;
    switch (modResult)
    {
      case 0:
        return "";
      case 1:
        return MESSAGE;
      case 2:
        // The id header is left blank for FlexRay matrices, although id values are still written
        // below it.
        return isFlexRay () ? "" : ID;
      case 3:
        return ROW;
      default:
        return "";
    }
  }

  /** Cell style with green fill color, aligned left **/
  private CellStyle cellStyle_hlink_green;
  private CellStyle cellStyle_hlink_white;
  private CellStyle cellStyle_id_green;
  private CellStyle cellStyle_id_white;
  private CellStyle cellStyle_row_white;

  /**
   * Initialize default style for header and messages
   */
  private void initializeCellStyles ()
  {
    // Underline and color
    Font hlink_font = getExcelWorkbook ().createFont ();
    hlink_font.setUnderline (Font.U_SINGLE);
    hlink_font.setColor (IndexedColors.BLUE.getIndex ());

    cellStyle_hlink_green = getExcelWorkbook ().createCellStyle ();
    cellStyle_hlink_green.setAlignment (CellStyle.ALIGN_LEFT);
    cellStyle_hlink_green.setFillForegroundColor (IndexedColors.LIGHT_GREEN.getIndex ());
    cellStyle_hlink_green.setFillPattern (CellStyle.SOLID_FOREGROUND);
    cellStyle_hlink_green.setFont (hlink_font);

    cellStyle_hlink_green.setBorderLeft (CellStyle.BORDER_THIN);
    cellStyle_hlink_green.setBorderRight (CellStyle.BORDER_THIN);
    // The top and bottom borders use the raw POI border code 7, not one of the named constants.
    cellStyle_hlink_green.setBorderTop ((short) 7);
    cellStyle_hlink_green.setBorderBottom ((short) 7);

    cellStyle_hlink_white = getExcelWorkbook ().createCellStyle ();
    cellStyle_hlink_white.setAlignment (CellStyle.ALIGN_LEFT);
    cellStyle_hlink_white.setFont (hlink_font);

    cellStyle_hlink_white.setBorderLeft (CellStyle.BORDER_THIN);
    cellStyle_hlink_white.setBorderRight (CellStyle.BORDER_THIN);
    cellStyle_hlink_white.setBorderTop ((short) 7);
    cellStyle_hlink_white.setBorderBottom ((short) 7);

    cellStyle_id_green = getExcelWorkbook ().createCellStyle ();
    cellStyle_id_green.setAlignment (CellStyle.ALIGN_CENTER);
    cellStyle_id_green.setFillForegroundColor (IndexedColors.LIGHT_GREEN.getIndex ());
    cellStyle_id_green.setFillPattern (CellStyle.SOLID_FOREGROUND);
    cellStyle_id_green.setBorderLeft (CellStyle.BORDER_THIN);
    cellStyle_id_green.setBorderRight (CellStyle.BORDER_THIN);
    cellStyle_id_green.setBorderTop ((short) 7);
    cellStyle_id_green.setBorderBottom ((short) 7);

    cellStyle_id_white = getExcelWorkbook ().createCellStyle ();
    cellStyle_id_white.setAlignment (CellStyle.ALIGN_CENTER);
    // No fill pattern is set here, so the white fill colour may not show in the cell.
    cellStyle_id_white.setFillForegroundColor (IndexedColors.WHITE.getIndex ());
    cellStyle_id_white.setBorderLeft (CellStyle.BORDER_THIN);
    cellStyle_id_white.setBorderRight (CellStyle.BORDER_THIN);
    cellStyle_id_white.setBorderTop ((short) 7);
    cellStyle_id_white.setBorderBottom ((short) 7);

    cellStyle_row_white = getExcelWorkbook ().createCellStyle ();
    cellStyle_row_white.setAlignment (CellStyle.ALIGN_RIGHT);
    cellStyle_row_white.setFillForegroundColor (IndexedColors.WHITE.getIndex ());
    cellStyle_row_white.setBorderLeft (CellStyle.BORDER_THIN);
    cellStyle_row_white.setBorderRight (CellStyle.BORDER_THIN);
    cellStyle_row_white.setBorderTop ((short) 7);
    cellStyle_row_white.setBorderBottom ((short) 7);

    Font header_font = getExcelWorkbook ().createFont ();
    header_font.setBoldweight (Font.BOLDWEIGHT_BOLD);

    header_style = getExcelWorkbook ().createCellStyle ();
    header_style.setAlignment (CellStyle.ALIGN_LEFT);
    header_style.setFillForegroundColor (IndexedColors.WHITE.getIndex ());
    header_style.setFont (header_font);
    header_style.setBorderLeft (CellStyle.BORDER_THIN);
    header_style.setBorderRight (CellStyle.BORDER_THIN);
    header_style.setBorderBottom (CellStyle.BORDER_THIN);
  }

  private CellStyle header_style;

  public void toggleCellStyle ()
  {
    alternateCellStyle = !alternateCellStyle;
  }

  /**
   * Returns a specific cell style for the content sheet of the KMatrix
   */
  public CellStyle getStyleAt (int pRow, int pColumn)
  {
    // Column 0 of each group is the message link, column 1 the id, and columns 2 and 3 share the
    // right-aligned row style.
    int modResult = pColumn % 4;
    switch (modResult)
    {
      case 0:
        if (alternateCellStyle)
          return cellStyle_hlink_green;
        else
          return cellStyle_hlink_white;
      case 1:
        if (alternateCellStyle)
          return cellStyle_id_green;
        else
          return cellStyle_id_white;
      default:
        return cellStyle_row_white;
    }

  }

  public CellStyle getHeaderStyle (int pRow, int pColumn)
  {
    // This changes the one shared header style, so once column 0 is styled every header cell after
    // it loses its left border as well.
    if (pColumn % 3 == 0)
    {
      // Case: Every third column
      header_style.setBorderLeft (CellStyle.BORDER_NONE);
    }
    return header_style;

  }

  /**
   * Specifies how many columns are frozen in the content sheet.
   * 
   * @return 0
   */
  public int getFreezeColumns ()
  {
    return 0;
  }

  /**
   * Specifies at which row number in the KMatrixContentSheet the content lines start.
   * 
   * @return 0
   */
  public int getFirstContentRow ()
  {
    return 0;
  }

  public boolean isOnlyTypeEID ()
  {
    return onlyTypeEID;
  }

  @Override
  public KMatrixWorkbook getExcelWorkbook ()
  {
    // This cast holds only when the matrix sheet was created with a KMatrixWorkbook.
    return (KMatrixWorkbook) super.getExcelWorkbook ();
  }

}
