/*
 * Edits one transport-protocol channel parameter object through a form of labelled fields, check
 * boxes and combo boxes. setParameter (or setModel) stores the object and pushes each of its
 * values into a widget. Each widget then writes user changes straight back into that stored object
 * through its own listener. Text fields do this on every key release, check boxes when they lose
 * focus, and combo boxes when an item becomes selected. Every widget is created lazily by its
 * getter, and initialize builds the whole layout once from the constructor. A parameter therefore
 * has to be set before the user edits, because the listeners dereference getParameter().
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.fr.TPFRChannelParameter;
import de.tellevo.swing.text.JBigDecimalValidatingField;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Has no local copy of the values: the bound TPFRChannelParameter is the only store, and it
 * changes as soon as a listener fires.
 */
public class FlexRayTPChannelParameterUIDetails extends CaptionPanel {

	private JLabel transmitLabel;
	private JLabel timeoutBSLabel;
	private JLabel timeoutCRLabel;
	private JLabel maxBlockLabel;
	private JLabel maxRetriesLabel;
	private JLabel ackLabel;
	private JLabel adrLabel;
	private JLabel msgLabel;
	private JLabel segmentationLabel;
	private JCheckBox transmitCheckbox;
	private JCheckBox segmentationCheckbox;
	private JComboBox ackTypeCombo;
	private JComboBox adrTypeCombo;
	private JComboBox msgTypeCombo;
	private JIntegerValidatingField timeoutBSTextField;
	private JIntegerValidatingField timeoutCRTextField;
	private JIntegerValidatingField maxBlockTextField;
	private JIntegerValidatingField maxRetriesTextField;
	/**
	 * The object all listeners write into; it stays null until setParameter or setModel is called.
	 */
	private TPFRChannelParameter mParameter;
	private JComponent tp30Separator;
	/**
	 * These two fields hold decimal values, unlike the integer fields above, and have only a lower
	 * bound of 0.
	 */
	private JBigDecimalValidatingField minSeparationTimeField;
	private JBigDecimalValidatingField timeFRField;
	private JLabel minSepTimeLabel;
	private JLabel timeFRLabel;
	
	/**
	 * initialize calls every component getter, so all widget fields are non-null once construction
	 * finishes.
	 */
	public FlexRayTPChannelParameterUIDetails() {
		initialize();
		setName("TPNodeParameterUIDetails");
	}
	
	public final TPFRChannelParameter getParameter() {
		return mParameter;
	}
	
	/**
	 * mParameter is assigned before any widget is filled. That order matters because
	 * setSelectedItem on a combo box fires a SELECTED item event whenever the selection changes.
	 * The combo listeners then write back into getParameter(), which must already be the new
	 * object rather than the previous one or null. A null pParameter throws NullPointerException
	 * on the first getter call, after mParameter has already been set to null.
	 */
	public final void setParameter(TPFRChannelParameter pParameter) {
		mParameter = pParameter;
		getTransmitCheckbox().setSelected(pParameter.getTransmitCancellation());
		getSegmentationCheckbox().setSelected(pParameter.getGroupSegmenetation());
		getTimeoutBSTextField().setValue(pParameter.getTimoutBs());
		getTimeoutCRTextField().setValue(pParameter.getTimoutCr());
		getAckComboBox().setSelectedItem(pParameter.getAckType());
		getAdrComboBox().setSelectedItem(pParameter.getAdrType());
		getMsgComboBox().setSelectedItem(pParameter.getMaxMessageLength());
		getMaxBlockTextField().setValue(pParameter.getMaxBlockSize());
		getMaxRetriesField().setValue(pParameter.getMaxRetries());
		getMinSeparationTimeField().setValue(pParameter.getMinSeparationTime());
		getTimeFRField().setValue(pParameter.getTimeFRIF());
	}
	
	/**
	 * Generic entry point for the panel framework; casts, so any object that is not a
	 * TPFRChannelParameter throws ClassCastException.
	 */
	@Override
	public void setModel(Object pObject) {
		setParameter((TPFRChannelParameter) pObject);
	}
	
	private void initialize() {
		setPanelClassification(DETAILS);
		setCaption("Details");
		setBorder(Borders.DIALOG_BORDER);
		// Nine columns: column 1 and the two label/field pairs at columns 3–5 and 7–9, with grow
		// weights on the field columns. There are 25 rows, with content on the odd rows 1 to 25
		// and related gaps on the even ones.
		setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"),FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)"),FormFactory.UNRELATED_GAP_COLSPEC,
				ColumnSpec.decode("right:default"),FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow(1.0)")},
				new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC}));
		// The separator spans all nine columns of row 1; every other widget sits in the label
		// column 3 and field column 5.
		add(getLowLevelSeparator(), new CellConstraints(1, 1, 9, 1));
		add(getTimeoutBSLabel(), new CellConstraints(3,3));
		add(getTimeoutBSTextField(), new CellConstraints(5,3));
		add(getTimeoutCRLabel(), new CellConstraints(3,5));
		add(getTimeoutCRTextField(), new CellConstraints(5,5));
		add(getTransmitLabel(), new CellConstraints(3, 7));
		add(getTransmitCheckbox(), new CellConstraints(5, 7));
		add(getAckLabel(), new CellConstraints(3, 11));
		add(getAckComboBox(), new CellConstraints(5, 11));
		add(getAdrLabel(), new CellConstraints(3, 13));
		add(getAdrComboBox(), new CellConstraints(5, 13));
		add(getSegmentationLabel(), new CellConstraints(3, 15));
		add(getSegmentationCheckbox(), new CellConstraints(5, 15));
		add(getMaxBlockLabel(), new CellConstraints(3, 17));
		add(getMaxBlockTextField(), new CellConstraints(5, 17));
		add(getMaxRetriesLabel(), new CellConstraints(3, 19));
		add(getMaxRetriesField(), new CellConstraints(5, 19));
		add(getMsgLabel(), new CellConstraints(3, 21));
		add(getMsgComboBox(), new CellConstraints(5, 21));
		add(getMsgLabel(), new CellConstraints(3, 21));
		add(getMsgComboBox(), new CellConstraints(5, 21));
		add(getMinSeparationTimeLabel(), new CellConstraints(3, 23));
		add(getMinSeparationTimeField(), new CellConstraints(5, 23));
		add(getTimeFRLabel(), new CellConstraints(3, 25));
		add(getTimeFRField(), new CellConstraints(5, 25));
	}
	
	/**
	 * Created once through the JGoodies component factory with a fixed title and then reused.
	 */
	protected JComponent getLowLevelSeparator() {
		if (tp30Separator == null) {
			tp30Separator = DefaultComponentFactory.getInstance().createSeparator("TP3.0-Parameter");
			tp30Separator.setName("tp30Separator");
		}
		return tp30Separator;
	}
	
	/**
	 * The key listener copies the field's current value into the parameter on each key release, so
	 * the parameter follows the text as it is typed rather than on commit.
	 */
	protected JIntegerValidatingField getTimeoutCRTextField() {
		if (timeoutCRTextField == null) {
			timeoutCRTextField = new JIntegerValidatingField();
			timeoutCRTextField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setTimoutCr(timeoutCRTextField.getValue());
						}
					}
					);
			// Accepted range is 0 to 65535 and empty is not allowed, the same as the BS timeout
			// below.
			timeoutCRTextField.setMinValue(0);
			timeoutCRTextField.setMaxValue(65535);
			timeoutCRTextField.setNullable(false);
			timeoutCRTextField.setName("timeoutCRTextField");
		}
		return timeoutCRTextField;
	}
	
	/**
	 * Same pattern as the CR timeout field, writing to setTimoutBs on each key release.
	 */
	protected JIntegerValidatingField getTimeoutBSTextField() {
		if (timeoutBSTextField == null) {
			timeoutBSTextField = new JIntegerValidatingField();
			timeoutBSTextField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setTimoutBs(timeoutBSTextField.getValue());
						}
					}
					);
			timeoutBSTextField.setMinValue(0);
			timeoutBSTextField.setMaxValue(65535);
			timeoutBSTextField.setNullable(false);
			timeoutBSTextField.setName("timeoutBSTextField");
		}
		return timeoutBSTextField;
	}
	
	/**
	 * The key listener pushes each keystroke's value into setMaxBlockSize.
	 */
	protected JIntegerValidatingField getMaxBlockTextField() {
		if (maxBlockTextField == null) {
			maxBlockTextField = new JIntegerValidatingField();
			maxBlockTextField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setMaxBlockSize(maxBlockTextField.getValue());
						}
					}
					);
			// Range 1 to 16, unlike the other integer fields, which start at 0, so a block size of
			// zero is rejected.
			maxBlockTextField.setMinValue(1);
			maxBlockTextField.setMaxValue(16);
			maxBlockTextField.setNullable(false);
			maxBlockTextField.setName("maxBlockTextField");
		}
		return maxBlockTextField;
	}
	
	/**
	 * Writes to setMaxRetries on each key release; valid values run from 0 to 255.
	 */
	protected JIntegerValidatingField getMaxRetriesField() {
		if (maxRetriesTextField == null) {
			maxRetriesTextField = new JIntegerValidatingField();
			maxRetriesTextField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setMaxRetries(maxRetriesTextField.getValue());
						}
					}
					);
			maxRetriesTextField.setMinValue(0);
			maxRetriesTextField.setMaxValue(255);
			maxRetriesTextField.setNullable(false);
			maxRetriesTextField.setName("maxRetriesTextField");
		}
		return maxRetriesTextField;
	}
	
	/**
	 * Decimal field whose current value goes to setMinSeparationTime on each key release.
	 */
	protected JBigDecimalValidatingField getMinSeparationTimeField() {
		if (minSeparationTimeField == null) {
			minSeparationTimeField = new JBigDecimalValidatingField();
			minSeparationTimeField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setMinSeparationTime(minSeparationTimeField.getValue());
						}
					}
					);
			// Only a minimum of 0 and non-null are enforced; no upper bound is set.
			minSeparationTimeField.setMinValue(0);
			minSeparationTimeField.setNullable(false);
			minSeparationTimeField.setName("minSeparationTimeField");
		}
		return minSeparationTimeField;
	}
	
	/**
	 * Decimal field that updates setTimeFRIF on each key release, with the same 0 minimum and no
	 * maximum as the separation time field.
	 */
	protected JBigDecimalValidatingField getTimeFRField() {
		if (timeFRField == null) {
			timeFRField = new JBigDecimalValidatingField();
			timeFRField.addKeyListener(
					new KeyAdapter() {
						public void keyReleased(KeyEvent pEvent) {
							getParameter().setTimeFRIF(timeFRField.getValue());
						}
					}
					);
			timeFRField.setMinValue(0);
			timeFRField.setNullable(false);
			timeFRField.setName("timeFRField");
		}
		return timeFRField;
	}
	
	/**
	 * The value reaches the parameter only in focusLost. A click that toggles the box is therefore
	 * stored once focus moves elsewhere, not at the moment of the click.
	 */
	protected JCheckBox getTransmitCheckbox() {
		if (transmitCheckbox == null) {
			transmitCheckbox = new JCheckBox();
			transmitCheckbox.addFocusListener(
					new FocusAdapter() {
						public void focusLost(FocusEvent pEvent) {
							getParameter().setTransmitCancellation(transmitCheckbox.isSelected());
						}
					}
					);	
			transmitCheckbox.setName("transmitCheckbox");
		}
		return transmitCheckbox;
	}
	
	/**
	 * Same focus-lost write-back as the transmit check box, into setGroupSegmenetation.
	 */
	protected JCheckBox getSegmentationCheckbox() {
		if (segmentationCheckbox == null) {
			segmentationCheckbox = new JCheckBox();
			segmentationCheckbox.addFocusListener(
					new FocusAdapter() {
						public void focusLost(FocusEvent pEvent) {
							getParameter().setGroupSegmenetation(segmentationCheckbox.isSelected());
						}
					}
					);	
			segmentationCheckbox.setName("segmentationCheckbox");
		}
		return segmentationCheckbox;
	}
	
	/**
	 * Items are all constants of TPAckType in declaration order.
	 */
	protected JComboBox getAckComboBox() {
		if (ackTypeCombo == null) {
			ackTypeCombo = new JComboBox(TPFRChannelParameter.TPAckType.values());
			ackTypeCombo.addItemListener(
					new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							// Only SELECTED events are acted on, because a selection change also
							// fires a DESELECTED event for the old item, and that one must not
							// overwrite the parameter.
							if (e.getStateChange() == ItemEvent.SELECTED)
								getParameter().setAckType((TPFRChannelParameter.TPAckType) getAckComboBox().getSelectedItem());
						}
					}
					);
			ackTypeCombo.setName("ackTypeCombo");
		}
		return ackTypeCombo;
	}
	
	/**
	 * Lists all TPAdrType constants; the listener writes only on SELECTED, as with the ack combo.
	 */
	protected JComboBox getAdrComboBox() {
		if (adrTypeCombo == null) {
			adrTypeCombo = new JComboBox(TPFRChannelParameter.TPAdrType.values());
			adrTypeCombo.addItemListener(
					new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED)
								getParameter().setAdrType((TPFRChannelParameter.TPAdrType) getAdrComboBox().getSelectedItem());
						}
					}
					);
			adrTypeCombo.setName("adrTypeCombo");
		}
		return adrTypeCombo;
	}
	
	/**
	 * Lists all TPMsgType constants and stores the selection through setMaxMessageLength, so the
	 * message-length setting is an enum choice, not a number.
	 */
	protected JComboBox getMsgComboBox() {
		if (msgTypeCombo == null) {
			msgTypeCombo = new JComboBox(TPFRChannelParameter.TPMsgType.values());
			msgTypeCombo.addItemListener(
					new ItemListener() {
						@Override
						public void itemStateChanged(ItemEvent e) {
							if (e.getStateChange() == ItemEvent.SELECTED)
								getParameter().setMaxMessageLength((TPFRChannelParameter.TPMsgType) getMsgComboBox().getSelectedItem());
						}
					}
					);
			msgTypeCombo.setName("msgTypeCombo");
		}
		return msgTypeCombo;
	}
	
	/**
	 * Label getters follow the same lazy pattern: created on first call, given fixed text and a
	 * component name, then returned unchanged.
	 */
	protected JLabel getMaxBlockLabel() {
		if (maxBlockLabel == null) {
			maxBlockLabel = new JLabel();
			maxBlockLabel.setText("MAX-BLOCK-SIZE");
			maxBlockLabel.setName("maxBlockLabel");
		}
		return maxBlockLabel;
	}
	
	protected JLabel getMaxRetriesLabel() {
		if (maxRetriesLabel == null) {
			maxRetriesLabel = new JLabel();
			maxRetriesLabel.setText("MAX-RETRIES");
			maxRetriesLabel.setName("maxRetriesLabel");
		}
		return maxRetriesLabel;
	}
	
	/**
	 * Unlike the other label getters this one is private, so subclasses cannot reuse or replace
	 * it.
	 */
	private JLabel getSegmentationLabel() {
		if (segmentationLabel == null) {
			segmentationLabel = new JLabel();
			segmentationLabel.setText("GROUP-SEGMENTATION");
			segmentationLabel.setName("segmentationLabel");
		}
		return segmentationLabel;
	}
	
	protected JLabel getTimeoutCRLabel() {
		if (timeoutCRLabel == null) {
			timeoutCRLabel = new JLabel();
			timeoutCRLabel.setText("TIMEOUT-CR");
			timeoutCRLabel.setName("timeoutCRLabel");
		}
		return timeoutCRLabel;
	}
	
	protected JLabel getTimeoutBSLabel() {
		if (timeoutBSLabel == null) {
			timeoutBSLabel = new JLabel();
			timeoutBSLabel.setText("TIMEOUT-BS");
			timeoutBSLabel.setName("timeoutBSLabel");
		}
		return timeoutBSLabel;
	}
	
	protected JLabel getTransmitLabel() {
		if (transmitLabel == null) {
			transmitLabel = new JLabel();
			transmitLabel.setText("TRANSMIT-CANCELLATION");
			transmitLabel.setName("transmitLabel");
		}
		return transmitLabel;
	}
	
	protected JLabel getAckLabel() {
		if (ackLabel == null) {
			ackLabel = new JLabel();
			ackLabel.setText("ACKTYPE");
			ackLabel.setName("ackLabel");
		}
		return ackLabel;
	}
	
	protected JLabel getAdrLabel() {
		if (adrLabel == null) {
			adrLabel = new JLabel();
			adrLabel.setText("ADRESSING-TYPE");
			adrLabel.setName("adrLabel");
		}
		return adrLabel;
	}
	
	/**
	 * Labels the message-length combo box at row 21.
	 */
	protected JLabel getMsgLabel() {
		if (msgLabel == null) {
			msgLabel = new JLabel();
			msgLabel.setText("MAXIMUM-MESSAGE-LENGTH");
			msgLabel.setName("msgLabel");
		}
		return msgLabel;
	}
	
	/**
	 * Labels the decimal minimum separation time field at row 23.
	 */
	protected JLabel getMinSeparationTimeLabel() {
		if (minSepTimeLabel == null) {
			minSepTimeLabel = new JLabel();
			minSepTimeLabel.setText("MINIMUM-SEPARATION-TIME");
			minSepTimeLabel.setName("minSepTimeLabel");
		}
		return minSepTimeLabel;
	}
	
	/**
	 * Labels the last field, at row 25, the final row of the layout.
	 */
	protected JLabel getTimeFRLabel() {
		if (timeFRLabel == null) {
			timeFRLabel = new JLabel();
			timeFRLabel.setText("TIME-FR-IF");
			timeFRLabel.setName("timeFRLabel");
		}
		return timeFRLabel;
	}
	
}
