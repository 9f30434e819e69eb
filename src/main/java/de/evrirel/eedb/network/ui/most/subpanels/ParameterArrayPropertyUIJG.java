/*
 * Edits an array-typed parameter property: its base type, its size text and its sub-parameter,
 * each in its own form row. setModel casts the given object and, when it differs from the current
 * one, pushes its size, sub-parameter and base type into the controls; listeners on the controls
 * write user edits back to the same property. The constructor builds the size and parameter rows
 * in initialize and then the base type row in initBaseTypePane. Both methods can be overridden, so
 * a subclass can replace the layout or drop the base type row. changedSize is a hook that runs
 * after each size write.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.ApplicationContext;
import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty;
import de.evrirel.eedb.network.businessobjects.most.AbstractParameterArrayProperty.ParameterArrayBaseType;
import de.evrirel.eedb.network.businessobjects.most.MOSTParameter;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.tellevo.swing.text.JBoundTextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class ParameterArrayPropertyUIJG extends CaptionPanel {


	protected static final ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private JComboBox baseTypeComboBox;

	private JLabel basetypeLabel;

	private SelectObjectPanel objectPanel;

	private JLabel sizeLabel = null;
	private JBoundTextField sizeField = null;
	private JLabel parameterLabel = null;
	private AbstractParameterArrayProperty parameterArrayProperty = null;

	/**
	 * Appends " (deprecated)" to ArrayOfRecord and DynamicArray; any value that is not a
	 * ParameterArrayBaseType keeps the default text from the superclass call.
	 */
	public static class ParameterArrayBaseTypeCellRenderer extends DefaultListCellRenderer {

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (value instanceof ParameterArrayBaseType) {
				ParameterArrayBaseType parameterArrayBaseType = (ParameterArrayBaseType)value;
				boolean isDeprecated = parameterArrayBaseType == ParameterArrayBaseType.ArrayOfRecord || parameterArrayBaseType == ParameterArrayBaseType.DynamicArray;
				setText(parameterArrayBaseType.toString() + (isDeprecated ? " (deprecated)" : ""));
			}

			return this;
		}
	}

	/**
	 * Constructs this object.
	 */
	public ParameterArrayPropertyUIJG() {
		super();
		// initialize runs first so the FormLayout is in place when initBaseTypePane adds its
		// components with cell constraints.
		initialize();
		initBaseTypePane();
		this.setName("ParameterArrayPropertyUIJG"); // NON-NLS
	}

	protected void initBaseTypePane()
	{
		// The default CellConstraints place the label at column 1, row 1, which initialize leaves
		// free.
		add(getBasetypeLabel(), new CellConstraints());
		add(getBaseTypeComboBox(), new CellConstraints(3, 1));
	}

	/**
	 * Main initialize method.
	 */
	protected void initialize() {
		// Objects for representing the column specifications.
		ColumnSpec[] columnSpec = new ColumnSpec[] {
				// first column
				ColumnSpec.decode("right:default"),
				// gap
				FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("default:grow(1.0)"), ColumnSpec.decode("default:grow(1.0)") };
		// Row specifications
		RowSpec[] rowSpec = new RowSpec[] {
				// line 1
				RowSpec.decode("default"), FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC };

		FormLayout layout = new FormLayout(columnSpec, rowSpec);
		setLayout(layout);
		// Columns 3 and 4 share one width, so the size field takes half of the area that the
		// object panel spans across both.
		layout.setColumnGroups(new int[][] { { 3, 4 } });

		CellConstraints cc = new CellConstraints();

		add(getSizeLabel(), cc.xy(1, 3));
		add(getSizeField(), cc.xy(3, 3));
		add(getParameterLabel(), cc.xy(1, 5));
		add(getObjectPanel(), new CellConstraints(3, 5, 2, 1));
	}

	protected JLabel getSizeLabel() {
		if (sizeLabel == null) {
			sizeLabel = new JLabel();
			sizeLabel.setText(getSizeLabelString());
			sizeLabel.setName("sizeLabel");
		}
		return sizeLabel;
	}

	protected String getSizeLabelString() {
		return resGUI.getString("ParameterArrayPropertyUIJG.label.size");
	}

	protected AbstractParameterArrayProperty getParameterArrayProperty() {
		return parameterArrayProperty;
	}

	protected JLabel getParameterLabel() {
		if (parameterLabel == null) {
			parameterLabel = new JLabel();
			parameterLabel.setText("Parameter");
			parameterLabel.setName("parameterLabel");
		}
		return parameterLabel;
	}

	protected JBoundTextField getSizeField() {
		if (sizeField == null) {
			sizeField = new JBoundTextField();
			// No property name is checked, so each property change event from the field copies its
			// whole text into the model and then calls changedSize; nothing is written while no
			// property is set.
			sizeField.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					if (getParameterArrayProperty() != null) {
						getParameterArrayProperty().setSize(getSizeField().getText());
						changedSize();
					}
				}

			});
			sizeField.setName("sizeField");
		}
		return sizeField;
	}


	@Override
	public void setModel(Object object) {
		setParameterArrayProperty((AbstractParameterArrayProperty)object);
	}

	/**
	 * The reference is compared, so passing the current object again refreshes nothing, and
	 * passing null leaves the old values in the controls. The field is assigned before the
	 * controls are updated, so any listener fired by these updates writes to the new property.
	 */
	private void setParameterArrayProperty(AbstractParameterArrayProperty newValue) {
		if( parameterArrayProperty != newValue ) {
			parameterArrayProperty = newValue;
			if( parameterArrayProperty != null ) {
				getSizeField().setText( getParameterArrayProperty().getSize() );
				// The object panel gets a shared context only for a MOSTParameter owner, and only
				// in the MOST editor.
				if( parameterArrayProperty.getOwner() instanceof MOSTParameter && ApplicationContext.isMOSTEditor()) {
					getObjectPanel().setSharedContext((MOSTParameter) parameterArrayProperty.getOwner() );
				}
				getObjectPanel().setFactory( getFactory() );
				getObjectPanel().setSelectedObject( getParameterArrayProperty().getSubParameter() );
				if( getParameterArrayProperty().getBaseTypeString() != null ) {
					// Enum.valueOf throws IllegalArgumentException for a string that names no
					// constant; a null string leaves the current selection unchanged.
					getBaseTypeComboBox().setSelectedItem( ParameterArrayBaseType.valueOf( getParameterArrayProperty().getBaseTypeString() ) );
				}
			}
		}
	}

	protected SelectObjectPanel getObjectPanel() {
		if (objectPanel == null) {
			objectPanel = new SelectObjectPanel( MOSTParameter.class );
			objectPanel.setActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent pActionEvent) {
					// The selected object is registered with the factory and the result becomes
					// the sub-parameter; a null result clears it.
					MOSTParameter subParamClone = (MOSTParameter)getFactory().registerObject(objectPanel.getSelectObject());
					if( subParamClone != null ) {
						getParameterArrayProperty().resetSubParameter( subParamClone );
					} else {
						getParameterArrayProperty().unsetSubParameter();
					}
				}
			} );
			objectPanel.setName("objectPanel");
		}
		return objectPanel;
	}


	protected JLabel getBasetypeLabel() {
		if(basetypeLabel == null) {
			basetypeLabel = new JLabel();
			basetypeLabel.setText( resGUI.getString("ParameterNumberProperty.Label.BaseType") );
			basetypeLabel.setName("basetypeLabel");
		}
		return basetypeLabel;
	}

	protected JComboBox getBaseTypeComboBox() {
		if(baseTypeComboBox == null) {
			baseTypeComboBox = new JComboBox(ParameterArrayBaseType.values());
			baseTypeComboBox.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					// A null selection is skipped; otherwise the enum's text is stored as the base
					// type string.
					if( getBaseTypeComboBox().getSelectedItem() != null ) {
						getParameterArrayProperty().setBaseTypeString(getBaseTypeComboBox().getSelectedItem().toString());
					}
				}
			});
			baseTypeComboBox.setRenderer(new ParameterArrayBaseTypeCellRenderer());
			baseTypeComboBox.setName("baseTypeComboBox");
		}
		return baseTypeComboBox;
	}

	/**
	 * Empty here; the size field listener calls it after each size write so that subclasses can
	 * react.
	 */
	protected void changedSize()
	{

	}

}
