/*
 * Builds the cover worksheet of a K-Matrix Excel export. The constructor creates the fonts and
 * cell styles once on the workbook. createContent then writes the sheet row by row from
 * firstTitleRow down: the title, the bus and configuration texts, the date, version, status and
 * file name, the author and signature blocks, and the legend, note and change comment. Texts and
 * row heights come from the workbook's cover mapping. Every cell gets its style from getStyleAt
 * when it is created, and legendRow and yellowRow are set during createContent, so a row's style
 * depends on the order in which rows are written.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.global.FlexRayChannel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayCluster;
import de.evrirel.eedb.network.exchange.CoverMapping;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * @brief Cover sheet for the K-Matrix.
 *
 */
public class KMatrixCoverSheet extends AdditionalKMatrixSheet
{
   /**
    * Sheet name returned by getName.
    */
   public static final String DECKBLATT = "Deckblatt";

   /**
    * Zero-based row where createContent starts writing; getStyleAt gives this row and the next the
    * title style and the row after that the subtitle style.
    */
   private static final int firstTitleRow = 6;

   private CellStyle cellStyle_title;
   private CellStyle cellStyle_subtitle;
   private CellStyle cellStyle_Keys;
   private CellStyle cellStyle_Values;
   private CellStyle cellStyle_legend;
   private CellStyle cellStyle_yellow;
   /**
    * Stays empty when the version number contains none of the status letters E, R or F.
    */
   private String status = "";
   private String version;
   /**
    * -1 until createContent reaches the change-comment row; getStyleAt reads it while cells are
    * being created.
    */
   private int yellowRow = -1;
   /**
    * -1 until createContent reaches the legend; together with yellowRow it bounds the rows that
    * get the legend style.
    */
   private int legendRow = -1;

   /**
    * Constructor.
    * 
    * @param pWorkbook Workbook.
    * @param kMatrixSheet K-Matrix sheet.
    */
   public KMatrixCoverSheet(ExcelWorkbook pWorkbook, KMatrixSheet kMatrixSheet)
   {
      super(kMatrixSheet);

      // Styles are built once per sheet and shared by all cells, since each createCellStyle call
      // adds a new entry to the workbook's style table.
      initializeCellStyles();
   }

   /**
    * Initializes the CellStyles for Contents and Headings.
    */
   private void initializeCellStyles()
   {
      final Font title_font = getExcelWorkbook().createFont();
      title_font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      title_font.setFontName("Arial");
      title_font.setFontHeightInPoints((short) 22);

      final Font subtitle_font = getExcelWorkbook().createFont();
      subtitle_font.setBoldweight(Font.BOLDWEIGHT_BOLD);
      subtitle_font.setFontName("Arial");
      subtitle_font.setFontHeightInPoints((short) 16);

      final Font description_font = getExcelWorkbook().createFont();
      description_font.setFontName("Arial");
      description_font.setFontHeightInPoints((short) 10);

      final Font legend_font = getExcelWorkbook().createFont();
      legend_font.setFontName("Arial");
      legend_font.setFontHeightInPoints((short) 10);

      cellStyle_title = getExcelWorkbook().createCellStyle();
      cellStyle_title.setAlignment(CellStyle.ALIGN_CENTER);
      cellStyle_title.setFont(title_font);

      cellStyle_subtitle = getExcelWorkbook().createCellStyle();
      cellStyle_subtitle.setAlignment(CellStyle.ALIGN_CENTER);
      cellStyle_subtitle.setWrapText(true);
      cellStyle_subtitle.setFont(subtitle_font);

      cellStyle_Keys = getExcelWorkbook().createCellStyle();
      cellStyle_Keys.setAlignment(CellStyle.ALIGN_RIGHT);
      cellStyle_Keys.setFont(description_font);

      cellStyle_Values = getExcelWorkbook().createCellStyle();
      cellStyle_Values.setAlignment(CellStyle.ALIGN_LEFT);
      cellStyle_Values.setFont(description_font);
      cellStyle_Values.setWrapText(false);

      cellStyle_legend = getExcelWorkbook().createCellStyle();
      cellStyle_legend.setAlignment(CellStyle.ALIGN_LEFT);
      cellStyle_legend.setWrapText(true);
      cellStyle_legend.setFont(legend_font);

      // A fill shows only when both the foreground colour and the SOLID_FOREGROUND pattern are
      // set.
      cellStyle_yellow = getExcelWorkbook().createCellStyle();
      cellStyle_yellow.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
      cellStyle_legend.setAlignment(CellStyle.ALIGN_LEFT);
      cellStyle_yellow.setFillPattern(CellStyle.SOLID_FOREGROUND);
   }

   /*
    * Coversheet CellStyles
    */
   @Override
   public CellStyle getStyleAt(int pRow, int pColumn)
   {
      // Key column, legend and change comment
      if (pColumn == 2)
      {
         // Column 2 takes the legend style from legendRow on only while yellowRow is still -1, so
         // the legend and note headers and texts get it. Once createContent sets yellowRow, that
         // row gets the yellow fill instead.
         if (legendRow != -1 && yellowRow == -1 && pRow >= legendRow)
         {
            return cellStyle_legend;
         }

         if (pRow == yellowRow)
         {
            return cellStyle_yellow;
         }

         return cellStyle_Keys;
      }

      else if (pColumn == 4 || pColumn == 0)
      {
         // Title in rows 6 and 7, subtitle in row 8.
         if (pRow == firstTitleRow || pRow == firstTitleRow + 1)
         {
            // Rows 6 and 7 of columns 0 and 4 hold the title and the bus description.
            return cellStyle_title;
         }
         else if (pRow == firstTitleRow + 2)
         {
            // Row 8 holds the configuration comment, which wraps across its merged region.
            return cellStyle_subtitle;
         }
         else if (pRow > firstTitleRow + 2)
         {
            return cellStyle_Values;
         }
      }
      else if (pColumn == 5)
      {
         // Column 5 holds the "Reviewer:" label, so it is right-aligned like the keys in column 2.
         return cellStyle_Keys;
      }

      // Any other column, and rows above firstTitleRow in columns 0 and 4, fall through to the
      // value style.
      return cellStyle_Values;
   }

   @Override
   public String getName()
   {
      return DECKBLATT;
   }

   /**
    * Creates a row only when it is absent, so the label in column 2 and the value in column 4 of
    * the same row share one Row. The style is chosen from the row and column at creation time.
    */
   private void createCell(int rowIndex, int columnIndex, Object value)
   {
      Row row = getSheetInterface().getRow(rowIndex);
      if (row == null)
      {
         row = getSheetInterface().createRow(rowIndex);
      }

      final Cell cell = row.createCell((short) columnIndex);
      getExcelWorkbook().setCellValue(cell, value);

      final CellStyle cellStyle = getStyleAt(rowIndex, columnIndex);

      if (cellStyle != null)
      {
         cell.setCellStyle(cellStyle);
      }
   }

   /*
    * Fills the cover sheet.
    */
   @Override
   public void createContent()
   {
      // The mapping supplies every configurable text and row height used below.
      final CoverMapping mapping = getExcelWorkbook().getCoverMapping();
      // Setup Papersize:
      getSheetInterface().getPrintSetup().setPaperSize(PrintSetup.A3_PAPERSIZE);

      // Must run before the version and status cells are written, because those cells read the
      // fields this call sets.
      computeStatusAndVersion();

      int row = firstTitleRow;

      createCell(row++, 4, "Datenfestlegung");
      createCell(row++, 4, getBusDescription());

      // Kommentar zur aktuellen Konfiguration
      createCell(row, 0, getConfigurationDescription());
      // The configuration comment spans columns 0 to 8, and its height comes from the mapping key
      // konfigkommentar.hoehe.
      getSheetInterface().addMergedRegion(new CellRangeAddress(row, row, 0, 8));
      getSheetInterface().getRow(row).setHeight(mapping.getPropertyAsShort("konfigkommentar.hoehe"));
      row++;

      // Leaves one empty row before the key/value block.
      row++;
      createCell(row, 2, "Stand:");
      // The date is the time of export, formatted as day.month.year.
      createCell(row++, 4, new SimpleDateFormat("dd.MM.yyyy").format(new Date()));

      createCell(row, 2, "Version:");
      createCell(row++, 4, this.getVersion());

      createCell(row, 2, "Status:");
      createCell(row++, 4, this.getStatus());

      createCell(row, 2, "Datei:");
      // The regex "\\\\" matches a single backslash, and the last piece is kept as the file name,
      // e.g. "C:\out\km.xlsx" gives "km.xlsx". A path without a backslash is kept whole.
      final String[] file = getExcelWorkbook().getFilePath().split("\\\\");
      createCell(row++, 4, file[file.length - 1]);

      row++;
      createCell(row, 2, "Autor:");
      // Each author detail goes on its own row in column 4, under the single "Autor:" label.
      createCell(row++, 4, mapping.getProperty("autor.name"));
      createCell(row++, 4, mapping.getProperty("autor.strasse"));
      createCell(row++, 4, mapping.getProperty("autor.ort"));
      createCell(row++, 4, mapping.getProperty("autor.telefon"));
      createCell(row++, 4, mapping.getProperty("autor.mail"));

      row++;
      row++;

      createCell(row, 2, "Autor:");
      // The underscores form a signature line, and the mapped signature text goes in the row
      // below.
      createCell(row, 4, "____________________________________");

      createCell(row, 5, "Reviewer:");
      createCell(row++, 7, "____________________________________");

      createCell(row, 4, mapping.getProperty("autor.unterschrift"));
      createCell(row++, 7, mapping.getProperty("reviewer.unterschrift"));

      row++;
      row++;
      row++;

      createCell(row, 2, "Freigabe:");
      createCell(row, 4, "____________________________________");

      // Column 5 is written empty, so this signature pair has no second label.
      createCell(row, 5, "");
      createCell(row++, 7, "____________________________________");

      createCell(row, 4, mapping.getProperty("leiter1.unterschrift"));
      createCell(row++, 7, mapping.getProperty("leiter2.unterschrift"));

      // Three empty rows separate the signatures from the legend.
      row += 3;

      // Legende
      legendRow = row;
      // legendRow has just been set, so this header and every later column-2 cell until yellowRow
      // get the legend style.
      createCell(row++, 2, "Legende");
      createCell(row, 2, mapping.getProperty("legende.text"));
      // The text is merged over columns 2 to 14 and wraps there, with its height taken from
      // legende.hoehe.
      getSheetInterface().addMergedRegion(new CellRangeAddress(row, row, 2, 14));
      getSheetInterface().getRow(row).setHeight(mapping.getPropertyAsShort("legende.hoehe"));

      row++;

      // One empty row separates the legend from the note.
      row++;
      createCell(row++, 2, "Hinweis");
      createCell(row, 2, mapping.getProperty("hinweis.text"));
      getSheetInterface().addMergedRegion(new CellRangeAddress(row, row, 2, 14));
      getSheetInterface().getRow(row).setHeight(mapping.getPropertyAsShort("hinweis.hoehe"));

      row++;

      // Setting yellowRow here ends the legend-style range, so column 2 of this row is filled
      // yellow next to the change comment.
      yellowRow = row;
      createCell(row, 2, "");
      createCell(row, 4, mapping.getProperty("aenderungskommentar"));
      getSheetInterface().addMergedRegion(new CellRangeAddress(row, row, 4, 14));

      KMatrixWorkbook.autoFit(getSheetInterface(), (short) 3);

      KMatrixWorkbook.autoFit(getSheetInterface(), (short) 6);

      // The value column 4 is sized with merged cells taken into account.
      getSheetInterface().autoSizeColumn(4, true);

      // Combined with the A3 paper size, the sheet is scaled to fit the page when printed.
      getSheetInterface().setFitToPage(true);
      getSheetInterface().setAutobreaks(true);

      // Logo hinzufuegen
      final Picture print = getExcelWorkbook().addGraphic(1, 4, getSheetInterface(),
         mapping.getProperty("markenbild"));
      // addGraphic can return null, and only then is the resize skipped; resize(1.0) keeps the
      // picture at its own size.
      if (print != null)
      {
         print.resize(1.0);
      }

   }

   /**
    * The cover has no data table, so no columns are frozen.
    */
   @Override
   public int getFreezeColumns()
   {
      return 0;
   }

   /**
    * Returns -1 because the cover has no data table.
    */
   @Override
   public int getFirstContentRow()
   {
      return -1;
   }

   /**
    * A FlexRay channel takes the description of the first cluster it belongs to in the current
    * configuration, and any other bus takes its own description. Only the first line is returned,
    * and a null description gives "".
    */
   public String getBusDescription()
   {
      String description = getBus().getDescription();

      if (getBus() instanceof FlexRayChannel)
      {
         final FlexRayChannel channel = (FlexRayChannel) getBus();
         final List<FlexRayCluster> clusters = channel.getClustersInConfiguration(getConfiguration());

         if (clusters != null && !clusters.isEmpty())
         {
            // Take description of first FlexRay Cluster, in which the channel is used.
            // If a channel is in multiple clusters in the same configuration,
            // only the first is taken.
            description = clusters.get(0).getDescription();
         }
      }

      // The description may have multiple lines, only take the first one.
      return description != null ? description.split("\n")[0] : "";
   }

   /**
    * Cuts the version at its first E, else its first R, else its first F, and sets the status to
    * match. For example, "12E3" gives version "12" and status "Entwurf". If none of the letters is
    * present, the version stays whole and the status is unchanged. A FlexRay channel with no
    * cluster in the configuration gets an empty version and status.
    */
   public void computeStatusAndVersion()
   {
      if (isFlexRay())
      {
         final FlexRayChannel fBus = (FlexRayChannel) getBus();
         final List<? extends FlexRayCluster> clusterList = fBus.getClustersInConfiguration(getConfiguration());

         if (clusterList != null && !clusterList.isEmpty())
         {
            version = clusterList.get(0).getNumber(getConfiguration());
         }
         else
         {
            status = "";
            version = "";
         }
      }
      else
      {
         version = getBus().getNumber(getConfiguration());
      }

      // The status letter (E, R or F) follows the version number
      int index;

      index = version.indexOf('E');
      if (index == -1)
      {
         index = version.indexOf('R');
         if (index == -1)
         {
            index = version.indexOf('F');
            if (index == -1)
            {
               return;
            }
            else
            {
               status = "Freigabe";
            }
         }
         else
         {
            status = "Review";
         }
      }
      else
      {
         status = "Entwurf";
      }

      // Drops the status letter and everything after it.
      version = version.substring(0, index);
   }

   public String getStatus()
   {
      return status;
   }

   /**
    * Read from the workbook's configuration at each call.
    */
   public String getConfigurationDescription()
   {
      return getExcelWorkbook().getConfiguration().getDescription();
   }

   public String getVersion()
   {
      return version;
   }

   /**
    * Narrows the return type; the workbook passed in must be a KMatrixWorkbook or the cast fails.
    */
   @Override
   public KMatrixWorkbook getExcelWorkbook()
   {
      return (KMatrixWorkbook) super.getExcelWorkbook();
   }
}
