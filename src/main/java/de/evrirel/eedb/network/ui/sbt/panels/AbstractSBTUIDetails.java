/*
 * Shows one signal requirement next to the signal, encoding and unit found for it in the bus
 * network, and marks each as matching, differing or missing. setModel passes the element to
 * setElement, which looks up and registers the bus network counterparts, fills the read-only name
 * fields and calls matchSignalsAgainstBusnet. That method computes the five diff states, resets
 * the task status when needed, sets the icons and buttons, then hands off to the subclass through
 * updateTaskPanel. Components are built lazily by their getters, but initialize builds all of them
 * from the constructor. The create buttons add missing elements through a dialog and then run the
 * matching again.
 */
package de.evrirel.eedb.network.ui.sbt.panels;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.uif_lite.application.ResourceUtils;

import de.evrirel.eedb.network.businessobjects.can.Signal;
import de.evrirel.eedb.network.businessobjects.can.SignalEncoding;
import de.evrirel.eedb.network.businessobjects.most.MOSTUnit;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractRequirement.TaskStatus;
import de.evrirel.eedb.network.businessobjects.sbt.AbstractSignalRequirement;
import de.evrirel.eedb.network.diff.ui.CompareHelper;
import de.evrirel.eedb.network.tool.sbt.SBTAnalyzer;
import de.evrirel.eedb.network.tool.sbt.SBTHelper;
import de.evrirel.eedb.network.tool.sbt.SBTHelper.SBTDiffStatus;
import de.evrirel.eedb.network.ui.ElementResources;
import de.evrirel.eedb.network.ui.GUIResources;
import de.evrirel.eedb.network.ui.controller.UIController;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTCommitPanel;
import de.evrirel.eedb.network.ui.sbt.subpanels.SBTTaskPanel;
import de.evrirel.eedb.network.ui.tree.ElementCache;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Subclasses supply the caption, the task panel, the initial task status, the task panel refresh
 * and allTasksFinished; this class owns the comparison part and the commit panel.
 */
public abstract class AbstractSBTUIDetails extends AbstractSBTTaskPanel {

	protected static final ResourceBundle resGUI = GUIResources.getBundle();

	/**
	 * getIcon maps each diff state to one of these icons: MISSING and any unknown state to error,
	 * NOT_IDENTICAL to warning, IDENTICAL to ok.
	 */
	protected static final Icon OK_ICON = ResourceUtils.getIcon("quality.ok.icon");
	protected static final Icon WARNING_ICON = ResourceUtils.getIcon("quality.level.warning.icon");
	protected static final Icon ERROR_ICON = ResourceUtils.getIcon("quality.error.icon");
	
	/**
	 * Shared by the three action buttons so they line up in one column.
	 */
	private static final Dimension DEFAULT_BUTTON_SIZE = new Dimension(100,20);
	
	/**
	 * The requirement being shown; it stays null until the first setElement, and getRequirement
	 * returns it, so the inherited checkCommit and getTaskStatus read this field.
	 */
	protected AbstractSignalRequirement element;

	protected JComponent portSeparator;
	protected JTextField signalNameRefField;
	protected JTextField codingNameRef;
	protected JTextField unitNameRefField;
	
	protected JLabel signalMatchingLabel;
	protected JLabel codingMatchingLabel;
	protected JLabel physicalCodingMatchingLabel;
	protected JLabel logicalCodingMatchingLabel;
	
	protected JLabel unitMatchingLabel;
	
	protected JButton signalActionButton;
	protected JButton codingActionButton;
	protected JButton unitActionButton;
	
	protected JComponent taskSeparator;
	protected SBTTaskPanel taskPanel;
	
	protected SBTCommitPanel commitPanel;
	protected JComponent commitSeparator;
	
	/**
	 * Bus network counterparts of the requirement, registered with the factory; each stays null
	 * when no match was found, and the double-click jumps and the compare button then do nothing.
	 */
	protected Signal signal;
	protected SignalEncoding encoding;
	protected MOSTUnit unit;
	
	/**
	 * Recomputed on every match, and read through getDiffStates by hasNoDiffs and any subclass
	 * logic.
	 */
	protected SBTDiffStatus signalStatus;
	protected SBTDiffStatus codingStatus;
	protected SBTDiffStatus physCodingStatus;
	protected SBTDiffStatus logCodingStatus;
	protected SBTDiffStatus unitStatus;
	
	/**
	 * initialize runs from this constructor, so overrides of getCaptionName, getTaskPanel and
	 * showDeteleButton run before subclass field initializers and must not rely on subclass
	 * instance fields.
	 */
	public AbstractSBTUIDetails() {
		initialize();
	}
	
	/**
	 * Casts without checking, so any object that is not an AbstractSignalRequirement throws
	 * ClassCastException; the commit buttons are refreshed even when setElement skipped the same
	 * element.
	 */
	@Override
	public void setModel(final Object pObject) {
		setElement((AbstractSignalRequirement) pObject);
		getCommitPanel().updateButtonState();
	}

	public AbstractSignalRequirement getElement() {
		return element;
	}

	public void setElement(final AbstractSignalRequirement pElement) {
		// Checks identity, so passing the current instance again skips the reload and the rematch;
		// passing null clears element but leaves the old field texts, icons and statuses in place.
		if (element != pElement) {
			element = pElement;
			
			if (element != null) {
				// Must come before matching, because the diff states compare the requirement
				// against signal, encoding and unit.
				reloadBusnetData();
				
				// initialize our components
				getSignalNameRefFieldField().setText(element.getSigNameRef());
				getCodingNameRefField().setText(element.getCodingNameRef());
				getUnitNameRefField().setText(element.getUnitNameRef());
				matchSignalsAgainstBusnet();
			}
		}
	}
	
	/**
	 * Each lookup result is registered with the factory, so later edits go through it; a null
	 * result is kept and passed to the comparisons as is.
	 */
	protected void reloadBusnetData() {
		signal = SBTHelper.findSignal(getFactory(), element); 
		if (signal != null) {
			signal = getFactory().registerObject(signal);
		}
		encoding = SBTHelper.findSignalEncoding(getFactory(), element);
		if (encoding != null) {
			encoding = getFactory().registerObject(encoding);
		}
		unit = SBTHelper.findUnit(getFactory(), element);
		if (unit != null) {
			unit = getFactory().registerObject(unit);
		}
	}

	protected abstract String getCaptionName();
	
	private void initialize() {
		setCaption(getCaptionName());
		setPanelClassification(DETAILS);
		setBorder(Borders.DIALOG_BORDER);
		// One growing content column with gaps on both sides; rows alternate between a separator
		// and its content, and the last 20dlu:grow row takes any extra height.
		setLayout(new FormLayout(
				new ColumnSpec[] {
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("left:pref:grow"),
						FormFactory.RELATED_GAP_COLSPEC, },
				new RowSpec[] { 
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("bottom:pref"),
						FormFactory.RELATED_GAP_ROWSPEC,
						RowSpec.decode("top:pref"), 
						FormFactory.RELATED_GAP_ROWSPEC, 
						RowSpec.decode("bottom:pref"),
						FormFactory.RELATED_GAP_ROWSPEC, 
						RowSpec.decode("top:pref"),
						FormFactory.RELATED_GAP_ROWSPEC, 
						RowSpec.decode("bottom:pref"),
						FormFactory.RELATED_GAP_ROWSPEC, 
						RowSpec.decode("top:pref"), 
						RowSpec.decode("20dlu:grow")}));

		// A constraint of "1, 2, 3, 1" puts the separator at column 1, row 2 and spans all three
		// columns, while content sits only in column 2.
		add(getPortReqSeparator(), "1, 2, 3, 1");
		add(getPortReqPanel(), "2, 4");
		
		add(getTaskSeparator(), "1, 6, 3, 1");
		add(getTaskPanel(), "2, 8");
		
		add(getCommitSeparator(), "1, 10, 3, 1");
		add(getCommitPanel(), "2, 12");
		
		getSignalNameRefFieldField().requestFocus();
	}

	/**
	 * Rows 1, 3, 5, 7 and 9 hold signal, coding, physical value, logical value and unit; column 7
	 * has the name fields, column 9 the status icons and column 11 the buttons. The physical and
	 * logical rows have only a label and an icon.
	 */
	private JPanel getPortReqPanel() {
		final JPanel portPanel = new JPanel(new FormLayout(
				new ColumnSpec[] {
						ColumnSpec.decode("left:14dlu"),
						ColumnSpec.decode("left:14dlu"),
						ColumnSpec.decode("left:pref"),
						FormFactory.RELATED_GAP_COLSPEC,
						ColumnSpec.decode("right:pref"),
						ColumnSpec.decode("2dlu"),
						ColumnSpec.decode("160dlu:grow(2)"),
						ColumnSpec.decode("8dlu"),
						ColumnSpec.decode("center:pref"),
						ColumnSpec.decode("8dlu"),
						ColumnSpec.decode("center:pref"),
						ColumnSpec.decode("8dlu"),
				},
				new RowSpec[] { 
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.PREF_ROWSPEC
				}));
		portPanel.setName("portPanel");
				
		// The label spans shrink from columns 1–3 to 2–3 to 3 alone, so coding rows indent under
		// the signal and the value rows indent under coding.
		portPanel.add(new JLabel(resGUI.getString("AbstractSBTUIDetails.Signal")),
				"1, 1, 3, 1");
		portPanel.add(new JLabel(resGUI.getString("AbstractSBTUIDetails.Codierung")),
				"2, 3, 2, 1");
		portPanel.add(new JLabel(resGUI.getString("AbstractSBTUIDetails.PhyWert")),
				"3, 5, 1, 1");
		portPanel.add(new JLabel(resGUI.getString("AbstractSBTUIDetails.LogWert")),
				"3, 7, 1, 1");
		portPanel.add(new JLabel(resGUI.getString("AbstractSBTUIDetails.Einheit")),
				"2, 9, 2, 1");
		
		portPanel.add(new JLabel(ElementResources.getIcon(Signal.class)),
				"5, 1");
		portPanel.add(getSignalNameRefFieldField(),
				"7, 1");
		
		portPanel.add(new JLabel(ElementResources.getIcon(SignalEncoding.class)),
				"5, 3");
		portPanel.add(getCodingNameRefField(),
				"7, 3");
		
		portPanel.add(new JLabel(ElementResources.getIcon(MOSTUnit.class)),
				"5, 9");
		portPanel.add(getUnitNameRefField(),
				"7, 9");

		portPanel.add(getSignalMatchingIconLabel(),
				"9, 1, 1, 1");
		portPanel.add(getCodingMatchingIconLabel(),
				"9, 3, 1, 1");
		portPanel.add(getPhysicalCodingMatchingIconLabel(),
				"9, 5, 1, 1");
		portPanel.add(getLogicalCodingMatchingIconLabel(),
				"9, 7, 1, 1");
		portPanel.add(getUnitMatchingIconLabel(),
				"9, 9, 1, 1");
		
		portPanel.add(getSignalActionButton(),
				"11, 1, 1, 1");
		portPanel.add(getCodingActionButton(),
				"11, 3, 1, 1");
		portPanel.add(getUnitActionButton(),
				"11, 9, 1, 1");
		
		return portPanel;
	}

	protected abstract Component getTaskPanel();

	/**
	 * showDeteleButton is read only once, when the panel is first created during initialize.
	 */
	private SBTCommitPanel getCommitPanel() {
		if (commitPanel == null) {
			commitPanel = new SBTCommitPanel(this, showDeteleButton());
			commitPanel.setName("commitPanel");
		}
		return commitPanel;
	}

	/**
	 * Needs a non-null element. The order matters: states first, then icons and buttons, then
	 * updateTaskPanel, so the subclass sees the new states.
	 */
	protected void matchSignalsAgainstBusnet() {
		computeDiffStatus();

		getSignalMatchingIconLabel().setIcon(getIcon(signalStatus));
		getCodingMatchingIconLabel().setIcon(getIcon(codingStatus));
		getPhysicalCodingMatchingIconLabel().setIcon(getIcon(physCodingStatus));
		getLogicalCodingMatchingIconLabel().setIcon(getIcon(logCodingStatus));
		getUnitMatchingIconLabel().setIcon(getIcon(unitStatus));
		
		// Compare only when a bus network signal exists and differs; create a unit only when it is
		// MISSING; create a coding only for a global encoding that is MISSING. All three also need
		// isEditable.
		signalActionButton.setEnabled(isEditable() && signal != null && signalStatus != SBTDiffStatus.IDENTICAL);
		unitActionButton.setEnabled(isEditable() && (unitStatus == SBTDiffStatus.MISSING));
		codingActionButton.setEnabled(isEditable() && element.hasGlobalEncoding() && codingStatus == SBTDiffStatus.MISSING);
		
		updateTaskPanel();
	}
	
	protected abstract void computeInitialTaskStatus();
	
	protected abstract void updateTaskPanel();

	private void computeDiffStatus() {
		// signalStatus must be set before getSignalCodingStatus runs, because without a global
		// encoding that method returns signalStatus.
		signalStatus = getSignalStatus();
		unitStatus = getUnitStatus();
		codingStatus = getSignalCodingStatus();
		physCodingStatus = getPhysicalCodingStatus();
		logCodingStatus = getLogicalCodingStatus();
		
		checkStatus();
	}

	/**
	 * For example, a status of CONFIRMED_BUT_MORE_TODO with unitStatus NOT_IDENTICAL is reset to
	 * UNDEFINED, and computeInitialTaskStatus then sets a fresh one. With no diffs, any status
	 * already set is kept.
	 */
	protected void checkStatus() {
		// if there are diffs but it is marked as matched -> reset status
		if (element.getTaskStatus() != TaskStatus.UNDEFINED && !hasNoDiffs()) {
			element.setTaskStatus(TaskStatus.UNDEFINED);
		}
		
		if (element.getTaskStatus() == TaskStatus.UNDEFINED) {
			computeInitialTaskStatus();
		}
	}
	
	/**
	 * The order is fixed: signal, coding, physical, logical, unit.
	 */
	protected SBTDiffStatus[] getDiffStates() {
		return new SBTDiffStatus[] {
				signalStatus, codingStatus, physCodingStatus, logCodingStatus, unitStatus
		};
	}
	
	protected SBTDiffStatus getSignalStatus() {
		final Signal sbtSignal = getSBTSignal();
		return SBTAnalyzer.compare(sbtSignal, signal);
	}

	/**
	 * With a global encoding the encodings are compared; otherwise the coding state simply copies
	 * signalStatus.
	 */
	protected SBTDiffStatus getSignalCodingStatus() {
		if (element.hasGlobalEncoding()) {
			return SBTAnalyzer.compareEncodings(element.getSBTSignalEncoding(), encoding);
		}
		return signalStatus;
	}

	// only compare physical part
	private SBTDiffStatus getPhysicalCodingStatus() {
		// With a global encoding the physical values come from the encodings; otherwise they are
		// compared on the signals.
		if (element.hasGlobalEncoding()) {
			return SBTAnalyzer.comparePhysicalValues(element.getSBTSignalEncoding(), encoding);
		}
		return SBTAnalyzer.comparePhysicalValues(getSBTSignal(), signal);
	}
	
	private SBTDiffStatus getLogicalCodingStatus() {
		if (element.hasGlobalEncoding()) {
			return SBTAnalyzer.compareLogicalValues(element.getSBTSignalEncoding(), encoding);
		}
		return SBTAnalyzer.compareLogicalValues(getSBTSignal(), signal);
	}

	protected SBTDiffStatus getUnitStatus() {
		return SBTAnalyzer.compareUnit(element.getSBTUnit(), unit);
	}
	
	/**
	 * A null status throws NullPointerException at the switch, since switching on a null enum is
	 * not allowed.
	 */
	private Icon getIcon(final SBTDiffStatus pStatus) {
		switch (pStatus) {
		case MISSING: return ERROR_ICON;
		case NOT_IDENTICAL: return WARNING_ICON;
		case IDENTICAL: return OK_ICON;
		default: return ERROR_ICON;
		}
	}

	private JComponent getPortReqSeparator() {
		if (portSeparator == null) {
			portSeparator = DefaultComponentFactory.getInstance()
					.createSeparator(resGUI.getString("AbstractSBTUIDetails.SepVorgabe"));
			portSeparator.setName("portSeparator");
		}
		return portSeparator;
	}

	private JComponent getCommitSeparator() {
		if (commitSeparator == null) {
			commitSeparator = DefaultComponentFactory.getInstance()
					.createSeparator(resGUI.getString("AbstractSBTUIDetails.SepCommit"));
			commitSeparator.setName("commitSeparator");
		}
		return commitSeparator;
	}

	private JComponent getTaskSeparator() {
		if (taskSeparator == null) {
			taskSeparator = DefaultComponentFactory.getInstance().createSeparator(resGUI.getString("AbstractSBTUIDetails.SepTasks"));
			taskSeparator.setName("taskSeparator");
		}
		return taskSeparator;
	}

	/**
	 * The field is read-only; a double-click jumps to the matched signal and is ignored while
	 * signal is null. The listener passes itself, not the panel, as the second argument.
	 */
	private JTextField getSignalNameRefFieldField() {
		if (signalNameRefField == null) {
			signalNameRefField = new JTextField();
			signalNameRefField.setName("signalNameRefField");
			signalNameRefField.setEditable(false);
			signalNameRefField.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					// double click
					if (e.getClickCount() == 2 && signal != null) {
						UIController.getUIController().jumpToElement(signal, this);
					}
				}
				
			});
		}
		return signalNameRefField;
	}

	private JTextField getCodingNameRefField() {
		if (codingNameRef == null) {
			codingNameRef = new JTextField();
			codingNameRef.setName("codingNameRef");
			codingNameRef.setEditable(false);
			codingNameRef.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					// double click
					if (e.getClickCount() == 2 && AbstractSBTUIDetails.this.encoding != null) {
						UIController.getUIController().jumpToElement(AbstractSBTUIDetails.this.encoding, this);
					}
				}
				
			});
		}
		return codingNameRef;
	}

	private JTextField getUnitNameRefField() {
		if (unitNameRefField == null) {
			unitNameRefField = new JTextField();
			unitNameRefField.setName("unitNameRefField");
			unitNameRefField.setEditable(false);
			unitNameRefField.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseClicked(final MouseEvent e) {
					// double click
					if (e.getClickCount() == 2 && AbstractSBTUIDetails.this.unit != null) {
						UIController.getUIController().jumpToElement(AbstractSBTUIDetails.this.unit, this);
					}
				}
				
			});
		}
		return unitNameRefField;
	}

	private JLabel getSignalMatchingIconLabel() {
		if (signalMatchingLabel == null) {
			signalMatchingLabel = new JLabel();
			signalMatchingLabel.setName("signalMatchingLabel");
		}
		return signalMatchingLabel;
	}

	private JLabel getCodingMatchingIconLabel() {
		if (codingMatchingLabel == null) {
			codingMatchingLabel = new JLabel();
			codingMatchingLabel.setName("codingMatchingLabel");
		}
		return codingMatchingLabel;
	}

	private JLabel getPhysicalCodingMatchingIconLabel() {
		if (physicalCodingMatchingLabel == null) {
			physicalCodingMatchingLabel = new JLabel();
			physicalCodingMatchingLabel.setName("physicalCodingMatchingLabel");
		}
		return physicalCodingMatchingLabel;
	}

	private JLabel getLogicalCodingMatchingIconLabel() {
		if (logicalCodingMatchingLabel == null) {
			logicalCodingMatchingLabel = new JLabel();
			logicalCodingMatchingLabel.setName("logicalCodingMatchingLabel");
		}
		return logicalCodingMatchingLabel;
	}

	private JLabel getUnitMatchingIconLabel() {
		if (unitMatchingLabel == null) {
			unitMatchingLabel = new JLabel();
			unitMatchingLabel.setName("unitMatchingLabel");
		}
		return unitMatchingLabel;
	}

	/**
	 * The listener checks signal again, so a click on an enabled button cannot open the comparison
	 * without a bus network signal.
	 */
	private JButton getSignalActionButton() {
		if (signalActionButton == null) {
			signalActionButton = new JButton(resGUI.getString("AbstractSBTUIDetails.Vergleichen"));
			signalActionButton.setName("signalActionButton");
			signalActionButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
			signalActionButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					if (signal != null) {
						openCompareSignalsDialog();
					}
				}
				
			});
		}
		return signalActionButton;
	}

	private JButton getCodingActionButton() {
		if (codingActionButton == null) {
			codingActionButton = new JButton(resGUI.getString("AbstractSBTUIDetails.Anlegen"));
			codingActionButton.setName("codingActionButton");
			codingActionButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
			codingActionButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// The dialog result replaces encoding even when it is null, such as on cancel;
					// the rematch then updates icons, buttons and task state.
					encoding = (SignalEncoding) createNewElementWithDialog(SignalEncoding.class, element.getSBTSignalEncoding().getName());
					matchSignalsAgainstBusnet();
				}
				
			});
		}
		return codingActionButton;
	}
	
	/**
	 * Opens the comparison between the requirement's signal and the matched bus network signal.
	 */
	protected void openCompareSignalsDialog() {
		Signal sbtSignal = getSBTSignal();
		CompareHelper.compareElements(getFactory(), sbtSignal, signal);
	}

	/**
	 * Signal comparisons and the compare dialog go through this getter, so an override changes
	 * which signal is compared.
	 */
	protected Signal getSBTSignal() {
		return element.getSBTSignal();
	}

	protected MOSTUnit getSBTUnit() {
		return element.getSBTUnit();
	}
	
	protected SignalEncoding getSBTSignalEncoding() {
		return element.getSBTSignalEncoding();
	}

	private JButton getUnitActionButton() {
		if (unitActionButton == null) {
			unitActionButton = new JButton(resGUI.getString("AbstractSBTUIDetails.Anlegen"));
			unitActionButton.setName("unitActionButton");
			unitActionButton.setPreferredSize(DEFAULT_BUTTON_SIZE);
			unitActionButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Same flow as the coding button: store the result, including null, then match
					// again.
					unit = (MOSTUnit) createNewElementWithDialog(MOSTUnit.class, element.getSBTUnit().getName());
					matchSignalsAgainstBusnet();
				}
				
			});
		}
		return unitActionButton;
	}
	
	private Object createNewElementWithDialog(final Class<?> pClass, final String pName) {
		// open dialog to create new element
		getFactory().startRegister();
		final Object newElement = SBTHelper.addNewObjectWithDialog(getFactory(), pClass, pName);
		if (newElement != null) {
			// make sure that the active tree will be reloaded after commit
			ElementCache.markReload();
			
			getFactory().commitAndResume();
		}
		return newElement;
	}

	/**
	 * Only MISSING and NOT_IDENTICAL count as diffs; IDENTICAL, any other state and null pass. For
	 * example, states {IDENTICAL, IDENTICAL, IDENTICAL, NOT_IDENTICAL, IDENTICAL} give false.
	 */
	protected boolean hasNoDiffs() {
		for (SBTDiffStatus status: getDiffStates()) {
			if (status == SBTDiffStatus.MISSING || status == SBTDiffStatus.NOT_IDENTICAL) { 
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Feeds the inherited checkCommit and getTaskStatus, so both see the current element or null.
	 */
	@Override
	public AbstractRequirement getRequirement() {
		return element;
	}
}
