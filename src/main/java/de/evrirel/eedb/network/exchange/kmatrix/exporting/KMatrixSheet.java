/*
 * Builds the Excel sheet for one bus's communication matrix on top of DefaultExcelSheet, and
 * leaves the merging areas and criteria columns to subclasses. The constructor stores the
 * configuration and the bus, then creates the workbook cell styles that subclasses choose from.
 * Setting a KMatrixTableModel as the real table model fills a KMatrixContent from the messages of
 * its rows; any other model skips that step, and getRealTableModel then fails its cast. Rows 0 to
 * 2 are header rows. Header styling shifts the second black column by the ECU and module count,
 * which stays 0 until a subclass sets it.
 */
package de.evrirel.eedb.network.exchange.kmatrix.exporting;

import de.evrirel.eedb.network.businessobjects.can.Message;
import de.evrirel.eedb.network.businessobjects.global.Bus;
import de.evrirel.eedb.network.businessobjects.global.MultipleConfigEntry;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.evrirel.eedb.network.exchange.excel.exporting.DefaultExcelSheet;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelColumnGroup;
import de.evrirel.eedb.network.exchange.excel.exporting.ExcelWorkbook;
import de.evrirel.eedb.network.exchange.gateway.exporting.MergingArea;
import de.evrirel.eedb.network.sessionmanagement.Configuration;

import java.util.Collection;
import java.util.SortedSet;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;

public abstract class KMatrixSheet extends DefaultExcelSheet {
    protected static final short BORDER = 256;
    protected static final short ONE_DIGIT = 768;
    protected static final short INTEGER = 1536;
    protected static final short WIDE = 4352;
    protected static final short EXTRA_WIDE = 8960;

    protected static final String GUI_PREFIX = "KMatrix.Table.ColumnHeader.";

    public static final String MESSAGES = ExchangeResources.getString(GUI_PREFIX + "Messages");
    public static final String SIGNALS = ExchangeResources.getString(GUI_PREFIX + "Signals");
    public static final String VALUE_RANGES = ExchangeResources.getString(GUI_PREFIX + "ValueRanges");
    public static final String SENDER_RECEIVER = ExchangeResources.getString(GUI_PREFIX + "SenderReceiver");
    public static final String PHYSICAL_VALUES = ExchangeResources.getString(GUI_PREFIX + "PhysicalValues");
    public static final String LOGICAL_VALUES = ExchangeResources.getString(GUI_PREFIX + "LogicalValues");

    private Bus bus;
    private int numberOfECUsAndModules;

    /**
     * Solid light-green, top-aligned styles built in initializeCellStyles; the _c variant centers
     * its text and the _Text variant wraps it.
     */
    protected CellStyle cellStyleAlternate;
    protected CellStyle cellStyle_Alternate_c;
    protected CellStyle cellStyle_Alternate_Text;

    protected CellStyle cellStyleWithWrapedText;
    protected CellStyle cellStyleHeaderLightGray;

    /**
     * Holds the last seen value of each criteria column and starts as null. It has a single slot,
     * so getCriteriaColumns must return at most one index, or toggleCellStyleWhenCriteriaChanged
     * indexes past it.
     */
    private final Object[] criteriaValues = {null};
    /**
     * Flipped by toggleCellStyleWhenCriteriaChanged each time the criteria value changes from one
     * row to the next, so a run of equal values shares one setting.
     */
    protected boolean alternateCellStyle = false;
    protected CellStyle cellStyle_AlternateWithWrapedText;
    /**
     * Computed on the first call of getMergingAreas and reused afterwards.
     */
    private Collection<MergingArea> mergingAreas;
    /**
     * Stays null until a KMatrixTableModel is set as the real table model.
     */
    private KMatrixContent content;
    private final Configuration cfg;

    public KMatrixSheet(Configuration configuration, Bus bus, ExcelWorkbook excelWorkbook) {
        super(excelWorkbook);
        this.cfg = configuration;
        setBus(bus);
        // Runs after super(excelWorkbook) because the styles are created in that workbook, and one
        // of them copies the base cell style.
        initializeCellStyles();
    }

    public Bus getBus() {
        return bus;
    }

    @Override
    public String getHeaderName() {
        // The bus and its name must both be non-null before the name and number are added;
        // otherwise the bare title is returned.
        if (getBus() != null && getBus().getName() != null) {
            return "Kommunikations-Matrix " + getBus().getNameAndNumber(cfg);
        }
        return "Kommunikations-Matrix";
    }

    @Override
    public CellStyle getHeaderStyle(int row, int column) {
        // In rows before the first content row (0 to 2), module columns get the light-gray header
        // style; this check is made before the black-column checks.
        if (row < getFirstContentRow() && getRealTableModel().isModuleColumn(column)) {
            return cellStyleHeaderLightGray;
        } else if (column == getColumn(getRealTableModel().getColBlack1Number())
                ||  column - getNumberOfECUsAndModules() == getRealTableModel().getColBlack2Number()) {
            // Reached for the first black column, mapped through getColumn, or for the second
            // black column, whose index is model-relative: with 4 ECU and module columns and a
            // black-2 index of 10, sheet column 14 gets the border style.
            return getHeaderStyle_Border();
        } else {
            return super.getHeaderStyle(row, column);
        }
    }

    @Override
    public String getName() {
        // Needs a non-null bus, unlike getHeaderName, and appends a single space to the bus name.
        return this.getBus().getName() + " ";
    }

    public int getNumberOfECUsAndModules() {
        return numberOfECUsAndModules;
    }

    /**
     * Identity mapping that subclasses can override to turn the model's first black column index
     * into a sheet column.
     */
    protected int getColumn(int column) {
        return column;
    }

    /**
     * Each style is created in the sheet's workbook. The two wrapped-text styles start as copies,
     * one of cellStyleAlternate and the other of the base cell style, and each then gets a fresh
     * black font, text wrapping and top alignment.
     */
    private void initializeCellStyles() {

        this.cellStyleAlternate = this.getExcelWorkbook().createCellStyle();
        this.setDefaultCellValues(this.cellStyleAlternate);
        this.cellStyleAlternate.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
        this.cellStyleAlternate.setFillPattern(CellStyle.SOLID_FOREGROUND);
        this.cellStyleAlternate.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        this.cellStyleAlternate.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.cellStyle_AlternateWithWrapedText = this.createCellStyleCopy(this.cellStyleAlternate);
        this.cellStyle_AlternateWithWrapedText.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
        this.cellStyle_AlternateWithWrapedText.setWrapText(true);
        this.cellStyle_AlternateWithWrapedText.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.cellStyle_Alternate_c = this.getExcelWorkbook().createCellStyle();
        this.setDefaultCellValues(this.cellStyle_Alternate_c);
        this.cellStyle_Alternate_c.setAlignment(CellStyle.ALIGN_CENTER);
        this.cellStyle_Alternate_c.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
        this.cellStyle_Alternate_c.setFillPattern(CellStyle.SOLID_FOREGROUND);
        this.cellStyle_Alternate_c.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        this.cellStyle_Alternate_c.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.cellStyle_Alternate_Text = this.getExcelWorkbook().createCellStyle();
        this.setDefaultCellValues(this.cellStyle_Alternate_Text);
        this.cellStyle_Alternate_Text.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
        this.cellStyle_Alternate_Text.setFillPattern(CellStyle.SOLID_FOREGROUND);
        this.cellStyle_Alternate_Text.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        this.cellStyle_Alternate_Text.setWrapText(true);
        this.cellStyle_Alternate_Text.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        this.cellStyleWithWrapedText = this.createCellStyleCopy(this.getCellStyle());
        this.cellStyleWithWrapedText.setFont(this.createCellFont(IndexedColors.BLACK.getIndex()));
        this.cellStyleWithWrapedText.setWrapText(true);
        this.cellStyleWithWrapedText.setVerticalAlignment(CellStyle.VERTICAL_TOP);

        // Starts from the default header values and sets a 25 percent grey foreground color;
        // getHeaderStyle uses it for module columns in the header rows.
        this.cellStyleHeaderLightGray = this.getExcelWorkbook().createCellStyle();
        this.setDefaultHeaderValues(this.cellStyleHeaderLightGray);
        this.cellStyleHeaderLightGray.setFont(this.createHeaderFont(IndexedColors.BLACK.getIndex()));
        this.cellStyleHeaderLightGray.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
    }

    /**
     * Call this once per row in ascending order, because each call compares against the value
     * stored by the previous call. A null matches only a null. Example: with values A, A, B, null,
     * null, a false flag and a stored null, the flag becomes true, true, false, true, true.
     */
    protected void toggleCellStyleWhenCriteriaChanged(int row) {
        boolean mustToggle = false;

        for (int col = 0; col < getCriteriaColumns().length; col++) {
            Object val = getValueAt(row, getCriteriaColumns()[col]);
            // True when exactly one side is null, or when both are non-null and not equal.
            if ((val != null || criteriaValues[col] != null) && (val == null || !val.equals(criteriaValues[col]))) {
                mustToggle = true;
            }
            // The value is stored even when it is unchanged, so the next row compares against this
            // one.
            criteriaValues[col] = val;
        }
        if (mustToggle) {
            this.alternateCellStyle = !this.alternateCellStyle;
        }
    }

    @Override
    public Collection<MergingArea> getMergingAreas() {
        // Computed once, then the same collection is returned on every later call.
        if (mergingAreas == null) {
            mergingAreas = calculateMergingAreas();
        }
        return mergingAreas;
    }

    protected abstract Collection<MergingArea> calculateMergingAreas();

    private void setBus(Bus bus) {
        this.bus = bus;
    }

    protected void setNumberOfECUsAndModules(int numberOfECUsAndModules) {
        this.numberOfECUsAndModules = numberOfECUsAndModules;
    }

    @Override
    public int getFirstContentRow() {
        // Header rows start at 0, so rows 0 to 2 hold headers and content starts at row 3.
        return 3;
    }

    @Override
    public int getFirstHeaderRow() {
        return 0;
    }

    @Override
    public int getZoomInPercent() {
        return 75;
    }

    public SortedSet<String> getRenamedElements() {
        return getRealTableModel().getRenamedElements();
    }

    @Override
    public KMatrixTableModel getRealTableModel() {
        // Throws ClassCastException when a model of another type was set.
        return (KMatrixTableModel) super.getRealTableModel();
    }

    @Override
    public void setRealTableModel(TableModel newRealTableModel) {
        super.setRealTableModel(newRealTableModel);
        // Only a KMatrixTableModel triggers initContent; with any other model, content keeps its
        // previous value.
        if (newRealTableModel instanceof KMatrixTableModel) {
            initContent();
        }
    }

    /**
     * Walks every row in order, and each row object must be a MultipleConfigEntry. A row's message
     * enters the content, together with its row index, only when canBeAdded accepts it.
     */
    private void initContent() {
        this.content = new KMatrixContent();
        for (int row = 0; row < getRowCount(); row++) {
            Message message = ((MultipleConfigEntry) getRowObject(row)).getMessage();
            if (this.content.canBeAdded(message)) {
                this.content.addNewContentEntry(message, row);
            }
        }
    }

    @Override
    public Collection<ExcelColumnGroup> getColumnGroups(int sheetNumber) {
        return getRealTableModel().getColumnGroups();
    }

    public final KMatrixContent getContent() {
        return content;
    }

    /**
     * Columns whose values drive the alternating row style; see criteriaValues for the limit on
     * their number.
     */
    protected abstract int[] getCriteriaColumns();

    public final Configuration getConfiguration() {
        return this.cfg;
    }
}
