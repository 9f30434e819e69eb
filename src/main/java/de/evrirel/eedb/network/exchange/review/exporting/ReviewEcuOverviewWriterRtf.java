/*
 * Writes an RTF overview of ECU reviews: a title page with logos, then one table listing every
 * review of every ECU with its versions side by side. writeEcuOverview sorts the ECUs into mEcus,
 * which the column and table helpers read, then opens the document, sets header and footer, writes
 * both parts and closes it. Each review takes ten rows, one per RowValue, and each version gets
 * its own column, so the table is as wide as the review with the most versions needs.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Table;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.field.RtfTotalPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.table.RtfCell;

import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.util.StringUtilities;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReviewEcuOverviewWriterRtf extends AbstractReviewWriterRtf
{
	/**
	 * Built during construction, when getBaseFont first runs; if font creation fails they all get
	 * a null base font.
	 */
	private final Font mFontBig = new Font(getBaseFont(), 24, Font.NORMAL, Color.BLACK);
	private final Font mFontSmall = new Font(getBaseFont(), 8, Font.NORMAL, Color.BLACK);
	private final Font mFontVerySmall = new Font(getBaseFont(), 6, Font.NORMAL, Color.BLACK);
	private final Font mFontTableHeader = new Font(getBaseFont(), 8, Font.BOLD, Color.BLACK);
	private final Font mFontSection = new Font(getBaseFont(), 14, Font.BOLD, Color.BLACK);
	/**
	 * Content for empty version cells and padding cells: a newline in 3-point type.
	 */
	private final Paragraph emptyCellHack = new Paragraph("\n",new Font(getBaseFont(), 3, Font.NORMAL, Color.BLACK));
	
	/**
	 * Sorted copy set by writeEcuOverview; the table helpers read it, so they only work after that
	 * call.
	 */
	private List<EcuType> mEcus;
	
	protected ReviewEcuOverviewWriterRtf(String filename)
	{
		setFileName(filename);
	}
	
	/**
	 * Row labels of a review block in the order the rows are written; NR, HW, SW, DATE and INFO
	 * have fixed labels, the others print their constant name.
	 */
	private enum RowValue {NR, HW, SW, DATE, A1, A, B, C, INFO, Q;
		
		@Override
		public String toString()
		{
			switch(this) {
			case NR:
				return "Nr.";
			case HW:
				return "HW Version";
			case SW:
				return "SW Version";
			case DATE:
				return "Datum";
			case INFO:
				return "Info";
			default:
				return name(); 
			}
		}
	};
	
	/**
	 * Largest version count of any single review across all ECUs, 0 when there are no reviews; it
	 * sets how many version columns the table has.
	 */
	private int getMaxReviewVersionsCount() {
		int maxCount = 0;
		
		for (EcuType ecu : mEcus)
		{
			Collection<Review> reviews = ecu.getReviews();
			
			for (Review review : reviews)
			{
				if (review.getReviewVersions().size() > maxCount)
				{
					maxCount = review.getReviewVersions().size();
				}
			}
		}
		return maxCount;
	}
	
	/**
	 * Seven fixed widths summing to 50, then one equal width per version from the rest of
	 * MTABLE_WIDTH: with 4 versions each gets (100 - 50) / 4 = 12, with 3 integer division gives
	 * 16, so the widths can sum to less than 100.
	 */
	private int[] getColumnsSizes() {
		final int versionCount = getMaxReviewVersionsCount();
		final int[] fixedColumnSizes = {8, 7, 7, 8, 7, 7, 6};
		
		final int[] colSizes = new int[fixedColumnSizes.length + versionCount];
		int fixedSum = 0;
		for(int i = 0; i < fixedColumnSizes.length; ++i) {
			colSizes[i] = fixedColumnSizes[i];
			fixedSum += fixedColumnSizes[i];
		}
		// the remaining width is shared equally by the version columns
		for(int i = fixedColumnSizes.length; i < colSizes.length; ++i) {
			if(versionCount != 0) {
				colSizes[i] = (MTABLE_WIDTH - fixedSum) / versionCount;
			}
		}
		return colSizes;
	}
	
	public boolean writeEcuOverview(Collection<EcuType> ecus, OutputStream pOutputStream) throws DocumentException,
			IOException
	{
		mEcus = new ArrayList<EcuType>(ecus);
		// Sorts case-sensitively by name; the sort is stable, so ECUs with equal names keep their
		// input order, and the caller's collection stays unchanged.
		Collections.sort(mEcus, new Comparator<EcuType>()
		{
			@Override
			public int compare(EcuType o1, EcuType o2)
			{
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		// A4 turned to landscape, margins 36 left and right, 100 top, 60 bottom.
		mDocument = new Document(PageSize.A4.rotate(), 36, 36, 100, 60);
		
		// instantiation to produce output //
		RtfWriter2.getInstance(mDocument, pOutputStream);
		// instantiation to produce output //
		
		mDocument.open();
		
		mDocument.add(new Chunk("", mFontSmall));
		
		createHeader();
		createFooter();
		
		writeFirstPage();
		
		writeSecondPage();

		// Closing finishes the RTF output on the stream; the method returns true whenever it gets
		// here, and iText errors propagate as exceptions.
		mDocument.close();
		return true;
	}	
	
	private static final int MTABLE_WIDTH = 100;
	/**
	 * Six blank lines push the centered title down; the logo table's narrow first cell stays
	 * empty, leaving the two logos in the wider columns.
	 */
	private void writeFirstPage() throws DocumentException, IOException
	{
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);

		Paragraph lParagraph = new Paragraph(
				resRW.getString("ReviewEcuOverviewWriterRtf.Title"),
				mFontBig);
		lParagraph.setAlignment(Paragraph.ALIGN_CENTER);
		mDocument.add(lParagraph);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		
		// logos
    	Table lTable = new Table(3);
    	lTable.setWidth(100);
    	lTable.setWidths(new int[] {5, 50, 40});
    	lTable.setBorderColor(Color.WHITE);
		lTable.addCell(new RtfCell());    			
		RtfCell lRtfCell1 = new RtfCell();
		lRtfCell1.add(getAudiImageBig());
		lRtfCell1.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lTable.addCell(lRtfCell1);
		RtfCell lRtfCell2 = new RtfCell();
		lRtfCell2.add(getVWImageBig());
		lRtfCell2.setBorder(0);
		lRtfCell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lTable.addCell(lRtfCell2);
    	addTable(lTable);
	}
	
	private void writeSecondPage() throws DocumentException
	{
		// With no ECUs only the title page is written.
		if(!mEcus.isEmpty())
		{
			addTable(getEcuTable());
		}
	}
	
	/**
	 * The column count comes from getColumnsSizes, so each row must get seven fixed-column cells
	 * plus maxVersionCount version cells.
	 */
	private Table getEcuTable() throws DocumentException
	{
		final int maxVersionCount = getMaxReviewVersionsCount();
		final int[] columnsSizes = getColumnsSizes();
		Table lTable = new Table(columnsSizes.length, 2);
		
		lTable.setWidth(100);
		lTable.setWidths(columnsSizes);
		lTable.setPadding(2);

		// Rows 0 and 1, the two-row header built next, form the table header.
		lTable.setLastHeaderRow(1);
		
		//header cells span 2 rows, except the review column with its numbered sub-columns
		lTable.setDefaultCell(getCenteredCell(" "));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.ecu")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.partNumber")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.supplier")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.user")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.car")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.status")));
		addCell(1, 2, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.category")));
		// With 3 versions the first row holds seven headings and this heading over three columns,
		// and the row below holds the cells 1, 2 and 3.
		addCell(getMaxReviewVersionsCount(), 1, lTable, getCenteredCellTableHeader(resRW.getString("ReviewEcuOverviewWriterRtf.review")));
		for(int i = 0; i < maxVersionCount; ++i) {
			addCell(1, 1, lTable, getCenteredCellTableHeader(""+(i+1)));
		}
		
		// Ten rows per review, matching the ten RowValue constants; the six cells below span them
		// all, and the seventh column, under the category heading, holds the row label.
		final int rowSpan = 10;
		for (EcuType ecu : mEcus)
		{			
			for(Review review : ecu.getReviews()) {
				// The alignment values 1 and 4 are passed as they stand instead of the centering
				// used by the shorter addCell.
				addCell(1, rowSpan , 1, 4, lTable, getCenteredCell(ecu.getName()));
				addCell(1, rowSpan ,1, 4, lTable, getCenteredCell(CollectionsOps.insertSeparator(review.getPartNumbers(), "\n")));
				addCell(1, rowSpan ,1, 4, lTable, getCenteredCell(review.getSupplier()));
				addCell(1, rowSpan ,1, 4, lTable, getCenteredCell(review.getResponsibleName()));
				addCell(1, rowSpan ,1, 4, lTable, getCenteredCell(CollectionsOps.insertSeparator(review.getVehicles(), "\n")));
				addCell(1, rowSpan ,1, 4, lTable, getCenteredCell(review.getStatusString()));
				for(RowValue rowValue : RowValue.values()) {
					addVersionCells(review, lTable, rowValue, maxVersionCount);
				}
			}
		}
		return lTable;
	}
	
	/**
	 * Fills one row of a review block: the label, a cell per existing version, then padding up to
	 * maxVersionCount. A review with 1 version when the maximum is 3 gets two padding cells,
	 * keeping the row as wide as the table.
	 */
	private void addVersionCells(Review review, Table table, RowValue rowValue, int maxVersionCount) throws BadElementException {
		
		addCell(1, 1, table,getCenteredCell(rowValue.toString()));
		for(ReviewVersion version : review.getReviewVersions()) {
			String value = getVersionCellValue(version, rowValue);
			addCell(1, 1, table, 
					StringUtilities.notEmpty(value) ? getCenteredCell(value) : new Cell(emptyCellHack));
		}
		for(int i = review.getReviewVersions().size(); i < maxVersionCount; ++i) {
			table.addCell(new Cell(emptyCellHack));
		}
	}
	
	/**
	 * NR always yields x, marking that the version exists; DATE is day.month.year or empty when
	 * missing, and the rating rows give the count of that rating as text.
	 */
	private String getVersionCellValue(ReviewVersion v, RowValue r) {
		switch(r) {
			case NR:
				return "x";
			case HW:
				return v.getEcuHwVersion();
			case SW:
				return v.getEcuSwVersion();
			case DATE:
				return (v.getDate() != null) ? 
						new SimpleDateFormat("dd.MM.yyyy").format(v.getDate())
						: "";
			case INFO:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.Info));
			case A1:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.A1));
			case A:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.A));
			case B:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.B));
			case C:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.C));
			case Q:
				return String.valueOf(v.getNumberOfRatings(ReviewVersion.Rating.Q));
			default:
				return "";
		}		
	}
	
	private void addCell(int colSpan, int rowSpan, Table table, Cell cell){
		addCell(colSpan, rowSpan, Cell.ALIGN_CENTER, Cell.ALIGN_CENTER, table, cell);
	}

	/**
	 * Span and alignment are set on the cell object itself right before it goes into the table.
	 */
	private void addCell(int colSpan, int rowSpan, int hAlignment, int vAlignment, Table table, Cell cell){
		cell.setColspan(colSpan);
		cell.setRowspan(rowSpan);
		cell.setHorizontalAlignment(hAlignment);
		cell.setVerticalAlignment(vAlignment);
		table.addCell(cell);
	}
	
	/**
	 * Header of 22/56/22 widths: the date label plus today's date in the default locale's format,
	 * the header title, and both small logos separated by spaces, wrapped in RtfHeaderFooter.
	 */
	private void createHeader() throws DocumentException, IOException
	{
		Table lHeaderTable = new Table(3);
		lHeaderTable.setWidth(100);
		lHeaderTable.setWidths(new int[] { 22, 56, 22 });
		lHeaderTable.setPadding(2);

		Paragraph lParagraph1 = new Paragraph(resRW.getString("ReviewEcuOverviewWriterRtf.Header.Date")
				+ DateFormat.getDateInstance().format(new Date()),
				mFontTableHeader);
		Cell lCell1 = new Cell(lParagraph1);
		lCell1.setVerticalAlignment(Cell.ALIGN_CENTER);
		lCell1.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lHeaderTable.addCell(lCell1);

		Paragraph lParagraph2 = new Paragraph(
				resRW.getString("ReviewEcuOverviewWriterRtf.Header.Title"),
				mFontSection);
		Cell lCell2 = new Cell(lParagraph2);
		lCell2.setVerticalAlignment(Cell.ALIGN_CENTER);
		lCell2.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lHeaderTable.addCell(lCell2);

		Cell lCell3 = new Cell();
		lCell3.add(getAudiImage());
		lCell3.add(new Chunk("   ")); // some distance, else very close
		lCell3.add(getVWImage());
		lCell3.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lCell3.setVerticalAlignment(Cell.ALIGN_CENTER);
		lHeaderTable.addCell(lCell3);

		HeaderFooter lHeader = new RtfHeaderFooter(lHeaderTable);
		mDocument.setHeader(lHeader);
	}
	
	/**
	 * Footer of 40/20/40 widths: the file name, the current page and total page count written as
	 * RTF fields separated by a bar, and an empty third cell.
	 */
	private void createFooter() throws DocumentException
	{
		Table lFooterTable = new Table(3);
		lFooterTable.setWidth(100);
		lFooterTable.setWidths(new int[] { 40, 20, 40 });
		lFooterTable.setPadding(2);

		Cell lfilenameCell = new Cell(new Paragraph(mFileName,
				mFontTableHeader));
		lfilenameCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lfilenameCell.setVerticalAlignment(Cell.ALIGN_CENTER);
		lFooterTable.addCell(lfilenameCell);

		Paragraph lParagraph = new Paragraph("", mFontTableHeader);
		lParagraph.add(new RtfPageNumber());
		lParagraph.add(new Chunk(" | "));
		lParagraph.add(new RtfTotalPageNumber());

		Cell lPageNumberCell = new Cell(lParagraph);
		lPageNumberCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lPageNumberCell.setVerticalAlignment(Cell.ALIGN_CENTER);
		lFooterTable.addCell(lPageNumberCell);
		lFooterTable.addCell(new Cell(""));

		HeaderFooter lFooter = new RtfHeaderFooter(lFooterTable);
		mDocument.setFooter(lFooter);
	}	
	
	private Cell getCenteredCell(String pContent) throws BadElementException
	{
		return getCenteredCell(pContent, mFontVerySmall);
	}
	
	private Cell getCenteredCell(String pContent, Font font) throws BadElementException
	{
		Paragraph lParagraph = new Paragraph(pContent, font);
		Cell lCell = new Cell(lParagraph);
		lCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		return lCell;
	}	
	
	/**
	 * Bold 8-point text on light gray with a black bottom border; a new font is built on each
	 * call.
	 */
	private Cell getCenteredCellTableHeader(String pContent)
			throws BadElementException
	{
		Paragraph lParagraph = new Paragraph(pContent, new Font(getBaseFont(),
				8, Font.BOLD, Color.BLACK));
		Cell lCell = new Cell(lParagraph);
		lCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
		lCell.setBackgroundColor(Color.lightGray);
		lCell.setBorderColorBottom(Color.BLACK);
		return lCell;
	}
}
