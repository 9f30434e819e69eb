package de.evrirel.eedb.network.exchange.review.exporting;

import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion.Rating;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
* ReviewOverviewSheet.java -
* 
* Title: ReviewOverviewSheet
* Description: Represents a bus sheet inside the ReviewÜbersicht worksheet.
* Is created by the ReviewOverviewWorkbook.
* 
* @see de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet
*/
public class ReviewOverviewSheet extends DefaultExcelSheet {
	
	private CellStyle mHeaderStyle;
	private CellStyle mCellStyleCenter;
	private CellStyle mCellStyleWrap;
	private String sheetName;
	private List<Review> reviewCollection;
	private Vehicle vehicle;
	private List<Rating> prioList;
	private int columnCount;
	private int maxReviews;
	private int rowCount;
	private String[] columnNames;
	private short[] columnWidths;
	private int rowsPerEcu;
	
	/**
	* ReviewOverviewSheet.
	* 
	* @param pFahrzeug Related vehicle
	* @param pBussystemName Related bustypename
	* @param pReviewCollection Related reviews
	* @param pWorkbook Related ExcelWorkbook
	 */
	protected ReviewOverviewSheet(Vehicle pFahrzeug, String pBussystemName, List<Review> pReviewCollection, ExcelWorkbook pWorkbook) {
		super(pWorkbook);
		vehicle = pFahrzeug;
		if(pBussystemName!=null){
			sheetName = pBussystemName;
		}else{
			sheetName = "Ohne Bussystem Zuordnung";
		}
		reviewCollection = pReviewCollection;
		
		// The number of version columns is never below 10. A sheet whose reviews have at most 3
		// versions still gets columns 1 to 10.
		maxReviews = getMaxNumberOfReviewVersionsForBussystem();
		
		// The 9 fixed columns are the 5 columns before the version block and the 3 columns after
		// it, plus one more that the column arrays hold but prepareColumnNamesAndWidths never
		// fills. With maxReviews 10, columnCount is 19 and only indices 0 to 17 get a name and
		// width.
		columnCount = 9+maxReviews;
		prioList = getPrioList();
		// Each review takes a block of rows: one row for version numbers, one for dates, then one
		// row per rating. With six ratings, that is 8 rows per review.
		rowsPerEcu = 2+prioList.size();
		// The row count is the number of reviews times the rows per review. With 4 reviews, that
		// gives 32 content rows.
		rowCount = reviewCollection.size()*rowsPerEcu;
		prepareColumnNamesAndWidths();
		initializeStyles();
	}
	
	/**
	* Determines the priority list in fixed order.
	* 
	* @return lPrioStringList List of ratings in fixed order
	 */
	private List<Rating>getPrioList(){
		// The order of this list fixes the order of the rating rows inside each review block, and
		// getValueAt reads it back by index.
		List<Rating> lPrioStringList = new ArrayList<Rating>();
		lPrioStringList.add(Rating.A1);
		lPrioStringList.add(Rating.A);
		lPrioStringList.add(Rating.B);
		lPrioStringList.add(Rating.C);
		lPrioStringList.add(Rating.Info);
		lPrioStringList.add(Rating.Q);
		return lPrioStringList;
	}
	
	/**
	* Iterates the reviews to find the maximum number of review versions.
	* 
	* @return maximum number of review versions (at least 10)
	 */
	private int getMaxNumberOfReviewVersionsForBussystem(){
		int lMaxNumber = 10;
		for (Review lReview : reviewCollection) {
			int lNumber = lReview.getNumberOfVersions();
			if(lNumber>lMaxNumber){
				lMaxNumber = lNumber;
			}
		}
		return lMaxNumber;
	}
	
	/**
	* Prepares the column names and widths.
	 */
	private void prepareColumnNamesAndWidths(){
		columnNames = new String[columnCount];
		columnWidths = new short[columnCount];
		int i=0;
		columnNames[i]="Steuergerät";
		columnWidths[i++]=(short)7000;
		columnNames[i]="Lieferant";
		columnWidths[i++]=(short)5000;
		columnNames[i]="Sachbearbeiter";
		columnWidths[i++]=(short)5000;
		columnNames[i]="Status";
		columnWidths[i++]=(short)4200;
		columnNames[i]="Fehler-\nkategorie";
		columnWidths[i++]=(short)2500;
		// The version columns start at index 5 and end at index 4+maxReviews. The column after the
		// block is the reminder column, and getContentMergingAreas relies on the same offsets.
		for (int j = 1; j <= maxReviews; j++) {
			columnNames[i]=String.valueOf(j);
			columnWidths[i++]=(short)3000;
		}
		columnNames[i]="Wieder-\nvorlage";
		columnWidths[i++]=(short)2700;
		columnNames[i]="Fehler";
		columnWidths[i++]=(short)5000;
		columnNames[i]="Kommentar";
		columnWidths[i++]=(short)6000;
	}
	
	/**
	* Initializes the different styles.
	 */
	private void initializeStyles(){
		mHeaderStyle = getExcelWorkbook().createCellStyle();
		setDefaultHeaderValues(mHeaderStyle);
		mHeaderStyle.setRotation((short)0);
		mHeaderStyle.setVerticalAlignment((short)1);
		mHeaderStyle.setWrapText(true);
		Font lFont = createHeaderFont(IndexedColors.AUTOMATIC.getIndex());
		lFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		mHeaderStyle.setFont(lFont);
		
		CellStyle mCellStyle = getExcelWorkbook().createCellStyle();
		mCellStyle.setVerticalAlignment((short)0);
		setDefaultCellValues(mCellStyle);
		
		
		mCellStyleCenter = getExcelWorkbook().createCellStyle();
		setDefaultCellValues(mCellStyleCenter);
		mCellStyleCenter.setAlignment((short)2);
		mCellStyleCenter.setVerticalAlignment((short)0);
		
		mCellStyleWrap = getExcelWorkbook().createCellStyle();
		mCellStyleWrap.setWrapText(true);
		setDefaultCellValues(mCellStyleWrap);
		mCellStyleWrap.setAlignment((short)2);
		mCellStyleWrap.setVerticalAlignment((short)0);
	}

	//================================= interface implementations ===================================================
	
	/**
	* Let excel know, how many columns exists.
	 */
	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/**
	* Let excel know, which columnnames we wanna have.
	 */
	@Override
	public String getColumnName(int pColumnPos) {
		return columnNames[pColumnPos];
	}

	/**
	* Let excel know, which column widths we wanna have.
	 */
	@Override
	public short getColumnWidth(int pColumnPos) {
		return columnWidths[pColumnPos];
	}
	
	/**
	* Let excel know, where the content begins.
	 */
	@Override
	public int getFirstContentRow() {
		return 3;
	}

	/**
	* Let excel know, in which line we find the header.
	 */
	@Override
	public int getFirstHeaderRow() {
		return 0;
	}

	/**
	* Let excel know, the name of the vehicle.
	 */
	@Override
	public String getHeaderName() {
		return vehicle.getName();
	}

	/**
	* Let excel know, which cells we wanna have to be merged.
	* 
	* @return Set of different MergingAreas.
	 */
	@Override
	public Collection<MergingArea> getMergingAreas() {
		Collection<MergingArea> lMergingAreas = new HashSet<MergingArea>();
		// The title cell spans columns 5 to 4+maxReviews in header row 0, which matches the
		// version columns.
		MergingArea lMergingArea = new MergingArea("Schnittstellen-Review", 5, 4+maxReviews, 0, 0, mHeaderStyle, getExcelWorkbook());
		lMergingAreas.add(lMergingArea);
		return lMergingAreas;
	}
	
	/**
	* Let excel know, which cells we wanna have to be merged.
	* 
	* @return Set of different MergingAreas.
	 */
	@Override
	public Collection<MergingArea> getContentMergingAreas() {
		Collection<MergingArea> lMergingAreas = new HashSet<MergingArea>();
		int i = getFirstContentRow();
		for (Review lReview : reviewCollection) {
			// getEcuType must not be null here. ReviewNetDataWorkbook drops reviews without an
			// EcuType, but this class does not check.
			String lSteuergeraeteName = lReview.getEcuType().getName();
			// Column 0 is merged over all rows of the review, from i to i+rowsPerEcu-1. Because of
			// that, getValueAt returns null for columns 0 to 3 and lets the merged areas supply
			// the text.
			MergingArea lMergingArea = new MergingArea(lSteuergeraeteName, 0, 0, i, i+rowsPerEcu-1, mCellStyleCenter, getExcelWorkbook());
			lMergingAreas.add(lMergingArea);
			
			String lSupplier = lReview.getSupplier();
			MergingArea lMergingAreaSupplier = new MergingArea(lSupplier, 1, 1, i, i+rowsPerEcu-1, mCellStyleCenter, getExcelWorkbook());
			lMergingAreas.add(lMergingAreaSupplier);
			
			String lResponsible = lReview.getResponsibleName();
			MergingArea lMergingAreaResponsible = new MergingArea(lResponsible, 2, 2, i, i+rowsPerEcu-1, mCellStyleWrap, getExcelWorkbook());
			lMergingAreas.add(lMergingAreaResponsible);
			
			String lStatusString = "";
			lStatusString = lReview.getStatusString();
			MergingArea lMergingArea2 = new MergingArea(lStatusString, 3, 3, i, i+rowsPerEcu-1, mCellStyleCenter, getExcelWorkbook());
			lMergingAreas.add(lMergingArea2);
			
			// The date is written as day.month.year, for example 05.03.2024. Without a reminder
			// the cell stays empty.
			SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
			String lReminderString = "";
			if(lReview.getReminder()!=null){
				lReminderString = lSimpleDateFormat.format(lReview.getReminder());
			}
			lMergingAreas.add(new MergingArea(lReminderString, maxReviews+5, maxReviews+5, i, i+rowsPerEcu-1, mCellStyleCenter, getExcelWorkbook()));
			
			// At most the three highest-priority problems are listed. Each adds two lines,
			// "Priorität: <rating>" and then the name, and a null name shows as an empty line.
			List<ReviewItem> lProblems = lReview.getHighestPrioProblems(3);
			StringBuffer lErrorString = new StringBuffer("");
			for (int j = 1; j <= 3; j++) {
				ReviewItem lReviewItem = null;
				if(lProblems.size()>0){
					// remove(0) changes the list that getHighestPrioProblems returned.
					lReviewItem = lProblems.remove(0);
				}
				if(lReviewItem!=null){
					String lReviewItemNameString = lReviewItem.getName();
					if(lReviewItemNameString==null)lReviewItemNameString="";
					lErrorString.append("Priorität: ").append(lReviewItem.getRating()).append("\n").append(lReviewItemNameString).append("\n");
				}
			}
			lMergingAreas.add(new MergingArea(lErrorString.toString(), maxReviews+6, maxReviews+6, i, i+rowsPerEcu-1, mCellStyleWrap, getExcelWorkbook()));
			
			String lCommentString = "";
			ReviewVersion lReviewVersion = lReview.getLastVersion();
			if(lReviewVersion!=null){
				lCommentString = lReviewVersion.getComment();
			}
			lMergingAreas.add(new MergingArea(lCommentString, maxReviews+7, maxReviews+7, i, i+rowsPerEcu-1, mCellStyleWrap, getExcelWorkbook()));
			// The start row moves forward by one block per review, in list order. This must match
			// the way getValueAt divides by rowsPerEcu.
			i+=rowsPerEcu;
		}
		return lMergingAreas;
	}

	@Override
	public String getName() {
		return sheetName;
	}
	
	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public CellStyle getHeaderStyle(int row, int pColumn) {
		return mHeaderStyle;
	}

	@Override
	public CellStyle getStyleAt(int pRow, int pColumn) {
		// Columns 0 to 3 hold merged text such as names and status, so they use the wrapping
		// style.
		if(pColumn<=3){
			return mCellStyleWrap;
		}
		return mCellStyleCenter;
	}

	/**
	* Let excel know, which cell needs what kind of value.
	* 
	* @param pRow Row number
	* @param pColumn Column number
	* @return Mixed value (number or string)
	 */
	@Override
	public Object getValueAt(int pRow, int pColumn) {
		Object lResult = "";
		//we need to differ the review to which the data belongs. every review occupies rowsPerEcu lines.
		Review lReview = reviewCollection.get(pRow/rowsPerEcu);
		//the row within the block of the current review is the remainder of the division
		int pRowInSteuergeraet = pRow-rowsPerEcu*(pRow/rowsPerEcu);
		if(pColumn==0){
			lResult = null;
		}else if(pColumn==1){
			lResult = null;
		}else if(pColumn==2){
			lResult = null;
		}else if(pColumn==3){
			lResult = null;
		}else if(pColumn==4){
			if(pRowInSteuergeraet==0){
				lResult= "Nr.";
			}else if(pRowInSteuergeraet==1){
				lResult= "Datum";
			}else{
				// Offsets from 2 upward map to prioList index offset-2, so offset 2 is A1.
				lResult = prioList.get(pRowInSteuergeraet-2).toString();
			}
		}
		else if(pColumn>=5 && pColumn<=4+maxReviews){
			int lReviewNumber = pColumn-4;
			// Version columns beyond the number of versions this review has stay empty.
			if(lReview.getNumberOfVersions()<lReviewNumber){
				return null;
			}
			ReviewVersion lReviewVersion = lReview.getVersionWithNumber(lReviewNumber);
			// This is the offset inside the block minus 2. It is -2 for the version-number row,
			// where an "X" marks that the version exists, -1 for the date row, and from 0 upward
			// an index into prioList.
			int lPrioNumber = pRow-2-rowsPerEcu*(pRow/rowsPerEcu);
			if(lPrioNumber==-2){
				return "X";
			}else if(lPrioNumber==-1){
				SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat("dd.MM.yyyy");
				return lSimpleDateFormat.format(lReviewVersion.getDate());
			}else{
				return lReviewVersion.getNumberOfRatings(prioList.get(lPrioNumber));
			}
		}
		else if(pColumn==5+maxReviews){
			lResult = null;
		}
		else if(pColumn>=6+maxReviews){
			lResult = null;
		}
		return lResult;
	}
}
