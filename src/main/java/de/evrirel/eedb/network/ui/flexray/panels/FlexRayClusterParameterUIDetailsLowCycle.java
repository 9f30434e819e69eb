/*
 * Shows the cycle and slot timing values of one FlexRayClusterParameter in a two-column form and
 * writes edits straight back into that object. The constructor lays out the components through
 * lazily created getters, and each getter builds its widget once, with bounds and a listener.
 * setParameter then copies the model's values into those same widgets. After that, key releases in
 * the numeric fields and selections in the combo box push the current value into the bound
 * parameter. setParameter must therefore be called before the user edits anything, because every
 * listener reads the model through getParameter().
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * GUI for FlexRayClusterParameter
 */
public class FlexRayClusterParameterUIDetailsLowCycle extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Numeric input fields, one per integer value of the parameter; each is created by its getter
	 * on first use and then writes to exactly one setter of mParameter.
	 */
	private JIntegerValidatingField networkManagementVectorLengthBoundedIntegerTextField;
	private JIntegerValidatingField dynamicSlotIdlePhaseBoundedIntegerTextField;
	private JIntegerValidatingField minislotBoundedIntegerTextField;
	private JIntegerValidatingField staticSlotBoundedIntegerTextField;
	private JIntegerValidatingField tssTransmitterBoundedIntegerTextField;
	private JIntegerValidatingField macroPerCycleBoundedIntegerTextField;
	private JIntegerValidatingField nitBoundedIntegerTextField;
	private JIntegerValidatingField symbolWindowBoundedIntegerTextField;
	private JIntegerValidatingField minislotActionPointOffsetBoundedIntegerTextField;
	private JIntegerValidatingField gNumberOfMiniSlotsBoundedIntegerTextField;
	private JIntegerValidatingField gdActionPointOffsetBoundedIntegerTextField;
	private JIntegerValidatingField gNumberOfStaticSlotsBoundedIntegerTextField;
	/**
	 * The only decimal field; unlike the integer fields, its bounds, precision and nullability are
	 * applied again on every call of its getter.
	 */
	private JBigDecimalValidatingField gdMacroTickBigDecimalTextField;
	/**
	 * Holds a non-editable combo box with a fixed set of sample clock periods, not a free text
	 * field.
	 */
	private JComboBox sampleClockPeriodTextField;
	/**
	 * Labels whose texts give the parameter name with its unit in brackets; each is paired with
	 * the field placed beside it in initialize.
	 */
	private JLabel mSampleClockPeriodLabel;
	private JLabel nitLabel;
	private JLabel networkManagementLengthLabel;
	private JLabel symbolWindowLabel;
	private JLabel dynamicSlotIdleLabel;
	private JLabel minislotActionpointOffsetLabel;
	private JLabel mMinislotLabel;
	private JLabel mNumberOfMinislotsLabel;
	private JLabel mTssTransmitterLabel;
	private JLabel mActionPointOffsetLabel;
	private JLabel mStaticSlotLabel;
	private JLabel mNumberOfStaticLabel;
	private JLabel mMacroPerCycleLabel;
	private JLabel mMacrotickLabel;
	/**
	 * The bound model, null until setParameter is called; listeners write into this same object,
	 * so edits change the caller's instance directly rather than a copy held by the panel.
	 */
	private FlexRayClusterParameter mParameter;

	/**
	 * Constructor
	 */
	public FlexRayClusterParameterUIDetailsLowCycle() {
		super();

		// Building the layout here makes the getters create every component now, so setParameter
		// later fills exactly the instances already on screen.
		initialize();
	}

	public FlexRayClusterParameter getParameter() {
		return mParameter;
	}

	/**
	 * Binds the panel to pParameter and copies its values into the fields; pParameter must not be
	 * null, since every following line reads through getParameter().
	 */
	public void setParameter(FlexRayClusterParameter pParameter) {
		mParameter = pParameter;

		// Only three values are guarded against null: sample clock period, macrotick and network
		// management vector length; when one is null its widget keeps whatever it showed before,
		// for example the value of a previously bound parameter.
		if (getParameter().getSampleClockPeriod() != null) {
			// setSelectedItem fires the combo's action listener, which writes the selected item
			// back into the parameter; because BigDecimal.equals also compares scale and the combo
			// box is not editable, a stored 25.0 does not match the item 25 and the selection
			// stays unchanged.
			getSampleClockPeriodTextField().setSelectedItem(
					getParameter().getSampleClockPeriod());
		}

		if (getParameter().getGdMacroTick() != null) {
			getGdMacroTickBigDecimalTextField().setValue(
					getParameter().getGdMacroTick());
		}

		// The remaining values are set without a null check; setValue here does not trigger the
		// key listeners, so filling the fields writes nothing back to the model.
		getGNumberOfStaticSlotsBoundedIntegerTextField().setValue(
				getParameter().getNumberOfStaticSlots());
		getGdActionPointOffsetBoundedIntegerTextField().setValue(
				getParameter().getActionPointOffset());
		getGNumberOfMiniSlotsBoundedIntegerTextField().setValue(
				getParameter().getNumberOfMinislots());
		getMinislotActionPointOffsetBoundedIntegerTextField().setValue(
				getParameter().getMinislotActionPointOffset());
		getSymbolWindowBoundedIntegerTextField().setValue(
				getParameter().getSymbolWindow());
		getNitBoundedIntegerTextField().setValue(getParameter().getNIT());
		getMacroPerCycleBoundedIntegerTextField().setValue(
				getParameter().getMacroPerCycle());
		getStaticSlotBoundedIntegerTextField().setValue(
				getParameter().getStaticSlot());
		getTssTransmitterBoundedIntegerTextField().setValue(
				getParameter().getTSSTransmitter());
		getMinislotBoundedIntegerTextField().setValue(
				getParameter().getMinislot());
		getDynamicSlotIdlePhaseBoundedIntegerTextField().setValue(
				getParameter().getDynamicSlotIdlePhase());

		if (getParameter().getNetworkManagementVectorLength() != null) {
			getNetworkManagementVectorLengthBoundedIntegerTextField()
			.setValue(
					getParameter().getNetworkManagementVectorLength());
		}
	}

	private void initialize() {
		this.setBorder(Borders.DIALOG_BORDER);
		// Seven columns: right-aligned label, gap, growing field, wider unrelated gap, a second
		// right-aligned label, gap, growing field; sixteen rows alternate a content row with a
		// related gap, so only the odd rows 1 to 15 hold components.
		this.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("right:110dlu"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("32dlu:grow"),
				FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:130dlu"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("32dlu:grow") }, new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC }));

		// Constraints read as "column, row": labels sit in columns 1 and 5 and fields in 3 and 7;
		// row 1 holds only the sample clock period and row 15 only gdNIT, so their right halves
		// stay empty.
		this.add(getMSampleClockPeriodLabel(), "1, 1");
		this.add(getSampleClockPeriodTextField(), "3, 1");
		this.add(getMMacrotickLabel(), "1, 3");
		this.add(getGdMacroTickBigDecimalTextField(), "3, 3");
		this.add(getMMacroPerCycleLabel(), "5, 3");
		this.add(getMacroPerCycleBoundedIntegerTextField(), "7, 3");
		this.add(getMNumberOfStaticLabel(), "1, 5");
		this.add(getGNumberOfStaticSlotsBoundedIntegerTextField(), "3, 5");
		this.add(getMStaticSlotLabel(), "5, 5");
		this.add(getStaticSlotBoundedIntegerTextField(), "7, 5");
		this.add(getMActionPointOffsetLabel(), "1, 7");
		this.add(getGdActionPointOffsetBoundedIntegerTextField(), "3, 7");
		this.add(getMTssTransmitterLabel(), "5, 7");
		this.add(getTssTransmitterBoundedIntegerTextField(), "7, 7");
		this.add(getMNumberOfMinislotsLabel(), "1, 9");
		this.add(getGNumberOfMiniSlotsBoundedIntegerTextField(), "3, 9");
		this.add(getMMinislotLabel(), "5, 9");
		this.add(getMinislotBoundedIntegerTextField(), "7, 9");
		this.add(getMinislotActionpointOffsetLabel(), "1, 11");
		this.add(getMinislotActionPointOffsetBoundedIntegerTextField(),
				"3, 11");
		this.add(getDynamicSlotIdleLabel(), "5, 11");
		this.add(getDynamicSlotIdlePhaseBoundedIntegerTextField(), "7, 11");
		this.add(getSymbolWindowLabel(), "1, 13");
		this.add(getSymbolWindowBoundedIntegerTextField(), "3, 13");
		this.add(getNetworkManagementLengthLabel(), "5, 13");
		this.add(getNetworkManagementVectorLengthBoundedIntegerTextField(),
				"7, 13");
		this.add(getNitLabel(), "1, 15");
		this.add(getNitBoundedIntegerTextField(), "3, 15");
	}

	/**
	 * Creates the label on the first call and returns the same instance afterwards; every getter
	 * below follows this pattern, which is why initialize and setParameter can both call them
	 * freely.
	 */
	protected JLabel getMSampleClockPeriodLabel() {
		if (mSampleClockPeriodLabel == null) {
			mSampleClockPeriodLabel = new JLabel();
			// The unit here is nanoseconds, while the macrotick label below uses microseconds, so
			// the two values are entered on different scales.
			mSampleClockPeriodLabel.setText("gdSampleClockPeriod [ns]");
			mSampleClockPeriodLabel.setName("mSampleClockPeriodLabel");
		}
		return mSampleClockPeriodLabel;
	}

	protected JLabel getMMacrotickLabel() {
		if (mMacrotickLabel == null) {
			mMacrotickLabel = new JLabel();
			mMacrotickLabel.setText("gdMacrotick [µs]");
			mMacrotickLabel.setName("mMacrotickLabel");
		}
		return mMacrotickLabel;
	}

	protected JLabel getMMacroPerCycleLabel() {
		if (mMacroPerCycleLabel == null) {
			mMacroPerCycleLabel = new JLabel();
			mMacroPerCycleLabel.setText("gMacroPerCycle [MT]");
			mMacroPerCycleLabel.setName("mMacroPerCycleLabel");
		}
		return mMacroPerCycleLabel;
	}

	protected JLabel getMNumberOfStaticLabel() {
		if (mNumberOfStaticLabel == null) {
			mNumberOfStaticLabel = new JLabel();
			// "[Anzahl]" marks a plain count rather than a time unit, in contrast to the [MT]
			// labels.
			mNumberOfStaticLabel.setText("gNumberOfStaticSlots [Anzahl]");
			mNumberOfStaticLabel.setName("mNumberOfStaticLabel");
		}
		return mNumberOfStaticLabel;
	}

	protected JLabel getMStaticSlotLabel() {
		if (mStaticSlotLabel == null) {
			mStaticSlotLabel = new JLabel();
			mStaticSlotLabel.setText("gdStaticSlot [MT]");
			mStaticSlotLabel.setName("mStaticSlotLabel");
		}
		return mStaticSlotLabel;
	}

	protected JLabel getMActionPointOffsetLabel() {
		if (mActionPointOffsetLabel == null) {
			mActionPointOffsetLabel = new JLabel();
			mActionPointOffsetLabel.setText("gdActionPointOffset [MT]");
			mActionPointOffsetLabel.setName("mActionPointOffsetLabel");
		}
		return mActionPointOffsetLabel;
	}

	protected JLabel getMTssTransmitterLabel() {
		if (mTssTransmitterLabel == null) {
			mTssTransmitterLabel = new JLabel();
			mTssTransmitterLabel.setText("gdTSSTransmitter [gdBit]");
			mTssTransmitterLabel.setName("mTssTransmitterLabel");
		}
		return mTssTransmitterLabel;
	}

	protected JLabel getMNumberOfMinislotsLabel() {
		if (mNumberOfMinislotsLabel == null) {
			mNumberOfMinislotsLabel = new JLabel();
			mNumberOfMinislotsLabel.setText("gNumberOfMinislots [Anzahl]");
			mNumberOfMinislotsLabel.setName("mNumberOfMinislotsLabel");
		}
		return mNumberOfMinislotsLabel;
	}

	protected JLabel getMMinislotLabel() {
		if (mMinislotLabel == null) {
			mMinislotLabel = new JLabel();
			mMinislotLabel.setText("gdMinislot [MT]");
			mMinislotLabel.setName("mMinislotLabel");
		}
		return mMinislotLabel;
	}

	/**
	 * The getter name spells "Actionpoint" with a lower-case p, unlike the matching field getter;
	 * both names must be kept as they are by callers and subclasses.
	 */
	protected JLabel getMinislotActionpointOffsetLabel() {
		if (minislotActionpointOffsetLabel == null) {
			minislotActionpointOffsetLabel = new JLabel();
			minislotActionpointOffsetLabel
			.setText("gdMinislotActionPointOffset [MT]");
			minislotActionpointOffsetLabel.setName("minislotActionpointOffsetLabel");
		}
		return minislotActionpointOffsetLabel;
	}

	protected JLabel getDynamicSlotIdleLabel() {
		if (dynamicSlotIdleLabel == null) {
			dynamicSlotIdleLabel = new JLabel();
			dynamicSlotIdleLabel.setText("gdDynamicSlotIdlePhase [Minislot]");
			dynamicSlotIdleLabel.setName("dynamicSlotIdleLabel");
		}
		return dynamicSlotIdleLabel;
	}

	protected JLabel getSymbolWindowLabel() {
		if (symbolWindowLabel == null) {
			symbolWindowLabel = new JLabel();
			symbolWindowLabel.setText("gdSymbolWindow [MT]");
			symbolWindowLabel.setName("symbolWindowLabel");
		}
		return symbolWindowLabel;
	}

	protected JLabel getNetworkManagementLengthLabel() {
		if (networkManagementLengthLabel == null) {
			networkManagementLengthLabel = new JLabel();
			networkManagementLengthLabel
			.setText("gNetworkManagementVectorLength [Byte]");
			networkManagementLengthLabel.setName("networkManagementLengthLabel");
		}
		return networkManagementLengthLabel;
	}

	protected JLabel getNitLabel() {
		if (nitLabel == null) {
			nitLabel = new JLabel();
			nitLabel.setText("gdNIT [MT]");
			nitLabel.setName("nitLabel");
		}
		return nitLabel;
	}

	/**
	 * Offers four choices: an empty entry that stands for null, followed by the periods 12.5, 25
	 * and 50.
	 */
	protected JComboBox getSampleClockPeriodTextField() {
		if (sampleClockPeriodTextField == null) {
			sampleClockPeriodTextField = new JComboBox(new BigDecimal[] { null,
					new BigDecimal("12.5"), new BigDecimal("25"),
					new BigDecimal("50") });
			// Runs on each selection, including the empty first entry, which sets the parameter's
			// sample clock period to null; it also runs when setParameter selects an item in code.
			sampleClockPeriodTextField.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent pEvent) {
					getParameter().setSampleClockPeriod(
							(BigDecimal) sampleClockPeriodTextField
							.getSelectedItem());
				}
			});
			sampleClockPeriodTextField.setName("sampleClockPeriodTextField");
		}
		return sampleClockPeriodTextField;
	}

	/**
	 * Decimal field for the macrotick; its key listener writes the parsed value into the parameter
	 * as a BigDecimal with no narrowing.
	 */
	protected JBigDecimalValidatingField getGdMacroTickBigDecimalTextField() {
		if (gdMacroTickBigDecimalTextField == null) {
			gdMacroTickBigDecimalTextField = new JBigDecimalValidatingField();
			// Pushes the field's value after every released key, so the parameter follows each
			// keystroke rather than waiting for the field to lose focus.
			gdMacroTickBigDecimalTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setGdMacroTick(
							gdMacroTickBigDecimalTextField.getValue());
				}
			});
			gdMacroTickBigDecimalTextField.setName("gdMacroTickBigDecimalTextField");
		}
		// These four calls sit outside the null check, so they run on every call of this getter,
		// including the ones from initialize and setParameter.
		gdMacroTickBigDecimalTextField.setMinValue(BigDecimal.ONE);
		gdMacroTickBigDecimalTextField.setMaxValue(9.9999999999999E08);
		// Allows six digits after the decimal point, e.g. 1.375000.
		gdMacroTickBigDecimalTextField.setDecimalPlaces(6);
		gdMacroTickBigDecimalTextField.setNullable(false);
		return gdMacroTickBigDecimalTextField;
	}

	/**
	 * Static slot count, limited to 2 through 1023 and written through setNumberOfStaticSlots.
	 */
	protected JIntegerValidatingField getGNumberOfStaticSlotsBoundedIntegerTextField() {
		if (gNumberOfStaticSlotsBoundedIntegerTextField == null) {
			gNumberOfStaticSlotsBoundedIntegerTextField = new JIntegerValidatingField();
			gNumberOfStaticSlotsBoundedIntegerTextField.setNullable(false);
			gNumberOfStaticSlotsBoundedIntegerTextField.setMinValue(2);
			gNumberOfStaticSlotsBoundedIntegerTextField.setMaxValue(1023);
			gNumberOfStaticSlotsBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// The value is narrowed with shortValue(); the largest upper bound set on any
					// integer field in this panel is 16000, below the short maximum of 32767, so a
					// value within the bounds passes through unchanged.
					getParameter()
					.setNumberOfStaticSlots(
							gNumberOfStaticSlotsBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			gNumberOfStaticSlotsBoundedIntegerTextField
			.setName("gNumberOfStaticSlotsBoundedIntegerTextField");
		}
		return gNumberOfStaticSlotsBoundedIntegerTextField;
	}

	/**
	 * Action point offset for static slots, range 1 to 63; the minislot action point offset
	 * further down uses the narrower range 1 to 31.
	 */
	protected JIntegerValidatingField getGdActionPointOffsetBoundedIntegerTextField() {
		if (gdActionPointOffsetBoundedIntegerTextField == null) {
			gdActionPointOffsetBoundedIntegerTextField = new JIntegerValidatingField();
			gdActionPointOffsetBoundedIntegerTextField.setNullable(false);
			gdActionPointOffsetBoundedIntegerTextField.setMinValue(1);
			gdActionPointOffsetBoundedIntegerTextField.setMaxValue(63);
			gdActionPointOffsetBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setActionPointOffset(
							gdActionPointOffsetBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			gdActionPointOffsetBoundedIntegerTextField
			.setName("gdActionPointOffsetBoundedIntegerTextField");
		}
		return gdActionPointOffsetBoundedIntegerTextField;
	}

	/**
	 * A lower bound of 0 permits a cycle with no minislots, whereas the static slot count above
	 * has a minimum of 2.
	 */
	protected JIntegerValidatingField getGNumberOfMiniSlotsBoundedIntegerTextField() {
		if (gNumberOfMiniSlotsBoundedIntegerTextField == null) {
			gNumberOfMiniSlotsBoundedIntegerTextField = new JIntegerValidatingField();
			gNumberOfMiniSlotsBoundedIntegerTextField.setNullable(false);
			gNumberOfMiniSlotsBoundedIntegerTextField.setMinValue(0);
			gNumberOfMiniSlotsBoundedIntegerTextField.setMaxValue(7986);
			gNumberOfMiniSlotsBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// As with the other integer fields, 7986, the upper bound here, fits in a
					// short, so shortValue() keeps it exact.
					getParameter()
					.setNumberOfMinislots(
							gNumberOfMiniSlotsBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			gNumberOfMiniSlotsBoundedIntegerTextField
			.setName("gNumberOfMiniSlotsBoundedIntegerTextField");
		}
		return gNumberOfMiniSlotsBoundedIntegerTextField;
	}

	/**
	 * Offset inside a minislot, range 1 to 31; the upper bound is one less than half the 63
	 * allowed for the static action point offset.
	 */
	protected JIntegerValidatingField getMinislotActionPointOffsetBoundedIntegerTextField() {
		if (minislotActionPointOffsetBoundedIntegerTextField == null) {
			minislotActionPointOffsetBoundedIntegerTextField = new JIntegerValidatingField();
			minislotActionPointOffsetBoundedIntegerTextField
			.setNullable(false);
			minislotActionPointOffsetBoundedIntegerTextField.setMinValue(1);
			minislotActionPointOffsetBoundedIntegerTextField.setMaxValue(31);
			minislotActionPointOffsetBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter()
					.setMinislotActionPointOffset(
							minislotActionPointOffsetBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			minislotActionPointOffsetBoundedIntegerTextField
			.setName("minislotActionPointOffsetBoundedIntegerTextField");
		}
		return minislotActionPointOffsetBoundedIntegerTextField;
	}

	/**
	 * Minimum 0 allows an empty symbol window; the value is written through setSymbolWindow after
	 * shortValue() narrowing.
	 */
	protected JIntegerValidatingField getSymbolWindowBoundedIntegerTextField() {
		if (symbolWindowBoundedIntegerTextField == null) {
			symbolWindowBoundedIntegerTextField = new JIntegerValidatingField();
			symbolWindowBoundedIntegerTextField.setNullable(false);
			symbolWindowBoundedIntegerTextField.setMinValue(0);
			symbolWindowBoundedIntegerTextField.setMaxValue(139);
			symbolWindowBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setSymbolWindow(
							symbolWindowBoundedIntegerTextField.getValue()
							.shortValue());
				}
			});
			symbolWindowBoundedIntegerTextField
			.setName("symbolWindowBoundedIntegerTextField");
		}
		return symbolWindowBoundedIntegerTextField;
	}

	/**
	 * gdNIT field, range 2 to 767, written through setNIT with the same key-release pattern as the
	 * other integer fields.
	 */
	protected JIntegerValidatingField getNitBoundedIntegerTextField() {
		if (nitBoundedIntegerTextField == null) {
			nitBoundedIntegerTextField = new JIntegerValidatingField();
			nitBoundedIntegerTextField.setNullable(false);
			nitBoundedIntegerTextField.setMinValue(2);
			nitBoundedIntegerTextField.setMaxValue(767);
			nitBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setNIT(
							nitBoundedIntegerTextField.getValue()
							.shortValue());
				}
			});
			nitBoundedIntegerTextField.setName("nitBoundedIntegerTextField");
		}
		return nitBoundedIntegerTextField;
	}

	/**
	 * Macroticks per cycle, range 10 to 16000; this is the largest integer bound in the panel.
	 */
	protected JIntegerValidatingField getMacroPerCycleBoundedIntegerTextField() {
		if (macroPerCycleBoundedIntegerTextField == null) {
			macroPerCycleBoundedIntegerTextField = new JIntegerValidatingField();
			macroPerCycleBoundedIntegerTextField.setNullable(false);
			macroPerCycleBoundedIntegerTextField.setMinValue(10);
			macroPerCycleBoundedIntegerTextField.setMaxValue(16000);
			macroPerCycleBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setMacroPerCycle(
							macroPerCycleBoundedIntegerTextField.getValue()
							.shortValue());
				}
			});
			macroPerCycleBoundedIntegerTextField
			.setName("macroPerCycleBoundedIntegerTextField");
		}
		return macroPerCycleBoundedIntegerTextField;
	}

	/**
	 * Static slot length in the unit shown by its label, range 4 to 659, written through
	 * setStaticSlot.
	 */
	protected JIntegerValidatingField getStaticSlotBoundedIntegerTextField() {
		if (staticSlotBoundedIntegerTextField == null) {
			staticSlotBoundedIntegerTextField = new JIntegerValidatingField();
			staticSlotBoundedIntegerTextField.setNullable(false);
			staticSlotBoundedIntegerTextField.setMinValue(4);
			staticSlotBoundedIntegerTextField.setMaxValue(659);
			staticSlotBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setStaticSlot(
							staticSlotBoundedIntegerTextField.getValue()
							.shortValue());
				}
			});
			staticSlotBoundedIntegerTextField
			.setName("staticSlotBoundedIntegerTextField");
		}
		return staticSlotBoundedIntegerTextField;
	}

	/**
	 * Range 3 to 15 in the gdBit unit named by its label; written through setTSSTransmitter.
	 */
	protected JIntegerValidatingField getTssTransmitterBoundedIntegerTextField() {
		if (tssTransmitterBoundedIntegerTextField == null) {
			tssTransmitterBoundedIntegerTextField = new JIntegerValidatingField();
			tssTransmitterBoundedIntegerTextField.setNullable(false);
			tssTransmitterBoundedIntegerTextField.setMinValue(3);
			tssTransmitterBoundedIntegerTextField.setMaxValue(15);
			tssTransmitterBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setTSSTransmitter(
							tssTransmitterBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			tssTransmitterBoundedIntegerTextField
			.setName("tssTransmitterBoundedIntegerTextField");
		}
		return tssTransmitterBoundedIntegerTextField;
	}

	/**
	 * Minislot length, range 2 to 63, the same bounds as the static action point offset field.
	 */
	protected JIntegerValidatingField getMinislotBoundedIntegerTextField() {
		if (minislotBoundedIntegerTextField == null) {
			minislotBoundedIntegerTextField = new JIntegerValidatingField();
			minislotBoundedIntegerTextField.setNullable(false);
			minislotBoundedIntegerTextField.setMinValue(2);
			minislotBoundedIntegerTextField.setMaxValue(63);
			minislotBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setMinislot(
							minislotBoundedIntegerTextField.getValue()
							.shortValue());
				}
			});
			minislotBoundedIntegerTextField
			.setName("minislotBoundedIntegerTextField");
		}
		return minislotBoundedIntegerTextField;
	}

	/**
	 * Only three values are in range: 0, 1 or 2, counted in minislots according to its label.
	 */
	protected JIntegerValidatingField getDynamicSlotIdlePhaseBoundedIntegerTextField() {
		if (dynamicSlotIdlePhaseBoundedIntegerTextField == null) {
			dynamicSlotIdlePhaseBoundedIntegerTextField = new JIntegerValidatingField();
			dynamicSlotIdlePhaseBoundedIntegerTextField
			.setNullable(false);
			dynamicSlotIdlePhaseBoundedIntegerTextField.setMinValue(0);
			dynamicSlotIdlePhaseBoundedIntegerTextField.setMaxValue(2);
			dynamicSlotIdlePhaseBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter()
					.setDynamicSlotIdlePhase(
							dynamicSlotIdlePhaseBoundedIntegerTextField
							.getValue().shortValue());
				}
			});
			dynamicSlotIdlePhaseBoundedIntegerTextField
			.setName("dynamicSlotIdlePhaseBoundedIntegerTextField");
		}
		return dynamicSlotIdlePhaseBoundedIntegerTextField;
	}

	/**
	 * The only integer field not made non-nullable; its listener passes getValue() to
	 * setNetworkManagementVectorLength as returned, without shortValue() narrowing, and its range
	 * is 0 to 12 in the byte unit shown on its label.
	 */
	protected JIntegerValidatingField getNetworkManagementVectorLengthBoundedIntegerTextField() {
		if (networkManagementVectorLengthBoundedIntegerTextField == null) {
			networkManagementVectorLengthBoundedIntegerTextField = new JIntegerValidatingField();
			networkManagementVectorLengthBoundedIntegerTextField
			.setMinValue(0);
			networkManagementVectorLengthBoundedIntegerTextField
			.setMaxValue(12);
			networkManagementVectorLengthBoundedIntegerTextField
			.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// setParameter fills this field only when the stored length is non-null, so a
					// cleared field can hand the setter a value the panel never loaded from the
					// model.
					getParameter()
					.setNetworkManagementVectorLength(
							networkManagementVectorLengthBoundedIntegerTextField
							.getValue());
				}
			});
			networkManagementVectorLengthBoundedIntegerTextField
			.setName("networkManagementVectorLengthBoundedIntegerTextField");
		}
		return networkManagementVectorLengthBoundedIntegerTextField;
	}
}
