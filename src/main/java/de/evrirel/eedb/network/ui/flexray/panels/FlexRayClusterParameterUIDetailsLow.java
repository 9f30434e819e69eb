/*
 * Assembles the low-level section of the FlexRay cluster parameter editor as one stretching
 * column. The column stacks four sub panels (cycle, wakeup and startup, clock correction, network
 * management), each headed by a titled separator, under one more separator for the whole section.
 * The sub panels are built eagerly in field initializers, which Java runs after super() and before
 * initialize(), so they already exist when the layout adds them. The separators are built lazily
 * by their getters. A model given through setModel or setParameter is handed unchanged to each of
 * the four sub panels; this class binds no fields itself.
 */
package de.evrirel.eedb.network.ui.flexray.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import de.evrirel.eedb.network.beansUI.CaptionPanel;
import de.evrirel.eedb.network.businessobjects.global.FlexRayClusterParameter;

import javax.swing.JComponent;

public class FlexRayClusterParameterUIDetailsLow extends CaptionPanel
{

	private static final long serialVersionUID = 1L;

	private JComponent clockSeparator;

	@Override
	public void setModel(Object pObject)
	{
		// The cast is unchecked, so any other type throws ClassCastException. Null passes the cast
		// and then fails in the clock correction panel, which dereferences the parameter.
		setParameter((FlexRayClusterParameter) pObject);
	}

	private JComponent mSeparator;

	private JComponent mCycleSeparator;

	private JComponent mLowSeparator;

	private FlexRayClusterParameterUIDetailsLowCycle cycleDetailsPanel =
		new FlexRayClusterParameterUIDetailsLowCycle();

	private FlexRayClusterParameterUIDetailsLowWakeup wakeUpStartupPanel =
		new FlexRayClusterParameterUIDetailsLowWakeup();

	private FlexRayClusterParameterUIDetailsLowClockCorrection clockCorrectionpanel =
		new FlexRayClusterParameterUIDetailsLowClockCorrection();
	
	private FlexRayClusterParameterUIDetailsLowNetworkManagement nmPanel = new FlexRayClusterParameterUIDetailsLowNetworkManagement();

	private JComponent nmSeparator;

	public FlexRayClusterParameterUIDetailsLow()
	{
		super();
		initialize();
		wakeUpStartupPanel.setName("wakeUpStartupPanel");
		clockCorrectionpanel.setName("clockCorrectionpanel");
		cycleDetailsPanel.setName("cycleDetailsPanel");
		nmPanel.setName("nmPanel");
				
		setName("FlexRayClusterParameterUIDetailsLow");

	}

	/**
	 * Passes the parameter on to all sub panels.
	 */
	public final void setParameter(FlexRayClusterParameter pParameter)
	{
		// The same reference goes to all four sub panels; the clock correction panel stores it and
		// writes edits straight into it.
		cycleDetailsPanel.setParameter(pParameter);
		wakeUpStartupPanel.setParameter(pParameter);
		clockCorrectionpanel.setParameter(pParameter);
		nmPanel.setParameter(pParameter);
	}

	/**
	 * Initializes all UI Elements
	 */
	private void initialize()
	{
		this.setPanelClassification(DETAILS);		
		setCaption("Low Level");
		setBorder(Borders.DIALOG_BORDER);
		// Odd rows hold components and even rows are gaps: an unrelated gap before each separator
		// and a related gap between a separator and its panel. That gives 17 rows for one top
		// separator plus four separator and panel pairs, so a new section needs two more rows and
		// shifted row numbers below it.
		setLayout(new FormLayout(new ColumnSpec[]
		{ ColumnSpec.decode("default:grow") },

			new RowSpec[]
			{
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
				FormFactory.UNRELATED_GAP_ROWSPEC,				
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.RELATED_GAP_ROWSPEC,		
				FormFactory.DEFAULT_ROWSPEC}));

		// Constraints read as column,row, and the row numbers must match the odd rows of the
		// layout above.
		add(getMLowSeparator(), "1,1");
		add(getMCycleSeparator(), "1,3");
		add(getCyclePanel(), "1,5");
		add(getMSeparator(), "1,7");
		add(getWakeUpPanel(), "1,9");
		add(getClockSeparator(), "1,11");
		add(getClockPanel(), "1,13");
		add(getNmSeparator(), "1,15");
		add(getNmPanel(), "1,17");

	}

	private FlexRayClusterParameterUIDetailsLowClockCorrection getClockPanel()
	{
		return clockCorrectionpanel;
	}

	private FlexRayClusterParameterUIDetailsLowWakeup getWakeUpPanel()
	{
		return wakeUpStartupPanel;
	}

	private FlexRayClusterParameterUIDetailsLowCycle getCyclePanel()
	{
		return cycleDetailsPanel;
		
	}
	
	private FlexRayClusterParameterUIDetailsLowNetworkManagement getNmPanel() {
		return nmPanel;
	}


	private JComponent getMLowSeparator()
	{

		// The separator is created on the first call and reused afterwards, so repeated calls
		// return the one instance already added to the panel.
		if (mLowSeparator == null)
		{
			mLowSeparator =
				DefaultComponentFactory.getInstance().createSeparator(
					"Low Level Parameter");

			mLowSeparator.setName("mLowSeparator");
		}
		return mLowSeparator;
	}


	private JComponent getMCycleSeparator()
	{

		if (mCycleSeparator == null)
		{
			mCycleSeparator =
				DefaultComponentFactory.getInstance().createSeparator("Cycle");

			mCycleSeparator.setName("mCycleSeparator");
		}
		return mCycleSeparator;
	}


	private JComponent getMSeparator()
	{

		if (mSeparator == null)
		{
			// createSeparator treats an ampersand in its text as a mnemonic marker, so the
			// ampersand meant for display is doubled.
			mSeparator =
				DefaultComponentFactory.getInstance().createSeparator(
					"Wakeup && Startup");

			mSeparator.setName("mSeparator");
		}
		return mSeparator;
	}


	private JComponent getClockSeparator()
	{

		if (clockSeparator == null)
		{
			clockSeparator =
				DefaultComponentFactory.getInstance().createSeparator(
					"Clock Correction");

			clockSeparator.setName("clockSeparator");
		}
		return clockSeparator;
	}


	private JComponent getNmSeparator() {

		if (nmSeparator == null)
		{
			nmSeparator =
				DefaultComponentFactory.getInstance().createSeparator(
					"Network Management");

			nmSeparator.setName("nmSeparator");
		}
		return nmSeparator;
	}

}
