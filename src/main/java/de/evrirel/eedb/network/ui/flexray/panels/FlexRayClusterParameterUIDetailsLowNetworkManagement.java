/*
 * Shows and edits the three FlexRay network management integers (voting cycle, node id position,
 * control bit vector position) of a FlexRayClusterParameter in a two-pair-per-row form grid.
 * setParameter stores the parameter and copies its values into the fields. After that, each field
 * writes its value straight back to the parameter on every key release, so the parameter changes
 * as the user types. All components are created lazily by their getters, which initialize calls
 * once to build the layout.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FlexRayClusterParameterUIDetailsLowNetworkManagement extends
		JPanel {
	private JIntegerValidatingField nmVotingCycleTextField;
	private JIntegerValidatingField nmNodeIdTextPositionField;
	private JIntegerValidatingField nmhControlBitPosIntegerValidatingField;
	private JLabel nmVotingCycle;
	private JLabel nmNodeIdPosition;
	private JLabel nmhControlBitPosLabel;
	/**
	 * Parameter edited by this panel. Every key listener reads it, so setParameter must be called
	 * with a non-null value before the user types in any field.
	 */
	private FlexRayClusterParameter mParameter;

	/**
	 * Creates a new FlexRayClusterParameterUIDetailsLowNetworkManagement.
	 */
	public FlexRayClusterParameterUIDetailsLowNetworkManagement() {
		super();
		initialize();
	}

	/**
	 * Gets the parameter
	 * 
	 * @return Returns the parameter.
	 */
	public FlexRayClusterParameter getParameter() {
		return mParameter;
	}

	/**
	 * Sets the parameter and shows its network management values
	 * 
	 * @param pParameter
	 *            The parameter to set.
	 */
	public void setParameter(FlexRayClusterParameter pParameter) {
		// Stored first because the three getParameter calls below read this field. A null argument
		// fails on the first of them.
		this.mParameter = pParameter;

		getNmVotingCycleTextField().setValue(getParameter().getNetworkManagementVotingCycle());
		getNmNodeIdPositionTextField().setValue(getParameter().getNetworkManagementNodeIdPosition());
		getNmhControlBitPosIntegerValidatingField().setValue(getParameter().getNetworkManagementControlBitVectorPosition());
	}
	
	private void initialize() {
		// Columns 1 and 5 hold right-aligned labels and columns 3 and 7 hold growing fields, with
		// gap columns between. Odd rows hold content and even rows are related gaps, so the
		// constraint "1, 3" means column 1, row 3.
		FormLayout layout = new FormLayout(
				new ColumnSpec[] { ColumnSpec.decode("right:110dlu"),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("32dlu:grow"),
						FormFactory.UNRELATED_GAP_COLSPEC, ColumnSpec.decode("right:130dlu"),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode("32dlu:grow") },
				new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC });

		this.setBorder(Borders.DIALOG_BORDER);
		this.setLayout(layout);

		// Constraints are "column, row". The voting cycle and node id pairs share row 1, and the
		// control bit pair sits alone on row 3.
		this.add(getNmVotingCycleLabel(), "1, 1");
		this.add(getNmVotingCycleTextField(), "3, 1");
		this.add(getNmNodeIdPositionLabel(), "5, 1");
		this.add(getNmNodeIdPositionTextField(), "7, 1");
		this.add(getNmhControlBitPosLabel(), "1, 3");
		this.add(getNmhControlBitPosIntegerValidatingField(), "3, 3");
		
		this.doLayout();
	}

	protected JLabel getNmVotingCycleLabel() {
		// Created on the first call and reused afterwards, so initialize and setParameter work on
		// the same instance. The other getters follow the same pattern.
		if (nmVotingCycle == null) {
			nmVotingCycle = new JLabel();
			nmVotingCycle.setText("nmVotingCycle");
			nmVotingCycle.setName("nmVotingCycle");
		}

		return nmVotingCycle;
	}

	protected JLabel getNmhControlBitPosLabel() {
		if (nmhControlBitPosLabel == null) {
			nmhControlBitPosLabel = new JLabel();
			nmhControlBitPosLabel.setText("nmControlBitVectorPosition");
			nmhControlBitPosLabel.setName("nmhControlBitPosLabel");
		}

		return nmhControlBitPosLabel;
	}
	
	protected JIntegerValidatingField getNmhControlBitPosIntegerValidatingField() {
		if (nmhControlBitPosIntegerValidatingField == null) {
			nmhControlBitPosIntegerValidatingField = new JIntegerValidatingField();
			// Accepts 0 to 56 like the node id field, but unlike the other two fields it is not
			// made non-nullable here.
			nmhControlBitPosIntegerValidatingField.setMinValue(0);
			nmhControlBitPosIntegerValidatingField.setMaxValue(56);
			// Writes the field's value to the parameter on each key release. Typing 12 therefore
			// stores 1 and then 12, and there is no separate apply step.
			nmhControlBitPosIntegerValidatingField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					mParameter.setNetworkManagementControlBitVectorPosition(getNmhControlBitPosIntegerValidatingField().getValue());
				}
			});
			nmhControlBitPosIntegerValidatingField.setName("nmNmControlBitPosIntegerValidatingField");
		}

		return nmhControlBitPosIntegerValidatingField;
	}
	
	protected JIntegerValidatingField getNmVotingCycleTextField() {
		if (nmVotingCycleTextField == null) {
			nmVotingCycleTextField = new JIntegerValidatingField();
			// Non-nullable, with a lower bound of 0 and no upper bound set.
			nmVotingCycleTextField.setNullable(false);
			nmVotingCycleTextField.setMinValue(0);
			nmVotingCycleTextField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					getParameter().setNetworkManagementVotingCycle(
							nmVotingCycleTextField.getValue());
				}
			});
			
			nmVotingCycleTextField.setName("nmVotingCycleTextField");
		}

		return nmVotingCycleTextField;
	}

	protected JLabel getNmNodeIdPositionLabel() {
		if (nmNodeIdPosition == null) {
			nmNodeIdPosition = new JLabel();
			nmNodeIdPosition.setText("nmNodeIdPosition");
			nmNodeIdPosition.setName("nmNodeIdPosition");
		}

		return nmNodeIdPosition;
	}

	protected JIntegerValidatingField getNmNodeIdPositionTextField() {
		if (nmNodeIdTextPositionField == null) {
			nmNodeIdTextPositionField = new JIntegerValidatingField();
			nmNodeIdTextPositionField.setNullable(false);
			nmNodeIdTextPositionField.setMinValue(0);
			nmNodeIdTextPositionField.setMaxValue(56);
			nmNodeIdTextPositionField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent pEvent) {
					// Goes through getParameter, so it reaches whichever parameter setParameter
					// stored most recently, not the one present when the listener was created.
					getParameter().setNetworkManagementNodeIdPosition(
							nmNodeIdTextPositionField.getValue());
				}
			});
			
			nmNodeIdTextPositionField.setName("nmNodeIdTextPositionField");
		}

		return nmNodeIdTextPositionField;
	}
}
