package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayControllerParameter;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * This UI panel displays a set of low level detail data for a flexray controller parameter.
 * 
 * 
 */

public class FlexRayControllerParameterUIDetailsLow extends CaptionPanel {


	/**
	 * Separator for Latest Tx.
	 */
	private JComponent pLatestTxSeparator;
	/**
	 * Separator for Clock Correction.
	 */
	private JComponent clockSeparator;
	/**
	 * Separator for Cycle.
	 */
	private JComponent cycleSeparator;
	/**
	 * Separator for Wakeup & Startup.
	 */
	private JComponent wakeupSeparator;
	/**
	 * Separator for Low Level Parameter.
	 */
	private JComponent lowLevelSeparator;

	/** Current parameter*/
	private FlexRayControllerParameter mParameter;
	
	/** Panel for Cycle.*/
 	private FlexRayControllerParameterUIDetailsLowCycle cyclePanel = new FlexRayControllerParameterUIDetailsLowCycle();
	/** Panel for Wakeup & Startup.*/
	private FlexRayControllerParameterUIDetailsLowWakeup wakeupPanel = new FlexRayControllerParameterUIDetailsLowWakeup();
	/** Panel for Clock Correction.*/
	private FlexRayControllerParameterUIDetailsLowClockCorrection clockCorrectionPanel = new FlexRayControllerParameterUIDetailsLowClockCorrection();
	/** Panel for Latest Tx.*/
	private FlexRayControllerParameterUIDetailsLowLatestTx latestTxPanel = new FlexRayControllerParameterUIDetailsLowLatestTx();

	/**
	 * Method for variable mParameter.
	 * @return Returns mParameter.
	 */
	public final FlexRayControllerParameter getParameter() {
		return mParameter;
	}
	
	/**
	 * Set parameters
	 * @param pParameter
	 */
	public final void setParameter(FlexRayControllerParameter pParameter) {
		// The same instance goes to every sub-panel, so edits in any of them land on one shared
		// parameter.
		mParameter = pParameter;
		cyclePanel.setParameter(mParameter);
		wakeupPanel.setParameter(mParameter);
		clockCorrectionPanel.setParameter(mParameter);
		latestTxPanel.setParameter(mParameter);
	}
	
	public FlexRayControllerParameterUIDetailsLow() {
		super();
		initialize();
		// The names are set after initialize because the sub-panels are field initializers that
		// already exist once the constructor body runs.
		clockCorrectionPanel.setName("clockCorrectionPanel");
		wakeupPanel.setName("wakeupPanel");
		cyclePanel.setName("cyclePanel");
		latestTxPanel.setName("latestTxPanel");
		setName("FlexRayControllerParameterUIDetailsLow");
	}

	/**
	 * Sets the model of this view.
	 * 
	 * @param  pObject The object representation of the model of this view.
	 */
	@Override
	public void setModel(Object pObject) {
		setParameter((FlexRayControllerParameter) pObject);
	}

 	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		setPanelClassification(DETAILS);
		setCaption("Low Level");
		setBorder(Borders.DIALOG_BORDER);
		// One growing column; odd rows hold a separator or a sub-panel and even rows are gaps, and
		// the unrelated gaps come before each new section separator.
		setLayout(new FormLayout(
			new ColumnSpec[] {ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.UNRELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.UNRELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.UNRELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,
			}));
		// The string constraints read "column,row" and must name odd rows of the spec above.
		this.add(getLowLevelSeparator(), "1,1");
		this.add(getCycleSeparator(), "1,3");
		this.add(getCyclePanel(), "1,5");
		this.add(getWakeupSeparator(), "1,7");
		this.add(getWakeupPanel(), "1,9");
		this.add(getClockSeparator(), "1,11");
		this.add(getClockCorrectionPanel(), "1,13");
		this.add(getPLatestTxSeparator(), "1,15");
		this.add(getLatestTxPanel(), "1,17");
	}

	/**
	 * Method for variable latestTxPanel.
	 * @return Returns latestTxPanel.
	 */
	private Component getLatestTxPanel() {
		return latestTxPanel;
	}

	/**
	 * Method for variable clockCorrectionPanel.
	 * @return Returns clockCorrectionPanel.
	 */
	private Component getClockCorrectionPanel() {
		return clockCorrectionPanel;
	}

	/**
	 * Method for variable wakeupPanel.
	 * @return Returns wakeupPanel.
	 */
	private Component getWakeupPanel() {
		return wakeupPanel;
	}

	/**
	 * Method for variable cyclePanel.
	 * @return Returns cyclePanel.
	 */
	private FlexRayControllerParameterUIDetailsLowCycle getCyclePanel() {
		return cyclePanel;
	}

	protected JComponent getLowLevelSeparator() {
		if (lowLevelSeparator == null) {
			lowLevelSeparator = DefaultComponentFactory.getInstance().createSeparator("Low Level Parameter");
			lowLevelSeparator.setName("lowLevelSeparator");
		}
		return lowLevelSeparator;
	}

	protected JComponent getWakeupSeparator() {
		if (wakeupSeparator == null) {
			wakeupSeparator = DefaultComponentFactory.getInstance()
					.createSeparator("Wakeup && Startup");
			wakeupSeparator.setName("wakeupSeparator");
		}
		return wakeupSeparator;
	}

	protected JComponent getCycleSeparator() {
		if (cycleSeparator == null) {
			cycleSeparator = DefaultComponentFactory.getInstance().createSeparator(
					"Cycle");
			cycleSeparator.setName("cycleSeparator");
		}
		return cycleSeparator;
	}

	protected JComponent getClockSeparator() {
		if (clockSeparator == null) {
			clockSeparator = DefaultComponentFactory.getInstance()
					.createSeparator("Clock Correction");
			clockSeparator.setName("clockSeparator");
		}
		return clockSeparator;
	}

	protected JComponent getPLatestTxSeparator() {
		if (pLatestTxSeparator == null) {
			pLatestTxSeparator = DefaultComponentFactory.getInstance()
					.createSeparator("Latest Tx");
			pLatestTxSeparator.setName("pLatestTxSeparator");
		}
		return pLatestTxSeparator;
	}
	

}
