/*
 * Builds one Excel sheet for a single bus type, with one row per distinct interface and bus pair
 * taken from the latest version of each review listed for that bus type. The constructor gathers
 * the rows and the exportable attribute columns first, then derives the column names and widths
 * from them, then creates the cell styles; the layout depends on counts that exist only after
 * collection. Columns run as three ECU columns, one column per vehicle, interface, bus, then the
 * attribute columns grouped by review item, then three contact columns. getValueAt, getStyleAt and
 * getMergingAreas all rely on this same column arithmetic, so the four must change together.
 */
package de.evrirel.eedb.network.exchange.review.exporting;

import de.evrirel.eedb.network.businessobjects.review.Bussystem;
import de.evrirel.eedb.network.businessobjects.review.Bussystem.Bustype;
import de.evrirel.eedb.network.businessobjects.review.EcuType;
import de.evrirel.eedb.network.businessobjects.review.Interface;
import de.evrirel.eedb.network.businessobjects.review.InterfaceMapping;
import de.evrirel.eedb.network.businessobjects.review.Review;
import de.evrirel.eedb.network.businessobjects.review.ReviewItem;
import de.evrirel.eedb.network.businessobjects.review.ReviewItemAttributeValue;
import de.evrirel.eedb.network.businessobjects.review.ReviewRequirementExportAttribute;
import de.evrirel.eedb.network.businessobjects.review.ReviewSubtitle;
import de.evrirel.eedb.network.businessobjects.review.ReviewVersion;
import de.evrirel.eedb.network.businessobjects.review.Vehicle;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.factory.Factory;
import de.tellevo.collection.OrderedList;
import de.tellevo.util.StringUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;

public class ReviewNetDataSheet extends DefaultExcelSheet
{
    private CellStyle        mHeaderStyle;

    private CellStyle        mCellStyleCenter;

    private CellStyle        mCellStyleLineWrap;

    /**
     * Sheet rows in insertion order; the row index passed to getValueAt indexes this list.
     */
    private List<InterfaceWithBussystem>     mDataList = new ArrayList<>();

    /**
     * One column per vehicle, in the iteration order of the set stored for this bus type.
     */
    private ArrayList<Vehicle>               mFahrzeugList;

    /**
     * One representative value per distinct pair of attribute name and review item name; after
     * sorting it defines the order of the attribute columns.
     */
    private ArrayList<ReviewItemAttributeValue> mExportAttributeList = new ArrayList<>();

    private Bussystem.Bustype bustype;

    /**
     * Both maps must hold an entry for this sheet's bus type, because getAndPrepareData iterates
     * over and copies the looked-up value without a null check.
     */
    private HashMap<Bustype, Set<Review>>             reviewBustypes;
    private HashMap<Bustype, Set<Vehicle>>        vehicleReviewBustypes;

    private Factory filtFactory;

    private int              mColumnCount;

    private int              mRowCount;

    private String[]         mColumnNames;

    private short[]          mColumnWidths;

    /**
     * One sheet row. The bus is null when an interface has no mapping, or has a mapping with no
     * bus, and the sheet is for Not_Defined.
     */
    private final static class InterfaceWithBussystem {
        private Interface     mInterface;
        private Bussystem     mBussystem;

        private InterfaceWithBussystem(final Interface pInterface, final Bussystem pBussystem) {
            mInterface = pInterface;
            mBussystem = pBussystem;
        }
    }

    @SuppressWarnings("unused")
    private ReviewNetDataSheet() {
        super(null);
    }

    /**
     * Konstruktor.
     * @param pWorkbook Die Excel-Arbeitsmappe, in die geschrieben werden soll.
     * @param pBustype Der Bustype
     */
    protected ReviewNetDataSheet(final Factory pProxiedFactory, final ExcelWorkbook pWorkbook, final Bustype pBustype,
            final HashMap<Bustype, Set<Review>> reviewBustyp,
            final HashMap<Bustype, Set<Vehicle>> vehicleReviewBustyps)
    {
        // Order matters here: column layout needs mColumnCount, which exists only after the data
        // has been gathered.
        super(pWorkbook);
        this.bustype = pBustype;
        this.reviewBustypes = reviewBustyp;
        this.vehicleReviewBustypes = vehicleReviewBustyps;
        this.filtFactory = pProxiedFactory;
        getAndPrepareData(pBustype);
        prepareColumnNamesAndWidths();
        initializeStyles();
    }

    /**
     * True once at least one interface and bus row was collected for this bus type.
     */
    public boolean hasContent()
    {
        boolean ret = false;
        if (mDataList.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Holt die Tabellendaten.
     */
    private void getAndPrepareData(Bustype pBustype)
    {
        // Export configuration shared by all reviews; it decides which attribute values become
        // columns.
        Collection<ReviewRequirementExportAttribute> exportAttr = this.filtFactory.readAllObjects(ReviewRequirementExportAttribute.class);

        for (Review lReview : reviewBustypes.get(pBustype)) {

            ReviewVersion lReviewVersion = lReview.getLastVersion();
            // Reviews without any version, or without an ECU type, add no rows; getValueAt reads
            // the ECU type of every row's review.
            if (lReviewVersion == null) {
                continue;
            }
            EcuType lSteuergeraetTyp = lReview.getEcuType();

            if (lSteuergeraetTyp != null) {
                for (final Interface tInterface : lReviewVersion.getInterfaces())
                {
                    // Attribute columns are collected from every interface of a qualifying review,
                    // whether or not that interface yields a row on this sheet.
                    collectAttributeValues(tInterface, exportAttr);
                        // Unmapped interfaces, and mappings without a bus, appear only on the
                        // Not_Defined sheet, with a null bus.
                        if (tInterface.getInterfaceMappings().size() == 0 && pBustype == Bustype.Not_Defined) {
                            addInterfaceBus(tInterface, null);
                        }
                        for (InterfaceMapping interfaceMapping : tInterface.getInterfaceMappings()) {
                            Collection<? extends Bussystem> lBussystems = interfaceMapping.getBussystems();
                            if (lBussystems.size() == 0 && pBustype == Bustype.Not_Defined) {
                                addInterfaceBus(tInterface, null);
                            }
                            for (Bussystem bussystem : lBussystems) {
                                // Only buses of this sheet's type produce rows; an interface
                                // mapped to several such buses gets one row per bus.
                                if (bussystem.getBustype() == pBustype) {
                                    addInterfaceBus(tInterface, bussystem);
                                }
                            }
                        }
                }
            }
        }
        // The sort must run before the column layout is built and before merging areas are
        // computed, since both assume that attributes of one review item sit next to each other.
        sortExportAttributeList();
        mFahrzeugList = new ArrayList<>();
        mFahrzeugList.addAll(vehicleReviewBustypes.get(pBustype));
        mRowCount = mDataList.size();
        // Three ECU columns, two for interface and bus, and three contact columns, plus one column
        // per vehicle and per attribute. With 2 vehicles and 3 attributes this gives 3 + 2 + 8 =
        // 13 columns.
        mColumnCount = mExportAttributeList.size() + mFahrzeugList.size() + 3 + 2 + 3;
    }

    /**
     * Linear scan over the rows collected so far; a pair already present is not added again, so
     * the first occurrence keeps its row position.
     */
    private void addInterfaceBus(Interface pInterface, Bussystem pBussystem)
    {
        boolean found = false;
        Iterator<InterfaceWithBussystem> iterator = mDataList.iterator();
        while (iterator.hasNext()) {
            InterfaceWithBussystem lInterfaceWithBussystem = iterator.next();
            Interface lInterface = lInterfaceWithBussystem.mInterface;
            Bussystem lBussystem = lInterfaceWithBussystem.mBussystem;
            if (lInterface != null && lBussystem != null) {
                if (lInterface.equals(pInterface) && lBussystem.equals(pBussystem)) {
                    found = true;
                }
            }
        }
        if (!found) {
            mDataList.add(new InterfaceWithBussystem(pInterface, pBussystem));
        }
    }

    private void collectAttributeValues(final Interface pInterface, Collection<ReviewRequirementExportAttribute> exportAttr)
    {
        //Reviewversion ermitteln
        ReviewVersion pReviewVersion = pInterface.getReviewVersion();

        //Reviewitems entsprechend der Requirement-Exportattribute
        for (ReviewItemAttributeValue lReviewPunktAttributWert : pReviewVersion.getExportAttributs()) {
            boolean exportable = false;
            //RequirementExportAttribute mit AttributWert vergleichen
            for (ReviewRequirementExportAttribute rrexpAttr : exportAttr) {
                if (lReviewPunktAttributWert.getName().equals(rrexpAttr.getAttributeName()) &&
                		lReviewPunktAttributWert.getReviewItem().getName().equals(rrexpAttr.getReviewItemName())) {
                    exportable = rrexpAttr.getExport();
                    break;
                }
            }
            if (exportable) {
                boolean found = false;
                for (ReviewItemAttributeValue lReviewPunktAttributWert2 : mExportAttributeList) {
                    if (lReviewPunktAttributWert.getName().equals(lReviewPunktAttributWert2.getName()) &&
                    		lReviewPunktAttributWert.getReviewItem().getName().equals(lReviewPunktAttributWert2.getReviewItem().getName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    insert(lReviewPunktAttributWert);
                }
            }
        }
    }

    /**
     * Places the new value before the first stored entry with the same review item name, or
     * appends it when there is none, because pos then equals the list size. The later sort fixes
     * the final order anyway.
     */
    private void insert(final ReviewItemAttributeValue pReviewPunktAttributWert)
    {
        if (!mExportAttributeList.isEmpty()) {
            int pos = 0;
            for (ReviewItemAttributeValue lReviewPunktAttributWert : mExportAttributeList) {
                if (lReviewPunktAttributWert.getReviewItem().getName().equals(
                        pReviewPunktAttributWert.getReviewItem().getName())) {
                    break;
                }
                pos++;
            }
            mExportAttributeList.add(pos, pReviewPunktAttributWert);
        }
        else {
            mExportAttributeList.add(pReviewPunktAttributWert);
        }
    }

    private void sortExportAttributeList()
    {
        if (mExportAttributeList != null && mExportAttributeList.size() > 0) {
            // Orders by review item name and then by attribute name, which keeps each review
            // item's attributes in one contiguous block of columns.
            Collections.sort(mExportAttributeList, new Comparator<ReviewItemAttributeValue>()
            {
                @Override
                public int compare(final ReviewItemAttributeValue pAttr1, final ReviewItemAttributeValue pAttr2)
                {
                    if (pAttr1 == null && pAttr2 == null) {
                        return 0;
                    }
                    else if (pAttr1 == null || pAttr2 == null) {
                        // Nulls sort first: a null first argument gives -1 + 0 = -1, and a null
                        // second argument gives 0 + 1 = 1.
                        return (pAttr1 == null ? -1 : 0) + (pAttr2 == null ? 1 : 0);
                    }
                    else if (!pAttr1.getReviewItem().getName().equals(pAttr2.getReviewItem().getName())) {
                        return StringUtilities.compare(pAttr1.getReviewItem().getName(), pAttr2.getReviewItem().getName());
                    }
                    else {
                        return StringUtilities.compare(pAttr1.getName(), pAttr2.getName());
                    }
                }
            });
        }
    }

    @Override
    public String getName()
    {
        // The sheet title is the bus type's enum name with underscores turned into spaces, so
        // Not_Defined becomes "Not Defined".
        return bustype.toString().replace("_"," ");
    }

    /**
     * Fills exactly mColumnCount entries, in the same order that getValueAt uses to interpret a
     * column index.
     */
    private void prepareColumnNamesAndWidths()
    {
        mColumnNames = new String[mColumnCount];
        mColumnWidths = new short[mColumnCount];
        int i = 0;

        mColumnNames[i] = "Kurzbezeichnung";
        mColumnWidths[i++] = 5000;
        mColumnNames[i] = "Bezeichnung";
        mColumnWidths[i++] = 8000;
        mColumnNames[i] = "Lieferant";
        mColumnWidths[i++] = 5000;

        for (final Vehicle lFahrzeug : mFahrzeugList) {
            mColumnNames[i] = lFahrzeug.getName();
            mColumnWidths[i++] = 2000;
        }

        mColumnNames[i] = "Interface";
        mColumnWidths[i++] = 4000;
        mColumnNames[i] = "Bus";
        mColumnWidths[i++] = 4000;
        for (final ReviewItemAttributeValue lAttribut : mExportAttributeList) {
            mColumnNames[i] = lAttribut.getName();
            mColumnWidths[i++] = 4000;
        }

        mColumnNames[i] = "Reviewer";
        mColumnWidths[i++] = 4000;

        mColumnNames[i] = "Sachbearbeiter";
        mColumnWidths[i++] = 4000;

        mColumnNames[i] = "Zulieferer";
        mColumnWidths[i++] = 4000;
    }

    private void initializeStyles()
    {
        mHeaderStyle = getExcelWorkbook().createCellStyle();
        this.setDefaultHeaderValues(mHeaderStyle);
        // Header cells are bold, unrotated, vertically centered and wrapped.
        mHeaderStyle.setRotation((short)0);
        mHeaderStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        mHeaderStyle.setWrapText(true);
        Font lFont = super.createHeaderFont(IndexedColors.AUTOMATIC.getIndex());
        lFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
        mHeaderStyle.setFont(lFont);

        CellStyle mCellStyle = getExcelWorkbook().createCellStyle();
        mCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
        this.setDefaultCellValues(mCellStyle);

        // The wrapping style is for the multi-line contact columns.
        mCellStyleLineWrap = getExcelWorkbook().createCellStyle();
        setDefaultCellValues(mCellStyleLineWrap);
        mCellStyleLineWrap.setWrapText(true);
        mCellStyleLineWrap.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        mCellStyleCenter = getExcelWorkbook().createCellStyle();
        this.setDefaultCellValues(mCellStyleCenter);
        mCellStyleCenter.setAlignment(CellStyle.ALIGN_CENTER);
        mCellStyleCenter.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    }

    @Override
    public int getColumnCount()
    {
        return mColumnCount;
    }

    @Override
    public String getColumnName(final int pColumnPos)
    {
        return mColumnNames[pColumnPos];
    }

    @Override
    public short getColumnWidth(final int pColumnPos)
    {
        return mColumnWidths[pColumnPos];
    }

    /**
     * Rows 0 and 1 are reserved for headers, and data starts at row 2.
     */
    @Override
    public int getFirstContentRow()
    {
        return 2;
    }

    @Override
    public int getFirstHeaderRow()
    {
        return 0;
    }

    @Override
    public Collection<MergingArea> getMergingAreas()
    {
        final Collection<MergingArea> lMergingAreas = new HashSet<>();
        lMergingAreas.add(new MergingArea("Steuergerät", 0, 1, 0, 0, mHeaderStyle, getExcelWorkbook()));
        lMergingAreas.add(new MergingArea("Fahrzeug", 3, 2 + mFahrzeugList.size(), 0, 0, mHeaderStyle, getExcelWorkbook()));

        if (mExportAttributeList.size() > 0) {
            // Attribute columns begin after the 3 ECU columns, the vehicle columns and the
            // interface and bus columns, which is the same 5 + vehicle count that getValueAt uses.
            int lMergeStartPos = 3 + 2 + mFahrzeugList.size();
            int lCurrentPosition = lMergeStartPos;
            String lGroupName = null;

            // Closes a group whenever the review item name changes. With 2 vehicles and attributes
            // A.x, A.y and B.z, group A covers columns 7 to 8 and group B covers column 9.
            for (final ReviewItemAttributeValue lAttribut : mExportAttributeList) {
                if (lGroupName == null) {
                    lGroupName = lAttribut.getReviewItem().getName();
                }
                else if (!lGroupName.equals(lAttribut.getReviewItem().getName())) {
                    lMergingAreas.add(new MergingArea(lGroupName, lMergeStartPos, lCurrentPosition - 1, 0, 0, mHeaderStyle, getExcelWorkbook()));
                    lGroupName = lAttribut.getReviewItem().getName();
                    lMergeStartPos = lCurrentPosition;
                }
                lCurrentPosition++;
            }
            // The last group has no following name change to close it, so it is added after the
            // loop.
            lMergingAreas.add(new MergingArea(lGroupName, lMergeStartPos, lCurrentPosition - 1, 0, 0, mHeaderStyle, getExcelWorkbook()));
        }

        /* die drei letzten (mit Daten belegten) Spalten mergen */
        lMergingAreas.add(new MergingArea("Kontaktdaten", mColumnCount - 3,  mColumnCount - 1 , 0, 0, mHeaderStyle, getExcelWorkbook()));
        return lMergingAreas;
    }

    @Override
    public int getRowCount()
    {
        return mRowCount;
    }

    @Override
    public CellStyle getHeaderStyle(final int row, final int pColumn)
    {
        return mHeaderStyle;
    }

    /**
     * Liefert den Style für die angegebene Position im Tabellenbereich unter der Kopfzeile.
     * @param pRow Die Zeilennummer (beginnend bei 0)
     * @param pColumn Die Spaltennummer (beginnend bei 0)
     * @return Der Style für die angegebene Position im Tabellenbereich unter der Kopfzeile.
     */
    @Override
    public CellStyle getStyleAt(final int pRow, final int pColumn)
    {
        CellStyle lCellStyle = mCellStyleCenter;

        // Only the last three columns hold line-broken contact text and therefore wrap; every
        // other cell is centered.
        if ((pColumn >=  (mColumnCount - 3))) {
            return mCellStyleLineWrap;
        }

        return lCellStyle;
    }

    @Override
    public Object getValueAt(final int pRow, final int pColumn)
    {
        Object lResult = "";
        // The row index maps directly onto mDataList, so it must lie between 0 and getRowCount() -
        // 1.
        InterfaceWithBussystem lInterfaceWithBussystem = ((InterfaceWithBussystem)mDataList.toArray()[pRow]);
        Interface lInterface = lInterfaceWithBussystem.mInterface;
        ReviewVersion lReviewVersion = lInterfaceWithBussystem.mInterface.getReviewVersion();
        Review lReview = lReviewVersion.getReview();
        Bussystem lBussystem = lInterfaceWithBussystem.mBussystem;

        if (pColumn == 0) {
            lResult = lReview.getEcuType().getShortName();
        }
        else if (pColumn == 1) {
            lResult = lReview.getEcuType().getName();
        }
        else if (pColumn == 2) {
            lResult = lReview.getSupplier();
        }
        else if (pColumn >= 3 && pColumn < 3 + mFahrzeugList.size()) {
        	final Vehicle lFahrzeug = mFahrzeugList.get(pColumn - 3);
            OrderedList<? extends InterfaceMapping> interfaceMappings = lInterface.getInterfaceMappings();
            for (InterfaceMapping interfaceMapping : interfaceMappings) {
                for (Bussystem bussystem : interfaceMapping.getBussystems()) {
                    if (bussystem.equals(lBussystem) && interfaceMapping.getVehicle().equals(lFahrzeug)) {
                        lResult = "X";
                    }
                }
            }
        }
        else if (pColumn == 3 + mFahrzeugList.size()) {
            lResult = lInterface.getName();
        }
        else if (pColumn == 4 + mFahrzeugList.size()) {
            // The Not_Defined sheet stores no bus for a row, so its bus cell stays empty.
            if (lBussystem != null) {
                lResult = lBussystem.getName();
            }
            else {
                lResult = "";
            }
        }
        else if (pColumn >= 5 + mFahrzeugList.size() && pColumn < 5 + mFahrzeugList.size() + mExportAttributeList.size()) {
        	// The column offset 5 + vehicle count picks the matching entry in the sorted attribute
        	// list.
        	lResult = getAttributValue(lInterface, mExportAttributeList.get(pColumn - 5 - mFahrzeugList.size()));
        }
        else if (pColumn == mColumnCount - 3) {
        	// Each contact cell joins five fields with line breaks and shows a missing field as an
        	// empty line, followed by a trailing line break.
        	return makeEmptyFromNull(lReview.getReviewerName())         + "\n" + 
                   makeEmptyFromNull(lReview.getReviewerCompany())      + "\n" +
                   makeEmptyFromNull(lReview.getReviewerDepartment())   + "\n" +
                   makeEmptyFromNull(lReview.getReviewerEmail())        + "\n" +
                   makeEmptyFromNull(lReview.getReviewerPhone())        + "\n";
        }
        else if (pColumn == mColumnCount - 2) {
        	return makeEmptyFromNull(lReview.getResponsibleName())         + "\n" + 
                   makeEmptyFromNull(lReview.getResponsibleCompany())      + "\n" +
                   makeEmptyFromNull(lReview.getResponsibleDepartment())   + "\n" +
                   makeEmptyFromNull(lReview.getResponsibleEmail())        + "\n" +
                   makeEmptyFromNull(lReview.getResponsiblePhone())        + "\n";
        }
        else if (pColumn == mColumnCount - 1) {
        	return makeEmptyFromNull(lReview.getSupplierName())         + "\n" + 
                   makeEmptyFromNull(lReview.getSupplierCompany())      + "\n" +
                   makeEmptyFromNull(lReview.getSupplierDepartment())   + "\n" +
                   makeEmptyFromNull(lReview.getSupplierEmail())        + "\n" +
                   makeEmptyFromNull(lReview.getSupplierPhone())        + "\n";
        }
        return lResult;
    }

    private String makeEmptyFromNull(String pValue)
    {
    	if (pValue == null) {
    		return "";
		}
    	else {
    		return pValue;
		}
    }
    
    /**
     * Searches every review item below the interface's review subtitles for a value with the same
     * attribute name and review item name. A later match overwrites an earlier one, and the result
     * is the empty string when nothing matches.
     */
    private Object getAttributValue(Interface pInterface, ReviewItemAttributeValue pReviewPunktAttributWert) {
        Object lResult = "";
        for (final ReviewSubtitle reviewSubtitleRef : pInterface.getReviewSubtitles()) {
            for (final ReviewItem reviewItemRef : reviewSubtitleRef.getReviewItems()) {
                for (final ReviewItemAttributeValue reviewItemAttributeValueRef : reviewItemRef.getReviewItemAttributeValues()) {
                    if (reviewItemAttributeValueRef.getName().equals(pReviewPunktAttributWert.getName()) &&
                            reviewItemAttributeValueRef.getReviewItem().getName().equals(
                                    pReviewPunktAttributWert.getReviewItem().getName()))
                    {
                        lResult = reviewItemAttributeValueRef.getValue();
                    }
                }
            }
        }
        return lResult;
    }

    @Override
    public int getFreezeColumns()
    {
        // A freeze count of 2 covers the ECU short-name and name columns.
        return 2;
    }

}
