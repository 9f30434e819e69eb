/*
 * A Swing details panel that shows and edits the CAN transport-protocol settings of one channel
 * parameter object. setModel hands a CAN parameter to setCANParameter, which stores the reference
 * and copies its values into the widgets. Every widget is built lazily by its getter, and
 * initialize places them in a form grid. Each widget's listener writes user edits straight back to
 * the stored object, so the panel and its caller share that one instance. Edits assume a parameter
 * has been set first, because every listener dereferences it.
 */
package de.evrirel.eedb.network.ui.can.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.tp.TPChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANChannelParameter;
import de.evrirel.eedb.network.businessobjects.tp.lin.TPLINChannelParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class CANTPChannelParameterUIDetails extends CaptionPanel {
	
	private JLabel timeoutBSLabel;
	private JLabel timeoutCRLabel;
	private JLabel channelModeLabel;
	private JLabel adrLabel;
	private JComboBox<TPCANChannelParameter.TpCanChannelMode> channelModeCombo;
	private JComboBox<TPCANChannelParameter.TpCanAddressingFormat> adrTypeCombo;
	private JIntegerValidatingField timeoutBSTextField;
	private JIntegerValidatingField timeoutCRTextField;
	/**
	 * The one model object every listener writes into. It is typed as the base parameter, so
	 * getCANParameter casts it for the CAN-only settings.
	 */
	protected TPChannelParameter mParameter;
	private JComponent tp30Separator;
	private JIntegerValidatingField minSeparationTimeField;
	private JIntegerValidatingField blockSizeField;
	private JLabel minSepTimeLabel;
	private JLabel blockSizeLabel;
	private JCheckBox paddingActivationCheckbox;
	private JLabel timeoutBRLabel;
	private JLabel timeoutASLabel;
	private JLabel timeoutCSLabel;
	private JIntegerValidatingField timeoutASTextField;
	private JIntegerValidatingField timeoutCSTextField;
	private JIntegerValidatingField timeoutBRTextField;
	private JLabel paddingLabel;

	/**
	 * initialize calls every getter, so all widgets exist once construction ends, and later getter
	 * calls return those same instances.
	 */
	public CANTPChannelParameterUIDetails() {
		initialize();
		setName("TPNodeParameterUIDetails");
	}

	/**
	 * @return the mParameter
	 */
	public TPCANChannelParameter getCANParameter() {
		// The cast throws ClassCastException when the stored parameter is not a CAN parameter. It
		// returns null while none is set.
		return (TPCANChannelParameter) mParameter;
	}

	/**
	 * @return the mParameter
	 */
	public TPChannelParameter getParameter() {
		return mParameter;
	}
	
	/**
	 * The reference is stored before any widget is filled. A combo box change fires its item
	 * listener, which then writes into the new parameter and not into the previous one.
	 */
	protected void setCANParameter(TPCANChannelParameter pParameter) 
	{
		 mParameter = pParameter;
		 
		 // A null model only clears the reference, and every widget keeps the values of the
		 // parameter shown before.
		 if (mParameter==null) { return; }

		 // setSelected fires no ActionEvent, so filling the checkbox does not run its write-back
		 // listener.
		 getPaddingActivationCheckbox()	.setSelected(pParameter.isPaddingActivation());
		 // setValue involves no key event, so filling a field does not trigger its key listener.
		 getTimeoutASTextField()		.setValue(pParameter.getTimoutAs());

		 getTimeoutBSTextField()		.setValue(pParameter.getTimoutBs());
		 getTimeoutBRTextField()		.setValue(pParameter.getTimoutBr());

		 getTimeoutCRTextField()		.setValue(pParameter.getTimoutCr());

		 getTimeoutCSTextField()		.setValue(pParameter.getTimoutCs());
		 
		 // When the item differs from the current selection, the combo fires SELECTED, and the
		 // listener stores the same enum value back into the parameter.
		 getChannelModeComboBox().setSelectedItem(pParameter.getChannelModeEnum());
		 getAdrComboBox().setSelectedItem(pParameter.getAddressingFormatEnum());

		 getMinSeparationTimeField().setValue(pParameter.getMinimumSeperationTime());
		 getBlockSizeField().setValue(pParameter.getBlocksize());
	}

	@Override
	public void setModel(Object pObject) {
		// Only CAN and LIN parameters are handled. Any other object, including null, is ignored
		// and the panel stays as it was.
		if (pObject instanceof TPCANChannelParameter)
		{
			setCANParameter((TPCANChannelParameter) pObject);
		}
		else if (pObject instanceof TPLINChannelParameter)
		{
			setLINParameter((TPLINChannelParameter) pObject);
		}
	}

	/**
	 * LIN parameters are refused with an UnsupportedOperationException. Subclasses can override
	 * this protected method to accept them.
	 */
	protected void setLINParameter(TPLINChannelParameter pObject) {
		throw new UnsupportedOperationException("No-no-no");
	}

	/** build the panel */
	protected void initialize() {
		this.setPanelClassification(DETAILS);
		this.setCaption("Details");
		this.setBorder(Borders.DIALOG_BORDER);
		// Column 3 holds the right-aligned labels and column 5 the growing input widgets. Odd rows
		// hold content and even rows are related gaps. Columns 7 and 9 get no component here, and
		// only the separator reaches them.
		this.setLayout(
			    new FormLayout(
			        new ColumnSpec[] {
			            FormFactory.DEFAULT_COLSPEC,
			            FormFactory.UNRELATED_GAP_COLSPEC,
			            ColumnSpec.decode("right:default"),
			            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
			            ColumnSpec.decode("default:grow(1.0)"),
			            FormFactory.UNRELATED_GAP_COLSPEC,
			            ColumnSpec.decode("right:default"),
			            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
			            ColumnSpec.decode("default:grow(1.0)"), }, 
			        new RowSpec[] {
			            FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			            FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			            FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			            FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			            FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			       		FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            FormFactory.RELATED_GAP_ROWSPEC,
			       		FormFactory.DEFAULT_ROWSPEC,
			            }));
		// The separator sits at column 1, row 1, and spans 9 columns and 1 row, so it stretches
		// across the whole grid.
		this.add(getLowLevelSeparator(), 				new CellConstraints(1,  1,9,1));
		// Each setting takes one odd row, with its label in column 3 and its editor in column 5,
		// starting at row 3 below the separator.
		this.add(getAdrLabel(), 						new CellConstraints(3,  3));
		this.add(getAdrComboBox(), 						new CellConstraints(5,  3));
		this.add(getBLockSizeLabel(), 					new CellConstraints(3,  5));
		this.add(getBlockSizeField(), 					new CellConstraints(5,  5));
		this.add(getChannelModeLabel(), 					new CellConstraints(3,  7));
		this.add(getChannelModeComboBox(), 					new CellConstraints(5,  7));
		this.add(getMinSeparationTimeLabel(),			new CellConstraints(3,  9));
		this.add(getMinSeparationTimeField(),			new CellConstraints(5,  9));
		this.add(getPaddingLabel(), 						new CellConstraints(3, 11));
		this.add(getPaddingActivationCheckbox(), 		new CellConstraints(5, 11));
		// Row 13 gets no component, so the five timeout rows from 15 to 23 sit apart from the
		// settings above. The rows after 23 stay empty.
		this.add(getTimeoutASLabel(), 					new CellConstraints(3, 15));
		this.add(getTimeoutASTextField(), 				new CellConstraints(5, 15));
		this.add(getTimeoutBRLabel(), 					new CellConstraints(3, 17));
		this.add(getTimeoutBRTextField(), 				new CellConstraints(5, 17));
		this.add(getTimeoutBSLabel(), 					new CellConstraints(3, 19));
		this.add(getTimeoutBSTextField(), 				new CellConstraints(5, 19));
		this.add(getTimeoutCRLabel(), 					new CellConstraints(3, 21));
		this.add(getTimeoutCRTextField(), 				new CellConstraints(5, 21));
		this.add(getTimeoutCSLabel(), 					new CellConstraints(3, 23));
		this.add(getTimeoutCSTextField(), 				new CellConstraints(5, 23));
		
		
	}

	protected JComponent getLowLevelSeparator() 
	{
		if (tp30Separator == null) {
			// The separator is created on first call and reused afterwards, so adding it to the
			// layout does not make a second one.
			tp30Separator = DefaultComponentFactory.getInstance().createSeparator("TP3.0-Parameter");
			tp30Separator.setName("tp30Separator");
		}
		return tp30Separator;
	}

	protected JIntegerValidatingField getTimeoutCRTextField() {
		if (timeoutCRTextField == null) {
			timeoutCRTextField = new JIntegerValidatingField();
			// Each key release copies the field's current integer into the parameter, so the model
			// follows the text keystroke by keystroke with no separate apply step.
			timeoutCRTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// The AS, CR and CS timeouts are set through the base parameter type. The BS,
					// BR, separation time and block size fields go through getCANParameter
					// instead.
					getParameter().setTimoutCr(timeoutCRTextField.getValue());
				}
			});
			// The field accepts no negative value and no empty value, and so do the other integer
			// fields in this panel.
			timeoutCRTextField.setMinValue(0);
			timeoutCRTextField.setNullable(false);
			timeoutCRTextField.setName("timeoutCRTextField");
		}
		return timeoutCRTextField;
	}

	protected JIntegerValidatingField getTimeoutCSTextField() {
		if (timeoutCSTextField == null) {
			timeoutCSTextField = new JIntegerValidatingField();
			timeoutCSTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setTimoutCs(timeoutCSTextField.getValue());
				}
			});
			timeoutCSTextField.setMinValue(0);
			timeoutCSTextField.setNullable(false);
			timeoutCSTextField.setName("timeoutCSTextField");
		}
		return timeoutCSTextField;
	}

	protected JIntegerValidatingField getTimeoutASTextField() {
		if (timeoutASTextField == null) {
			timeoutASTextField = new JIntegerValidatingField();
			timeoutASTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setTimoutAs(timeoutASTextField.getValue());
				}
			});
			timeoutASTextField.setMinValue(0);
			timeoutASTextField.setNullable(false);
			timeoutASTextField.setName("timeoutASTextField");
		}
		return timeoutASTextField;
	}


	private JIntegerValidatingField getTimeoutBSTextField() {
		if (timeoutBSTextField == null) {
			timeoutBSTextField = new JIntegerValidatingField();
			timeoutBSTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// This goes through getCANParameter, so a non-CAN parameter makes the cast
					// throw here on key release.
					getCANParameter().setTimoutBs(timeoutBSTextField.getValue());
				}
			});
			timeoutBSTextField.setMinValue(0);
			timeoutBSTextField.setNullable(false);
			timeoutBSTextField.setName("timeoutBSTextField");
		}
		return timeoutBSTextField;
	}


	private JIntegerValidatingField getTimeoutBRTextField() {
		if (timeoutBRTextField == null) {
			timeoutBRTextField = new JIntegerValidatingField();
			timeoutBRTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getCANParameter().setTimoutBr(timeoutBRTextField.getValue());
				}
			});
			timeoutBRTextField.setMinValue(0);
			timeoutBRTextField.setNullable(false);
			timeoutBRTextField.setName("timeoutBRTextField");
		}
		return timeoutBRTextField;
	}


	private JIntegerValidatingField getMinSeparationTimeField() {
		if (minSeparationTimeField == null) {
			minSeparationTimeField = new JIntegerValidatingField();
			minSeparationTimeField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getCANParameter().setMinimumSeperationTime(minSeparationTimeField.getValue());
				}
			});
			minSeparationTimeField.setMinValue(0);
			minSeparationTimeField.setNullable(false);
			minSeparationTimeField.setName("minSeparationTimeField");
		}
		return minSeparationTimeField;
	}

	private JIntegerValidatingField getBlockSizeField() {
		if (blockSizeField == null) {
			blockSizeField = new JIntegerValidatingField();
			blockSizeField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// Block size is written with the same per-keystroke pattern and the same
					// non-negative, non-null limits.
					getCANParameter().setBlocksize(blockSizeField.getValue());
				}
			});
			blockSizeField.setMinValue(0);
			blockSizeField.setNullable(false);
			blockSizeField.setName("timeFRField");
		}
		return blockSizeField;
	}

	protected JCheckBox getPaddingActivationCheckbox() {
		if (paddingActivationCheckbox == null) 
		{
			paddingActivationCheckbox = new JCheckBox();
			// The ActionListener runs on user clicks. Programmatic setSelected calls in
			// setCANParameter do not reach it.
			paddingActivationCheckbox.addActionListener(new ActionListener( ) {

				@Override
				public void actionPerformed(ActionEvent e) 
				{
					getCANParameter().setPaddingActivation(paddingActivationCheckbox.isSelected());
				}
				
			});
			paddingActivationCheckbox.setName("segmentationCheckbox");
		}
		return paddingActivationCheckbox;
	}
	
	
	private JComboBox<TPCANChannelParameter.TpCanChannelMode> getChannelModeComboBox() 
	{
		if (channelModeCombo == null) {
			// The combo lists every channel mode constant in enum declaration order, and its model
			// gets no other items.
			channelModeCombo = new JComboBox<TPCANChannelParameter.TpCanChannelMode>(TPCANChannelParameter.TpCanChannelMode.values());
			channelModeCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// A selection change fires DESELECTED for the old item and SELECTED for the
					// new one. Filtering on SELECTED stores only the new choice, once.
					if (e.getStateChange() == ItemEvent.SELECTED) 
					{
						getCANParameter().setChannelModeEnum((TPCANChannelParameter.TpCanChannelMode) getChannelModeComboBox().getSelectedItem());
					}
				}
			});
			channelModeCombo.setName("ackTypeCombo");
		}
		return channelModeCombo;
	}

	private JComboBox<TPCANChannelParameter.TpCanAddressingFormat> getAdrComboBox() {
		if (adrTypeCombo == null) {
			// The combo is filled with all addressing format constants in enum declaration order.
			adrTypeCombo = new JComboBox<TPCANChannelParameter.TpCanAddressingFormat>(TPCANChannelParameter.TpCanAddressingFormat.values());
			adrTypeCombo.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) 
				{
					if (e.getStateChange() == ItemEvent.SELECTED) 
					{
						// The selected item is cast back to the enum type. Because the combo holds
						// only these constants, the cast always matches.
						getCANParameter().setAddressingFormatEnum((TPCANChannelParameter.TpCanAddressingFormat) getAdrComboBox().getSelectedItem());
					}
				}
			});
			adrTypeCombo.setName("adrTypeCombo");
		}
		return adrTypeCombo;
	}

	/**
	 * Labels are created on first call with fixed text and reused afterwards, like the other
	 * widgets.
	 */
	protected JLabel getTimeoutCRLabel() {
		if (timeoutCRLabel == null) {
			timeoutCRLabel = new JLabel();
			timeoutCRLabel.setText("TIMEOUT-CR");
			timeoutCRLabel.setName("timeoutCRLabel");
		}
		return timeoutCRLabel;
	}

	private JLabel getTimeoutBSLabel() {
		if (timeoutBSLabel == null) {
			timeoutBSLabel = new JLabel();
			timeoutBSLabel.setText("TIMEOUT-BS");
			timeoutBSLabel.setName("timeoutBSLabel");
		}
		return timeoutBSLabel;
	}

	protected JLabel getPaddingLabel() {
		if (paddingLabel == null) {
			paddingLabel = new JLabel();
			paddingLabel.setText("PADDING-ACTIVATION");
			paddingLabel.setName("paddingLabel");
		}
		return paddingLabel;
	}

	private JLabel getTimeoutBRLabel() {
		if (timeoutBRLabel == null) {
			timeoutBRLabel = new JLabel();
			timeoutBRLabel.setText("TIMEOUT-BR");
			timeoutBRLabel.setName("timeoutBRLabel");
		}
		return timeoutBRLabel;
	}

	protected JLabel getTimeoutASLabel() {
		if (timeoutASLabel == null) {
			timeoutASLabel = new JLabel();
			timeoutASLabel.setText("TIMEOUT-AS");
			timeoutASLabel.setName("timeoutASLabel");
		}
		return timeoutASLabel;
	}

	protected JLabel getTimeoutCSLabel() {
		if (timeoutCSLabel == null) {
			timeoutCSLabel = new JLabel();
			timeoutCSLabel.setText("TIMEOUT-CS");
			timeoutCSLabel.setName("timeoutCSLabel");
		}
		return timeoutCSLabel;
	}

	private JLabel getChannelModeLabel() {
		if (channelModeLabel == null) {
			channelModeLabel = new JLabel();
			channelModeLabel.setText("CHANNEL-MODE");
			channelModeLabel.setName("ackLabel");
		}
		return channelModeLabel;
	}

	private JLabel getAdrLabel() {
		if (adrLabel == null) {
			adrLabel = new JLabel();
			adrLabel.setText("ADRESSING-FORMAT");
			adrLabel.setName("adrLabel");
		}
		return adrLabel;
	}

	private JLabel getMinSeparationTimeLabel() {
		if (minSepTimeLabel == null) {
			minSepTimeLabel = new JLabel();
			minSepTimeLabel.setText("MINIMUM-SEPARATION-TIME");
			minSepTimeLabel.setName("minSepTimeLabel");
		}
		return minSepTimeLabel;
	}

	private JLabel getBLockSizeLabel() {
		if (blockSizeLabel == null) {
			blockSizeLabel = new JLabel();
			blockSizeLabel.setText("BLOCKSIZE");
			blockSizeLabel.setName("timeFRLabel");
		}
		return blockSizeLabel;
	}
}
