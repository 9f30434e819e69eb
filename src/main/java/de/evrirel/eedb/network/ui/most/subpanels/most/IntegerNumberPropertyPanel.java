/*
 * Lays out the detail form for an integer number property: exponent and step fields, the value
 * range text, unit selection, the range table and a bit-range section. The exponent and step
 * fields write into the current property on each key release and then refresh the range text.
 * reloadValues pulls the property's values back into the fields and shows the bit-range separator
 * and panel only when the property supports bit ranges. setProperty passes each non-null property
 * to the bit-range table model, and changes to that table keep the fill-gaps button up to date.
 */
package de.evrirel.eedb.network.ui.most.subpanels.most;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.most.ParameterNumberProperty;
import de.tellevo.swing.text.JBigIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class IntegerNumberPropertyPanel extends NumberPropertyPanel
{

	private JLabel exponentLabel;
	private JBigIntegerValidatingField exponentUI;
	private JLabel stepLabel;
	private JBigIntegerValidatingField stepUI;
	private JComponent rangeSeparator;

	/**
	 * This is the default constructor
	 */
	public IntegerNumberPropertyPanel() {
		super();
		setName("IntNumberPropertyPanel"); //$NON-NLS-1$
	}

	/**
	 * This method initializes exponentUI
	 * 
	 * @return de.tellevo.swing.text.JBigIntegerValidatingField
	 */
	protected JBigIntegerValidatingField getExponentUI() {
		// Built once on first request; the same field is placed in the layout and refilled by
		// later reloads.
		if (exponentUI == null) {
			exponentUI = new JBigIntegerValidatingField();
			// Limits the exponent to the range -10000 through 10000.
			exponentUI.setMinValue(-10000);
			exponentUI.setMaxValue(10000);
			exponentUI.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Each released key copies the field's current value into the property, so the
					// property follows the typed text without waiting for focus loss, and the
					// range text is recomputed right after.
					getProperty().setExponent(exponentUI.getValue());
					recalculateValueRange();
				}
			});
			exponentUI.setName("exponentUI"); //$NON-NLS-1$
		}
		return exponentUI;
	}

	/**
	 * This method initializes exponentLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getExponentLabel() {
		if (exponentLabel == null) {
			exponentLabel = new JLabel();
			exponentLabel.setText("Exponent");
			exponentLabel.setText(RES_GUI.getString("ParameterNumberProperty.Label.Exponent"));
			exponentLabel.setName("exponentLabel");
		}
		return exponentLabel;
	}

	/**
	 * This method initializes stepLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getStepLabel() {
		if (stepLabel == null) {
			stepLabel = new JLabel();
			stepLabel.setText("Schrittweite");
			stepLabel.setText(RES_GUI.getString("ParameterNumberProperty.Label.Step"));
			stepLabel.setName("stepLabel");
		}
		return stepLabel;
	}

	/**
	 * This method initializes stepUI	
	 * 	
	 * @return de.tellevo.swing.text.JBigIntegerValidatingField	
	 */
	protected JBigIntegerValidatingField getStepUI() {
		if (stepUI == null) {
			stepUI = new JBigIntegerValidatingField();
			stepUI.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Same pattern as the exponent field, but no bounds are set here for the step.
					getProperty().setStep(stepUI.getValue());
					recalculateValueRange();
				}
			});
			stepUI.setName("stepUI"); //$NON-NLS-1$
		}
		return stepUI;
	}

	@Override
	protected void reloadValues() {
		// The superclass reload runs first; the extra fields are filled only when a property is
		// set, otherwise they keep their previous contents.
		super.reloadValues();
		if (getProperty() != null) {
			getExponentUI().setValue(getProperty().getExponent());
			getStepUI().setValue(getProperty().getStep());
			// Separator and bit-range panel take the same flag, so the heading and its panel
			// appear or vanish as a pair.
			getRangeSeparator().setVisible(getProperty().isBitRangeSupported());
			getBitRangePanel().setVisible(getProperty().isBitRangeSupported());
			updateFillGapsButton();
			initBitRangeCellEditor();
		}
	}

	@Override
	protected void bitRangeTableChanged() {
		// After the superclass handling, the fill-gaps button is re-evaluated against the changed
		// bit-range rows.
		super.bitRangeTableChanged();
		updateFillGapsButton();
	}

	/**
	 * This method initializes this
	 */
	@Override
	protected void initialize() {
		setSize(647, 822);
		setBorder(Borders.DIALOG_BORDER);
		// Columns hold the exponent label, exponent field, step label and step field. Content rows
		// are 1 (exponent and step), 3 (range), 5 (unit), 7 (range table), 9 (separator) and 11
		// (bit ranges), with rows 7 and 11 taking spare height.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("right:pref"),
						FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow(1.0)"),
						FormFactory.UNRELATED_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC,
						FormFactory.RELATED_GAP_COLSPEC, ColumnSpec.decode("pref:grow(1.0)") },
				new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.PARAGRAPH_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						RowSpec.decode("10dlu"),
						RowSpec.decode("pref:grow(1.0)"),
						RowSpec.decode("10dlu"),
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("pref:grow(1.0)") });
		// Columns 3 and 7 share one width, so the exponent and step fields line up with the spans
		// below them.
		layout.setColumnGroups(new int[][] { { 3, 7 } });
		setLayout(layout);
		setPanelClassification(DETAILS);
		CellConstraints cc = new CellConstraints();
		add(getExponentLabel(), cc.xy(1, 1));
		add(getExponentUI(), cc.xy(3, 1, "fill, default"));
		add(getStepLabel(), cc.xy(5, 1));
		add(getStepUI(), cc.xy(7, 1, "fill, default"));
		add(getRangeLabel(), new CellConstraints(1, 3));
		add(getValueRangeTextField(), new CellConstraints(3, 3, 5, 1));
		add(getUnitLabel(), cc.xy(1, 5));
		add(getSelectObjectPanel(), new CellConstraints(3, 5, 5, 1));
		add(getRangeUI(), new CellConstraints(1, 7, 7, 1));
		add(getRangeSeparator(), new CellConstraints(1, 9, 7, 1));
		add(getBitRangePanel(), new CellConstraints(1, 11, 7, 1));

	}

	@Override
	protected NumberRangeUI createNumberRangeUI() {
		// Supplies the integer variant of the range editor to the superclass.
		return new IntegerNumberRangeUI(this);
	}

	/**
	 * This method initializes rangeSeparator	
	 * 	
	 * @return javax.swing.JComponent	
	 */
	private JComponent getRangeSeparator() {
		if (rangeSeparator == null) {
			rangeSeparator = DefaultComponentFactory.getInstance().createSeparator(RES_GUI.getString("MOSTNumberRangeUI.bitRange"));
			rangeSeparator.setName("rangeSeparator");
		}
		return rangeSeparator;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setProperty(ParameterNumberProperty newValue) {
		super.setProperty(newValue);
		// A null property is not forwarded, so the bit-range model keeps whatever property it had
		// before.
		if (getProperty() != null) {
			getBitRangeTableModel().setProperty(getProperty());
		}
	}

}
