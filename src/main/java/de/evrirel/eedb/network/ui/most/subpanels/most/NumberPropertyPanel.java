/*
 * Provides an abstract Swing panel for editing a ParameterNumberProperty: a unit chooser, a
 * read-only value-range text field, a NumberRangeUI supplied by the subclass, and a table of
 * bit-oriented sub-ranges with add, remove and fill-gaps buttons. Controls are built lazily by
 * their getters, and subclasses lay them out in initialize(), which the constructor calls first.
 * setProperty hands the property to the range UI, points the unit chooser at the factory, then
 * reloads the shown values. Edits to the bit-range table reach subclasses through
 * bitRangeTableChanged(), and the range UI calls back into recalculateValueRange so the range text
 * follows hex or decimal mode.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.BitOrientedRange;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.ui.common.PanelTableAddRemove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.tellevo.swing.table.DefaultTableWithUnchangeableColumnsCellRenderer;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.table.editor.BoundedIntegerCellEditor;
import de.tellevo.swing.text.JValidatingField;
import de.tellevo.util.StringUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 * Panel for editing a ParameterNumberProperty.
 */
public abstract class NumberPropertyPanel extends CaptionPanel {
	/**
	 * Shared by the nested static renderers, which cannot reach instance fields.
	 */
	protected static final ResourceBundle RES_GUI = ResourceBundle
			.getBundle("GUI");
	
    // Controls
    private JTextField valueRangeTextField;
    private JLabel rangeLabel = null;
    private SelectObjectPanel selectObjectPanel;

    /**
     * The edited property, or null before one is set; most handlers dereference it without a
     * check.
     */
    private ParameterNumberProperty property = null;
    private JLabel unitLabel = null;

    /**
     * Created once by the subclass through createNumberRangeUI() and reused for every property.
     */
    private NumberRangeUI rangeUI;

    /**
	 * Cell renderer for the bit range table. Colors the cell if the bit range
	 * exceeds the base type's range.
	 */
	private static class BitRangeRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			Component res = super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, col);

			// The table may be sorted, so the view row is mapped to a model row before the range
			// object is looked up.
			int modelRow = table.convertRowIndexToModel(row);
			BitOrientedRange bitRange = ((BitOrientedTableModel) table.getModel())
					.getRowObject(modelRow);

			// The error colour is applied after the superclass call, so it overrides the
			// background that call chose; the else branch only clears the tooltip.
			if (bitRange != null && bitRange.isOutsideBaseTypeRange()) {
				setToolTipText(RES_GUI
						.getString("ParameterNumberProperty.Label.BitRangeExceedsBounds"));
				setBackground(JValidatingField.ERROR_COLOR);
			} else {
				setToolTipText(null);
			}
			return res;
		}

	}
    
    private static class BitRangeNameRenderer extends DefaultTableWithUnchangeableColumnsCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {
			Component res = super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, col);

			// A name is flagged when it is empty or not a valid XML NCName; for example "speed_1"
			// passes, while "1speed" (leading digit) and "a:b" (colon) are flagged.
			if (StringUtilities.isEmpty((String) value)
					|| !XMLChar.isValidNCName((String) value)) {
				setToolTipText(RES_GUI
						.getString("ParameterNumberProperty.Label.InvalidName"));
				setBackground(JValidatingField.ERROR_COLOR);
			} else {
				setToolTipText(null);
			}
			return res;
		}

	}
    
    /**
     * Constructor
     */
    public NumberPropertyPanel() {
        // Subclass layout runs here, before setName, so any getter it calls builds its control
        // from the still-null fields.
        initialize();

        setName("NumberPropertyPanel");
    }

    /**
     * This method initializes unitLabel
     *
     * @return JLabel
     */
    protected JLabel getUnitLabel() {
        if (unitLabel == null) {
            unitLabel = new JLabel();
            unitLabel.setText("Einheit");
            unitLabel.setText(RES_GUI.getString("ParameterNumberProperty.Label.Unit"));
            unitLabel.setName("unitLabel");
        }
        return unitLabel;
    }

    protected ParameterNumberProperty getProperty() {
        return property;
    }

    @Override
    public void setModel(Object object) {
        setProperty((ParameterNumberProperty) object);
    }

    /**
     * A repeated call with the same reference does nothing; otherwise the range UI is updated
     * first so that reloadValues reads its hex or decimal state for the new property.
     */
    protected void setProperty(ParameterNumberProperty newValue) {
        if (property != newValue) {
            property = newValue;
            getRangeUI().setProperty(newValue);
            getSelectObjectPanel().setFactory(getFactory());
            reloadValues();
        }
    }

    /**
     * The factory is reset on every reload; with a null property only that step runs and the range
     * text is left as it was.
     */
    protected void reloadValues() {
        getSelectObjectPanel().setFactory(getFactory());
        if (getProperty() != null) {
            getSelectObjectPanel().setSelectedObject(getProperty().getUnit());
            getRangeUI().reloadValues();
            recalculateValueRange();
        }
    }
    
    protected abstract void initialize();
    
    protected SelectObjectPanel getSelectObjectPanel() {
        if (selectObjectPanel == null) {
            selectObjectPanel = new SelectObjectPanel(MOSTUnit.class);
            // The chosen unit is passed through the factory's registerObject, and the object it
            // returns, not the one selected, is stored on the property.
            selectObjectPanel.setActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent pActionEvent) {
                    MOSTUnit unitClone = (MOSTUnit) getFactory()
                    	.registerObject(selectObjectPanel.getSelectObject());
                    getProperty().setUnit(unitClone);
                }
            });
            selectObjectPanel.setName("selectObjectPanel");
        }
        return selectObjectPanel;
    }

    protected JLabel getRangeLabel() {
        if (rangeLabel == null) {
            rangeLabel = new JLabel();
            rangeLabel.setText("Wertebereich");
            rangeLabel.setText(RES_GUI.getString("ParameterNumberProperty.Label.ValueRange"));
            rangeLabel.setName("rangeLabel");
        }
        return rangeLabel;
    }

    /**
     * This method initializes valueRangeTextField
     *
     * @return javax.swing.JTextField
     */
    protected JTextField getValueRangeTextField() {
        if (valueRangeTextField == null) {
            valueRangeTextField = new JTextField();
            valueRangeTextField.setEditable(false);
            valueRangeTextField.setName("valueRangeTextField");
        }
        return valueRangeTextField;
    }

    /**
     * The text is built from the range UI's current mode, read again here, and cleared when no
     * property is set.
     */
    protected void recalculateValueRange(boolean decMode) {
        if (getProperty() == null) {
            getValueRangeTextField().setText(null);
        } else {
        	getValueRangeTextField().setText(getProperty().getRangeAsString(getRangeUI().isDecMode()));
        }
    }

    protected void recalculateValueRange() {
        recalculateValueRange(getRangeUI().isDecMode());
    }

    /**
     * Resets the specified property
     */
    public void reset() {
        // The bit-range table's UI is refreshed last so its renderers recolour rows against the
        // reloaded values.
        reloadValues();
        recalculateValueRange(getRangeUI().isDecMode());
        getBitRangePanel().getSortingTable().updateUI();
    }

    /**
     * This method initializes rangeUI
     *
     * @return NumberRangeUI
     */
    protected NumberRangeUI getRangeUI() {
        if (rangeUI == null) {
            rangeUI = createNumberRangeUI();
            rangeUI.setName("rangeUI");
        }
        return rangeUI;
    }
    
    protected abstract NumberRangeUI createNumberRangeUI();

    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // Bit-Oriented Ranges
    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    private PanelTableAddRemove bitRangePanel;

	private BitOrientedTableModel bitRangeTableModel;

	private JButton fillGapsButton;

	/**
	 * Builds the bit-range table once, wires the add and remove buttons to keep the fill-gaps
	 * button current, and gives columns 0 and 1 the bounds renderer and column 2 the name
	 * renderer.
	 */
	protected PanelTableAddRemove getBitRangePanel() {
		if (bitRangePanel == null) {
			bitRangePanel = new PanelTableAddRemove(new JNewSortingTable(), getFillGapsButton(), 4);
			bitRangePanel.setModel(getBitRangeTableModel());

			bitRangePanel.getAddButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					updateFillGapsButton();
				}
			});

			// Remove the existing remove action listener since we have to
			// handle selection index specially, because the table is sorted.
			ActionListener removeListener = bitRangePanel.getRemoveButton().getActionListeners().length > 0
					? bitRangePanel.getRemoveButton().getActionListeners()[0]
					: null;
			// Only the first registered remove listener is taken out, and only if one exists, so
			// the replacement below is the one that removes rows.
			if (removeListener != null) {
				bitRangePanel.getRemoveButton().removeActionListener(removeListener);

			}
			bitRangePanel.getRemoveButton().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					// The selected view row is read before removal so the selection can be moved
					// to a nearby row once the rows are gone.
					int index = bitRangePanel.getSortingTable().getSelectedRow();
					getBitRangeTableModel().removeRows(bitRangePanel.getSortingTable().getSelectedSortedRows());
					updateFillGapsButton();
					bitRangePanel.moveSelectionIndex(index);
				}
			});
			bitRangePanel.setName("numberRangePanel");
			bitRangePanel.setPreferredSize(new Dimension(500, 180));

			bitRangePanel.getSortingTable().getColumnModel().getColumn(2).setPreferredWidth(100);
			bitRangePanel.getSortingTable().getColumnModel().getColumn(3).setPreferredWidth(200);

			// add cell renderers
			bitRangePanel.getSortingTable().getColumnModel().getColumn(0)
					.setCellRenderer(new BitRangeRenderer());
			bitRangePanel.getSortingTable().getColumnModel().getColumn(1)
					.setCellRenderer(new BitRangeRenderer());
			bitRangePanel.getSortingTable().getColumnModel().getColumn(2)
					.setCellRenderer(new BitRangeNameRenderer());
		}
		return bitRangePanel;
	}
	
	/**
	 * Set bounded integer cell editors with the range depending on the base type's length.
	 */
	protected void initBitRangeCellEditor() {
		// Requires a property with a base type. A 2-byte base type gives maxBit 16, so positions
		// may be 0 to 15 and lengths 1 to 16.
		int maxBit = property.getBaseType().getByteLength() * 8;
		
		TableColumn posColumn = getBitRangePanel().getSortingTable().getColumnModel().getColumn(0);
		posColumn.setCellEditor(new BoundedIntegerCellEditor(0, maxBit - 1));
		
		TableColumn lengthColumn = getBitRangePanel().getSortingTable().getColumnModel().getColumn(1);
		lengthColumn.setCellEditor(new BoundedIntegerCellEditor(1, maxBit));
	}

	protected void updateFillGapsButton() {
		// Enabled only while the panel is editable and the model reports gaps between bit ranges.
		getFillGapsButton().setEnabled(isEditable() && getBitRangeTableModel().hasBitRangeGaps());
	}

	private JButton getFillGapsButton() {
		if (fillGapsButton == null) {
			fillGapsButton = new JButton(RES_GUI.getString("ParameterNumberProperty.Label.FillGaps"));
			fillGapsButton.setEnabled(isEditable());
			fillGapsButton.setName("fillGapsButton");
			fillGapsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent pE) {
					getBitRangeTableModel().fillGaps();
				}
			});
		}
		return fillGapsButton;
	}

	protected BitOrientedTableModel getBitRangeTableModel() {
		if (bitRangeTableModel == null) {
			bitRangeTableModel = new BitOrientedTableModel();
			bitRangeTableModel.addTableModelListener(new TableModelListener() {

				// Every model change, including fill-gaps and row edits, is forwarded to the
				// overridable hook.
				public void tableChanged(TableModelEvent e) {
					bitRangeTableChanged();
				}
			});
		}
		return bitRangeTableModel;
	}

	/**
	 * Overwrite this in subclasses to be notified of bit range properties changes.
	 */
	protected void bitRangeTableChanged() {
	}

}
