/*
 * Provides the value-range section of a number property editor: a separator, a hex/decimal radio
 * pair and an add/remove table of ranges whose model the subclass creates. Setting a property
 * picks hex or decimal from the property's range format and loads the ranges into the table model.
 * Any table change, or a switch of mode, calls back into the owning NumberPropertyPanel to rebuild
 * its range text, and table changes also fire a "stateChanged" property event. Subclasses decide
 * whether the hex/decimal buttons are shown and react to the mode through setHexMode.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.ModelPanel;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.tellevo.swing.table.JNewSortingTable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Wertebereich einer ParameterNumberProperty mit Hex/Dezimal-Umschaltung.
 */
public abstract class NumberRangeUI extends ModelPanel {

    private static ResourceBundle resGUI = GUIResources.getBundle();

    /**
     * Property name of the change event fired after every table-model change.
     */
    public static final String STATECHANGED_PROPERTYNAME = "stateChanged";

    // Controls
    private JNewSortingTable numberRangeTable;
    private ParameterNumberProperty property = null;
    private PanelAddRemove numberRangePanel = null;
    private NumberRangeTableModel numberRangeTableModel = null;
    private JRadioButton hexRadioButton = null;
    private JRadioButton decRadioButton = null;
    private JPanel hexDecPanel = null;

    /**
     * The owning panel whose range text is refreshed; it is null while initialize() runs.
     */
    private final NumberPropertyPanel propertyPanel;
    private ButtonGroup buttonGroup;

    /**
     * Constructor
     */
    public NumberRangeUI(NumberPropertyPanel numberPropertyPanel) {
        // Layout is built before propertyPanel is assigned, so recalculateValueRange must tolerate
        // a null owner.
        initialize();

        setName("NumberRangeUI");

        // needed to update the value range
        propertyPanel = numberPropertyPanel;
    }

    private void initialize() {
        setPreferredSize(new Dimension(500, 250));
        // Three columns (right-aligned labels, gap, growing content) and rows for the separator,
        // the hex/dec buttons and a growing table row.
        FormLayout layout = new FormLayout(new ColumnSpec[] {
            ColumnSpec.decode("right:pref"), FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow")},
                new RowSpec[] {FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
                        RowSpec.decode("pref:grow(1.0)"), FormFactory.RELATED_GAP_ROWSPEC});
        setLayout(layout);
        JComponent sep = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("MOSTNumberRangeUI.rangeOfValues"));
        this.add(sep, new CellConstraints(1, 1, 3, 1));

        // Hex / Dezimal-Umschaltung
        add(getHexDecPanel(), new CellConstraints(1, 3));

        // Nummern-Bereich
        add(getNumberRangePanel(), "1, 5, 3, 1, fill, fill");

    }

    @Override
    public void setModel(Object object) {
        setProperty((ParameterNumberProperty) object);
    }

    protected abstract boolean useDecHexButtons();
    
    @Override
    public void disableInput() {
        super.disableInput();
        // After the inherited disabling, the hex and decimal buttons are switched back on so the
        // display mode can still be changed on a read-only property.
        if (useDecHexButtons()) {
            // hex and dec buttons stay enabled
            getHexRadioButton().setEnabled(true);
            getDecRadioButton().setEnabled(true);
        }
    }

    public final ParameterNumberProperty getProperty() {
        return property;
    }

    public final void setProperty(ParameterNumberProperty prop) {
        // A null argument is ignored and the previous property stays in place.
        if (prop != null) {
            property = prop;
            updateDecHexButtons();
            getNumberRangeTableModel().setProperty(getProperty());
        }
    }
    
    private void updateDecHexButtons() {
        if (useDecHexButtons()) {
            // A property without a range, or one in hex format, selects hex. doClick runs the
            // button's listener, which sets the table's value format, the hex mode and the owner's
            // range text.
            if (property.getRange() == null || property.getRange().isHexFormat()) {
                getHexRadioButton().doClick(1);
            } else {
                getDecRadioButton().doClick(1);
            }
            // Hex mode is applied again from the button state once the click has run.
            setHexMode(getHexRadioButton().isSelected());
        } else { 
            // When the subclass does not use the buttons, the pair is hidden and no mode is
            // applied.
            getHexDecPanel().setVisible(false);
        }
    }

    private NumberRangeTableModel getNumberRangeTableModel() {
        if (numberRangeTableModel == null) {
            numberRangeTableModel = createTableModel();
            numberRangeTableModel.addTableModelListener(new TableModelListener() {

                // Every change to the range table refreshes the owner's range text and notifies
                // property-change listeners.
                public void tableChanged(TableModelEvent e) {
                    propertyChanged();
                }

            });
        }
        return numberRangeTableModel;
    }

    protected abstract NumberRangeTableModel createTableModel();

    private PanelAddRemove getNumberRangePanel() {
        if (numberRangePanel == null) {
            numberRangePanel = new PanelAddRemove();
            numberRangePanel.getScrollPane().setViewportView(getNumberRangeTable());
            numberRangePanel.getAddButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                    getNumberRangeTableModel().addRow(null);
                }
            });
            numberRangePanel.getRemoveButton().addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent pE) {
                    // The selected view row is read before removal so the selection can be moved
                    // to a neighbouring row afterwards.
                    int index = getNumberRangeTable().getSelectedRow();
                    getNumberRangeTableModel().removeRows(getNumberRangeTable().getSelectedSortedRows());
                    numberRangePanel.moveSelectionIndex(index);
                }
            });
            numberRangePanel.setName("numberRangePanel");
        }
        return numberRangePanel;
    }
    
    private ButtonGroup getDecHexGroup() {
    	if (buttonGroup == null) {
    		buttonGroup = new ButtonGroup();
    	}
    	return buttonGroup;
    }

    /**
     * This method initializes hexRadioButton
     *
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getHexRadioButton() {
        if (hexRadioButton == null) {
            hexRadioButton = new JRadioButton() {

				@Override
				// the button always stays enabled
				public void setEnabled(boolean pEnable) {
					super.setEnabled(true);
				}
            	
			};
            hexRadioButton.setText("hex");
            hexRadioButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A radix of 16 is handed to the table model, then the subclass and the
                    // owner's range text are switched to hex.
                    getNumberRangeTableModel().setValueFormat(16);
                    setHexMode(true);
                    recalculateValueRange();
                }
            });
            hexRadioButton.setName("hexRadioButton");
            getDecHexGroup().add(hexRadioButton);
        }
        return hexRadioButton;
    }

    private JRadioButton getDecRadioButton() {
        if (decRadioButton == null) {
            decRadioButton = new JRadioButton() {

				@Override
                // the button always stays enabled
				public void setEnabled(boolean pEnable) {
					super.setEnabled(true);
				}
            	
			};
            decRadioButton.setText("dec");
            decRadioButton.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A radix of 10 is handed to the table model, then the subclass and the
                    // owner's range text are switched to decimal.
                    getNumberRangeTableModel().setValueFormat(10);
                    setHexMode(false);
                    recalculateValueRange();
                }
            });
            decRadioButton.setName("decRadioButton");
            getDecHexGroup().add(decRadioButton);
        }
        return decRadioButton;
    }

    /**
     * This method initializes hexDecPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getHexDecPanel() {
        if (hexDecPanel == null) {
            FlowLayout flowLayout = new FlowLayout();
            hexDecPanel = new JPanel();
            hexDecPanel.setLayout(flowLayout);
            flowLayout.setHgap(4);
            flowLayout.setVgap(0);
            hexDecPanel.add(getHexRadioButton());
            hexDecPanel.add(getDecRadioButton());
            ButtonGroup hexDecGroup = new ButtonGroup();
            hexDecGroup.add(getHexRadioButton());
            hexDecGroup.add(getDecRadioButton());
            hexDecPanel.setName("hexDecPanel");
        }
        return hexDecPanel;
    }

    private void propertyChanged() {
        recalculateValueRange();
        // Both values are null, and Component fires the event in that case because it suppresses
        // only non-null equal values.
        firePropertyChange(STATECHANGED_PROPERTYNAME, null, null);
    }

    protected JNewSortingTable getNumberRangeTable() {
        if (numberRangeTable == null) {
            numberRangeTable = new JNewSortingTable();
            numberRangeTable.setModel(getNumberRangeTableModel());
            initTable();
            numberRangeTable.getColumnModel().getColumn(NumberRangeTableModel.COL_NAME).setPreferredWidth(100);
            numberRangeTable.getColumnModel().getColumn(NumberRangeTableModel.COL_DESC).setPreferredWidth(200);
            numberRangeTable.setName("numberRangeTable");
        }
        return numberRangeTable;
    }
    
    protected abstract void initTable();

    public boolean isDecMode() {
        // Decimal mode is read from the button state, so it is false until the decimal button is
        // selected.
        return getDecRadioButton().isSelected();
    }

    protected void recalculateValueRange() {
    	// Skipped while no owner panel has been assigned.
    	if (propertyPanel != null) {
    		propertyPanel.recalculateValueRange(isDecMode());
    	}
    }

    protected void reloadValues() {
        // Only the hex/dec buttons are refreshed here; table rows are loaded by setProperty.
        if (getProperty() != null) {
        	updateDecHexButtons();
        }
    }
    
    protected abstract void setHexMode(boolean hexMode);
}
