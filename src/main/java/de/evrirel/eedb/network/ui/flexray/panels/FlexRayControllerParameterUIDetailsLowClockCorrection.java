/*
 * Builds a Swing form for viewing and editing one FlexRayControllerParameter. Lazy getters create
 * each label, check box, radio button and bounded integer field once, and initialize places them
 * on a seven-column FormLayout grid. setParameter stores the object and copies its values into the
 * widgets. Listeners on the widgets then write edits straight back into that same stored object
 * through getParameter. The key slot id field, the two key slot radio buttons and the cold start
 * check box share enablement state, so a change to one re-evaluates whether the others can be
 * used. setParameter must run before the user touches any editable widget, since every listener
 * dereferences the stored parameter.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;
import de.tellevo.swing.text.JIntegerValidatingField;

import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The panel is embedded as a single component. All children placed on the grid are created while
 * the constructor runs, through initialize and the getters it calls.
 */
public class FlexRayControllerParameterUIDetailsLowClockCorrection extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel microPerCycleLabel;
	private JLabel externRateCorrectionLabel;
	private JLabel delayCompensationBLabel;
	private JLabel rateCorrectionOutLabel;
	private JLabel externOffsetCorrectionLabel;
	private JLabel delayCompensationALabel;
	private JLabel decodingCorrectionLabel;
	private JLabel offsetcorrectionOutLabel;
	private JLabel allowPassiveToActiveLabel;
	private JLabel keySlotIdLabel;
	private JLabel pallowduetoclockLabel;
	private JLabel psingleslotenabledLabel;
	private JLabel wertWirdVomLabel;
	private JLabel clusterDriftDampingLabel;
	/**
	 * The field initializer runs before the constructor body calls initialize, so the group
	 * already exists when the radio getters add their buttons. Sharing this group makes startup
	 * and sync mutually exclusive choices.
	 */
	private ButtonGroup keySlotUsedButtonGroup = new ButtonGroup();
	private JLabel leadingcoldstarterLabel;
	private JCheckBox leadingcoldstarterCheckBox;
	private JRadioButton keyslotusedforstartupRadioButton;
	private JRadioButton keyslotusedforsyncRadioButton;
	private JIntegerValidatingField externRateCorrectionBoundedIntegerTextField;
	private JIntegerValidatingField externOffsetCorrectionBoundedIntegerTextField;
	private JIntegerValidatingField delayCompensationBBoundedIntegerTextField;
	private JIntegerValidatingField delayCompensationABoundedIntegerTextField;
	private JIntegerValidatingField decodingCorrectionBoundedIntegerTextField;
	private JIntegerValidatingField rateCorrectionOutBoundedIntegerTextField;
	private JIntegerValidatingField offsetcorrectionOutBoundedIntegerTextField;
	private JIntegerValidatingField allowPassiveToActiveBoundedIntegerTextField;
	private JCheckBox allowHaltDueToClockCheckBox;
	private JCheckBox singleSlotEnabledCheckBox;
	private JIntegerValidatingField keySlotIdBoundedIntegerTextField;
	/**
	 * Object edited by this panel. It is null until setParameter runs, and every widget listener
	 * reaches it through getParameter, so the load path and all write-back paths share this one
	 * reference.
	 */
	private FlexRayControllerParameter mParameter;
	

	/*****************************************************************************************
	 * constructor
	 * 
	 *****************************************************************************************/

	public FlexRayControllerParameterUIDetailsLowClockCorrection() {

		super();
		// Calls every getter that is placed on the grid, so those components exist and carry their
		// listeners as soon as the constructor returns.
		initialize();
	}
	

	/*****************************************************************************************
	 * FlexRayControllerParameter getParameter()
	 * 
	 * @return FlexRayControllerParameter
	 *****************************************************************************************/
	
	public final FlexRayControllerParameter getParameter() {
		// Returns the same object the listeners write into. Callers therefore see user edits on it
		// as soon as they happen, without a separate save step.
		return mParameter;
	}



	/*****************************************************************************************
	 * void setParameter(FlexRayControllerParameter pParameter)
	 * 
	 * setzt mParameter
	 * 
	 * @param pParameter (FlexRayControllerParameter)
	 *****************************************************************************************/
	
	public final void setParameter(FlexRayControllerParameter pParameter) {

		// Stored before any widget is touched. The setSelected calls below can fire item listeners
		// on the radio buttons and the cold start check box, and those listeners write back
		// through getParameter, so they must find this parameter rather than a null or previous
		// one. pParameter must not be null, because its getters are called directly.
		mParameter = pParameter;
		getKeySlotIdBoundedIntegerTextField().setValue(pParameter.getKeySlotId());
		// Both radio buttons start disabled in their getters. They are switched on here only when
		// the parameter carries a key slot id.
		if (pParameter.getKeySlotId() != null) {
			getKeyslotusedforsyncRadioButton().setEnabled(true);
			getKeyslotusedforstartupRadioButton().setEnabled(true);
		}
		// Both radio buttons belong to one ButtonGroup. Selecting one here deselects the other and
		// fires that button's item listener, which writes the matching flag back into the same
		// parameter.
		getKeyslotusedforstartupRadioButton().setSelected(pParameter.isKeySlotUsedForStartup());
		getKeyslotusedforsyncRadioButton().setSelected(pParameter.isKeySlotUsedForSync());
		// These two check boxes write back only when they lose focus, so setting their selection
		// here does not echo into the parameter.
		getSingleSlotEnabledCheckBox().setSelected(pParameter.isSingleSlotEnabled());
		getAllowHaltDueToClockCheckBox().setSelected(pParameter.isAllowHaltDueToClock());
		
		// Passed as an Integer without narrowing. The key listener returns it the same way,
		// bounded to 0 to 31 by the field.
		getAllowPassiveToActiveBoundedIntegerTextField().setValue(pParameter.getAllowPassiveToActive());
		
		
		// These five values come back through key listeners that narrow them to short. Their field
		// bounds, at most 15266 here, stay inside short's limit of 32767.
		getOffsetcorrectionOutBoundedIntegerTextField().setValue(pParameter.getOffsetCorrectionOut());
		getRateCorrectionOutBoundedIntegerTextField().setValue(pParameter.getRateCorrectionOut());

		getDecodingCorrectionBoundedIntegerTextField().setValue(pParameter.getDecodingCorrection());
		getDelayCompensationABoundedIntegerTextField().setValue(pParameter.getDelayCompensationA());
		getDelayCompensationBBoundedIntegerTextField().setValue(pParameter.getDelayCompensationB());

		// The external corrections go in and come back as Integer, with field bounds of 0 to 7
		// each.
		getExternOffsetCorrectionBoundedIntegerTextField().setValue(pParameter.getExternOffsetCorrection());
		getExternRateCorrectionBoundedIntegerTextField().setValue(pParameter.getExternRateCorrection());
		
		// This can fire the check box's item listener, which only echoes the same flag into the
		// parameter.
		getLeadingcoldstarterCheckBox().setSelected(pParameter.isLeadingColdStarter());
		// Enabled only when a key slot id exists and that slot is used for startup. For example,
		// id 12 with the startup button chosen enables it, while a null id or the sync button
		// leaves it disabled. This runs last, so it overrides whatever the startup listener set
		// while the radio selections above were applied.
		getLeadingcoldstarterCheckBox().setEnabled(pParameter.getKeySlotId() != null && pParameter.isKeySlotUsedForStartup());
		
	}	
	
	

	/*****************************************************************************************
	 * private void initialize()
	 * 
	 *****************************************************************************************/
	
	private void initialize() {
        
        // The dialog border adds standard outer padding around the grid.
        setBorder(Borders.DIALOG_BORDER);
        // Columns 1 and 5 hold right-aligned labels of 110 and 130 dlu. Columns 3 and 7 hold
        // widgets that start at 32 dlu and share any extra width. Columns 2, 4 and 6 are gaps.
        // Rows alternate between content and a related gap, which gives eight content rows at the
        // odd indices 1 to 15, so every add below uses odd column and row numbers.
        setLayout(
        		new FormLayout(
        				new ColumnSpec[] {
        						ColumnSpec.decode("right:110dlu"), //$NON-NLS-1$
        						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
        						ColumnSpec.decode("32dlu:grow"), //$NON-NLS-1$
        						FormFactory.UNRELATED_GAP_COLSPEC,
        						ColumnSpec.decode("right:130dlu"), //$NON-NLS-1$
        						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
        						ColumnSpec.decode("32dlu:grow"), //$NON-NLS-1$
        				},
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
        				}));
        

        // Constraint strings read "column, row", with 1-based indices into the specs above. Each
        // getter call here also creates its component on first use.
        add(getPsingleslotenabledLabel(), "1, 1");
        add(getSingleSlotEnabledCheckBox(), "3, 1");
        
        add(getKeySlotIdLabel(), "1, 3");
        add(getKeySlotIdBoundedIntegerTextField(), "3, 3");
        // The two radio buttons occupy the right-hand label and field columns of the key slot row.
        // Their own text stands in for a separate label.
        add(getKeyslotusedforstartupRadioButton(), "5, 3");
        add(getKeyslotusedforsyncRadioButton(), "7, 3");
        
        add(getLeadingcoldstarterLabel(), "1, 5");
        add(getLeadingcoldstarterCheckBox(), "3, 5");
        
        add(getPallowduetoclockLabel(), "1, 7");
        add(getAllowHaltDueToClockCheckBox(), "3, 7");
        
        add(getAllowPassiveToActiveLabel(), "5, 7");
        add(getAllowPassiveToActiveBoundedIntegerTextField(), "7, 7");
        
        add(getOffsetcorrectionOutLabel(), "1, 9");
        add(getOffsetcorrectionOutBoundedIntegerTextField(), "3, 9");
        
        add(getRateCorrectionOutLabel(), "5, 9");
        add(getRateCorrectionOutBoundedIntegerTextField(), "7, 9");
        
        add(getDecodingCorrectionLabel(), "1, 11");
        add(getDecodingCorrectionBoundedIntegerTextField(), "3, 11");
        
        // The right half of this row shows a fixed italic note in the field column instead of an
        // input, so the panel offers no editor for this value.
        add(getClusterDriftDampingLabel(), "5, 11");
        add(getWertWirdVomLabel(), "7, 11");
        
        add(getDelayCompensationALabel(), "1, 13");
        add(getDelayCompensationABoundedIntegerTextField(), "3, 13");
        
        add(getDelayCompensationBLabel(), "5, 13");
        add(getDelayCompensationBBoundedIntegerTextField(), "7, 13");
        		
        add(getExternOffsetCorrectionLabel(), "1, 15");
        add(getExternOffsetCorrectionBoundedIntegerTextField(), "3, 15");
        
        add(getExternRateCorrectionLabel(), "5, 15");
        add(getExternRateCorrectionBoundedIntegerTextField(), "7, 15");
	}
	

	/*****************************************************************************************
	 * protected JLabel getMicroPerCycleLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getMicroPerCycleLabel() {
    	
        if (this.microPerCycleLabel == null) {
        	
            microPerCycleLabel = new JLabel();
            microPerCycleLabel.setText("pMicroPerCycle [µT]");
            microPerCycleLabel.setName("microPerCycleLabel");
        }
        
        return microPerCycleLabel;
    }

    

    
	/*****************************************************************************************
	 * protected JLabel getKeySlotIdLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getKeySlotIdLabel() {
    	
        // Same lazy pattern as every getter in this class. The component is built on the first
        // call and the stored instance is returned afterwards, so initialize, setParameter and the
        // listeners all work on one shared object. setName gives each component a fixed name that
        // can be looked up at runtime.
        if (keySlotIdLabel == null) {
        	
            keySlotIdLabel = new JLabel();
            keySlotIdLabel.setText("pKeySlotId");
            keySlotIdLabel.setName("keySlotIdLabel");
        }
        
        return keySlotIdLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getAllowPassiveToActiveLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getAllowPassiveToActiveLabel() {
    	
        if (allowPassiveToActiveLabel == null) {
        	
            allowPassiveToActiveLabel = new JLabel();
            allowPassiveToActiveLabel.setText("pAllowPassiveToActive");
            allowPassiveToActiveLabel.setName("allowPassiveToActiveLabel");
        }
        
        return allowPassiveToActiveLabel;
    }

	/*****************************************************************************************
	 * protected JLabel getOffsetcorrectionOutLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getOffsetcorrectionOutLabel() {
    	
        if (offsetcorrectionOutLabel == null) {
        	
            offsetcorrectionOutLabel = new JLabel();
            offsetcorrectionOutLabel.setText("pOffsetCorrectionOut [µT]");
            offsetcorrectionOutLabel.setName("offsetcorrectionOutLabel");
        }
        
        return offsetcorrectionOutLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getDecodingCorrectionLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getDecodingCorrectionLabel() {
    	
        if (decodingCorrectionLabel == null) {
        	
            decodingCorrectionLabel = new JLabel();
            decodingCorrectionLabel.setText("pDecodingCorrection [µT]");
            decodingCorrectionLabel.setName("decodingCorrectionLabel");
        }
        
        return decodingCorrectionLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getDelayCompensationALabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getDelayCompensationALabel() {
    	
        if (delayCompensationALabel == null) {
        	
            delayCompensationALabel = new JLabel();
            delayCompensationALabel.setText("pDelayCompensation (A) [µT]");
            delayCompensationALabel.setName("delayCompensationALabel");
        }
        
        return delayCompensationALabel;
    }

    
    /*****************************************************************************************
	 * protected JLabel getLeadingcoldstarterLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getLeadingcoldstarterLabel() {
    	
        if (leadingcoldstarterLabel == null) {
        	
            leadingcoldstarterLabel = new JLabel();
            leadingcoldstarterLabel.setText("vColdstartInhibit");
            leadingcoldstarterLabel.setName("leadingcoldstarterLabel");
        }
        
        return leadingcoldstarterLabel;
    }


    
	/*****************************************************************************************
	 * protected JLabel getExternOffsetCorrectionLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getExternOffsetCorrectionLabel() {
    	
        if (externOffsetCorrectionLabel == null) {
        	
            externOffsetCorrectionLabel = new JLabel();
            externOffsetCorrectionLabel.setText("pExternOffsetCorrection [µT]");
            externOffsetCorrectionLabel.setName("externOffsetCorrectionLabel");
        }
        
        return externOffsetCorrectionLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getRateCorrectionOutLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getRateCorrectionOutLabel() {
    	
        if (rateCorrectionOutLabel == null) {
        	
            rateCorrectionOutLabel = new JLabel();
            rateCorrectionOutLabel.setText("pRateCorrectionOut [µT]");
            rateCorrectionOutLabel.setName("rateCorrectionOutLabel");
        }
        
        return rateCorrectionOutLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getDelayCompensationBLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getDelayCompensationBLabel() {
    	
        if (delayCompensationBLabel == null) {
        	
            delayCompensationBLabel = new JLabel();
            delayCompensationBLabel.setText("pDelayCompensation (B) [µT]");
            delayCompensationBLabel.setName("delayCompensationBLabel");
        }
        
        return delayCompensationBLabel;
    }

    
    
	/*****************************************************************************************
	 * protected JLabel getExternRateCorrectionLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getExternRateCorrectionLabel() {
    	
        if (externRateCorrectionLabel == null) {
        	
            externRateCorrectionLabel = new JLabel();
            externRateCorrectionLabel.setText("pExternRateCorrection [µT]");
            externRateCorrectionLabel.setName("externRateCorrectionLabel");
        }
        
        return externRateCorrectionLabel;
    }


	/*****************************************************************************************
	 * protected JLabel getPsingleslotenabledLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getPsingleslotenabledLabel() {
    	
        if (psingleslotenabledLabel == null) {
        	
            psingleslotenabledLabel = new JLabel();
            psingleslotenabledLabel.setText("pSingleSlotEnabled");
            psingleslotenabledLabel.setName("psingleslotenabledLabel");
        }
        
        return psingleslotenabledLabel;
    }

    

    
	/*****************************************************************************************
	 * protected JLabel getPallowduetoclockLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getPallowduetoclockLabel() {
    	
        if (pallowduetoclockLabel == null) {
        	
            pallowduetoclockLabel = new JLabel();
            pallowduetoclockLabel.setText("pAllowHaltDueToClock");
            pallowduetoclockLabel.setName("pallowduetoclockLabel");
        }
        
        return pallowduetoclockLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getClusterDriftDampingLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getClusterDriftDampingLabel() {
    	
        if (clusterDriftDampingLabel == null) {
        	
            clusterDriftDampingLabel = new JLabel();
            clusterDriftDampingLabel.setText("gClusterDriftDamping [µT]");
            clusterDriftDampingLabel.setName("clusterDriftDampingLabel");
        }
        
        return clusterDriftDampingLabel;
    }

    
	/*****************************************************************************************
	 * protected JLabel getWertWirdVomLabel()
	 * 
	 * @return JLabel
	 *****************************************************************************************/
	
    protected JLabel getWertWirdVomLabel() {
    	
        if (wertWirdVomLabel == null) {
        	
            wertWirdVomLabel = new JLabel();
            // Derives an italic variant of the label's current font, so family and size stay the
            // same and only the style changes.
            wertWirdVomLabel.setFont(wertWirdVomLabel.getFont().deriveFont(Font.ITALIC));
            wertWirdVomLabel.setText("[Wert wird vom Cluster geerbt]");
            wertWirdVomLabel.setName("wertWirdVomLabel");
        }
        
        return wertWirdVomLabel;
    }

	/*****************************************************************************************
	 * protected JCheckBox getSingleSlotEnabledCheckBox()
	 * 
	 * @return JCheckBox
	 *****************************************************************************************/
	
    protected JCheckBox getSingleSlotEnabledCheckBox() {
    	
        if (singleSlotEnabledCheckBox == null) {
        	
        	singleSlotEnabledCheckBox = new JCheckBox();
        	// Writes to the parameter only when the check box loses focus. A click alone updates
        	// nothing until focus moves elsewhere, and the setSelected call in setParameter never
        	// echoes into the parameter.
        	singleSlotEnabledCheckBox.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent pEvent) {
                	getParameter().setSingleSlotEnabled(singleSlotEnabledCheckBox.isSelected());
                }
            });
        	singleSlotEnabledCheckBox.setName("singleSlotEnabledCheckBox");
        }
        
        return singleSlotEnabledCheckBox;
    }


    
	/*****************************************************************************************
	 * protected JCheckBox getAllowHaltDueToClockCheckBox()
	 * 
	 * @return JCheckBox
	 *****************************************************************************************/
	
    protected JCheckBox getAllowHaltDueToClockCheckBox() {
    	
        if (allowHaltDueToClockCheckBox == null) {
        	
        	allowHaltDueToClockCheckBox = new JCheckBox();
        	// Same focus-loss write-back as the single slot check box. The parameter sees the
        	// selection only once focus leaves this box.
        	allowHaltDueToClockCheckBox.addFocusListener(new FocusAdapter() {
        		public void focusLost(FocusEvent pEvent) {
        			getParameter().setAllowHaltDueToClock(allowHaltDueToClockCheckBox.isSelected());
        		}
        	});
        	allowHaltDueToClockCheckBox.setName("allowHaltDueToClockCheckBox");
        }
        
        return allowHaltDueToClockCheckBox;
    }

    
    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getAllowPassiveToActiveBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getAllowPassiveToActiveBoundedIntegerTextField() {
    	
        if (allowPassiveToActiveBoundedIntegerTextField == null) {
        	
            allowPassiveToActiveBoundedIntegerTextField = new JIntegerValidatingField();
            // Writes on every key release, so the parameter follows the text as it is typed. The
            // value is passed as an Integer without narrowing.
            allowPassiveToActiveBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	getParameter().setAllowPassiveToActive(allowPassiveToActiveBoundedIntegerTextField.getValue());
                }
            });
            // The bounds 0 to 31 are handed to the validating field. The listener above does not
            // check them itself.
            allowPassiveToActiveBoundedIntegerTextField.setMinValue(0);
            allowPassiveToActiveBoundedIntegerTextField.setMaxValue(31);
            allowPassiveToActiveBoundedIntegerTextField.setName("allowPassiveToActiveBoundedIntegerTextField");
        }
        
        return allowPassiveToActiveBoundedIntegerTextField;
    }

    
    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getRateCorrectionOutBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getRateCorrectionOutBoundedIntegerTextField() {
    	
        if (rateCorrectionOutBoundedIntegerTextField == null) {
        	
            rateCorrectionOutBoundedIntegerTextField = new JIntegerValidatingField();
            rateCorrectionOutBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// Narrowed to short through shortValue. The bounds 2 to 1923 set below lie
                	// inside short's range of -32768 to 32767, so in-range values pass through
                	// unchanged.
                	getParameter().setRateCorrectionOut(rateCorrectionOutBoundedIntegerTextField.getValue().shortValue());
                }
            });
            rateCorrectionOutBoundedIntegerTextField.setMinValue(2);
            rateCorrectionOutBoundedIntegerTextField.setMaxValue(1923);
            // Non-nullable, which matches the listener's direct shortValue call on the value this
            // field returns.
            rateCorrectionOutBoundedIntegerTextField.setNullable(false);
            rateCorrectionOutBoundedIntegerTextField.setName("rateCorrectionOutBoundedIntegerTextField");
        }
        
        return rateCorrectionOutBoundedIntegerTextField;
    }


    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getOffsetcorrectionOutBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getOffsetcorrectionOutBoundedIntegerTextField() {
    	
        if (offsetcorrectionOutBoundedIntegerTextField == null) {
        	
            offsetcorrectionOutBoundedIntegerTextField = new JIntegerValidatingField();
            offsetcorrectionOutBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	
                	// Narrowed to short. The upper bound 15266 is below 32767, so narrowing keeps
                	// in-range values exact. A value above 32767 would wrap instead; for example,
                	// 40000 would become -25536.
                	getParameter().setOffsetCorrectionOut(offsetcorrectionOutBoundedIntegerTextField.getValue().shortValue());
                }
            });
            // Bounds 5 to 15266 are the widest of the short-narrowed fields and still fit the
            // short range.
            offsetcorrectionOutBoundedIntegerTextField.setMinValue(5);
            offsetcorrectionOutBoundedIntegerTextField.setMaxValue(15266);
            offsetcorrectionOutBoundedIntegerTextField.setNullable(false);
            offsetcorrectionOutBoundedIntegerTextField.setName("offsetcorrectionOutBoundedIntegerTextField");
        }
        
        return offsetcorrectionOutBoundedIntegerTextField;
    }



	/*****************************************************************************************
	 * protected JIntegerValidatingField getDecodingCorrectionBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getDecodingCorrectionBoundedIntegerTextField() {
    	
        if (decodingCorrectionBoundedIntegerTextField == null) {
        	
            decodingCorrectionBoundedIntegerTextField = new JIntegerValidatingField();
            decodingCorrectionBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// Narrowed to short like the other correction fields. Its bounds of 14 to 143
                	// fit easily.
                	getParameter().setDecodingCorrection(decodingCorrectionBoundedIntegerTextField.getValue().shortValue());
                }
            });
            decodingCorrectionBoundedIntegerTextField.setMinValue(14);
            decodingCorrectionBoundedIntegerTextField.setMaxValue(143);
            decodingCorrectionBoundedIntegerTextField.setNullable(false);
            decodingCorrectionBoundedIntegerTextField.setName("decodingCorrectionBoundedIntegerTextField");
        }
        
        return decodingCorrectionBoundedIntegerTextField;
    }


    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getDelayCompensationABoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getDelayCompensationABoundedIntegerTextField() {
    	
        if (delayCompensationABoundedIntegerTextField == null) {
        	
            delayCompensationABoundedIntegerTextField = new JIntegerValidatingField();
            delayCompensationABoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// Delay compensation A is narrowed to short, with the same 0 to 200 bounds as
                	// B below.
                	getParameter().setDelayCompensationA(delayCompensationABoundedIntegerTextField.getValue().shortValue());
                }
            });
            delayCompensationABoundedIntegerTextField.setMinValue(0);
            delayCompensationABoundedIntegerTextField.setMaxValue(200);
            delayCompensationABoundedIntegerTextField.setNullable(false);
            delayCompensationABoundedIntegerTextField.setName("delayCompensationABoundedIntegerTextField");
        }
        
        return delayCompensationABoundedIntegerTextField;
    }


	/*****************************************************************************************
	 * protected JIntegerValidatingField getDelayCompensationBBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getDelayCompensationBBoundedIntegerTextField() {
    	
        if (delayCompensationBBoundedIntegerTextField == null) {
        	
            delayCompensationBBoundedIntegerTextField = new JIntegerValidatingField();
            delayCompensationBBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// Mirrors the A field exactly, writing the B value into the parameter instead.
                	getParameter().setDelayCompensationB(delayCompensationBBoundedIntegerTextField.getValue().shortValue());
                }
            });
            delayCompensationBBoundedIntegerTextField.setMinValue(0);
            delayCompensationBBoundedIntegerTextField.setMaxValue(200);
            delayCompensationBBoundedIntegerTextField.setNullable(false);
            delayCompensationBBoundedIntegerTextField.setName("delayCompensationBBoundedIntegerTextField");
        }
        
        return delayCompensationBBoundedIntegerTextField;
    }
    

    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getExternOffsetCorrectionBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getExternOffsetCorrectionBoundedIntegerTextField() {
    	
        if (externOffsetCorrectionBoundedIntegerTextField == null) {
        	
            externOffsetCorrectionBoundedIntegerTextField = new JIntegerValidatingField();
            externOffsetCorrectionBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// The extern corrections keep their Integer type and have no setNullable call.
                	// Only the 0 to 7 bounds below constrain them.
                	getParameter().setExternOffsetCorrection(externOffsetCorrectionBoundedIntegerTextField.getValue());
                }
            });
            externOffsetCorrectionBoundedIntegerTextField.setMinValue(0);
            externOffsetCorrectionBoundedIntegerTextField.setMaxValue(7);
            externOffsetCorrectionBoundedIntegerTextField.setName("externOffsetCorrectionBoundedIntegerTextField");
        }
        
        return externOffsetCorrectionBoundedIntegerTextField;
    }

    
    
	/*****************************************************************************************
	 * protected JIntegerValidatingField getExternRateCorrectionBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getExternRateCorrectionBoundedIntegerTextField() {
    	
        if (externRateCorrectionBoundedIntegerTextField == null) {
        	
            externRateCorrectionBoundedIntegerTextField = new JIntegerValidatingField();
            externRateCorrectionBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	getParameter().setExternRateCorrection(externRateCorrectionBoundedIntegerTextField.getValue());
                }
            });
            externRateCorrectionBoundedIntegerTextField.setMinValue(0);
            externRateCorrectionBoundedIntegerTextField.setMaxValue(7);
            externRateCorrectionBoundedIntegerTextField.setName("externRateCorrectionBoundedIntegerTextField");
        }
        
        return externRateCorrectionBoundedIntegerTextField;
    }


	/*****************************************************************************************
	 * protected JRadioButton getKeyslotusedforstartupRadioButton()
	 * 
	 * @return JRadioButton
	 *****************************************************************************************/
		
    protected JRadioButton getKeyslotusedforstartupRadioButton() {
    	
        if (keyslotusedforstartupRadioButton == null) {
        	
            keyslotusedforstartupRadioButton = new JRadioButton();
            // Added to the shared group before any selection is made, so the group keeps at most
            // one of startup and sync selected.
            keySlotUsedButtonGroup.add(keyslotusedforstartupRadioButton);
            // Disabled until a key slot id is present. setParameter or the key slot id listener
            // switches it on.
            keyslotusedforstartupRadioButton.setEnabled(false);
            keyslotusedforstartupRadioButton.addItemListener(new ItemListener() {
            	public void itemStateChanged(ItemEvent pEvent) {
            		// Fires on both selection and deselection, so the flag is written as true or
            		// false. Choosing the sync button makes the group deselect this one, and this
            		// line then writes false.
            		getParameter().setKeySlotUsedForStartup(keyslotusedforstartupRadioButton.isSelected());
					// Recomputes the cold start box from the live key slot field rather than from
					// the parameter. For example, id 7 with this button selected enables it, and
					// deselection disables it again.
					getLeadingcoldstarterCheckBox().setEnabled(getKeySlotIdBoundedIntegerTextField().getValue() != null && keyslotusedforstartupRadioButton.isSelected());
            	}
            });
            keyslotusedforstartupRadioButton.setText("pKeySlotUsedForStartup");
            keyslotusedforstartupRadioButton.setName("keyslotusedforstartupRadioButton");
        }
        
        return keyslotusedforstartupRadioButton;
    }

    

	/*****************************************************************************************
	 * protected JCheckBox getLeadingcoldstarterCheckBox()
	 * 
	 * @return JCheckBox
	 *****************************************************************************************/
		
    protected JCheckBox getLeadingcoldstarterCheckBox() {
    	
        if (leadingcoldstarterCheckBox == null) {
        	
            leadingcoldstarterCheckBox = new JCheckBox();
            leadingcoldstarterCheckBox.addItemListener(new ItemListener() {
            	public void itemStateChanged(ItemEvent pEvent) {
            		// Unlike the other two check boxes, this one reacts to item changes. A
            		// programmatic setSelected from setParameter therefore also reaches the
            		// parameter, carrying the same value.
            		getParameter().setLeadingColdStarter(leadingcoldstarterCheckBox.isSelected());
            	}
            });
            // Starts disabled. Only setParameter, the startup radio listener or the key slot id
            // listener enable it, and each requires an id and a selected startup button.
            leadingcoldstarterCheckBox.setEnabled(false);
            leadingcoldstarterCheckBox.setName("leadingcoldstarterCheckBox");
        }
        
        return leadingcoldstarterCheckBox;
    }

    
	/*****************************************************************************************
	 * protected JRadioButton getKeyslotusedforsyncRadioButton()
	 * 
	 * @return JRadioButton
	 *****************************************************************************************/
		
    protected JRadioButton getKeyslotusedforsyncRadioButton() {
    	
        if (keyslotusedforsyncRadioButton == null) {
        	
            keyslotusedforsyncRadioButton = new JRadioButton();
            keySlotUsedButtonGroup.add(keyslotusedforsyncRadioButton);
            // Starts disabled for the same reason as the startup button, and is enabled alongside
            // it.
            keyslotusedforsyncRadioButton.setEnabled(false);
            keyslotusedforsyncRadioButton.addItemListener(new ItemListener() {
            	public void itemStateChanged(ItemEvent pEvent) {
            		// Writes only the sync flag. The cold start box is kept up to date by the
            		// startup button's listener, which fires whenever the group deselects that
            		// button.
            		getParameter().setKeySlotUsedForSync(keyslotusedforsyncRadioButton.isSelected());
            	}
            });
            keyslotusedforsyncRadioButton.setText("pKeySlotUsedForSync");
            keyslotusedforsyncRadioButton.setName("keyslotusedforsyncRadioButton");
        }
        
        return keyslotusedforsyncRadioButton;
    }

    

    
    /*****************************************************************************************
	 * protected JIntegerValidatingField getKeySlotIdBoundedIntegerTextField()
	 * 
	 * @return JIntegerValidatingField
	 *****************************************************************************************/
	
    protected JIntegerValidatingField getKeySlotIdBoundedIntegerTextField() {
    	
        if (keySlotIdBoundedIntegerTextField == null) {
        	
            keySlotIdBoundedIntegerTextField = new JIntegerValidatingField();
            keySlotIdBoundedIntegerTextField.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent pEvent) {
                	// A null id disables all three dependent widgets. Their selections and the
                	// parameter's flags are left as they are.
                	if(keySlotIdBoundedIntegerTextField.getValue() == null) {
                		getKeyslotusedforstartupRadioButton().setEnabled(false);
                		getKeyslotusedforsyncRadioButton().setEnabled(false);
                		getLeadingcoldstarterCheckBox().setEnabled(false);
                	} else {
                		getKeyslotusedforstartupRadioButton().setEnabled(true);
                		getKeyslotusedforsyncRadioButton().setEnabled(true);
                		// With an id present, the cold start box follows the startup selection,
                		// which is the same rule setParameter applies.
                		getLeadingcoldstarterCheckBox().setEnabled(getKeyslotusedforstartupRadioButton().isSelected());
                	}
                	// Written after the enablement update. It may be null, because this field is
                	// nullable.
                	getParameter().setKeySlotId(keySlotIdBoundedIntegerTextField.getValue());
                }
            });
            // The field accepts slot ids from 1 to 1023, so 0 is outside the range.
            keySlotIdBoundedIntegerTextField.setMaxValue(1023);
            keySlotIdBoundedIntegerTextField.setMinValue(1);
            // Nullable, so a null id is allowed. Both this field's listener and setParameter
            // branch on that null to decide which widgets are enabled.
            keySlotIdBoundedIntegerTextField.setNullable(true);
            keySlotIdBoundedIntegerTextField.setName("keySlotIdBoundedIntegerTextField");
        }
        
        return keySlotIdBoundedIntegerTextField;
    }    
}
