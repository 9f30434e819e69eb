/*
 * Edits a ParameterStreamProperty in a form: a discriminator parameter picked through a
 * SelectObjectPanel, a length field, and a sortable table of cases backed by
 * MOSTParameterStreamCaseTableModel with add and remove buttons. setModel hands in the property.
 * setParameterStreamProperty then pushes the property's discriminator, cases and length into the
 * widgets. The widget listeners write user edits straight back into that same property. Subclasses
 * supply getParameterClass and may override the empty hooks, above all
 * fireStreamPropertyTableRowSelected, which table selection and case removal both call.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameter;
import de.evrirel.eedb.network.businessobjects.most.IllegalOptypeCallTransformation;
import de.evrirel.eedb.network.businessobjects.most.ParameterStreamProperty;
import de.evrirel.eedb.network.ui.common.PanelAddRemove;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.evrirel.eedb.network.ui.most.subpanels.most.MOSTParameterStreamCaseTableModel;
import de.tellevo.swing.table.ButtonColumn;
import de.tellevo.swing.table.JNewSortingTable;
import de.tellevo.swing.text.JLongValidatingField;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class AbstractParameterStreamPropertyUI extends CaptionPanel {
	
    private JLongValidatingField lengthField;

    private JLabel lengthLabel;
    
    /**
     * Loaded once when the class loads; getBundle throws MissingResourceException if no "GUI"
     * bundle is found, so the class then cannot be initialised.
     */
    private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");
    
    private JNewSortingTable streamPropertyTable;
	
	protected JComponent parameterSeparator;

	private PanelAddRemove streamValueRangePanelAddRemove;

	private JComponent rangeSeparator;

	protected SelectObjectPanel objectPanel;

	private JLabel discriminatorLabel;

	private ParameterStreamProperty streamProperty;

	private MOSTParameterStreamCaseTableModel streamCaseTableModel;
	
	protected int selectedRangeIndex;
	
	protected int selectedStreamParameterIndex;

    /**
     * initialize builds the table model as a side effect, so it must run before anything calls
     * getStreamPropertyTableModel. The length widgets go into row 3, the gap between the
     * discriminator row and the value-range separator.
     */
    public AbstractParameterStreamPropertyUI(){
		super();
		initialize();
        add(getLengthLabel(), new CellConstraints(1, 3, CellConstraints.RIGHT, CellConstraints.DEFAULT));
        add(getLengthField(), new CellConstraints(3, 3));
		setName("AbstractParameterStreamPropertyUI");
    }

    /**
     * Any argument that is not a ParameterStreamProperty fails the cast with ClassCastException.
     */
    public void setModel(Object pObject) {
    	this.setParameterStreamProperty((ParameterStreamProperty)pObject);
    }

	/**
	 * This method return the value of streamProperty.
	 *
	 * @return	the value of streamProperty
	 */
	protected ParameterStreamProperty getParameterStreamProperty() {
		return streamProperty;
	}

	/**
	 * This method set the value of streamProperty.
	 * @param pProperty	the new value of streamProperty
	 *
	 */
	protected void setParameterStreamProperty(ParameterStreamProperty pProperty) {
		// The factory is set on the object panel before the discriminator is selected, and the
		// table model is refreshed from the same property, so all widgets reflect one property.
		this.streamProperty = pProperty;
		getObjectPanel().setFactory(getFactory());
		getObjectPanel().setSelectedObject(getParameterStreamProperty().getDiscriminatorParameter());
		getStreamPropertyTableModel().setCasedProperty(pProperty);
        getLengthField().setValue(getParameterStreamProperty().getLength());
	}
	

    protected void initialize() {
		// Five columns: label, gap, and two growing columns. Of the eleven rows, row 7 holds the
		// case table with grow weight 1.0, and row 11 takes weight 2.0 but gets no component in
		// this class.
		setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),
					FormFactory.RELATED_GAP_COLSPEC,
					ColumnSpec.decode("default:grow(1.0)"),},
				new RowSpec[] {
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(1.0)"),
					FormFactory.PARAGRAPH_GAP_ROWSPEC,
					FormFactory.DEFAULT_ROWSPEC,
					FormFactory.RELATED_GAP_ROWSPEC,
					RowSpec.decode("fill:default:grow(2.0)"),}));
		// Default CellConstraints puts the label at column 1, row 1.
		add(getDiscriminatorLabel(), new CellConstraints());
		add(getObjectPanel(), new CellConstraints(3, 1, 3, 1));
		add(getRangeSeparator(), new CellConstraints(1, 5, 5, 1));
		add(getStreamValueRangePanelAddRemove(), new CellConstraints(1, 7, 5, 1));
		add(getParameterSeparator(), new CellConstraints(1, 9, 5, 1));
	}

	protected JLabel getDiscriminatorLabel() {
		if (discriminatorLabel == null) {
			discriminatorLabel = new JLabel();
			discriminatorLabel.setText(resGUI.getString("AbstractParameterStreamPropertyUI.label.discriminator"));
			discriminatorLabel.setName("discriminatorLabel");
		}
		return discriminatorLabel;
	}
	
	protected SelectObjectPanel getObjectPanel() {
		if(objectPanel == null){
			objectPanel = new SelectObjectPanel();
			objectPanel.setActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent pActionEvent) {
					// The chosen object is passed through the factory's registerObject, and the
					// returned object becomes the new discriminator. The model is then reset so
					// the case rows follow the new discriminator.
					AbstractParameter discriminatorClone = (AbstractParameter)getFactory().registerObject(objectPanel.getSelectObject());
					getParameterStreamProperty().resetDiscriminatorParameterNoException(discriminatorClone);
					getStreamPropertyTableModel().setCasedProperty(getParameterStreamProperty());
				}
			});
			objectPanel.setName("objectPanel");
		}
		return objectPanel;
	}

	protected JComponent getRangeSeparator() {
		if (rangeSeparator == null) {
			rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("AbstractParameterStreamPropertyUI.separator.valueRanges"));
			rangeSeparator.setName("rangeSeparator");
		}
		return rangeSeparator;
	}
	
	protected PanelAddRemove getStreamValueRangePanelAddRemove() {
		if (streamValueRangePanelAddRemove == null) {
			streamValueRangePanelAddRemove = new PanelAddRemove();
			// The hook is first called with -1 so nothing downstream keeps a selection that is
			// about to be deleted. The selected rows are then read from the table and handed to
			// the model for deletion.
			streamValueRangePanelAddRemove.getRemoveButton().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent pEvent) {
					fireStreamPropertyTableRowSelected(-1);
					int [] selectedRowIndexes = getStreamPropertyTable().getSelectedSortedRows();
					try {
						getStreamPropertyTableModel().deleteCasesButTwo(selectedRowIndexes);
					} catch (IllegalOptypeCallTransformation e) {
						// The checked IllegalOptypeCallTransformation is rethrown unchecked, so it
						// propagates out of the Swing event handler.
						throw new RuntimeException(e);
					}
				}
			});
			streamValueRangePanelAddRemove.getAddButton().addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent pEvent) {
					getStreamPropertyTableModel().addCase();
				}
			});
			// Calling getStreamPropertyTable here is what first creates the table and its model
			// during construction.
			streamValueRangePanelAddRemove.getScrollPane().setViewportView(getStreamPropertyTable());
			streamValueRangePanelAddRemove.setName("streamValueRangePanelAddRemove");
		}
		return streamValueRangePanelAddRemove;
	}
	
	protected JComponent getParameterSeparator() {
		if (parameterSeparator == null) {
			parameterSeparator = DefaultComponentFactory.getInstance().createSeparator("Parameter");
			parameterSeparator.setName("parameterSeparator");
		}
		return parameterSeparator;
	}
	
	/**
	 * Does nothing in this class.
	 */
	protected void saveSelection() {
	}
	
	protected void restoreSelection() {
	}
	
	protected JNewSortingTable getStreamPropertyTable() {
		if (streamPropertyTable == null) {
			streamCaseTableModel = new MOSTParameterStreamCaseTableModel();
			streamPropertyTable = new JNewSortingTable(streamCaseTableModel);
			// An empty array is passed, so no column is marked unchangeable.
			streamPropertyTable.setUnchangeableColumns(new int[]{});
            streamPropertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                public void valueChanged(ListSelectionEvent pEvent) {
        			// getSelectedRow gives a view index, or -1 when the selection is cleared; it
        			// is passed to the hook unconverted.
        			int selectedRow = streamPropertyTable.getSelectedRow();
        			fireStreamPropertyTableRowSelected(selectedRow);
                }
            });

			// Column 4 is rendered as buttons. A click is mapped back to its row through the
			// button's position.
			ButtonColumn buttonColumn = new ButtonColumn(streamPropertyTable, 4){
				/**For implementation of ActionListener
				 * 
				 * the trigger is the click on Button
				 */
				 public void actionPerformed(ActionEvent pEvent) {
				 	super.actionPerformed(pEvent);
				 	JButton button = (JButton) pEvent.getSource();
					Point point = new Point(button.getX(), button.getY());
					// rowAtPoint yields a view row. Because the table can be sorted, it is
					// converted to a model index before the model is asked to calculate that
					// case's description. For example, view row 0 after sorting may be model row
					// 3.
					int row = streamPropertyTable.rowAtPoint(point);
					int sortedRow = streamPropertyTable.convertRowIndexToModel(row);
					getStreamPropertyTableModel().calculateDescriptionForParameterStreamCase(sortedRow);
				 }
			};
			
			TableColumnModel columnModel = streamPropertyTable.getColumnModel();
			// Columns 0, 2 and 4 are capped at 60, 100 and 80 pixels, and column 1 prefers 140.
			// Column 3 has no width set.
			TableColumn oddsColumn = columnModel.getColumn(0);
			oddsColumn.setMaxWidth(60);
			TableColumn userColumn = columnModel.getColumn(1);
			userColumn.setPreferredWidth(140);
			TableColumn collectionColumn = columnModel.getColumn(2);
			collectionColumn.setMaxWidth(100);
			TableColumn indexRangeColumn = columnModel.getColumn(4);
			indexRangeColumn.setMaxWidth(80);
			streamPropertyTable.setName("streamPropertyTable");
		}
		return streamPropertyTable;
	}

	/**
	 * Does nothing here. Overriding it lets a subclass react to a selected row index, or to -1
	 * when rows are about to be removed.
	 */
	protected void fireStreamPropertyTableRowSelected(int selectedRow) {
	}
	
	protected MOSTParameterStreamCaseTableModel getStreamPropertyTableModel(){
		// Stays null until getStreamPropertyTable has run.
		return this.streamCaseTableModel;
	}
	
	protected abstract Class getParameterClass();
	
	protected JLabel getLengthLabel() {
		if (lengthLabel == null) {
			lengthLabel = new JLabel();
			lengthLabel.setText(resGUI.getString("AbstractParameterStreamPropertyUI.label.length"));
			lengthLabel.setName("lengthLabel");
		}
		return lengthLabel;
	}

	protected JLongValidatingField getLengthField() {
		if (lengthField == null) {
			lengthField = new JLongValidatingField();
			// The value is written back on every key release rather than when focus is lost, so
			// the property follows each keystroke.
			lengthField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					lengthIntegerValidatingField_KeyReleased();
				}
			});
			lengthField.setName("lengthIntegerValidatingField");
		}
		return lengthField;
	}
	
    public void lengthIntegerValidatingField_KeyReleased() {
    	// Needs a property already set through setModel; before that, getParameterStreamProperty
    	// returns null and this call fails with NullPointerException.
    	getParameterStreamProperty().setLength(lengthField.getValue());
    }
	
}
