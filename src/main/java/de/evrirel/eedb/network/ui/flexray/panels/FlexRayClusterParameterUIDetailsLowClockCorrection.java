/*
 * Edits the clock-correction values of a FlexRayClusterParameter through five input fields,
 * arranged as label and field pairs, two per row. setParameter stores the parameter and loads each
 * field from it. From then on, every field's key listener writes the field's current value back
 * into that same stored parameter on each key release, so edits apply at once with no separate
 * commit. setParameter must therefore run before the user types, because the listeners call
 * getParameter(), which stays null until then. Fields and labels are created lazily by their
 * getters, and the constructor's initialize() makes the first calls.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.tellevo.swing.text.JBigDecimalTextField;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JPanel;

public class FlexRayClusterParameterUIDetailsLowClockCorrection
	extends JPanel
{

	private JBigDecimalTextField assumedPrecisionBigDecimalTextField;

	private JIntegerValidatingField offsetCorrectionStartBoundedIntegerTextField;

	private JBigDecimalValidatingField offsetCorrectionMaxBigDecimalTextField;

	private JIntegerValidatingField maxWithoutClockCorrectionFatalBoundedIntegerTextField;

	private JIntegerValidatingField maxWithoutClockCorrectionPassiveBoundedIntegerTextField;

	private javax.swing.JLabel maxWithoutCorrectionLabel_1;

	private javax.swing.JLabel maxWithoutCorrectionLabel;

	private javax.swing.JLabel offsetCorrectionMaxLabel;

	private javax.swing.JLabel offsetCorrectionStartLabel;

	private javax.swing.JLabel assumedPrecisionLabel;

	/**
	 * This is the object all key listeners write into; it is set only by setParameter, which
	 * replaces the reference without copying it.
	 */
	private FlexRayClusterParameter mParameter;
	
	/**
	 * Returns the Parameter.
	 * 
	 * @return FlexRayClusterParameter
	 */
	public FlexRayClusterParameter getParameter()
	{
		return mParameter;
	}

	/**
	 * Sets the Parameter.
	 * 
	 * @param mParameter
	 *            The Parameter to set
	 */
	public void setParameter(FlexRayClusterParameter mParameter)
	{
		// This must be assigned first, since every following line reads the parameter back through
		// getParameter(); a null argument therefore throws NullPointerException on the next
		// statement.
		this.mParameter = mParameter;
		// Every field is filled from the parameter; a null BigDecimal shows as an empty field.
		getMaxWithoutClockCorrectionPassiveBoundedIntegerTextField()
			.setValue(getParameter().getMaxWithoutClockCorrectionPassive());
		// Loading through setValue raises no key events, so filling the fields here does not write
		// the values back into the parameter.
		getMaxWithoutClockCorrectionFatalBoundedIntegerTextField().setValue(
			getParameter().getMaxWithoutClockCorrectionFatal());
		getOffsetCorrectionStartBoundedIntegerTextField().setValue(
			getParameter().getOffsetCorrectionStart());
		getOffsetCorrectionMaxBigDecimalTextField().setValue(
			getParameter().getOffsetCorrectionMax());
		getAssumedPrecisionBigDecimalTextField().setValue(
			getParameter().getAssumedPrecision());
		if (getParameter().getAssumedPrecision() != null)
			getAssumedPrecisionBigDecimalTextField().setValue(
				getParameter().getAssumedPrecision());

	}
	

	public FlexRayClusterParameterUIDetailsLowClockCorrection()
	{
		super();
		// initialize() calls every getter once, which creates all labels and fields and registers
		// their listeners during construction.
		initialize();
	}

	/**
	 * initializes the panel
	 */
	private void initialize()
	{
		this.setBorder(Borders.DIALOG_BORDER);
		// Columns 1 and 5 hold right-aligned labels at fixed widths of 110 and 130 dlu, and
		// columns 3 and 7 hold the fields, which start at 32 dlu and share any extra width. The
		// wider unrelated gap in column 4 separates the two pairs. Rows 1, 3 and 5 hold content,
		// the even rows are related gaps, and row 5 uses only the left pair.
		setLayout(new FormLayout(new ColumnSpec[]
		{
			ColumnSpec.decode("right:110dlu"), // 1
			FormFactory.LABEL_COMPONENT_GAP_COLSPEC, // 2
			ColumnSpec.decode("32dlu:grow"), // 3
			FormFactory.UNRELATED_GAP_COLSPEC, // 4
			ColumnSpec.decode("right:130dlu"), // 5
			FormFactory.LABEL_COMPONENT_GAP_COLSPEC, // 6
			ColumnSpec.decode("32dlu:grow") }, // 7

			new RowSpec[]
			{
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC }));
		add(getMaxWithoutCorrectionLabel(), "1, 1");
		add(getMaxWithoutClockCorrectionPassiveBoundedIntegerTextField(),
			"3, 1");
		add(getMaxWithoutCorrectionLabel_1(), "5, 1");
		add(getMaxWithoutClockCorrectionFatalBoundedIntegerTextField(), "7, 1");
		add(getOffsetCorrectionStartLabel(), "1, 3");
		add(getOffsetCorrectionStartBoundedIntegerTextField(), "3, 3");
		add(getOffsetCorrectionMaxLabel(), "5, 3");
		add(getOffsetCorrectionMaxBigDecimalTextField(), "7, 3");
		add(getAssumedPrecisionLabel(), "1, 5");
		add(getAssumedPrecisionBigDecimalTextField(), "3, 5");
		// layout() is the older Component name for doLayout() and lays out the just-added children
		// at once.
		layout();
	}

	/**
	 * This method initializes the maxWithoutCorrectionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected javax.swing.JLabel getMaxWithoutCorrectionLabel()
	{
		// Each label getter follows the same pattern: build the label once, set its text to the
		// parameter name with its unit in brackets where one is given, and return the cached
		// instance on later calls.
		if (maxWithoutCorrectionLabel == null)
		{
			maxWithoutCorrectionLabel = new javax.swing.JLabel();
			maxWithoutCorrectionLabel.setText("gMaxWithoutClockCorrectionPassive");
			maxWithoutCorrectionLabel.setName("maxWithoutCorrectionLabel");
		}
		return maxWithoutCorrectionLabel;
	}

	/**
	 * This method initializes the maxWithoutCorrectionLabel_1
	 * 
	 * @return javax.swing.JLabel
	 */
	protected javax.swing.JLabel getMaxWithoutCorrectionLabel_1()
	{
		if (maxWithoutCorrectionLabel_1 == null)
		{
			maxWithoutCorrectionLabel_1 = new javax.swing.JLabel();
			maxWithoutCorrectionLabel_1.setText("gMaxWithoutClockCorrectionFatal");
			maxWithoutCorrectionLabel_1.setName("maxWithoutCorrectionLabel_1");
		}
		return maxWithoutCorrectionLabel_1;
	}

	/**
	 * This method initializes the offsetCorrectionStartLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected javax.swing.JLabel getOffsetCorrectionStartLabel()
	{
		if (offsetCorrectionStartLabel == null)
		{
			offsetCorrectionStartLabel = new javax.swing.JLabel();
			offsetCorrectionStartLabel.setText("gOffsetCorrectionStart [MT]");
			offsetCorrectionStartLabel.setName("offsetCorrectionStartLabel");
		}
		return offsetCorrectionStartLabel;
	}

	/**
	 * This method initializes the offsetCorrectionMaxLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected javax.swing.JLabel getOffsetCorrectionMaxLabel()
	{
		if (offsetCorrectionMaxLabel == null)
		{
			offsetCorrectionMaxLabel = new javax.swing.JLabel();
			offsetCorrectionMaxLabel.setText("gOffsetCorrectionMax [\u00b5s]");
			offsetCorrectionMaxLabel.setName("offsetCorrectionMaxLabel");
		}
		return offsetCorrectionMaxLabel;
	}

	/**
	 * This method initializes the assumedPrecisionLabel
	 * 
	 * @return javax.swing.JLabel
	 */
	protected javax.swing.JLabel getAssumedPrecisionLabel()
	{
		if (assumedPrecisionLabel == null)
		{
			assumedPrecisionLabel = new javax.swing.JLabel();
			assumedPrecisionLabel.setText("gAssumedPrecision [\u00b5s]");
			assumedPrecisionLabel.setName("assumedPrecisionLabel");
		}
		return assumedPrecisionLabel;
	}

	/**
	 * This method initializes the
	 * maxWithoutClockCorrectionPassiveBoundedIntegerTextField
	 * 
	 * @return de.tellevo.swing.text.JIntegerValidatingField
	 */
	protected JIntegerValidatingField getMaxWithoutClockCorrectionPassiveBoundedIntegerTextField() {
		if (maxWithoutClockCorrectionPassiveBoundedIntegerTextField == null) {
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField =
				new JIntegerValidatingField();

			// The field class is asked to reject empty input and to bound the value by 1 and 15;
			// this panel makes no checks of its own before writing to the parameter.
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField
				.setNullable(false);
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField
				.setMinValue(1);
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField
				.setMaxValue(15);
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField
				.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyReleased(KeyEvent pEvent)
					{
						// This runs on every key release, including keys that leave the text
						// unchanged such as arrows or Tab, and writes the current value narrowed
						// to short, which 15 fits easily. Only keyboard input reaches the
						// parameter, so a value changed without a key release, such as a mouse
						// paste, is not written back. If getValue() returns null, shortValue()
						// throws.
						getParameter().setMaxWithoutClockCorrectionPassive(
							maxWithoutClockCorrectionPassiveBoundedIntegerTextField
								.getValue().shortValue());
					}
				});
			maxWithoutClockCorrectionPassiveBoundedIntegerTextField
				.setName("maxWithoutClockCorrectionPassiveBoundedIntegerTextField");
		}
		return maxWithoutClockCorrectionPassiveBoundedIntegerTextField;
	}

	/**
	 * This method initializes the
	 * maxWithoutClockCorrectionFatalBoundedIntegerTextField
	 * 
	 * @return de.tellevo.swing.text.JIntegerValidatingField
	 */
	protected JIntegerValidatingField getMaxWithoutClockCorrectionFatalBoundedIntegerTextField() {
		if (maxWithoutClockCorrectionFatalBoundedIntegerTextField == null) {
			maxWithoutClockCorrectionFatalBoundedIntegerTextField =
				new JIntegerValidatingField();
							
			maxWithoutClockCorrectionFatalBoundedIntegerTextField
				.setNullable(false);
			maxWithoutClockCorrectionFatalBoundedIntegerTextField
				.setMinValue(1);
			maxWithoutClockCorrectionFatalBoundedIntegerTextField
				.setMaxValue(15);
			maxWithoutClockCorrectionFatalBoundedIntegerTextField
				.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyReleased(KeyEvent pEvent)
					{
						// This is the same write-back as the passive field: each key release
						// copies the value, narrowed to short, into the fatal counterpart of the
						// parameter.
						getParameter().setMaxWithoutClockCorrectionFatal(
							maxWithoutClockCorrectionFatalBoundedIntegerTextField
								.getValue().shortValue());
					}
				});
			maxWithoutClockCorrectionFatalBoundedIntegerTextField
				.setName("maxWithoutClockCorrectionFatalBoundedIntegerTextField");
		}
		return maxWithoutClockCorrectionFatalBoundedIntegerTextField;
	}

	/**
	 * This method initializes the offsetCorrectionMaxBigDecimalTextField
	 * 
	 * @return de.tellevo.swing.text.JBigDecimalValidatingField
	 */
	protected JBigDecimalValidatingField getOffsetCorrectionMaxBigDecimalTextField() {
		if (offsetCorrectionMaxBigDecimalTextField == null) {
			offsetCorrectionMaxBigDecimalTextField =
				new JBigDecimalValidatingField();
          offsetCorrectionMaxBigDecimalTextField.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyReleased(KeyEvent pEvent)
					{
						// The BigDecimal is handed to the parameter as it is, with no narrowing,
						// and this field gets no setNullable call, unlike the three integer
						// fields.
						getParameter().setOffsetCorrectionMax(offsetCorrectionMaxBigDecimalTextField.getValue());
					}
				});
			// The bounds are built from strings so that 0.5 and 381.1 are exact decimal values;
			// new BigDecimal(381.1) from a double would carry the binary rounding error.
			offsetCorrectionMaxBigDecimalTextField.setMinValue(new BigDecimal(
				"0.5"));
			offsetCorrectionMaxBigDecimalTextField.setMaxValue(new BigDecimal(
				"381.1"));
			offsetCorrectionMaxBigDecimalTextField
				.setName("offsetCorrectionMaxBigDecimalTextField");
		}
		return offsetCorrectionMaxBigDecimalTextField;
	}

	/**
	 * This method initializes the offsetCorrectionStartBoundedIntegerTextField
	 * 
	 * @return de.tellevo.swing.text.JIntegerValidatingField
	 */
	protected JIntegerValidatingField getOffsetCorrectionStartBoundedIntegerTextField() {
		if (offsetCorrectionStartBoundedIntegerTextField == null) {
			offsetCorrectionStartBoundedIntegerTextField =
				new JIntegerValidatingField();
		
			offsetCorrectionStartBoundedIntegerTextField.setNullable(false);
			offsetCorrectionStartBoundedIntegerTextField.setMinValue(9);
			// The upper bound 15999 stays below the short maximum of 32767, so shortValue() in the
			// listener keeps in-range values exact. A bound above it would wrap, for example 40000
			// would become -25536.
			offsetCorrectionStartBoundedIntegerTextField.setMaxValue(15999);
			offsetCorrectionStartBoundedIntegerTextField
				.addKeyListener(new KeyAdapter()
				{
					@Override
					public void keyReleased(KeyEvent pEvent)
					{
						getParameter().setOffsetCorrectionStart(
							offsetCorrectionStartBoundedIntegerTextField
								.getValue().shortValue());
					}
				});
			offsetCorrectionStartBoundedIntegerTextField
				.setName("offsetCorrectionStartBoundedIntegerTextField");
		}
		return offsetCorrectionStartBoundedIntegerTextField;
	}

	/**
	 * This method initializes the assumedPrecisionBigDecimalTextField
	 * 
	 * @return de.tellevo.swing.text.JBigDecimalTextField
	 */
	protected JBigDecimalTextField getAssumedPrecisionBigDecimalTextField()
	{
		if (assumedPrecisionBigDecimalTextField == null)
		{
			// This is the only field built from the plain JBigDecimalTextField and the only one
			// with no bounds set in this panel; its value goes to setAssumedPrecision unchanged on
			// each key release.
			assumedPrecisionBigDecimalTextField = new JBigDecimalTextField();
			assumedPrecisionBigDecimalTextField.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyReleased(KeyEvent pEvent)
				{
					getParameter().setAssumedPrecision(
						assumedPrecisionBigDecimalTextField.getValue());
				}
			});
			assumedPrecisionBigDecimalTextField
				.setName("assumedPrecisionBigDecimalTextField");
		}
		return assumedPrecisionBigDecimalTextField;
	}

}
