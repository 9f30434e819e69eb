/*
 * A Swing details panel that edits two CAN transport-protocol settings of a node parameter, the AR
 * timeout and the maximum RX wait value. setModel casts its argument and passes it to
 * setParameter, which stores the reference and fills both integer fields. Each field's key
 * listener writes its value straight back to that same object on every key release. initialize
 * places a full-width separator above the two label and field rows.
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
import de.evrirel.eedb.network.businessobjects.tp.can.TPCANNodeParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class CANTPNodeParameterUIDetails extends CaptionPanel {
	private JLabel timeoutARLabel;
	private JLabel rxWtfLabel;

	private JIntegerValidatingField timeoutARTextField;
	private JIntegerValidatingField rcWtfTextField;

	/**
	 * The one model object that both field listeners write into.
	 */
	private TPCANNodeParameter mParameter;
	private JComponent tp30Separator;

	public CANTPNodeParameterUIDetails() {
		initialize();
		setName("TpCanNodeParameterUIDetails");
	}

	/**
	 * @return the mParameter
	 */
	public final TPCANNodeParameter getParameter() {
		return mParameter;
	}


	/**
	 * @param pParameter the mParameter to set
	 */
	public final void setParameter(TPCANNodeParameter pParameter) 
	{
		 // pParameter must be non-null, because its getters are called right after the reference
		 // is stored.
		 mParameter = pParameter;
		 getTimeoutARTextField().setValue(pParameter.getTimeoutAR());
		 getRxWtfMaxTextField().setValue(pParameter.getRxWtfMax());
	}

	@Override
	public void setModel(Object pObject) {
		// Any object that is not a TPCANNodeParameter makes this cast throw ClassCastException.
		// Null passes the cast but then fails in setParameter.
		setParameter((TPCANNodeParameter) pObject);
	}

	/** build the panel */
	private void initialize() {
		this.setPanelClassification(DETAILS);
		this.setCaption("Details");
		this.setBorder(Borders.DIALOG_BORDER);
		// Only rows 1, 3 and 5 hold content: the separator, then the AR timeout and the RX wait
		// value, with gap rows between them.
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
			            }));
		// The separator spans all 9 columns of row 1. Labels go in column 3 and fields in column
		// 5.
		this.add(getLowLevelSeparator(), 				new CellConstraints(1,  1,9,1));
		this.add(getTimeoutARLabel(), 					new CellConstraints(3, 3));
		this.add(getTimeoutARTextField(), 				new CellConstraints(5, 3));
		this.add(getRxWftLabel(), 	 					new CellConstraints(3, 5));
		this.add(getRxWtfMaxTextField(), 				new CellConstraints(5, 5));
		
		
	}

	protected JComponent getLowLevelSeparator() 
	{
		if (tp30Separator == null) {
			tp30Separator = DefaultComponentFactory.getInstance().createSeparator("TP3.0-Parameter");
			tp30Separator.setName("lowLevelSeparator");
		}
		return tp30Separator;
	}

	protected JIntegerValidatingField getRxWtfMaxTextField() {
		if (rcWtfTextField == null) {
			rcWtfTextField = new JIntegerValidatingField();
			// Each key release pushes the field's integer into the parameter, so the model tracks
			// the typed value without an apply step.
			rcWtfTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setRxWtfMax(rcWtfTextField.getValue());
				}
			});
			// The field accepts no negative value and no empty value, but it has no upper bound,
			// unlike the AR timeout field.
			rcWtfTextField.setMinValue(0);
			rcWtfTextField.setNullable(false);
			rcWtfTextField.setName("timeoutASTextField");
		}
		return rcWtfTextField;
	}

	protected JIntegerValidatingField getTimeoutARTextField() {
		if (timeoutARTextField == null) {
			timeoutARTextField = new JIntegerValidatingField();
			timeoutARTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setTimeoutAR(timeoutARTextField.getValue());
				}
			});
			timeoutARTextField.setMinValue(0);
			// Together with the minimum of 0, this limits the AR timeout to the range 0 through
			// 65535.
			timeoutARTextField.setMaxValue(0xFFFF);
			timeoutARTextField.setNullable(false);
			timeoutARTextField.setName("timeoutARTextField");
		}
		return timeoutARTextField;
	}


	protected JLabel getRxWftLabel() {
		if (rxWtfLabel == null) {
			rxWtfLabel = new JLabel();
			rxWtfLabel.setText("RX-WFT-MAX");
			rxWtfLabel.setName("rxWtfLabel");
		}
		return rxWtfLabel;
	}

	protected JLabel getTimeoutARLabel() {
		if (timeoutARLabel == null) {
			timeoutARLabel = new JLabel();
			timeoutARLabel.setText("TIMEOUT-AR");
			timeoutARLabel.setName("timeoutARLabel");
		}
		return timeoutARLabel;
	}
}
