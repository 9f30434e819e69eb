/*
 * Table model that shows the cases of one stream property as rows, with columns for range
 * editability, start code, end code, description, a pseudo column that only returns a fixed
 * caption, and byte order. The rows come from the cased property's cases ordered by indicator.
 * setCasedProperty, addCase and each delete method reload them through resetPropertyCases, so the
 * property holds the data and the rows are a snapshot of it. How codes are read and written
 * depends on the type of the case property's discriminator.
 * calculateDescriptionForParameterStreamCase builds a text from field and signal names and stores
 * it as the description.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.evrirel.eedb.network.businessobjects.Nameable;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.ParameterEnumerationProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterPropertyCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterShortStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamCase;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.businessobjects.most.StreamFieldPosition;
import de.evrirel.eedb.network.businessobjects.most.StreamSignalFieldPosition;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.util.IntegerRange;
import de.tellevo.swing.table.SortableOverColumnsTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

public class MOSTParameterStreamCaseTableModel extends
		SortableOverColumnsTableModel<ParameterStreamCase> {

	public static final int COLUMN_RANGE = 0;

	public static final int COLUMN_CODE_START = 1;

	public static final int COLUMN_CODE_END = 2;

	public static final int COLUMN_DESCRIPTION = 3;

	/**
	 * Its header is empty and getValueAt always returns the same caption; setValueAt stores
	 * nothing for it.
	 */
	public static final int COLUMN_CALCULATE_DESCRIPTION = 4; // Pseudo-Spalte

	public static final int COLUMN_BYTE_ORDER = 5;

	private static ResourceBundle resGUI = GUIResources.getBundle();

	private static final String[] COLUMN_NAMES = new String[] {
			resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.Range"),
			resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.CodeStart"),
			resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.CodeEnd"),
			resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.Description"),
			"",
			resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.ByteOrder") };

	private static final int[][] SORTING_COLUMNS = new int[][] { { 1 }, { 1 },
			{ 2 }, { 3 }, null, null };

	/**
	 * Declaring Boolean for the range column lets JTable's default renderer and editor show it as
	 * a check box.
	 */
	private static final Class<?>[] COLUMN_CLASSES = new Class[] { Boolean.class,
			String.class, String.class, String.class, Object.class, String.class };

	/**
	 * Stays null after the no-argument constructor until setCasedProperty is called; the row and
	 * delete methods need it set.
	 */
	protected ParameterStreamProperty casedProperty;

	/**
	 * Konstruktor
	 */
	public MOSTParameterStreamCaseTableModel() {
		super(COLUMN_NAMES);
		setSortingColumns(new int[0][]);
		setColumnClasses(COLUMN_CLASSES);
	}

	/**
	 * Konstruktor
	 * 
	 * @param casedProperty
	 */
	public MOSTParameterStreamCaseTableModel(ParameterStreamProperty casedProperty) {
		// Runs the no-argument constructor first so that headers and column classes are set before
		// the property is stored.
		this();
		this.casedProperty = casedProperty;
	}

	public ParameterStreamCase getStreamCase(int row) {
		return getPropertyCase(row);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		ParameterStreamCase streamCase = getStreamCase(rowIndex);
		// Column indices outside 0 to 5 fall through to null.
		switch (columnIndex) {
		case COLUMN_RANGE:
			return streamCase.isRangeEditable();
		case COLUMN_CODE_START:
			return getCode(streamCase, true);
		case COLUMN_CODE_END:
			return getCode(streamCase, false);
		case COLUMN_DESCRIPTION:
			return getPropertyCase(rowIndex).getDescription();
		case COLUMN_CALCULATE_DESCRIPTION:
			return resGUI.getString("MOSTParameterStreamCase.Table.ColumnHeader.CalculateDescription");
		case COLUMN_BYTE_ORDER:
			return getPropertyCase(rowIndex).getByteOrder();
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		switch (columnIndex) {
		case COLUMN_RANGE:
			getPropertyCase(rowIndex).setRangeEditable((Boolean) aValue);
			break;
		case COLUMN_CODE_START:
			setCode(getPropertyCase(rowIndex), (String) aValue, true);
			break;
		case COLUMN_CODE_END:
			setCode(getPropertyCase(rowIndex), (String) aValue, false);
			break;
		case COLUMN_DESCRIPTION:
			getPropertyCase(rowIndex).setDescription((String) aValue);
			break;
		case COLUMN_BYTE_ORDER:
			getPropertyCase(rowIndex).setByteOrder(
					(ParameterStreamCase.ByteOrder) aValue);
			break;
		}

		// Fired for every column index, including the pseudo column and unknown indices, where
		// nothing was stored.
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/**
	 * With a short stream discriminator the text is kept as is in the start or end field; for any
	 * other discriminator, or none, the case's own setValue handles the text using the start flag.
	 */
	private void setCode(ParameterStreamCase streamCase, String value, boolean start) {
		if (hasDiscriminator(streamCase, ParameterShortStreamProperty.class)) {
			if (start) {
				streamCase.setStreamValueStart(value);
			} else {
				streamCase.setStreamValueEnd(value);
			}
		} else {

			streamCase.setValue(value, start);
		}
	}

	/**
	 * Enumeration and number discriminators both give the indicator bound as a hex string, a short
	 * stream gives the stored start or end text, and anything else, including no discriminator,
	 * falls back to the range's own string form. The checks run in this order, so a discriminator
	 * matching several types takes the first branch.
	 */
	private String getCode(ParameterStreamCase streamCase, boolean start) {
		IntegerRange range = streamCase.getIndicator();
		if (hasDiscriminator(streamCase, ParameterEnumerationProperty.class)) {
			return IntegerRange
					.toHexString(start ? range.getLowestValue() : range.getHighestValue());
		} else if (hasDiscriminator(streamCase, ParameterNumberProperty.class)) {
			return start ? IntegerRange.toHexString(range.getLowestValue())
					: IntegerRange.toHexString(range.getHighestValue());
		} else if (hasDiscriminator(streamCase, ParameterShortStreamProperty.class)) {
			return start ? streamCase.getStreamValueStart()
					: streamCase.getStreamValueEnd();
		}
		return start ? range.getLowestValueAsString() : range.getHighestValueAsString();
	}

	/**
	 * @return <code>true</code> if the discriminator property of the case's
	 *         property is an instance of the given type
	 */
	public boolean hasDiscriminator(ParameterStreamCase streamCase,
			Class<? extends ParameterProperty> type) {

		ParameterProperty discriminator = streamCase.getProperty()
				.getDiscriminatorProperty();
		// isAssignableFrom also matches subclasses of the given type; a null discriminator gives
		// false.
		return discriminator != null && type.isAssignableFrom(discriminator.getClass());
	}

	/**
	 * Every field and every signal goes into params, and the cyclic ones also go into
	 * cyclicParams, so a cyclic name appears in both lists.
	 */
	private String calculateDescription(ParameterStreamCase streamCase) {

		Collection<Nameable> params = new ArrayList<Nameable>(5);
		Collection<Nameable> cyclicParams = new ArrayList<Nameable>(5);
		for (StreamFieldPosition fieldPos : streamCase.getFieldPositions()) {
			params.add(fieldPos.getField());
			if (fieldPos.isCyclic())
				cyclicParams.add(fieldPos.getField());
		}
		for (StreamSignalFieldPosition fieldPos : streamCase
				.getStreamSignalFieldPositions()) {
			params.add(fieldPos.getSignal());
			if (fieldPos.isCyclic())
				cyclicParams.add(fieldPos.getSignal());
		}
		return streamFieldsRepresentation(params, cyclicParams);
	}

	/**
	 * Berechnet die Beschreibung des Stream-Cases aus seinen Feldern und Signalen
	 * und setzt sie in die Beschreibungsspalte.
	 * 
	 * @param pStreamCaseNumber
	 */
	public void calculateDescriptionForParameterStreamCase(int pStreamCaseNumber) {
		ParameterStreamCase streamCase = getStreamCase(pStreamCaseNumber);
		String description = calculateDescription(streamCase);
		// setValueAt has already fired a cell update; a row update for the same row follows.
		setValueAt(description, pStreamCaseNumber, COLUMN_DESCRIPTION);
		fireTableRowsUpdated(pStreamCaseNumber, pStreamCaseNumber);

	}

	/**
	 * Names are joined with ", ", for example A, B, C gives "A, B, C"; an empty collection gives
	 * "".
	 */
	protected String listRepresentation(Collection<? extends Nameable> fieldList) {
		StringBuffer buf = new StringBuffer();
		boolean first = true;
		for (Nameable nameable : fieldList) {
			if (first)
				first = false;
			else
				buf.append(", ");
			buf.append(nameable.getName());
		}
		return buf.toString();
	}

	public void setCasedProperty(ParameterStreamProperty casedProperty) {
		this.casedProperty = casedProperty;
		resetPropertyCases();
	}

	/**
	 * With params A, B and cyclic B the result is "A, B {, B}": the plain list, a blank, "{", ", "
	 * and then the cyclic list and "}". An empty cyclic list gives just the plain list.
	 */
	protected String streamFieldsRepresentation(Collection<Nameable> params,
			Collection<Nameable> cyclicParams) {
		StringBuffer buf = new StringBuffer();
		buf.append(listRepresentation(params));
		if (!cyclicParams.isEmpty()) {
			if (!params.isEmpty())
				buf.append(" ");
			buf.append("{");
			if (!params.isEmpty())
				buf.append(", ");
			buf.append(listRepresentation(cyclicParams)).append("}");
		}
		return buf.toString();
	}

	/**
	 * Checks for the given cell if its editable.
	 * 
	 * @param rowIndex
	 *            The row containing the cell to check.
	 * @param columnIndex
	 *            The column containing the cell to check.
	 * @return <code>true</code> if the cell is editable and <code>false</code> otherwise.
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		// The end code can be edited only while the range is editable, and byte order only while
		// the case has no field positions; every other column, including the pseudo column, is
		// always editable.
		ParameterStreamCase streamCase = getStreamCase(rowIndex);
		switch (columnIndex) {
		case COLUMN_CODE_END:
			return streamCase.isRangeEditable();
		case COLUMN_BYTE_ORDER:
			return streamCase.getFieldPositions().isEmpty();
		}
		return true;
	}

	/**
	 * Return ParameterStreamCase
	 * 
	 * @param i
	 */
	public ParameterStreamCase getPropertyCase(int i) {
		return getRowObject(i);
	}

	/**
	 * Loads the cases of the cased property as rows, ordered by indicator.
	 */
	private void resetPropertyCases() {
		// The raw Collection cast lets the ordered cases be used as row objects of type
		// ParameterStreamCase.
		setRowObjects((Collection) getCasedProperty().getCasesOrderByIndicator());
	}

	/**
	 * getCasedProperty
	 * 
	 * @return
	 */
	public ParameterStreamProperty getCasedProperty() {
		return casedProperty;
	}

	/**
	 * deleteCasesButTwo
	 * 
	 * @param selectedRows
	 */
	public void deleteCasesButTwo(int[] selectedRows) throws IllegalOptypeCallTransformation {
		// The property's case count is checked before each deletion, and rows still refer to the
		// old snapshot until the reload after the loop. With 3 cases and rows 0, 1 and 2 selected,
		// only row 0 is deleted, and the other rows are skipped once 2 cases are left.
		for (int selectedRow : selectedRows) {
			if (getCasedProperty().getCases().size() > 2) {
				getCasedProperty().deleteCase(getPropertyCase(selectedRow));
			}
		}
		resetPropertyCases();
	}

	/**
	 * deleteCasesButOne
	 * 
	 * @param selectedRows
	 */
	public void deleteCasesButOne(int[] selectedRows) throws IllegalOptypeCallTransformation {
		// Same as deleteCasesButTwo, but keeps at least one case: with 2 cases and both rows
		// selected, only the first selected row is deleted.
		for (int selectedRow : selectedRows) {
			if (getCasedProperty().getCases().size() > 1) {
				getCasedProperty().deleteCase(getPropertyCase(selectedRow));
			}
		}
		resetPropertyCases();
	}

	/**
	 * deleteCases
	 * 
	 * @param selectedRows
	 */
	public void deleteCases(int[] selectedRows) throws IllegalOptypeCallTransformation {
		// Has no minimum, so every selected row's case is deleted, resolved against the snapshot
		// taken before the loop.
		for (int selectedRow : selectedRows) {
			getCasedProperty().deleteCase(getPropertyCase(selectedRow));
		}
		resetPropertyCases();
	}

	/**
	 * deleteAllCases
	 */
	public void deleteAllCases() throws IllegalOptypeCallTransformation {
		// Loops over a copy so that deleteCase can change the property's case collection during
		// the loop.
		for (Object element : new ArrayList(getCasedProperty().getCases())) {
			ParameterPropertyCase propertyCase = (ParameterPropertyCase) element;
			getCasedProperty().deleteCase(propertyCase);
		}
		resetPropertyCases();
	}

	/**
	 * addCase
	 * 
	 */
	public void addCase() {
		// The property creates the case itself; the reload then brings it into the rows in
		// indicator order.
		getCasedProperty().addCase();
		resetPropertyCases();
	}

	public boolean isBitEncoded() {
		return getCasedProperty().isBitEncoded();
	}

}
