/*
 * Edits the minimum and maximum columns of a number range table for integer properties with one
 * shared LongHexCellEditor that starts in hex mode. The editor follows the decimal/hexadecimal
 * buttons through setHexMode. reloadValues gives it signedness and byte length from the property's
 * base type. It triggers recalculateValueRange whenever its field's number property changes.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import de.tellevo.swing.table.editor.LongHexCellEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

public class IntegerNumberRangeUI extends NumberRangeUI
{

	private LongHexCellEditor cellEditor;

	public IntegerNumberRangeUI(NumberPropertyPanel numberPropertyPanel) {
		super(numberPropertyPanel);
		setName("IntegerNumberRangeUI"); //$NON-NLS-1$
	}

	protected LongHexCellEditor getCellEditor() {
		if (cellEditor == null) {
			cellEditor = new LongHexCellEditor();
			cellEditor.setHexMode(true);
			cellEditor.getHexField().addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals("number")) //$NON-NLS-1$
					{
						recalculateValueRange();
					}
				}
			});
		}
		return cellEditor;
	}

	/**
	 * initializes the table
	 */
	@Override
	protected void initTable() {
		TableColumn minColumn = getNumberRangeTable().getColumnModel().getColumn(0);
		minColumn.setCellEditor(getCellEditor());
		TableColumn maxColumn = getNumberRangeTable().getColumnModel().getColumn(1);
		// Only editors are set; cells keep the table's default renderer, which shows the strings
		// the table model has already formatted.
		maxColumn.setCellEditor(getCellEditor());
	}

	@Override
	protected void reloadValues() {
		super.reloadValues();
		if (getProperty() != null) {
			getCellEditor().getHexField().setSigned(getProperty().getBaseType().isSigned());
			getCellEditor().getHexField().setNumberOfBytes(getProperty().getBaseType().getByteLength());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean useDecHexButtons() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setHexMode(boolean hexMode) {
		// Forwarded to the shared editor, so both columns switch mode together.
		getCellEditor().setHexMode(hexMode);
	}

	/**
	 * @see de.evrirel.eedb.network.ui.most.subpanels.most.NumberRangeUI#createTableModel()
	 */
	@Override
	protected NumberRangeTableModel createTableModel() {
		return new IntegerNumberRangeTableModel();
	}

}
