/*
 * Writes one review version as an RTF report with the iText RTF writer. writeReviewVersion stores
 * the version and the complete flag in fields, sets the page format and the heading and TOC
 * styles, installs the header and footer, then appends the pages in a fixed order: title,
 * overview, used documents, one list per rating, the TOC field, and finally one bordered table per
 * review item. Every builder reads the shared mReviewVersion and the inherited mDocument, so they
 * may only run after writeReviewVersion has set both. Interface, subtitle and item numbers are
 * computed the same way in the per-rating lists and in the item chapters, so the numbers in both
 * places match.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.ListItem;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.rtf.RtfWriter2;
import com.lowagie.text.rtf.field.RtfPageNumber;
import com.lowagie.text.rtf.field.RtfTableOfContents;
import com.lowagie.text.rtf.field.RtfTotalPageNumber;
import com.lowagie.text.rtf.headerfooter.RtfHeaderFooter;
import com.lowagie.text.rtf.style.RtfParagraphStyle;
import com.lowagie.text.rtf.table.RtfCell;

import de.evrirel.eedb.network.businessobjects.IDocumentLink;
import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewPicture;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.tellevo.collection.CollectionsOps;
import de.tellevo.collection.OrderedList;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Holds per-call state in complete and mReviewVersion, so a second writeReviewVersion call
 * overwrites the values of the first.
 */
public class ReviewWriterRtf extends AbstractReviewWriterRtf {

	// Fonts
	private final Font mFontBig = new Font(getBaseFont(), 24, Font.NORMAL, Color.BLACK);
	/**
	 * All fonts share the base font from the superclass and differ only in size, style and colour;
	 * the sizes are in points.
	 */
	private final Font mFontSmall = new Font(getBaseFont(), 10, Font.NORMAL, Color.BLACK);
	private final Font mFontVerySmall = new Font(getBaseFont(), 7, Font.NORMAL, Color.BLACK);
	private final Font mFontSmallItalic = new Font(getBaseFont(), 10, Font.ITALIC, Color.BLACK);
	private final Font mFontTableHeader = new Font(getBaseFont(), 10, Font.BOLD, Color.BLACK);
	private final Font mFontChapter = new Font(getBaseFont(), 16, Font.BOLD, Color.BLACK);
	private final Font mFontSection = new Font(getBaseFont(), 14, Font.BOLD, Color.BLACK);
	
	/**
	 * Rating colours: red for findings that need action, green for i.O., gray for info, blue for
	 * the intermediate C rating.
	 */
	private final Font mFontRatingNOK = new Font(getBaseFont(), 10, Font.BOLD, Color.RED);
	private final Font mFontRatingOK = new Font(getBaseFont(), 10, Font.BOLD, Color.GREEN);
	private final Font mFontRatingInfo = new Font(getBaseFont(), 10, Font.BOLD, Color.GRAY);
	private final Font mFontRatingBetween = new Font(getBaseFont(), 10, Font.BOLD, Color.BLUE);
	/**
	 * Large red font, used only for the message that replaces a picture that could not be loaded.
	 */
	private final Font mFontERROR = new Font(getBaseFont(), 24, Font.NORMAL, Color.RED);

	// Variablen
	private boolean complete;
	/**
	 * When false, the used-documents table stops at this version and item notes show only the
	 * predecessor note instead of the whole note history.
	 */
	private ReviewVersion mReviewVersion;

	// Konstanten
	private static final int MTABLE_WIDTH = 100;
	
	/**
	 * Border width in points given to every table built through the inner Table class and to every
	 * cell added through it.
	 */
	private static final float BORDER_WIDTH = 3f;
	
	protected ReviewWriterRtf() {
		
	}
	
	/**
	 * special internal class because we want to override addCell and set a defined
	 * table border style for every cell
	 */
	private static class Table extends com.lowagie.text.Table {

		/**
		 * Both constructors set the table's outer border, and every cell goes through the
		 * addCell(Cell) override, so tables built here get the same frame inside and out.
		 */
		Table(int pColumns) throws BadElementException {
			super(pColumns);
			setBorderWidth(BORDER_WIDTH);
		}
		
		Table(int pColumns, int pRows) throws BadElementException {
			super(pColumns, pRows);
			setBorderWidth(BORDER_WIDTH);
		}

		@Override
		public void addCell(Cell pCell) {
			// Also reached by the Phrase and String overloads below and by RtfCell arguments,
			// because RtfCell is a Cell.
			pCell.setBorderWidth(BORDER_WIDTH);
			super.addCell(pCell);
		}
		
		/**
		 * Wraps the phrase in a Cell so that the border override above is applied; a Paragraph
		 * argument also ends up here.
		 */
		public void addCell(Phrase content) throws BadElementException {
			addCell(new Cell(content));
		}
		
		public void addCell(String pString) {
			addCell(new Cell(pString));
		}
	}
	

	/**
	 * Always returns true; failures surface as DocumentException or IOException. The fields must
	 * be set before anything else, because the header, the footer and all page builders read
	 * mReviewVersion, and getUsedDocumentsTable and printReviewItems read complete.
	 */
	public boolean writeReviewVersion(ReviewVersion pReviewVersion, OutputStream pOutputStream,
													boolean pComplete) throws DocumentException, IOException {
		complete = pComplete;
		mReviewVersion = pReviewVersion;

		// A4 with margins left 72, right 72, top 108 and bottom 144 points, i.e. 1 inch on the
		// sides, 1.5 inches on top and 2 inches at the bottom, leaving room for the header and
		// footer tables.
		mDocument = new Document(PageSize.A4, 72, 72, 108, 144);

		RtfWriter2 lWriter = RtfWriter2.getInstance(mDocument, pOutputStream);
		// With auto-generation on, paragraphs using the RtfParagraphStyle heading styles become
		// entries of the RtfTableOfContents field added in writeThirdPage.
		lWriter.setAutogenerateTOCEntries(true);
		
		// We need individual style settings for the TOC, since the printed text differs a little bit.
		// (There are one RtfParagraphStyle for each TOC entry.)
		
		/* set up the styles we need for custom toc elements 1-3 */
	    RtfParagraphStyle tocLevel1Style = new RtfParagraphStyle("toc 1", mFontChapter.getFamilyname(), 12, mFontChapter.getStyle(), Color.BLACK);
	    // The style names "toc 1" to "toc 3" are the names RTF readers use for TOC levels, so
	    // registering styles under these names changes how the generated TOC entries look.
	    tocLevel1Style.setSpacingBefore(6);
		
	    // Level 2 and 3 entries use the section family with style 0, i.e. plain weight, at 11 and
	    // 10 points, indented 10 and 14 points.
	    RtfParagraphStyle tocLevel2Style = new RtfParagraphStyle("toc 2", mFontSection.getFamilyname(), 11, 0, Color.BLACK);
	    tocLevel2Style.setIndentLeft(10);
	    
	    RtfParagraphStyle tocLevel3Style = new RtfParagraphStyle("toc 3", mFontSection.getFamilyname(), 10, 0, Color.BLACK);
	    tocLevel3Style.setIndentLeft(14);
	    
	    /* register for later use */
	    lWriter.getDocumentSettings().registerParagraphStyle(tocLevel1Style);
	    // The registration must happen before mDocument.open() so that the styles are part of the
	    // document's style table.
	    lWriter.getDocumentSettings().registerParagraphStyle(tocLevel2Style);
	    lWriter.getDocumentSettings().registerParagraphStyle(tocLevel3Style);
	    
		// The STYLE_HEADING... set the appearance of the review items and the interface headlines. 
		RtfParagraphStyle.STYLE_HEADING_1.setFamily(mFontChapter.getFamilyname());
		// STYLE_HEADING_1 to 3 are static library objects, so these settings apply to every later
		// use of those styles in the same JVM, not only to this document.
		RtfParagraphStyle.STYLE_HEADING_1.setStyle(Font.UNDEFINED);
		RtfParagraphStyle.STYLE_HEADING_1.setStyle(mFontChapter.getStyle());
		RtfParagraphStyle.STYLE_HEADING_1.setSize(mFontChapter.getSize());
		RtfParagraphStyle.STYLE_HEADING_1.setSpacingAfter(12);
		
		// Used for review item heading and subsection
		RtfParagraphStyle.STYLE_HEADING_2.setFamily(mFontSection.getFamilyname());
		// Level 2 uses the section font, at 14 points bold, and is used for subtitle headings in
		// printReviewItems.
		RtfParagraphStyle.STYLE_HEADING_2.setStyle(Font.UNDEFINED);
		RtfParagraphStyle.STYLE_HEADING_2.setStyle(mFontSection.getStyle());
		RtfParagraphStyle.STYLE_HEADING_2.setSize(mFontSection.getSize());
		RtfParagraphStyle.STYLE_HEADING_2.setSpacingAfter(11);
	    
		// Level 3 has the same font as level 2 but less spacing after; review item titles use it.
		RtfParagraphStyle.STYLE_HEADING_3.setFamily(mFontSection.getFamilyname());
		RtfParagraphStyle.STYLE_HEADING_3.setStyle(Font.UNDEFINED);
		RtfParagraphStyle.STYLE_HEADING_3.setStyle(mFontSection.getStyle());
		RtfParagraphStyle.STYLE_HEADING_3.setSize(mFontSection.getSize());
		RtfParagraphStyle.STYLE_HEADING_3.setSpacingAfter(10);
		
	    // Styles, page size and margins must all be in place before open(); elements are added
	    // only after it.
	    mDocument.open();

		// always a safe default 
		mDocument.add(new Chunk("", mFontSmall));

		// Kopfzeile und Fußzeile
		createHeader();																		
		// Header and footer are set before any page content is added, so they already appear on
		// the title page.
		createFooter();																		

		writeFirstPage();
		// The incorrect-rating lists come before the TOC page, so the TOC field sits behind them
		// in the document.
		writeSecondPage();		
		// only for the review writer, we print here a page with a list of review items of wrong priorities
		writePageWithIncorrectReviewItems();
		writeThirdPage(); 
		
		// Item chapters are written last because their heading styles feed the TOC entries.
		printReviewItems();

		// Closing finishes the RTF output on the stream; the stream itself is not closed here.
		mDocument.close();

		return true;
	}

	
	/**
	 * Title page
	 * @throws IOException 
	 */
	private void writeFirstPage() throws DocumentException, IOException {
		// A bit of space
		mDocument.add(Chunk.NEWLINE);
		// Eight blank lines in total push the title down the page.
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
		
		// All visible labels come from the resRW resource bundle, keyed by "ReviewWriterRtf.*".
		Paragraph lParagraph = new Paragraph(resRW.getString("ReviewWriterRtf.Title"), mFontBig);
		lParagraph.setAlignment(Paragraph.ALIGN_CENTER);
		mDocument.add(lParagraph);

		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);

		// Logo
		Table lTable = new Table(3);

		// Widths 5, 50 and 40 are relative; the empty first column only shifts the two logos to
		// the right.
		lTable.setWidth(100);
		lTable.setWidths(new int[] { 5, 50, 40 });
		// A white border hides the 3-point frame that the inner Table class puts on the table.
		lTable.setBorderColor(Color.WHITE);

		// Empty RtfCell that fills the narrow first column.
		lTable.addCell(new RtfCell());

		RtfCell lRtfCell1 = new RtfCell();
		lRtfCell1.add(getAudiImageBig());
		lRtfCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lRtfCell1);

		RtfCell lRtfCell2 = new RtfCell();
		lRtfCell2.add(getVWImageBig());
		lRtfCell2.setBorder(0);
		lRtfCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		lTable.addCell(lRtfCell2);
		// addTable is inherited; every table in this class is placed in the document through it.
		addTable(lTable);

		// NEXTPAGE ends the title page, so the overview starts on a new page.
		mDocument.add(Chunk.NEXTPAGE);
	}

	/**
	 * Overview and used documents.
	 * 
	 * @throws DocumentException
	 */
	private void writeSecondPage() throws DocumentException {

		// chapter: Overview
		Paragraph lParagraphOverview = new Paragraph(resRW.getString("ReviewWriterRtf.Overview"), mFontChapter);

		// The overview chapter uses the chapter font directly and not a heading style, so it does
		// not appear in the generated TOC.
		mDocument.add(lParagraphOverview);

		// table: ECU serial numbers
		addTable(getVersionTable());

		// overview of vehicles this review is for
		mDocument.add(Chunk.NEWLINE);
		// The same pattern repeats for each section below: section title, table, blank line.
		Paragraph lParagraphVehicle = new Paragraph(resRW.getString("ReviewWriterRtf.CarBus"), mFontSection);
		mDocument.add(lParagraphVehicle);
		addTable(getVehiclesTable());
		mDocument.add(Chunk.NEWLINE);

		// section: Ecu data, including table
		Paragraph lParagraphSteuergeraet = new Paragraph(resRW.getString("ReviewWriterRtf.ECU"), mFontSection);
		mDocument.add(lParagraphSteuergeraet);
		addTable(getEcuTable());
		mDocument.add(Chunk.NEWLINE);

		// section: judgement of reviewer
		Paragraph lParagraphRating = new Paragraph(resRW.getString("ReviewWriterRtf.Judgement"), mFontSection);
		mDocument.add(lParagraphRating);
		addTable(getRatingOverviewTable());
		mDocument.add(Chunk.NEWLINE);

		// section: contact information, i.e. companies involve din review
		Paragraph lParagraphContact = new Paragraph(resRW.getString("ReviewWriterRtf.Address"), mFontSection);
		mDocument.add(lParagraphContact);
		addTable(getContactTable());

		// Used documents get their own page, followed by another page break before the rating
		// lists.
		mDocument.add(Chunk.NEXTPAGE);
		
		// chapter: documents used for the review
		Paragraph lParagraphUsedDocuments = new Paragraph(resRW.getString("ReviewWriterRtf.UsedDocuments"), mFontSection);
		mDocument.add(lParagraphUsedDocuments);
		addTable(getUsedDocumentsTable());
		
		mDocument.add(Chunk.NEXTPAGE);
		
	}

	/**
	 * One-column table whose single cell lists every vehicle name of the review, e.g. vehicles X
	 * and Y give "X, Y"; with no vehicles the cell is empty.
	 */
	private Table getVehiclesTable() throws BadElementException {
		Table lTable = new Table(1); // since we only print one name
		lTable.setWidth(MTABLE_WIDTH);
		
		// The separator is added only once the buffer already holds a name, so the list has no
		// leading comma.
		StringBuffer lVehiclePrintString = new StringBuffer("");
		for (Vehicle lVehicle : mReviewVersion.getReview().getVehicles()) {
			if (lVehiclePrintString.length() != 0)
				lVehiclePrintString.append(", ");
			lVehiclePrintString.append(lVehicle.getName());
		}
		
		Paragraph vehicleParagraph = new Paragraph(lVehiclePrintString.toString(), mFontSmall);
		lTable.addCell(vehicleParagraph);

		return lTable;
	}
	
	
	/**
	 * Two columns at a 95:5 ratio: the serial-number label and the centred version number.
	 */
	private Table getVersionTable() throws DocumentException {
		Table lTable = new Table(2);
		lTable.setWidth(MTABLE_WIDTH);
		lTable.setWidths(new int[] { 95, 5 });

		Paragraph lParagraph = new Paragraph(resRW.getString("ReviewWriterRtf.serialNumber"), mFontSmall);
		lTable.addCell(lParagraph);
		// The empty-string concatenation turns the numeric version number into a String for
		// getCenteredCell.
		lTable.addCell(this.getCenteredCell("" + mReviewVersion.getVersionNumber()));

		return lTable;
	}
	
	/**
	 * Tabelle mit den Steuergerätedaten
	 * 
	 * @throws DocumentException
	 */
	private Table getEcuTable() throws DocumentException {

		// Tabelle
		Table lTable;
		// Two rows of six columns: centred header labels, then one row of ECU data from the review
		// and this version.
		lTable = new Table(6, 2);
		lTable.setWidth(MTABLE_WIDTH);
		// Relative widths; the long name column gets 28 of 100 parts.
		lTable.setWidths(new int[] { 16, 20, 12, 28, 12, 12 });
		lTable.setPadding(2);

		// Table Header
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.DiagnoseAddress")));
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.PartNumber")));
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.briefDescription")));
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.Description")));
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.HW")));
		lTable.addCell(getCenteredCellTableHeader(resRW.getString("ReviewWriterRtf.ECU.SW")));

		// Table Body
		lTable.addCell(getCenteredCell(mReviewVersion.getReview().getEcuType().getDiagnosticAddress()));
		lTable.addCell(getCenteredCell(mReviewVersion.getReview().getPartNumbersPrintString()));

		lTable.addCell(getCenteredCell(mReviewVersion.getReview().getEcuType().getShortName()));
		lTable.addCell(getCenteredCell(mReviewVersion.getReview().getEcuType().getName()));
		// Only the HW and SW versions are replaced by "" when null; the other values are passed as
		// they come.
		String lHwString = mReviewVersion.getEcuHwVersion();
		if (lHwString == null) lHwString = "";
		lTable.addCell(getCenteredCell(lHwString));
		String lSwString = mReviewVersion.getEcuSwVersion();
		if (lSwString == null) lSwString = "";			
		lTable.addCell(getCenteredCell(lSwString));

		return lTable;
	}

	
	/*
	 * Lists the documents of the review versions; unless this is a full print,
	 * the listing stops after the current review version.
	 */
	private Table getUsedDocumentsTable() throws DocumentException {
		// Two columns: version number (20 parts) and document name (80 parts); each document takes
		// one row.
		Table lTable = new Table(2);
		lTable.setWidth(MTABLE_WIDTH);
		lTable.setWidths(new int[]{20,80});
		lTable.setPadding(2);
		
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.UsedDocuments.ReviewVersion"), mFontTableHeader));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.UsedDocuments.Document"), mFontTableHeader));
		
		// Versions are taken in the order returned by getReviewVersions.
		for (ReviewVersion lReviewVersion : mReviewVersion.getReview().getReviewVersions()) {
			
			lTable.addCell(new Paragraph(String.valueOf(lReviewVersion.getVersionNumber()), mFontSmall));
			
			// First cell holds the version number
			boolean first = true;
			
			// mark empty document listing by at least an empty line
			if (lReviewVersion.getDocumentLinks().isEmpty()) {
				// Fills the document column of a version without documents, so the next version
				// starts on a fresh row.
				lTable.addCell(new Paragraph(""));
			}
			
			// Sorts a copy by the links' natural ordering, so the review version's own collection
			// is left unchanged.
			List<IDocumentLink> docs = new ArrayList<IDocumentLink>(lReviewVersion.getDocumentLinks());
			Collections.sort(docs);
			
			// For version 3 with documents B and A, the rows read "3 | A" and then " | B": the
			// first document shares the row with the version number, later ones are preceded by a
			// blank first-column cell.
			for (IDocumentLink lDocumentLink : docs) {
				if (first) {
					first = false;
				} else {
					lTable.addCell(new Paragraph(""));
				}
				lTable.addCell(new Paragraph(lDocumentLink.getName(), mFontSmall));
			}
			
			// In a partial print, versions that come after the current one in getReviewVersions
			// are left out.
			if (!complete && lReviewVersion == mReviewVersion) {
				break;
			}
		}
		
		return lTable;
	}
	
	
	/**
	 * Tabelle mit den Kontaktdaten
	 */
	private Table getContactTable() throws DocumentException {

		// Tabelle
		Table lTable;
		// Six rows of four columns: header, then company, name, department, phone and email for
		// the reviewer, the responsible person and the supplier.
		lTable = new Table(4, 6);
		lTable.setWidth(MTABLE_WIDTH);
		lTable.setWidths(new int[] { 16, 28, 28, 28 });
		lTable.setPadding(2);

		// Table Header
		lTable.addCell("");
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Review"), mFontTableHeader));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.ResponsiblePerson"), mFontTableHeader));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.ComponentSupplier"), mFontTableHeader));

		// Table Body
		Review lR = mReviewVersion.getReview();
		// Each row starts with a bold label in the first column, followed by the three contact
		// values.
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Company"), mFontTableHeader));
		lTable.addCell(new Paragraph(lR.getReviewerCompany(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getResponsibleCompany(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getSupplierCompany(), mFontSmall));

		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Name"), mFontTableHeader));
		lTable.addCell(new Paragraph(lR.getReviewerName(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getResponsibleName(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getSupplierName(), mFontSmall));

		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Department"), mFontTableHeader));
		lTable.addCell(new Paragraph(lR.getReviewerDepartment(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getResponsibleDepartment(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getSupplierDepartment(), mFontSmall));

		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Phone"), mFontTableHeader));
		lTable.addCell(new Paragraph(lR.getReviewerPhone(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getResponsiblePhone(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getSupplierPhone(), mFontSmall));

		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Address.Email"), mFontTableHeader));
		lTable.addCell(new Paragraph(lR.getReviewerEmail(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getResponsibleEmail(), mFontSmall));
		lTable.addCell(new Paragraph(lR.getSupplierEmail(), mFontSmall));

		return lTable;
	}

	/**
	 * @return Font with approperiate colors
	 */
	private Font getFontForRating(ReviewVersion.Rating pRating) {
		// A, A1, B, NON and Q map to red, C to blue, Info to gray and IO to green; any other value
		// returns null.
		Font lFont = null;
		if (pRating == ReviewVersion.Rating.A) {
			lFont = mFontRatingNOK;
		}
		else if (pRating == ReviewVersion.Rating.A1) {
			lFont = mFontRatingNOK;
			}		
		else if (pRating == ReviewVersion.Rating.B) {
			lFont = mFontRatingNOK;
		}
		else if (pRating == ReviewVersion.Rating.C) {
			lFont = mFontRatingBetween;
		}
		else if (pRating == ReviewVersion.Rating.Info) {
			lFont = mFontRatingInfo;
		}
		else if (pRating == ReviewVersion.Rating.IO) {
			lFont = mFontRatingOK;
		}
		else if (pRating == ReviewVersion.Rating.NON) {
			lFont = mFontRatingNOK;
		}
		else if (pRating == ReviewVersion.Rating.Q) {
			lFont = mFontRatingNOK;
		}
		
		return lFont;
	}
	
	
	/**
	 * @param pRating
	 * @return Cell with number of items with the given rating. Color changes based on rating
	 * @throws BadElementException 
	 */
	private Cell getNumberOfRatingsCell(ReviewVersion.Rating pRating) throws BadElementException {
		// The count cell takes the colour of its rating, so non-zero counts of A, A1 and B print
		// in red.
		Font lFont = getFontForRating(pRating);
		
		// The count is for the current version only; a count of zero gives an empty cell.
		Paragraph lParagraph = new Paragraph(getNumberOfRatingsString(mReviewVersion, pRating), lFont);
	    Cell lCell = new Cell(lParagraph);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return lCell;
	}
	
	/**
	 * Returns a table in which the judgements of the review are printed.
	 * 
	 * @throws DocumentException 
	 */
	@SuppressWarnings("deprecation")
	private Table getRatingOverviewTable() throws DocumentException {
		
		Table lTable;
		// Eight rows of four columns: header plus one row each for A1, A, B, C, Info, i.O. and
		// "?".
		lTable = new Table(4, 8);
		lTable.setWidth(MTABLE_WIDTH);
		// The narrow priority (5) and result (11) columns leave most of the width to the two
		// explanation texts.
		lTable.setWidths(new int[] { 5, 11, 37, 47 });
		lTable.setPadding(2);
		
		// Tabelle
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.Prio"), mFontTableHeader));
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.Result"), mFontTableHeader)));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.Information"), mFontTableHeader));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.Action"), mFontTableHeader));
		
		// Prio A1
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.A1"),
				mFontRatingNOK)));
	    // Each row pairs a fixed label with the live count for that rating from
	    // getNumberOfRatingsCell.
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.A1));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.JobstopperBreakdown"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.SevereError"), mFontSmall));

		// Prio A
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.A"),
				mFontRatingNOK)));
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.A));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.NotAcceptable"), mFontSmall));		
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.SpezifikNotMet"), mFontSmall));		
		
		// Prio B
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.B"),
				mFontSmall)));
	    // The B label uses the plain black font while its count uses the red font chosen by
	    // getFontForRating.
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.B));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.BorderlineCase"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.ChangesNecessary"), mFontSmall));
		
		// Prio C
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.C"),
				mFontRatingBetween)));
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.C));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.SmallRisk"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.ChangesNextOccassion"), mFontSmall));
		
		// Prio INFO
		lTable.addCell(getCenteredCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.Info"),
				mFontRatingInfo)));
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.Info));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.JustForInfo"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.HintRespOptimization"), mFontSmall));
		
		// Prio i.o. - marked with a green "X" if the review version is finished
		String lFinishedString;
		// The i.O. row shows a completion mark instead of a count: "X" for a finished version,
		// otherwise empty.
		if (mReviewVersion.isFinished()) {
			lFinishedString = "X";
		} else {
			lFinishedString = "";
		}			

		
		lTable.addCell(getCenteredCell(new Paragraph("i.O.", mFontRatingOK)));
	    // The mark is added through getCenteredCell(Paragraph), so it keeps the green font instead
	    // of the default small font.
	    lTable.addCell(getCenteredCell(new Paragraph(lFinishedString, mFontRatingOK)));

		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.HardwareReviewClosed"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.NoAction"), mFontSmall));

		// Prio ?
		lTable.addCell(getCenteredCell(new Paragraph("?", mFontRatingNOK)));
	    // Q is the "?" rating and is counted like the others.
	    lTable.addCell(getNumberOfRatingsCell(ReviewVersion.Rating.Q));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.MissingImportantInformation"), mFontSmall));
		lTable.addCell(new Paragraph(resRW.getString("ReviewWriterRtf.Judgement.ProvideInformation"), mFontSmall));
		
		return lTable;
	}
	
	
	
	/**
	 * Table of Content.
	 * 
	 * @throws DocumentException
	 */
	private void writeThirdPage() throws DocumentException {
		// chapter: table of content
		Paragraph lParagraphContent = new Paragraph(resRW.getString("ReviewWriterRtf.TableOfContent"), mFontChapter);
		
		mDocument.add(lParagraphContent);
		mDocument.add(Chunk.NEWLINE);		

		// Create table of content. It must be updated manually by the user.
		Paragraph para = new Paragraph();
		// The RTF field holds only the placeholder text until the reader updates the field in the
		// word processor; the entries come from the heading paragraphs written later.
		para.add(new RtfTableOfContents("RIGHT CLICK AND HERE AND SELECT \"UPDATE FIELD\" TO UPDATE."));
		mDocument.add(para);
		
		// Starts the item chapters on a fresh page after the TOC.
		mDocument.newPage();
	}


	/**
	* Writes only if Priority is ... for all ReviewItems of this Version
	* - A1
	* - A
	* - B
	* - C
	* - Info
	* - ?
	*/
	private void writePageWithIncorrectReviewItems() throws DocumentException 
	{	
		// One section each for A1, A, B, C, Info and Q; IO and NON get no list.
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.A1); 
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.A); 
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.B); 
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.C); 
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.Info); 
		// Q is passed with "?" as its display name instead of the enum constant name.
		writeItemsWithIncorrectPriority(ReviewVersion.Rating.Q,"?");
		// One page break after all six sections, so they share pages instead of each starting a
		// new one.
		mDocument.newPage();		
	}

	/**
	 * Writes only if Priority is right for the given {@link ReviewVersion.Rating}.
	 */
	private void writeItemsWithIncorrectPriority(ReviewVersion.Rating rating) throws DocumentException {
		// Uses the enum constant name, e.g. "A1", as the text after the chapter title.
		writeItemsWithIncorrectPriority(rating, rating.name());
	}
	
	/**
	* Writes only if Priority is right for the given {@link ReviewVersion.Rating}
	* 
	* The rating name is printed in the chapter heading.
	*/
	private void writeItemsWithIncorrectPriority(ReviewVersion.Rating rating, String ratingName) throws DocumentException {
		// chapter: results of the given priority
		Paragraph lParagraphContent = new Paragraph(resRW.getString("ReviewWriterRtf.ResultsOfPriority") + ratingName, mFontChapter);
		
		// The heading is printed even when no item has this rating, in which case no list follows.
		mDocument.add(lParagraphContent);
		
		// Numbering mirrors printReviewItems: the interface counter rises per interface, the
		// subtitle counter per subtitle without resetting at a new interface, and the item counter
		// restarts in each subtitle.
		int lInterfaceNumber = 1;
		int lModulNumber = 1;

		OrderedList<? extends Interface> lInterfaces = mReviewVersion.getInterfaces();
		com.lowagie.text.List lList = null;
		for (Interface lInterface : lInterfaces) {
			Collection<? extends ReviewSubtitle> lReviewSubtitleCollection = 
				lInterface.getReviewSubtitles();		
			for (ReviewSubtitle lReviewSubtitle : lReviewSubtitleCollection) {
				Collection<? extends ReviewItem> lReviewPunktCollection = 
					lReviewSubtitle.getReviewItems();					 
					// Counts every item, not only matching ones, so the printed position equals
					// the item's position in its chapter.
					int lPosNumber = 1;
					for (ReviewItem lReviewPunkt : lReviewPunktCollection) {
						String lName = lReviewPunkt.getName();
						// A pin is appended as " (Pin n)", just as in printReviewItem.
						if (lReviewPunkt.getPin() != null) {
							lName += " (Pin " + lReviewPunkt.getPin() + ")";
						}						 
						if (rating == lReviewPunkt.getRating()) {
							// E.g. the fourth item of the third subtitle under the second
							// interface gives "2.3.4. name".
							String listItemText = lInterfaceNumber + "." + lModulNumber + "." + lPosNumber + ". " + lName;
							// The list is created on the first match only, so lList stays null
							// when no item has this rating.
							if (lList == null) { 
								lList = new com.lowagie.text.List(false, 24);
								// Unnumbered list with a 24-point indent and a blank symbol,
								// because the text already carries its own number.
								lList.setListSymbol(" ");
							}
							// STYLE_NORMAL keeps these entries out of the heading-based TOC.
							lList.add(new ListItem(listItemText, RtfParagraphStyle.STYLE_NORMAL));							 
						} 
						lPosNumber++;
					}
				lModulNumber++;
			}
			lInterfaceNumber++;
		}
		// Only added when at least one item matched.
		if (lList != null) {
			mDocument.add(lList);			
		}

	}

	/**
	 * head line on every page
	 * @throws IOException 
	 */
	private void createHeader() throws DocumentException, IOException {
		Table lHeaderTable;
		// Three columns at 22:56:22: review date, report title and the two logos.
		lHeaderTable = new Table(3);
		lHeaderTable.setWidth(MTABLE_WIDTH);
		lHeaderTable.setWidths(new int[] { 22, 56, 22 });
		lHeaderTable.setPadding(2);
		// The date uses the JVM's default locale date format.
		Paragraph lParagraph1 = new Paragraph(resRW.getString("ReviewWriterRtf.Header.ReviewDate")
												+ DateFormat.getDateInstance().format(mReviewVersion.getDate()),
												mFontSmall);
		Cell lCell1 = new Cell(lParagraph1);
		lCell1.setVerticalAlignment(Element.ALIGN_CENTER);
		lCell1.setHorizontalAlignment(Element.ALIGN_CENTER);
		lHeaderTable.addCell(lCell1);
		Paragraph lParagraph2 = new Paragraph(resRW.getString("ReviewWriterRtf.Header.Title"), mFontTableHeader);
		Cell lCell2 = new Cell(lParagraph2);
		lCell2.setVerticalAlignment(Element.ALIGN_CENTER);
		lCell2.setHorizontalAlignment(Element.ALIGN_CENTER);
		lHeaderTable.addCell(lCell2);

		// Both logo images go into one cell, separated by three spaces.
		Cell lCell3 = new Cell();
		lCell3.add(getAudiImage());
		lCell3.add(new Chunk("   "));
		lCell3.add(getVWImage());
		lCell3.setHorizontalAlignment(Element.ALIGN_CENTER);
		lCell3.setVerticalAlignment(Element.ALIGN_CENTER);
		lHeaderTable.addCell(lCell3);

		// RtfHeaderFooter wraps the table so that it repeats on every page.
		HeaderFooter lHeader = new RtfHeaderFooter(lHeaderTable);

		mDocument.setHeader(lHeader);
	}

	
	/**
	 * Fußzeile
	 */
	private void createFooter() throws DocumentException {
		Table lFooterTable;
		// Three columns at 42:16:42: file name, page numbers and responsible company.
		lFooterTable = new Table(3);
		lFooterTable.setWidth(MTABLE_WIDTH);
		lFooterTable.setWidths(new int[] { 42, 16, 42 });
		lFooterTable.setPadding(2);

		// Dateiname
		lFooterTable.addCell(new Paragraph(mFileName, mFontTableHeader));

		// Seitennummer
		Paragraph lParagraph = new Paragraph("", mFontTableHeader);
		// The page number and total page count are RTF fields, so the reader fills in the values,
		// e.g. "3 | 12".
		lParagraph.add(new RtfPageNumber());
		lParagraph.add(new Chunk(" | "));
		lParagraph.add(new RtfTotalPageNumber());
		Cell lPageNumberCell = new Cell(lParagraph);
		lPageNumberCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lFooterTable.addCell(lPageNumberCell);

		// Firmenname
		String lResponsibleCompanyString = mReviewVersion.getReview().getResponsibleCompany();
		// A null company would otherwise reach the Chunk; it becomes an empty right-aligned cell
		// instead.
		if (lResponsibleCompanyString == null) {
			lResponsibleCompanyString = "";
		}
		Paragraph lParagraph2 = new Paragraph("", mFontTableHeader);		
		lParagraph2.add(new Chunk(lResponsibleCompanyString));
		Cell lResponsibleCompanyCell = new Cell(lParagraph2);
		lResponsibleCompanyCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		lFooterTable.addCell(lResponsibleCompanyCell);

		// Like the header, the footer table is set on the document before any content is written.
		HeaderFooter lFooter = new RtfHeaderFooter(lFooterTable);

		mDocument.setFooter(lFooter);
	}

	/**
	 * @param pContent
	 * @return Table cell with formating for common usage
	 * @throws BadElementException 
	 */
	private Cell getCenteredCell(String pContent) throws BadElementException {
		// Small 10-point font, centred horizontally; the standard way to put a plain value in a
		// table.
		Paragraph lParagraph = new Paragraph(pContent, mFontSmall);
	    Cell lCell = new Cell(lParagraph);
	    lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return lCell;
	}

	/**
	 * @param pParagraph
	 * @return Table cell with formating for common usage
	 * @throws BadElementException 
	 */
	private Cell getCenteredCell(Paragraph pParagraph) throws BadElementException {
	    Cell lCell = new Cell(pParagraph);
		lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return lCell;
	}
	
	/**
	 * @param pContent
	 * @return Table cell with formating for common usage
	 * @throws BadElementException 
	 */
	private Cell getCenteredCellTableHeader(String pContent) throws BadElementException {
		// Same as getCenteredCell(String) but in the bold header font.
		Paragraph lParagraph = new Paragraph(pContent, mFontTableHeader);
		Cell lCell = new Cell(lParagraph);
		lCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		return lCell;
	}
	
	/**
	 * @param pRating
	 * @return String with number of review items with the given rating
	 */
	private String getNumberOfRatingsString(ReviewVersion pReviewVersion, ReviewVersion.Rating pRating) {
		// Returns "" for a zero count, so empty rating categories show a blank cell instead of
		// "0".
		String lResult = "";
		int lBefunde = pReviewVersion.getNumberOfRatings(pRating);
		if (lBefunde > 0) 
			lResult = String.valueOf(lBefunde);
		// E.g. three B findings give "3"; none give "".
		return lResult;
	}
	
	
	/**
	 * Prints all review items, grouped by interface and subtitle.
	 * 
	 * @throws DocumentException 
	 */
	private void printReviewItems() throws DocumentException {
		
		// Same numbering as writeItemsWithIncorrectPriority: the subtitle counter keeps rising
		// across interfaces, e.g. an interface with subtitles 1 and 2 is followed by one whose
		// first subtitle is 3.
		int lInterfaceNumber = 1;
		int lModulNumber = 1;

		Interface nextInterface;
		// The explicit iterator only walks the interfaces; it is not used to remove anything.
		OrderedList<? extends Interface> lInterfaces = mReviewVersion.getInterfaces();
		Iterator<? extends Interface> it = lInterfaces.iterator();
		while (it.hasNext()) {
			nextInterface = it.next();
			
			// The vehicle string is appended to the interface name without a space, e.g. "1.
			// Name(X; Y)".
			String vehicleString = getVehicles(nextInterface);
			
			// HEADING_1 makes each interface a level-1 TOC entry.
			Paragraph lParagraphInterface = 
				new Paragraph(lInterfaceNumber + ". " + nextInterface.getName() + vehicleString,
												RtfParagraphStyle.STYLE_HEADING_1);		
			mDocument.add(lParagraphInterface);
			Collection<? extends ReviewSubtitle> lReviewSubtitleCollection = nextInterface.getReviewSubtitles();		
			for (ReviewSubtitle lReviewSubtitle : lReviewSubtitleCollection) {
				Collection<? extends ReviewItem> lReviewPunktCollection = lReviewSubtitle.getReviewItems();		
				
				// Subtitle headings use ". " between the numbers, e.g. "1. 2. name", while item
				// titles use "1.2.3. name".
				Paragraph lParagraphSubtitle = 
					new Paragraph(lInterfaceNumber + ". " + lModulNumber + ". " + lReviewSubtitle.getName(),
						RtfParagraphStyle.STYLE_HEADING_2);
				mDocument.add(lParagraphSubtitle);
				 			
				int lPosNumber = 1;
				for (ReviewItem lReviewPunkt : lReviewPunktCollection) {
					
					// The complete flag is passed down so printReviewItem can decide how much of
					// the note history to print.
					printReviewItem(lReviewPunkt, lInterfaceNumber, lModulNumber, lPosNumber, complete);									
					lPosNumber++;
				}
				lModulNumber++;
			}
			lInterfaceNumber++;
		}
		
	}

	/**
	 * Get a string for vehicles and bus-systems used in the interface
	 * 
	 */
	private String getVehicles(Interface pInterface) {
		// Result is always bracketed; an interface without vehicles gives "()".
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		
		// For vehicle X on bus Y and vehicle Z without buses, the result is "(X; Y, Z)".
		Iterator<? extends Vehicle> it = pInterface.getVehicles().iterator();
		while (it.hasNext()) {
			Vehicle iVehicle = it.next();
			
			sb.append(iVehicle.toString());
			
			// The bus systems are looked up per vehicle, so each vehicle lists only its own buses.
			HashSet<Bussystem> busSystems = pInterface.getBussystems(iVehicle);
			if ( ! busSystems.isEmpty()) {
				sb.append("; ").append(CollectionsOps.commaSeparatedList(busSystems));
			}

			// The separator is added only while more vehicles follow, so there is no trailing
			// comma.
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * @param pReviewItem
	 * @return How many rows this reviewItem occupies
	 */
	private int calculateNumberOfRows(ReviewItem pReviewItem) {
		// Base of 3 rows: the name row, the note row and the requirement row.
		int lResult = 3;
		// Two attributes plus a picture give 3 + 1 + 2 = 6, the row span of the rating and
		// priority cells.
		if (pReviewItem.getReviewPicture() != null) {
			lResult += 1;
		}
		lResult += pReviewItem.getReviewItemAttributeValues().size();
		return lResult;
	}
	
	
	/**
	 * Have this method to reduce complexity and because of reuse.
	 * 
	 * @param pReviewItem
	 * @param pInterfaceNumber
	 * @param pModulNumber
	 * @param pPosNumber
	 * @param pComplete This is a full print (not just this review version)
	 * @throws DocumentException 
	 */
	private void printReviewItem(ReviewItem pReviewItem, int pInterfaceNumber,
			int pModulNumber, int pPosNumber, boolean pComplete) throws DocumentException {
			
		// The rating and priority columns span this many rows, so the count must match the rows
		// added below in columns 1 to 3, or the table layout shifts.
		int lNumberOfRows = calculateNumberOfRows(pReviewItem);
		
		// Set true here, so the title always goes into the table as a cell.
		boolean useNewFix = true;		
				
		String lName = pReviewItem.getName();
		if (pReviewItem.getPin() != null) 
			lName += " (Pin " + pReviewItem.getPin() + ")";								

		// Item number and name in HEADING_3, so each item becomes a level-3 TOC entry.
		Paragraph lParagraphReviewItem = new Paragraph(pInterfaceNumber + "." + pModulNumber + "." + pPosNumber + ". " + lName, RtfParagraphStyle.STYLE_HEADING_3);		

		Table lTable;
		lTable = new Table(5);
		// Keeps the whole item table on one page if it fits; because the title is its first cell,
		// the title stays with its table.
		lTable.setTableFitsPage(true);
		lTable.setWidth(MTABLE_WIDTH);
		lTable.setPadding(2);
		// Columns 1 to 3 (30:30:20) carry the item content, column 4 the rating and column 5 the
		// priority.
		lTable.setWidths(new int[] { 30, 30, 20, 12, 8 });

		// Attribue und Merkmale	
		if (useNewFix) {
			// title as cell (not really a title, merely a cell)
			Cell titleCell = new Cell(lParagraphReviewItem);
			// A borderless cell across all five columns looks like a heading instead of a table
			// row.
			titleCell.setBorder(0);
			titleCell.setColspan(5);
			lTable.addCell(titleCell);
		} else {
			// title as separate paragraph before the table
			mDocument.add(lParagraphReviewItem);
		}
		
		// The header row is the checkpoint label across three columns, then the rating and
		// priority labels in very small font.
		Cell lItemCell = new Cell(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Checkpoint"), mFontTableHeader));
		lItemCell.setColspan(3);
		lTable.addCell(lItemCell);

		Cell lRatingHeader = 
			new Cell(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Judgement"), mFontVerySmall));
		lRatingHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
		lRatingHeader.setVerticalAlignment(Element.ALIGN_CENTER);			
		lTable.addCell(lRatingHeader);

		Cell lPrioHeader = 						
			new Cell(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Priority"), mFontVerySmall));
		lPrioHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
		lPrioHeader.setVerticalAlignment(Element.ALIGN_CENTER);			
		lTable.addCell(lPrioHeader);

		// The name row opens the block of rows covered by the rating and priority spans added
		// next.
		Cell lNameCell = new Cell(new Paragraph(lName, mFontTableHeader));
		lNameCell.setColspan(3);
		lTable.addCell(lNameCell);
		
		// Get the font color
		Font lFont = getFontForRating(pReviewItem.getRating());
		
		// Rating and priority use the rating's colour font; both cells span all content rows from
		// the name row down.
		Cell lRatingCell = new Cell(new Paragraph(pReviewItem.getRatingShowString(), lFont));
		lRatingCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lRatingCell.setVerticalAlignment(Element.ALIGN_CENTER);			
		// For an item with no attributes and no picture, the span is 3: the name, note and
		// requirement rows.
		lRatingCell.setRowspan(lNumberOfRows);
		lTable.addCell(lRatingCell);

		Cell lPrioCell = new Cell(new Paragraph(pReviewItem.getPrioShowString(), lFont));
		lPrioCell.setHorizontalAlignment(Element.ALIGN_CENTER);
		lPrioCell.setVerticalAlignment(Element.ALIGN_CENTER);			
		lPrioCell.setRowspan(lNumberOfRows);
		lTable.addCell(lPrioCell);

		// Have ReviewItemAttributeValues: Print them
		for (ReviewItemAttributeValue lReviewItemAttributeValue : pReviewItem.getReviewItemAttributeValues()) {
			// Each attribute fills one row in columns 1 to 3: name, value and unit.
			printReviewItemAttributeValue(lReviewItemAttributeValue, lTable);
		}

		// Notes
		Cell lNoteCell = new Cell();
		// The note cell starts with the italic "Remark" label, followed by either the full history
		// or only the predecessor note.
		lNoteCell.add(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Remark"), mFontSmallItalic));
		// In a full print every version's note is listed; otherwise only the note taken over from
		// the predecessor is shown.
		if (pComplete) {
			addAllNoteStrings(pReviewItem, lNoteCell);				 
		} else {
			// A null predecessor note is printed as an empty paragraph.
			String lNoteString = pReviewItem.getNotePredecessor();
			if (lNoteString == null)
				lNoteString = "";

			Font lFontBemerkung;
			// IO and Info notes use the bold black font; every other rating, including null, gets
			// the red bold font.
			if (pReviewItem.getRating() == ReviewVersion.Rating.IO
				|| pReviewItem.getRating() == ReviewVersion.Rating.Info) {
				lFontBemerkung = mFontTableHeader;		
			} else {
				lFontBemerkung = mFontRatingNOK;
			}
			lNoteCell.add(new Paragraph(lNoteString, lFontBemerkung));		
		}
		// Spans three columns to fill the row beside the rating and priority spans.
		lNoteCell.setColspan(3);
		lTable.addCell(lNoteCell);
		
		// Requirements and sources of error
		String lDescription = pReviewItem.getDescription();
		// Description and source may be null and are replaced by "" before being put into
		// paragraphs.
		if (lDescription == null)
			lDescription = "";
			
		String lSource = pReviewItem.getSource();
		if (lSource == null)
			lSource = "";
		 
		// One cell holds both the labelled requirement text and the labelled source.
		Cell lRequirementCell = new Cell();
		lRequirementCell.add(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Requirement"), mFontSmallItalic));		
		lRequirementCell.add(new Paragraph(lDescription, mFontSmall));		
			
		lRequirementCell.add(new Paragraph(resRW.getString("ReviewWriterRtf.ReviewTable.Source"), mFontSmallItalic));
		lRequirementCell.add(new Paragraph(lSource, mFontSmall));
		lRequirementCell.setColspan(3);
		lTable.addCell(lRequirementCell);		
		
		// There is a picture: Print it
		if (pReviewItem.getReviewPicture() != null) 
			printReviewPicture(pReviewItem.getReviewPicture(), lTable);
		
		// Finally, add this table in this page
		addTable(lTable);
		// Two blank lines separate consecutive item tables.
		mDocument.add(Chunk.NEWLINE);
		mDocument.add(Chunk.NEWLINE);
	}

	
	/**
	 * @param pReviewPicture
	 * @param pTable 
	 * @throws BadElementException 
	 */
	private void printReviewPicture(ReviewPicture pReviewPicture, Table pTable) throws BadElementException {
		// Builds an ImageIcon from the raw bytes and discards the result; the cell is built from
		// the same bytes below.
		new ImageIcon(pReviewPicture.getImageData());
		Image lImage = null;
		Cell lCell = null;
		try {
			// A null byte array fails at the length check and ends in the catch block, like any
			// image that cannot be decoded.
			byte[]imageBytes = pReviewPicture.getImageData();
			// An empty byte array gives an empty cell instead of the error text.
			if (imageBytes.length != 0) {			
				lImage = Image.getInstance(imageBytes);
				// Images wider than 350 points are scaled to fit 350 by 500 with their aspect
				// ratio kept; narrower ones keep their size.
				if (lImage.getWidth() > 350) {
					lImage.scaleToFit(350, 500);
				}
				lCell = new Cell(lImage);	
			} else {
				// The picture row is added in every case, because calculateNumberOfRows counts it
				// whenever a picture object exists.
				lCell = new Cell("");
			}
		}
		catch (Exception e) {
			// Any failure while loading the image becomes a large red error message in the same
			// cell position.
			Paragraph lParagraph = new Paragraph(resRW.getString ("ReviewWriterRtf.BadPicture"), mFontERROR);
			lCell = new Cell(lParagraph);
		}

		// Three columns fill the row next to the rating and priority spans.
		lCell.setColspan(3);
		pTable.addCell(lCell);
	}


	/**
	 * @param pReviewItemAttributeValue
	 * @param pTable
	 * @throws BadElementException 
	 */
	private void printReviewItemAttributeValue(ReviewItemAttributeValue pReviewItemAttributeValue, Table pTable) throws BadElementException {
		// Null name, value or unit become "" so every attribute still fills exactly three cells
		// and the row spans stay correct.
		String lName = pReviewItemAttributeValue.getName();
		if (lName == null)
			lName = "";
		String lValue = pReviewItemAttributeValue.getValue();
		if (lValue == null)
			lValue = "";
		String lUnit = pReviewItemAttributeValue.getUnit();
		if (lUnit == null)
			lUnit = "";
		
		pTable.addCell(new Paragraph(lName, mFontSmall));
		pTable.addCell(new Paragraph(lValue, mFontSmall));
		pTable.addCell(new Paragraph(lUnit, mFontSmall));			
	}
			
	/**
	 * Walks from this item back through getPredecessor until null and adds one paragraph per
	 * version that has its own rating, newest first.
	 */
	private void addAllNoteStrings(ReviewItem pReviewItem, Cell pCell) {
		String lResult = "";
		ReviewItem lReviewItem = pReviewItem;
					
		// Only the first printed entry is marked latest; every later one gets the struck-through
		// font.
		boolean isLatest = true;
		Font lFontLatest;
		if (ReviewVersion.Rating.IO == pReviewItem.getRating()
				|| ReviewVersion.Rating.Info == pReviewItem.getRating()) {
			// The fonts are copies, so the style changes below do not alter the shared fields.
			lFontLatest = new Font(mFontSmallItalic);
		} else {
			lFontLatest = new Font(mFontRatingNOK);
		}
			
		// notes of earlier versions are struck through
		Font lFontOther = new Font(mFontSmallItalic);
		// STRIKETHRU is set on a copy of the italic font, so the latest note stays unstruck.
		lFontOther.setStyle(Font.STRIKETHRU);
		
		// A do-while runs at least once, so the item itself is always checked before its
		// predecessors.
		do { 
			// Versions whose rating came from the predecessor are skipped; e.g. own ratings in
			// versions 3 and 1 with version 2 inherited print "Version 3" in the latest font and
			// "Version 1" struck through.
			if ( ! lReviewItem.isRatingFromPredecessor() ) {				
				// each needs a version no
				String lOutStringForItem = "Version " + lReviewItem.getReviewVersionNumber() + ": \n";
						
				if ( lReviewItem.getNote() != null ) {
					lOutStringForItem += lReviewItem.getNote() + "\n";
				}
						
				// The latest entry is red when the rating needs action and plain italic for IO and
				// Info.
				Font lFont = isLatest ? lFontLatest : lFontOther;
				pCell.add(new Paragraph(lOutStringForItem, lFont));
				lResult = lOutStringForItem + lResult; 
				isLatest = false;
			}
			// The loop ends when an item has no predecessor, i.e. after the oldest version.
			lReviewItem = lReviewItem.getPredecessor();				
		} while (lReviewItem != null);
	}

}
