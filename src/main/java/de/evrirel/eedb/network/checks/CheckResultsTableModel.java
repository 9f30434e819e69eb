package de.evrirel.eedb.network.checks;

import de.evrirel.eedb.network.businessobjects.AbstractElementType;
import de.evrirel.eedb.network.businessobjects.INameable;
import de.evrirel.eedb.network.exchange.ExchangeResources;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

/**
 * Base class for table models that show check results. 
 */
public class CheckResultsTableModel extends SortableOverColumnsTableModel<CheckResult> {
    
    /**
     * Column indexes follow the layout with the responsible column; without it, indexes above
     * COL_OBJNAME are shifted up by one before use, so these values must stay in table order.
     */
    public static final int COL_STATUS = 0;
    public static final int COL_OBJCLASS = 1;
    public static final int COL_OBJNAME = 2;
    public static final int COL_OBJRESP = 3;
    public static final int COL_CHECK = 4;
    public static final int COL_NAME = 5;
    public static final int COL_DURATION = 6;
    public static final int COL_DESCIPTION = 7;
    public static final int COL_SVA_DATE = 8;
    public static final int COL_SVA_CONFIG = 9;
    
    /**
     * Matches a bracketed timestamp such as <01.02.03 04:05:06>; the dots are unescaped and so
     * match any character.
     */
    private static final String dateRegex = "<\\d{2}.\\d{2}.\\d{2} \\d{2}:\\d{2}:\\d{2}>";
    
    protected IElementTypeFactory typeFactory;
    protected boolean showResponsible;
    /**
     * Only affects the column count when showResponsible is true; the layout without a responsible
     * column has no SVA columns.
     */
    boolean showSVA;
    
    /**
     * Constructs a new instance, using the given column names, column classes and sorting rules.
     * @param pColumnNames the column names to show.
     * @param pColumnClasses the column classes of the columns.
     * @param pSortingColumns the sorting order.
     * @param _showResponsible sets the flag to show the objects responsible.
     */
    protected CheckResultsTableModel(String[] pColumnNames, Class<?>[] pColumnClasses, int[][] pSortingColumns, boolean _showResponsible) {
        // Leaves typeFactory unset and showSVA false, so a subclass using this constructor must
        // override getElementType or set the factory itself.
        super(pColumnNames, pColumnClasses, pSortingColumns);
        
        this.showResponsible = _showResponsible;
        
    }
    /** ctor without SVA columns
     * @param _typeFct type factory
     * @param _showResponsible show responsibles?
     */
    public CheckResultsTableModel(IElementTypeFactory _typeFct, boolean _showResponsible) {
    	this(_typeFct, _showResponsible, false);
    }
    /** ctor
     * @param _typeFct type factory
     * @param _showResponsible show responsibles?
     * @param _showSVA show svaSpecials?
     */
    public CheckResultsTableModel(IElementTypeFactory _typeFct, boolean _showResponsible, boolean _showSVA) {
        // The name and class arrays are chosen by the same flag, so both always describe the same
        // column layout.
        super(_showResponsible ? COL_NAMES_RESPONSIBLE : COL_NAMES, _showResponsible ? COL_CLASSES_RESPONSIBLE : COL_CLASSES, SORT_ORDER);

        this.typeFactory=_typeFct;
        this.showResponsible=_showResponsible;
        this.showSVA = _showSVA;
    }

    // column names and classes for tables which show responsibles
	private static final String[] COL_NAMES_RESPONSIBLE = {ExchangeResources.getString("CheckResultsTableModel.column.status"),
        ExchangeResources.getString("CheckResultsTableModel.column.objectType"), 
        ExchangeResources.getString("CheckResultsTableModel.column.objectName"),
		ExchangeResources.getString("CheckResultsTableModel.column.objectResponsible"),
        ExchangeResources.getString("CheckResultsTableModel.column.id"),
		ExchangeResources.getString("CheckResultsTableModel.column.result"), 
        ExchangeResources.getString("CheckResultsTableModel.column.duration"), 
        ExchangeResources.getString("CheckResultsTableModel.column.description"),
        ExchangeResources.getString("CheckResultsTableModel.column.date"),
        ExchangeResources.getString("CheckResultsTableModel.column.configuration")
    };
    /** names w/o responsible column
     */
	private static final String[] COL_NAMES = {ExchangeResources.getString("CheckResultsTableModel.column.status"),
        ExchangeResources.getString("CheckResultsTableModel.column.objectType"), 
        ExchangeResources.getString("CheckResultsTableModel.column.objectName"),
        ExchangeResources.getString("CheckResultsTableModel.column.id"),
		ExchangeResources.getString("CheckResultsTableModel.column.result"), 
        ExchangeResources.getString("CheckResultsTableModel.column.duration"), 
        ExchangeResources.getString("CheckResultsTableModel.column.description")
    };
    /** classes with responsible
     */
    private static final Class<?>[] COL_CLASSES_RESPONSIBLE = {CheckResult.Status.class, 
        AbstractElementType.class,  String.class , String.class, 
    	Integer.class, String.class, Long.class, String.class, Object.class, Object.class};
    /** classes w/o responsible
     */
    private static final Class<?>[] COL_CLASSES = {CheckResult.Status.class, 
        AbstractElementType.class,  String.class , 
    	Integer.class, String.class, Long.class, String.class};
    
    /**
     * Each row lists the column to sort by first, followed by the tie-breaking columns in order;
     * for example, sorting by column 5 falls back to 6, then 0 to 4.
     */
    private static final int[][] SORT_ORDER = {
        {0,1,2,3,4,5,6}, 
        {1,0,2,3,4,5,6}, 
        {2,0,1,3,4,5,6}, 
        {3,2,1,0,4,5,6}, 
        {4,0,1,2,3,5,6}, 
        {5,6,0,1,2,3,4}, 
        {6,0,1,2,3,4,5}, 
        {7,4,5,6,0,1,2,3},
    };
    
    /**
     * With responsibles the full ten columns are shown only when showSVA is set; otherwise the
     * last two (date and configuration) are dropped, leaving 8. Without responsibles it is always
     * 7.
     */
    public int getColumnCount() {
        return showResponsible ? (showSVA ? COL_NAMES_RESPONSIBLE.length : (COL_NAMES_RESPONSIBLE.length -2) ) : COL_NAMES.length;
    }

     /**
      * The indexes are the layout constants as they stand; they are not shifted for the layout
      * without the responsible column.
      */
     public int[] gelColumnsToFit() {
         return showResponsible ? new int[] {COL_STATUS, COL_CHECK, COL_OBJCLASS, COL_DURATION} : new int[] {COL_STATUS, COL_OBJRESP, COL_OBJCLASS, COL_NAME};
     }

     /**
      * Widths are in units of 1/256 of a character, so 12 * 256 means twelve characters; unlisted
      * columns get the default of ten characters.
      */
     public short getColumnWidth(int column) {
         // without the responsible column, the following columns are shifted by one
         if (!showResponsible && column>COL_OBJNAME) column = column + 1;
        switch(column) {
                case COL_OBJCLASS :
                case COL_OBJNAME : return 12 * 256;
                case COL_OBJRESP : return 40 * 256;
                case COL_CHECK : return 5 * 256;
                case COL_NAME : return 30 * 256;
                case COL_DESCIPTION : return 60 * 256;
                case COL_SVA_DATE : return 15 * 256;
                case COL_SVA_CONFIG : return 20 * 256;
        }
        return 10 * 256;
    }

    /**
     * The shift must happen before the switch, so that a visible column index is mapped to its
     * constant in the full layout.
     */
    public Object getValueAt(int rowIndex, int column) {
    	Object result;
        CheckResult checkResult = this.getRowObject(rowIndex);
        // without the responsible column, the following columns are shifted by one
        if (!showResponsible && column>COL_OBJNAME) column = column + 1;
        switch(column) {
            case COL_STATUS:
            	result = checkResult.getStatus();
                break;
            case COL_OBJCLASS:
            	result = this.getElementType(checkResult);
                break;
            case COL_OBJNAME:
            	// Assumes every checked object implements INameable; any other object makes this
            	// cast throw ClassCastException.
            	result = ((INameable)checkResult.getObject()).getName();
                break;
            case COL_OBJRESP:
            	// Returns an empty string rather than null so the cell is blank even if the column
            	// is reached without responsibles.
            	result = showResponsible ? checkResult.getResponsibles() : "";
                break;
            case COL_CHECK:
            	result = checkResult.getCheck().getId();
                break;
            case COL_NAME:
            	result = checkResult.getName();
                break;
            case COL_DESCIPTION:
            	result = checkResult.getDescription();
                break;
            case COL_DURATION:
            	result = checkResult.getDuration();
                break;
            case COL_SVA_DATE:
            	result = checkResult.getSVADate();
                break;
            case COL_SVA_CONFIG:
            	result = checkResult.getSVAConfig();
                break;
            // An index beyond the known columns yields null instead of throwing.
            default:
            	result = null;
        }
        return result;
    }
    
    /**
     * Returns the element type for a check result.
     * The default implementation returns the element type for the check result's object(the class).
     * Subclasses can override this to return more specialized types (e.g. by looking at the check).
     * @param checkResult the check result to get the type for.
     * @return the type. 
     */
    protected Object getElementType(CheckResult checkResult) {
        // Fails with NullPointerException when the model was built through the protected
        // constructor, which never sets typeFactory.
        return this.typeFactory.createElementType(checkResult.getObject().getClass());
    }
    /** set the show SVA contents
     * @param showSVA
     */
    public final void setShowSVA(boolean showSVA) {
        this.showSVA = showSVA;
    }

}
