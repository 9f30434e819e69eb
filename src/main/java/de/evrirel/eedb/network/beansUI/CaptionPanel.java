package de.evrirel.eedb.network.beansUI;

import de.evrirel.eedb.network.factory.Factory;
import de.evrirel.eedb.network.ui.MainFrame;
import de.evrirel.eedb.network.ui.can.panels.CANSignalUIDBC;
import de.evrirel.eedb.network.ui.checks.ConsistencyChecksDetailsUI;
import de.evrirel.eedb.network.ui.common.SelectedElementModel;
import de.evrirel.eedb.network.ui.controller.MainController;
import de.evrirel.eedb.network.ui.general.panels.AuthorizationUI;
import de.evrirel.eedb.network.ui.general.panels.DocumentLinkUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

/** Panel mit Caption, das auf Aenderungen im Main-Model reagiert
 * */
public abstract class CaptionPanel extends ModelPanel implements PropertyChangeListener {

	/* Logger fuer dieses Bean */
	protected static final Logger LOGGER = Logger.getLogger(CaptionPanel.class);

	/** Flag, um mehrere Formate fuer Darstellung von Daten zu ermoeglichen */
	public static boolean HEX_MODE = true;

	private String fieldCaption = "";
	/** Model fuer das selektierte Element */
	private SelectedElementModel fieldSelectedElementModel = new SelectedElementModel();

	/** Factory zur Erzeugung von bezogenen Elementen */
	private Factory fieldFactory = null;

	/**
	 * Holds one of the classification constants below; the default marks a panel as an
	 * identification tab.
	 */
	protected int panelClassification = IDENTIFICATION;

	// for classification of panels
	public static final int IDENTIFICATION = 0;
	public static final int DETAILS = 1;
	public static final int ADMINISTRATION = 2;
	public static final int CONSISTENCY = 3;
	public static final int CAN = 4;
	public static final int LIN = 5;
	public static final int FLEXRAY = 6;
	public static final int REFERENCES = 7;
	public static final int BUSSES = 8;
	public static final int DETAILS2 = 9;
	public static final int DOCUMENTS = 10;
	public static final int PORTS = 11;

	public static final int CONFIG_TABLE = 12;
	public static final int DETAILS3 = 13;
	public static final int CHECKS = 14;
	public static final int TRIGGERINGS = 15;
	public static final int PNC_WUS = 16;
	public static final int DETAILS4 = 17;
	public static final int CONFIG_EXPORT_CHECKS = 18;
	public static final int SHARED_REFERENCES = 19;

	public static final int DEFAULT_VALUES = 20;
	/** This is one of a list of tabs for SVA's */
	public static final int SVA_PILOT = 21;
	/** This is one of a list of tabs for SVA's */
	public static final int SVA_TODO = 22;
	/** Flag for editable mode */
	protected boolean editable = true;

	/**
	 * Ein leeres Panel  anlegen und mit Help versehen
	 */
	public CaptionPanel() {
		super();
		// initialize() sets a null layout and a 160x120 size, so this constructor yields an
		// absolutely positioned panel unlike the layout-taking constructors.
		initialize();
		setName("CaptionPanel");
		MainFrame.enableHelp(this);

		// Only the no-argument constructor subscribes to the main model, and only when a
		// controller already exists; panels made by the other constructors never receive
		// configuration, assignment or commit events.
		if(MainController.getInstance() != null) {
			MainController.getInstance().getMainModel().addPropertyChangeListener(this);
		}
	}

	/**
	 * Init (mit Help)
	 *
	 * @param layout
	 */
	public CaptionPanel(LayoutManager layout) {
		super(layout);
		setName("CaptionPanel");
		MainFrame.enableHelp(this);
	}

	/**
	 * Init (mit Help)
	 *
	 * @param layout
	 * @param isDoubleBuffered
	 */
	public CaptionPanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		setName("CaptionPanel");
		MainFrame.enableHelp(this);
	}

	/**
	 * Init (mit Help)
	 *
	 * @param isDoubleBuffered
	 */
	public CaptionPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setName("CaptionPanel");
		MainFrame.enableHelp(this);
	}

	/**
	 * Ignore for MOST Editor
	 *
	 * @param panelClass
	 */
	public static boolean ignoreForMOSTEditor(Class<?> panelClass) {
		// The check runs from the given class toward the listed panels, so it is true when
		// panelClass is one of them or a supertype of one, for example a shared base class.
		return (panelClass.isAssignableFrom(AuthorizationUI.class) ||
				panelClass.isAssignableFrom(DocumentLinkUI.class) ||
				panelClass.isAssignableFrom(ConsistencyChecksDetailsUI.class) ||
				panelClass.isAssignableFrom(CANSignalUIDBC.class));
	}

	/**
	 * Read accessor for captionString
	 */
	public String getCaption() {
		return fieldCaption;
	}

	/**
	 * Holt eine Property: factory.
	 *
	 * @return Returns the factory.
	 */
	public Factory getFactory() {
		return fieldFactory;
	}

	/**
	 * Get panel classification
	 */
	public int getPanelClassification() {
		return panelClassification;
	}

	/**
	 * Read modell for selected element
	 */
	public SelectedElementModel getSelectedElementModel() {
		return fieldSelectedElementModel;
	}

	/**
	 * * Initialisierung fuer dieses Panel durchfuehren.
	 */
	private void initialize() {
		setName("CaptionPanel");
		setLayout(null);
		setSize(160, 120);
	}

	/**
	 * Gibt Flag ob das Model editiert werden kann zurueck
	 * @return boolean true, wenn Model editiert werden kann, sonst false.
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * selectElement method comment.
	 *
	 * @param mouseEvent
	 * @param selectedElement any element, which may be even null
	 */
	public void selectElement(MouseEvent mouseEvent, Object selectedElement) {

		// Selection changes only on a double click; a single click or a null element leaves the
		// selected element unchanged.
		if (mouseEvent.getClickCount() == 2) {
			if (selectedElement != null) {
				getSelectedElementModel().setSelectedElement(selectedElement);
			}
		}

	}

	/**
	 * Setzt die Caption des Panels.
	 * @param newCaption neue Caption
	 */
	public void setCaption(String newCaption) {

		fieldCaption = newCaption;
	}

	/**
	 * Setzt Flag ob das Model editiert werden kann
	 * @param newEditable
	 */
	public void setEditable(boolean newEditable) {
		editable = newEditable;
	}

	/**
	 * Setzt eine Property (factory).
	 * @param fieldFactory The factory to set.
	 */
	public void setFactory(Factory fieldFactory) {
		Factory oldValue = this.fieldFactory;
		this.fieldFactory = fieldFactory;
		// Listeners receive the old and new factory; no event is delivered when both are equal and
		// non-null.
		firePropertyChange("factory", oldValue, fieldFactory);
	}

	/**
	 * Set panel classification
	 */
	public void setPanelClassification(int newPanelClassification) {
		this.panelClassification = newPanelClassification;
	}

	/**
	 * Set model for selected element
	 */
	public void setSelectedElementModel(SelectedElementModel selectedElementModel) {
		SelectedElementModel oldValue = this.fieldSelectedElementModel;
		this.fieldSelectedElementModel = selectedElementModel;
		firePropertyChange("selectedElementModel", oldValue, selectedElementModel);
	}

	/**
	 * Pruefen, ob sich die Konfiguration aendert
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Names are compared by reference, so only events fired with the same interned string
		// literal match; a name built at runtime would be ignored.
		if (evt.getPropertyName() == "configuration") {

			contextConfigChanged();
		}

		if (evt.getPropertyName() == "configAssignment") {

			configAssignmentChanged(evt.getNewValue(), evt.getSource());
		}

		// Open table edits are committed into their models before the main model commits,
		// otherwise a value still in a cell editor would be lost.
		if (evt.getPropertyName() == "prepareCommit") {

			prepareCommit();
		}
	}

	/**
	 * Save visible information
	 */
	protected void prepareCommit() {

		stopAllCellEditors(this);
	}

	/**
	 * This method is called by propertyChange() if a new configAssignment is selected in the main frame.
	 * It can be used to update the content of e.g. tables in a configAssignment related way.
	 *
	 * @param configurable (null if no context was selected)
	 * @param source source of the event
	 */
	protected void configAssignmentChanged(Object configurable, Object source) {

	}

	/**
	 * This method is called by propertyChange() if a context configuration was made in the main frame.
	 * It can be used to update the content of e.g. tables in a context related way.
	 * (Even if the context itself doesn't change)
	 */
	protected void contextConfigChanged() {

	}

	/**
	 * This method removes all observers from the model
	 */
	public void removeFromModel() {
		// Assumes the controller exists; a panel built before the controller was created was never
		// registered and this call then fails.
		MainController.getInstance().getMainModel().removePropertyChangeListener(this);
	}

	/**
	 * stopAllCellEditors method
	 */
	private void stopAllCellEditors(Container cont) {

		// Read-only panels are skipped entirely, including all nested tables, since no cell edits
		// can be pending there.
		if (!editable) return;             // Abbruch hier, wenn nicht editierbar

		Component[] components = cont.getComponents();

		for (Component c : components) {

			// Every component is descended into, so tables inside scroll panes and nested panels
			// are reached as well.
			if (c instanceof Container) {

				stopAllCellEditors((Container) c);
			}

			if (c instanceof JTable) {

				JTable table = (JTable) c;

				// Only a table that is currently editing has a cell editor; stopCellEditing may
				// refuse and leave the edit open if the value is invalid.
				if(table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
			}
		}
	}

	/**
	 * Erzeugt ein zusätzliches Label zur Anzeige.
	 *
	 * @param pText Text des JLabels
	 * @return das JLabel
	 */
	protected JLabel createLabel(String pText) {

		JLabel tmpLabel = new JLabel(pText);
		tmpLabel.setName(pText);
		return tmpLabel;
	}
}
