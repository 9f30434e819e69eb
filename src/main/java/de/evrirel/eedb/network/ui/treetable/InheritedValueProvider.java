package de.evrirel.eedb.network.ui.treetable;

import de.tellevo.attributeRefs.ConfigurableAttributeRef;
import de.tellevo.inheritable.InheritableValue;
import de.tellevo.inheritable.InheritedValue;

/**
 * Interface for a table model which provides {@link InheritedValue}s.
 *
 */
public interface InheritedValueProvider {

	/**
	 * Sets the InheritableValue in the TreeTableModel
	 * @param row the row of the value
	 * @param column the column of the value
	 * @param val the 'new' InheritableValue
	 */
	void setInheritableValue(int row, int column, InheritableValue<?> val);

	/** Returns the {@link InheritedValue} for the specific position
	 * @param row the row
	 * @param column the column
	 * @return the InheritedValue
	 */
	InheritedValue<?> getInheritedValue(int row, int column);

	/** Returns true if the cell referenced by
	 * row and column is editable. Otherwise, false is returned.
	 *
	 * @param row the row whose value is to be looked up
	 * @param column the column whose value is to be looked up
	 * @return true if the cell is editable
	 */
	boolean isCellEditable(int row, int column);

	/** An attribute Reference may be associated to a cell for the
	 * representation of the inherited values, editing or other things.
	 * @param column the column of the attribute
	 * @return the either the attribute or null
	 */
	ConfigurableAttributeRef<?, ?> getAttributeRef(int column);
}
