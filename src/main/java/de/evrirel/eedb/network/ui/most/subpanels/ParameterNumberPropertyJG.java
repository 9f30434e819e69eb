/*
 * An abstract Swing form panel for editing a ParameterNumberProperty: its base type, lower and
 * upper limits, exponent, step and unit, plus a read-only summary of the value range. Components
 * are created lazily by their getters and placed in a JGoodies FormLayout, partly in initialize()
 * and partly in the constructor. setModel copies the model's values into the fields, and
 * key-release and property-change listeners write edits back into the model and then call
 * recalculateValueRange to refresh the summary. Subclasses fill the base-type combo through
 * initBaseTypeCombo. The listeners expect a non-null property to have been set through setModel
 * first.
 */
package de.evrirel.eedb.network.ui.most.subpanels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.evrirel.eedb.network.ui.common.SelectObjectPanel;
import de.tellevo.swing.text.JBigIntegerValidatingField;
import de.tellevo.swing.text.JLongHexField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigInteger;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class ParameterNumberPropertyJG extends CaptionPanel
{

	private JLongHexField upperLimitIntegerHexField;
	private JLongHexField lowerLimitIntegerHexField;

	private JLabel upperLimitLabel;

	private JTextField valueRangeTextField;

	private JLabel rangeLabel = null;
	private JLabel lowerLimitLabel;

	private SelectObjectPanel selectObjectPanel;
	protected JComboBox baseTypeComboBox;
	private JLabel basetypeLabel;

	private static ResourceBundle resGUI = ResourceBundle.getBundle("GUI");

	private ParameterNumberProperty parameterNumberProperty = null;

	private JLabel exponentLabel = null;
	private JLabel stepLabel = null;
	private JLabel unitLabel = null;

	private JBigIntegerValidatingField exponentUI = null;
	private JBigIntegerValidatingField stepUI = null;

	/**
	 * Default constructor.
	 */
	public ParameterNumberPropertyJG()
	{
		// initialize() must run first because it installs the FormLayout, and the CellConstraints
		// used by the adds below only work under that layout.
		initialize();

		// Mandatory generated code (JGoodies Form)
		add(getBasetypeLabel(), new CellConstraints());
		add(getBaseTypeComboBox(), new CellConstraints(3, 1));
		// The unit picker spans five columns (3 to 7) on row 11, to the right of the unit label
		// that initialize() places in column 1.
		add(getSelectObjectPanel(), new CellConstraints(3, 11, 5, 1));
		add(getUpperLimitLabel(), new CellConstraints(5, 3));
		// The limits share row 3: lower field in column 3, upper label in column 5, upper field in
		// column 7.
		add(getLowerLimitIntegerHexField(), new CellConstraints(3, 3));
		add(getUpperLimitIntegerHexField(), new CellConstraints(7, 3));
		// end mandatory generated code

		setName("ParameterNumberPropertyJG");
	}

	/**
	 * This method initializes exponentUI
	 * 
	 * @return JBigIntegerValidatingField
	 */
	protected JBigIntegerValidatingField getExponentUI()
	{
		if (exponentUI == null)
		{
			exponentUI = new JBigIntegerValidatingField();
			// The exponent is bounded to -10000..10000, whereas the step field below has no
			// bounds.
			exponentUI.setMinValue(-10000);
			exponentUI.setMaxValue(10000);
			exponentUI.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					// Each key release writes the field's current value into the model and then
					// rebuilds the range text, so the summary follows every keystroke.
					getParameterNumberProperty().setExponent(exponentUI.getValue());
					recalculateValueRange();
				}
			});
			exponentUI.setName("exponentUI");
		}
		return exponentUI;
	}

	/**
	 * This method initializes exponentLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getExponentLabel()
	{
		if (exponentLabel == null)
		{
			exponentLabel = new JLabel();
			exponentLabel.setText("Exponent");
			// The literal text is replaced right away by the bundle text, and getString throws
			// MissingResourceException if the key is absent from "GUI".
			exponentLabel.setText(resGUI.getString("ParameterNumberProperty.Label.Exponent"));
			exponentLabel.setName("exponentLabel");
		}
		return exponentLabel;
	}

	private JLabel getStepLabel()
	{
		if (stepLabel == null)
		{
			stepLabel = new JLabel();
			stepLabel.setText("Schrittweite");
			stepLabel.setText(resGUI.getString("ParameterNumberProperty.Label.Step"));
			stepLabel.setName("stepLabel");
		}
		return stepLabel;
	}

	private JLabel getUnitLabel()
	{
		if (unitLabel == null)
		{
			unitLabel = new JLabel();
			unitLabel.setText("Einheit");
			unitLabel.setText(resGUI.getString("ParameterNumberProperty.Label.Unit"));
			unitLabel.setName("unitLabel");
		}
		return unitLabel;
	}

	/**
	 * Returns the parameterNumberProperty.
	 * 
	 * @return ParameterNumberProperty
	 */
	protected ParameterNumberProperty getParameterNumberProperty()
	{
		return parameterNumberProperty;
	}

	/**
	 * This method initializes lowerLimitLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	private JLabel getLowerLimitLabel()
	{
		if (lowerLimitLabel == null)
		{
			lowerLimitLabel = new JLabel();
			lowerLimitLabel.setText("Untergrenze");
			lowerLimitLabel.setText(resGUI.getString("ParameterNumberProperty.Label.LowerLimit"));
			lowerLimitLabel.setName("lowerLimitLabel");
		}
		return lowerLimitLabel;
	}

	/**
	 * This method initializes stepUI
	 * 
	 * @return JBigIntegerValidatingField
	 */
	protected JBigIntegerValidatingField getStepUI()
	{
		if (stepUI == null)
		{
			stepUI = new JBigIntegerValidatingField();
			stepUI.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent e)
				{
					// Same write-back-then-refresh pattern as the exponent field.
					getParameterNumberProperty().setStep(stepUI.getValue());
					recalculateValueRange();
				}
			});
			stepUI.setName("stepUI");
		}
		return stepUI;
	}

	/**
	 * Sets the model to be edited by this panel
	 * 
	 * @param object
	 *            contains a MOST ParameterNumberProperty or null.
	 */
	@Override
	public void setModel(Object object)
	{
		// A null argument passes the cast, and any object that is not a ParameterNumberProperty
		// throws ClassCastException.
		setParameterNumberProperty((ParameterNumberProperty) object);
	}

	/**
	 * Sets the parameterNumberProperty and refreshes the fields.
	 * 
	 * @param newValue
	 *            the ParameterNumberProperty or null
	 */
	protected void setParameterNumberProperty(ParameterNumberProperty newValue)
	{
		// This is an identity check, so passing the same instance again does not refresh the
		// fields. Passing null only drops the reference and leaves the previous values on screen.
		if (parameterNumberProperty != newValue)
		{
			parameterNumberProperty = newValue;

			// The unit picker gets the current factory on every model change, including a change
			// to null.
			getSelectObjectPanel().setFactory(getFactory());

			if (getParameterNumberProperty() != null)
			{

				getExponentUI().setValue(getParameterNumberProperty().getExponent());
				getStepUI().setValue(getParameterNumberProperty().getStep());

				// Signedness and byte length come from the base type and are applied to both limit
				// fields before their numbers are set below.
				boolean signed = getParameterNumberProperty().getBaseType().isSigned();
				int lengthInBytes = getParameterNumberProperty().getBaseType().getByteLength();
				getLowerLimitIntegerHexField().setSigned(signed);
				getUpperLimitIntegerHexField().setSigned(signed);
				getLowerLimitIntegerHexField().setNumberOfBytes(lengthInBytes);
				getUpperLimitIntegerHexField().setNumberOfBytes(lengthInBytes);

				// The stored hex flag picks the display mode, and it is applied to both fields so
				// they stay in the same mode.
				if (getParameterNumberProperty().getRange().isHexFormat())
				{
					getLowerLimitIntegerHexField().selectHexValue();
					getUpperLimitIntegerHexField().selectHexValue();
				}
				else
				{
					getLowerLimitIntegerHexField().selectDecimalValue();
					getUpperLimitIntegerHexField().selectDecimalValue();
				}

				getLowerLimitIntegerHexField().setNumber(getParameterNumberProperty().getRange().getLowestValue());
				getUpperLimitIntegerHexField().setNumber(getParameterNumberProperty().getRange().getHighestValue());

				getSelectObjectPanel().setSelectedObject(getParameterNumberProperty().getUnit());

				// The combo is filled only when the model names a base type.
				if (getParameterNumberProperty().getBaseTypeString() != null)
				{
					initBaseTypeCombo();
				}
				recalculateValueRange();
			}
		}
	}

	/**
	 * Hook for subclasses, called only from setParameterNumberProperty when the base type string
	 * is non-null. It is expected to populate baseTypeComboBox.
	 */
	protected abstract void  initBaseTypeCombo();

	private void initialize()
	{

		// Mandatory generated code (JGoodies Form)
		setSize(647, 222);
		setBorder(Borders.DIALOG_BORDER);
		// Seven columns: labels, gap, growing field, wide gap, upper-limit label, gap, growing
		// field. Content sits on the odd rows 1 to 11, with gap rows between them.
		FormLayout layout = new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:pref"),
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow(1.0)"),
				FormFactory.UNRELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				ColumnSpec.decode("pref:grow(1.0)"), }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.PARAGRAPH_GAP_ROWSPEC,
				FormFactory.PREF_ROWSPEC, });
		// Grouping columns 3 and 7 keeps the lower and upper limit fields at equal width.
		layout.setColumnGroups(new int[][] { { 3, 7 } });

		setLayout(layout);
		CellConstraints cc = new CellConstraints();
		// Row plan: 1 base type, 3 limits, 5 exponent, 7 value range, 9 step, 11 unit.
		add(getExponentLabel(), cc.xy(1, 5));
		add(getExponentUI(), cc.xy(3, 5, "fill, default"));

		add(getLowerLimitLabel(), cc.xy(1, 3));
		add(getStepLabel(), cc.xy(1, 9));
		add(getStepUI(), cc.xy(3, 9, "fill, default"));
		add(getUnitLabel(), cc.xy(1, 11));

		// fill up the property panel
		setPanelClassification(DETAILS);

		this.add(getRangeLabel(), new CellConstraints(1, 7));
		// The range summary spans columns 3 to 7, like the unit picker.
		this.add(getValueRangeTextField(), new CellConstraints(3, 7, 5, 1));

	}

	protected JLabel getBasetypeLabel()
	{
		if (basetypeLabel == null)
		{
			basetypeLabel = new JLabel();
			basetypeLabel.setText("");
			basetypeLabel.setText(resGUI.getString("ParameterNumberProperty.Label.BaseType"));
			basetypeLabel.setName("basetypeLabel");
		}
		return basetypeLabel;
	}

	protected JComboBox getBaseTypeComboBox()
	{
		if (baseTypeComboBox == null)
		{
			baseTypeComboBox = new JComboBox();
			baseTypeComboBox.setName("baseTypeComboBox");
		}
		return baseTypeComboBox;
	}

	protected SelectObjectPanel getSelectObjectPanel()
	{
		if (selectObjectPanel == null)
		{
			selectObjectPanel = new SelectObjectPanel(MOSTUnit.class);
			selectObjectPanel.setActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent pActionEvent)
				{
					// The picked unit is registered with the factory, and the object the factory
					// returns is the one stored on the property.
					MOSTUnit unitClone = (MOSTUnit) getFactory().registerObject(selectObjectPanel.getSelectObject());
					getParameterNumberProperty().setUnit(unitClone);
				}

			});
			selectObjectPanel.setName("selectObjectPanel");
		}
		return selectObjectPanel;
	}

	protected JLabel getRangeLabel()
	{
		if (rangeLabel == null)
		{
			rangeLabel = new JLabel();
			rangeLabel.setText("Wertebereich");
			rangeLabel.setText(resGUI.getString("ParameterNumberProperty.Label.ValueRange"));
			rangeLabel.setName("rangeLabel");
		}
		return rangeLabel;
	}

	protected JTextField getValueRangeTextField()
	{
		if (valueRangeTextField == null)
		{
			valueRangeTextField = new JTextField();
			// The field is read-only because only recalculateValueRange writes to it.
			valueRangeTextField.setEditable(false);
			valueRangeTextField.setName("valueRangeTextField");
		}
		return valueRangeTextField;
	}

	protected JLabel getUpperLimitLabel()
	{
		if (upperLimitLabel == null)
		{
			upperLimitLabel = new JLabel();
			upperLimitLabel.setText("Obergrenze");
			upperLimitLabel.setText(resGUI.getString("ParameterNumberProperty.Label.UpperLimit"));
			upperLimitLabel.setName("upperLimitLabel");
		}
		return upperLimitLabel;
	}

	protected JLongHexField getLowerLimitIntegerHexField()
	{
		if (lowerLimitIntegerHexField == null)
		{
			lowerLimitIntegerHexField = new JLongHexField();
			lowerLimitIntegerHexField.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					// Only the "number" property is handled. A cleared field sets the lowest value
					// to null, and the cast selects the BigInteger overload of setLowestValue.
					if (evt.getPropertyName().equals("number"))
					{
						if (lowerLimitIntegerHexField.getNumber() != null)
						{
							getParameterNumberProperty().getRange().setLowestValue(lowerLimitIntegerHexField.getNumber());
						}
						else
						{
							getParameterNumberProperty().getRange().setLowestValue((BigInteger) null);
						}
						recalculateValueRange();
					}
				}

			});
			lowerLimitIntegerHexField.setName("lowerLimitIntegerHexField");
			// The lower field has no mode buttons of its own. Its hex or decimal mode is driven by
			// the upper field's hexWasChosen and decimalWasChosen overrides.
			lowerLimitIntegerHexField.getHexRadioButton().setVisible(false);
			lowerLimitIntegerHexField.getDecRadioButton().setVisible(false);
		}
		return lowerLimitIntegerHexField;
	}

	protected void recalculateValueRange()
	{
		// The hex-or-decimal flag is read from the upper field because that field owns the visible
		// mode buttons.
		getValueRangeTextField().setText(getParameterNumberProperty().getRangeAsString(getUpperLimitIntegerHexField().isDecMode()));
	}

	protected JLongHexField getUpperLimitIntegerHexField()
	{
		if (upperLimitIntegerHexField == null)
		{
			upperLimitIntegerHexField = new JLongHexField()
			{

				@Override
				protected void hexWasChosen()
				{
					// After the base behaviour runs, the choice is saved in the range and mirrored
					// to the lower field. setParameterNumberProperty later restores it from the
					// saved flag.
					super.hexWasChosen();
					getParameterNumberProperty().getRange().setHexFormat(true);
					getLowerLimitIntegerHexField().selectHexValue();
				}

				@Override
				protected void decimalWasChosen()
				{
					super.decimalWasChosen();
					getParameterNumberProperty().getRange().setHexFormat(false);
					getLowerLimitIntegerHexField().selectDecimalValue();
				}

			};
			upperLimitIntegerHexField.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (evt.getPropertyName().equals("number"))
					{
						if (upperLimitIntegerHexField.getNumber() != null)
						{
							getParameterNumberProperty().getRange().setHighestValue(upperLimitIntegerHexField.getNumber());
						}
						else
						{
							getParameterNumberProperty().getRange().setHighestValue((BigInteger) null);
						}
						recalculateValueRange();
					}
				}

			});
			upperLimitIntegerHexField.setName("upperLimitIntegerHexField");
		}
		return upperLimitIntegerHexField;
	}
}
